/*
 * Read-only meeting entry whose fields are all strings. status is text, not a boolean, so code
 * testing it must compare strings, and a null status fits neither state in the class comment.
 */
package com.obbelor.wisdomeducation.bean;

/**
 * 消息中心的会议（"list" 中的元素）。status: "false" 未确认参加, "true" 已确认
 */
public class MessageMeetingInfo {

    private String id;
    private String title;
    private String status;
    /**
     * 毫秒时间戳的字符串
     */
    private String startTime;
    private String endTime;
    private String address;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getAddress() {
        return address;
    }
}
