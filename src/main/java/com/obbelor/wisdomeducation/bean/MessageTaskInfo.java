/*
 * Read-only task entry whose fields are all strings. status is the text "true" or "false", so it
 * must be compared as a string, and a null status fits neither state.
 */
package com.obbelor.wisdomeducation.bean;

/**
 * 消息中心的任务（"list" 中的元素）。status: "false" 未完成, "true" 已完成
 */
public class MessageTaskInfo {

    private String id;
    private String title;
    private String status;
    /**
     * 毫秒时间戳的字符串
     */
    private String endTime;
    private String createUser;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getCreateUser() {
        return createUser;
    }
}
