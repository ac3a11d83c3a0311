package com.obbelor.wisdomeducation.bean;

/**
 * 滚动公告的一条
 */
public class LimitEntity {

    /**
     * Single notice string with no setter, null until filled.
     */
    private String notice;

    public String getNotice() {
        return notice;
    }
}
