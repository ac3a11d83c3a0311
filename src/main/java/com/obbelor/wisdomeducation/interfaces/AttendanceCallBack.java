package com.obbelor.wisdomeducation.interfaces;

/**描述：上/下班点击返回*/
public interface AttendanceCallBack {

    /**
     * Whether the fragment shows its clock: the adapter passes false for a day other than today,
     * and on today for a morning off-duty row already punched.
     */
    void attendanceCallBack(boolean showClock);

}
