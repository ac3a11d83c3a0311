package com.obbelor.wisdomeducation.bean;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.utils.BitmapUtil;

/**
 * 考勤统计的一个类别（"attence" 中的元素）
 */
public class AttenceItemBean {

    private String type;
    private String text;
    private String count;
    private String userName;
    private String headImg;

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getCount() {
        return count;
    }

    public String getUserName() {
        return userName;
    }

    public String getHeadImg() {
        return headImg;
    }

    /**
     * Fallback avatar drawn on name_backgroud from userName. A null or empty userName is passed
     * as an empty string.
     */
    public Drawable getErrorDrawable() {
        return BitmapUtil.getErrorDrawable(R.mipmap.name_backgroud, TextUtils.isEmpty(userName) ? "" : userName);
    }
}
