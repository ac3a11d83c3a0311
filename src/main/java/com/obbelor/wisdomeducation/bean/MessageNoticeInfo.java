/*
 * Read-only notice entry with six string fields and no setters. A null status fits neither state
 * in the class comment, and createTime must be parsed before it can be used as a number.
 */
package com.obbelor.wisdomeducation.bean;

/**
 * 消息中心的通知（"list" 中的元素）。status: "0" 未读, "1" 已读
 */
public class MessageNoticeInfo {

    private String type;
    private String title;
    private String status;
    /**
     * 毫秒时间戳的字符串
     */
    private String createTime;
    private String createUser;
    private String detailUrl;

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCreateUser() {
        return createUser;
    }

    public String getDetailUrl() {
        return detailUrl;
    }
}
