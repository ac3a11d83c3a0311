/*
 * A mutable filter option: a label shown to the user, the status value sent for it, and a
 * selection flag. All three fields have setters, so options can be built in code and their
 * selection toggled in place.
 */
package com.obbelor.wisdomeducation.bean;

/**
 * 日程页的筛选方式：type 为显示名称，status 为提交值，show 为当前选中
 */
public class TypeInfo {

    private String type;
    private String status;
    private boolean show;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean getShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
