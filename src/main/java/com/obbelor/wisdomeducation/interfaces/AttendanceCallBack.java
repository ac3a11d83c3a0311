package com.obbelor.wisdomeducation.interfaces;

/**描述：上/下班点击返回*/
public interface AttendanceCallBack {

    /**
     * A single boolean tells which of the two clock actions was clicked.
     */
    void attendanceCallBack(boolean type);

}
