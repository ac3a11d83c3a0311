/*
 * Built only through its constructor and has no setters, so a row never changes once made; a null
 * key or value is stored as given.
 */
package com.obbelor.wisdomeducation.bean;

/**
 * 消息卡片中的一行 "名称:" / 值
 */
public class MessageListItemBean {

    private String key;
    private String value;

    public MessageListItemBean(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
