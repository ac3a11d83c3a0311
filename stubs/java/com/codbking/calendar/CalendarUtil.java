/*
 * Stand-in for com.codbking.calendar.CalendarUtil: a small replacement written from this app's
 * calls, not the library's code.
 */
package com.codbking.calendar;

import java.util.Calendar;
import java.util.Date;

public class CalendarUtil {

    /** Returns {year, month (1-12), day of month} of the given date in the default time zone. */
    public static int[] getYMD(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)};
    }
}
