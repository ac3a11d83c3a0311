/*
 * Keeps the current attendance time bounds and state in static fields shared process-wide; the
 * Long fields start null and AttenceType starts at 0.
 */
package com.obbelor.wisdomeducation.bean;

/**
 * 考勤静态变量
 */

public class AttenceStaticBean {

    // 当前考勤开始时间
    public static Long startTime;
    // 当前考勤结束的截止时间
    public static Long endTime;

    public static Long pmStartTime;
    public static Long amEndTime;

    public static Long lastTime;

    // 当前考勤状态
    public static int AttenceType;
}
