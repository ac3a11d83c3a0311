/*
 * Stand-in for com.codbking.widget.bean.DateType: a small replacement written from this app's
 * calls, not the library's code. It tells DatePickDialog which fields to pick.
 */
package com.codbking.widget.bean;

public enum DateType {
    /** year, month, day */
    TYPE_YMD,
    /** year, month, day, hour, minute */
    TYPE_YMDHM
}
