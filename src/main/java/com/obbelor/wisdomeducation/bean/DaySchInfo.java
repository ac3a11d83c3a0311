/*
 * Holds one day-schedule item with id, type, title, remarks, allDay, startTime, endTime, ampm and
 * lesson, all read through getters only. type is the only int field, so when it is not filled it
 * defaults to 0, which matches none of the codes listed in the class comment; the string fields
 * stay null instead.
 */
package com.obbelor.wisdomeducation.bean;

/**
 * 某一天的日程项（"programs" 中的元素）。type: 1 日程, 2 任务, 3 会议, 4 课程
 */
public class DaySchInfo {

    private String id;
    private int type;
    private String title;
    private String remarks;
    private String allDay;
    /**
     * 毫秒时间戳的字符串
     */
    private String startTime;
    private String endTime;
    private String ampm;
    private String lesson;

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getAllDay() {
        return allDay;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getAmpm() {
        return ampm;
    }

    public String getLesson() {
        return lesson;
    }
}
