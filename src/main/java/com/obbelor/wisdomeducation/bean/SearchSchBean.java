package com.obbelor.wisdomeducation.bean;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.utils.BitmapUtil;

/**
 * 日程搜索结果（"programs" 中的元素）。type: "PROGRAM" | "TASK" | "MEETING"
 */
public class SearchSchBean {

    private String id;
    private String type;
    private String title;
    // 创建人
    private String name;
    private String headImage;
    /**
     * 毫秒时间戳的字符串
     */
    private String createTime;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getHeadImage() {
        return headImage;
    }

    public String getCreateTime() {
        return createTime;
    }

    /**
     * Fallback avatar drawn on name_backgroud from the creator's name. A null or empty name is
     * passed as an empty string.
     */
    public Drawable getErrorDrawable() {
        return BitmapUtil.getErrorDrawable(R.mipmap.name_backgroud, TextUtils.isEmpty(name) ? "" : name);
    }
}
