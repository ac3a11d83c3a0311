/*
 * A menu node that serves as either a group header or an entry. id, code, name, icon and url come
 * from outside. tags, tagCode and open have setters, so the caller can mark headers, link each
 * entry to its group's code and toggle expansion after loading.
 */
package com.obbelor.wisdomeducation.bean;

/**
 * 工作台菜单项（"appResourceList" 及其 children 中的元素）。
 * tags 为 true 表示分组标题，tagCode 为所属分组的 code，open 为分组是否展开。
 */
public class TabWorkEntity {

    private String id;
    private String code;
    private String name;
    private String icon;
    private String url;
    private boolean tags;
    private String tagCode;
    private boolean open;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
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

    public String getTagCode() {
        return tagCode;
    }

    public void setTagCode(String tagCode) {
        this.tagCode = tagCode;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
