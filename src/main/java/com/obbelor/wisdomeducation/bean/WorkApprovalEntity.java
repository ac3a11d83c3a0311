/*
 * An approval catalogue node shared by group headers and forms. key, name, icon and url come from
 * outside. tags and open have setters, so the caller marks which nodes are headers and keeps each
 * group's expanded state on the node itself.
 */
package com.obbelor.wisdomeducation.bean;

/**
 * 审批表单目录项：分组（"list" 中的元素，key 为分组名，tags 为 true）或表单（"array" 中的元素）。
 * open 为分组是否展开。
 */
public class WorkApprovalEntity {

    private String key;
    private String name;
    private String icon;
    private String url;
    private boolean tags;
    private boolean open;

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public boolean isTags() {
        return tags;
    }

    public void setTags(boolean tags) {
        this.tags = tags;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
