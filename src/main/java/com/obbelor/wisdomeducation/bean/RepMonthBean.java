/*
 * Holds the list of dates that have a schedule within one month.
 */
package com.obbelor.wisdomeducation.bean;

import java.util.List;

/**
 * 一个月内有日程的日期（"list"，yyyy-MM-dd）
 */
public class RepMonthBean {

    private List<String> list;

    public List<String> getList() {
        return list;
    }
}
