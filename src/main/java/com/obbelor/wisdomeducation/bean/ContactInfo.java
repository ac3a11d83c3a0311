package com.obbelor.wisdomeducation.bean;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.utils.BitmapUtil;

/**
 * 联系人（常用联系人 "favList" / 搜索结果 "userList" 中的元素）
 */
public class ContactInfo {

    private String userId;
    private String userName;
    private String headImg;
    private boolean fav;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public boolean isFav() {
        return fav;
    }

    /**
     * Fallback avatar drawn on name_backgroud from userName. A null or empty userName is passed
     * as an empty string.
     */
    public Drawable getErrorDrawable() {
        return BitmapUtil.getErrorDrawable(R.mipmap.name_backgroud, TextUtils.isEmpty(userName) ? "" : userName);
    }
}
