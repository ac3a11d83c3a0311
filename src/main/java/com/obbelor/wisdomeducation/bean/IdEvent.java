/*
 * Event carrying a TaskStateInfo list; it keeps the caller's list reference, so later changes to
 * that list show through.
 */
package com.obbelor.wisdomeducation.bean;

import java.util.ArrayList;

/**
 * 新提醒的分配
 */
public class IdEvent {
    private ArrayList<TaskStateInfo> data;

    public IdEvent(ArrayList<TaskStateInfo> data) {
        this.data = data;
    }

    public ArrayList<TaskStateInfo> getData() {
        return data;
    }

    public void setData(ArrayList<TaskStateInfo> data) {
        this.data = data;
    }
}
