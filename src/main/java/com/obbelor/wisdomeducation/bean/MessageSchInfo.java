/*
 * Read-only schedule entry with id, title, startTime and endTime as strings; a field that is not
 * filled stays null.
 */
package com.obbelor.wisdomeducation.bean;

/**
 * 消息中心的日程（"list" 中的元素）
 */
public class MessageSchInfo {

    private String id;
    private String title;
    /**
     * 毫秒时间戳的字符串
     */
    private String startTime;
    private String endTime;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
