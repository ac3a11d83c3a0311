/*
 * Mutable pair with setters for both fields; type and title are each null until set.
 */
package com.obbelor.wisdomeducation.bean;

/**
 * 消息筛选类型：type 为提交的筛选值，title 为显示名称
 */
public class MessageTypeBean {

    private String type;
    private String title;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
