package com.obbelor.wisdomeducation.interfaces;

/**描述：上/下班点击返回*/
public interface AttendanceCallBack {

    /**
     * Whether the day shown is today (the fragment shows its clock only then).
     */
    void attendanceCallBack(boolean isToday);

}
