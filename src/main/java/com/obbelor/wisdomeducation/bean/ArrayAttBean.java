/*
 * Read-only pair of a time and its text, with no setters, so both stay null when not filled.
 */
package com.obbelor.wisdomeducation.bean;

/**
 * 考勤统计明细的一条记录（"array" 中的元素）
 */
public class ArrayAttBean {

    private String time;
    private String text;

    public String getTime() {
        return time;
    }

    public String getText() {
        return text;
    }
}
