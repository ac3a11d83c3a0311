/*
 * A read-only meeting list item with getters only, so every field is filled from outside.
 * startTime, endTime and createTime are kept as text and must be parsed, for example through
 * DateUtil.stampToDate, before they are shown.
 */
package com.obbelor.wisdomeducation.bean;

/**
 * 会议列表项（"meetings" 中的元素）
 */
public class SchMeetingInfo {

    private String meetingId;
    private String content;
    /**
     * 毫秒时间戳的字符串
     */
    private String startTime;
    private String endTime;
    private String createTime;
    /**
     * readNum, joinNum and totalNum are plain counts delivered with the item, and nothing here
     * ties them to each other.
     */
    private int readNum;
    private int totalNum;
    private int joinNum;
    private boolean self;

    public String getMeetingId() {
        return meetingId;
    }

    public String getContent() {
        return content;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getReadNum() {
        return readNum;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public int getJoinNum() {
        return joinNum;
    }

    public boolean isSelf() {
        return self;
    }
}
