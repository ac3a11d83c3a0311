package com.obbelor.wisdomeducation.utils;

/**
 * Base of the beans that HttpUtils (OkHttp) fills with Gson: the answer's "success" and "message",
 * and code and error when the body has them; data keeps the raw body when it is not JSON.
 * data is transient, so subclasses can declare their own Gson field named "data".
 */
public class Results {

    private boolean success;
    private String message;
    private int code;
    private String error;
    private transient String data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "Results{success=" + success + ", message='" + message + "', code=" + code + ", error='" + error + "', data='" + data + "'}";
    }
}
