/*
 * Converts between millisecond stamps and text, using a new SimpleDateFormat per call with
 * Locale.CHINA and the device's default time zone. The get* helpers are fixed patterns over
 * format. The parsing helpers return the stamp as a decimal string, or an empty string on a
 * ParseException. Weekday names come from WEEKS, indexed by Calendar.DAY_OF_WEEK.
 */
package com.obbelor.wisdomeducation.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具：毫秒时间戳与显示文字互转
 */
public class DateUtils {

    /**
     * Index 0 is Sunday, which matches DAY_OF_WEEK - 1 because Calendar.SUNDAY is 1.
     */
    private static final String[] WEEKS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * 按 pattern 格式化毫秒时间戳
     */
    public static String format(Long millis, String pattern) {
        // A fresh formatter per call means no SimpleDateFormat instance, which keeps state while
        // it works, is shared between callers.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * 按 pattern 解析时间文字，返回毫秒时间戳文字，解析失败返回 ""
     */
    public static String toTimeStamp(String date, String pattern) {
        try {
            return String.valueOf(new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 2019-05-06 14:30
     */
    public static String getDate(Long millis) {
        return format(millis, "yyyy-MM-dd HH:mm");
    }

    /**
     * 2019-05-06（同一天的判断、dateToWeek 的输入）
     */
    public static String getDate1(Long millis) {
        return format(millis, "yyyy-MM-dd");
    }

    /**
     * 14:30
     */
    public static String getDTime(Long millis) {
        return format(millis, "HH:mm");
    }

    /**
     * 2019-05-06（生日）
     */
    public static String getDaTeTime(long millis) {
        return format(millis, "yyyy-MM-dd");
    }

    /**
     * 05月06日（后面接星期和时间）
     */
    public static String getDaTeTime2(Long millis) {
        return format(millis, "MM月dd日");
    }

    /**
     * 2019-05-06 14:30:00（创建时间）
     */
    public static String getDaTime(Long millis) {
        return format(millis, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 05-06 14:30（列表里的时间）
     */
    public static String getTime(Long millis) {
        return format(millis, "MM-dd HH:mm");
    }

    /**
     * 2019年05月06日（图片按天分组）
     */
    public static String getImageDate(Long millis) {
        return format(millis, "yyyy年MM月dd日");
    }

    /**
     * "2019-05-06" -> 星期一
     */
    public static String dateToWeek(String date) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date));
            // For 2019-05-06, a Monday, DAY_OF_WEEK is 2, which gives index 1, 星期一.
            return WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 今天是星期几
     */
    public static String getWeek() {
        return WEEKS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * 今天 hour:minute:second 的毫秒时间戳文字
     */
    public static String getTimeStamp(String hour, String minute, String second) {
        // Starts from now, so the date is today's. Calendar is lenient, so minute "75" rolls into
        // the next hour; non-numeric text throws NumberFormatException.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
        calendar.set(Calendar.MINUTE, Integer.parseInt(minute));
        calendar.set(Calendar.SECOND, Integer.parseInt(second));
        calendar.set(Calendar.MILLISECOND, 0);
        return String.valueOf(calendar.getTimeInMillis());
    }

    /**
     * 明天 hour:minute:second 的毫秒时间戳文字（今天的加一天）
     */
    public static String getTomorrowTimeStamp(String hour, String minute, String second) {
        // Adds exactly 24 hours of milliseconds rather than a calendar day.
        return String.valueOf(Long.parseLong(getTimeStamp(hour, minute, second)) + 86400000L);
    }

    /**
     * "yyyy-MM-dd"（可带结尾空格）或 "yyyy-MM" 的毫秒时间戳文字
     */
    public static String getLongTime(String date) {
        String text = date.trim();
        // "2019-05-06 " trims to three dash-separated parts and uses yyyy-MM-dd. "2019-05" has two
        // parts and gives midnight on the 1st of that month.
        if (text.split("-").length == 3) {
            return toTimeStamp(text, "yyyy-MM-dd");
        }
        return toTimeStamp(text, "yyyy-MM");
    }
}
