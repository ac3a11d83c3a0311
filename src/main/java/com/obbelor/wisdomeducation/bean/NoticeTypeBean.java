/*
 * Read-only id and name pair; each stays null when not filled.
 */
package com.obbelor.wisdomeducation.bean;

/**
 * 公告类型（"noticeTypeList" 中的元素）
 */
public class NoticeTypeBean {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
