/*
 * Carries one group file entry: the sender's name and headImage, a timestamp, and the file's path,
 * name and size. Every field is a string with both a getter and a setter, so an entry can be built
 * or changed field by field. file_size is kept as text, so it must be parsed before it can be
 * compared or added up as a number. getErrorDrawable depends only on name, so changing the
 * sender's name also changes the fallback avatar.
 */
package com.obbelor.wisdomeducation.bean;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.utils.BitmapUtil;

/**
 * 群文件：发送人与文件信息
 */
public class GroupFileBean {

    private String name;
    private String headImage;
    /**
     * 毫秒时间戳的字符串
     */
    private String timestamp;
    private String file_path;
    private String file_name;
    private String file_size;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getFile_size() {
        return file_size;
    }

    public void setFile_size(String file_size) {
        this.file_size = file_size;
    }

    /**
     * Fallback avatar drawn on name_backgroud from the sender's name. A null or empty name is
     * passed as an empty string.
     */
    public Drawable getErrorDrawable() {
        return BitmapUtil.getErrorDrawable(R.mipmap.name_backgroud, TextUtils.isEmpty(name) ? "" : name);
    }
}
