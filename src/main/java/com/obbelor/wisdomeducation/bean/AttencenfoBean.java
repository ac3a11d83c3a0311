/*
 * Attendance detail response holding a string success flag, a message and a list of ArrayAttBean
 * rows.
 */
package com.obbelor.wisdomeducation.bean;

import android.text.TextUtils;

import com.obbelor.wisdomeducation.utils.Results;

import java.util.List;

/**
 * 考勤的详细的数据bean
 */
public class AttencenfoBean extends Results {

    /**
     * Kept as a String rather than a boolean, so callers compare its text.
     */
    private String success;
    private String message;
    private List<ArrayAttBean> array;

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getMessage() {
        // Never returns null or empty: a missing message falls back to a fixed retry-later text.
        return TextUtils.isEmpty(message) ? "请求失败,请稍候再试" : message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<ArrayAttBean> getArray() {
        return array;
    }

    public void setArray(List<ArrayAttBean> array) {
        this.array = array;
    }

}
