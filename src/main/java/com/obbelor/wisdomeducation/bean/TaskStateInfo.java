/*
 * A read-only executor status: a name, a head image and one flag whose meaning depends on the list
 * it came from.
 */
package com.obbelor.wisdomeducation.bean;

/**
 * 执行人状态（"executors" 中的元素）：flag 为已完成/已读/已参加
 */
public class TaskStateInfo {

    private String name;
    private String headImage;
    private boolean flag;

    public String getName() {
        return name;
    }

    public String getHeadImage() {
        return headImage;
    }

    public boolean isFlag() {
        return flag;
    }
}
