/*
 * A read-only pair of display strings for one sign-in period. toString prints both quoted, for
 * example SignBean{type='x', time='y'}, and a null field prints as 'null'.
 */
package com.obbelor.wisdomeducation.bean;

/**
 * 签到时间段（"timeArray" 中的元素）：type 为显示名称，time 为显示时间
 */
public class SignBean {

    private String type;
    private String time;

    public String getType() {
        return type;
    }

    public String getTime() {
        return time;
    }

    @Override
    public String toString() {
        return "SignBean{" +
                "type='" + type + '\'' +
                ", time='" + time + '\'' +
                '}';
    }
}
