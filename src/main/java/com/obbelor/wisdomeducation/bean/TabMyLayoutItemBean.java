/*
 * Pairs an icon resource id with a display name. Both are set only in the constructor, because the
 * class has no setters.
 */
package com.obbelor.wisdomeducation.bean;

/**
 * "我的"页面的一个入口：图标资源与名称
 */
public class TabMyLayoutItemBean {

    private int imgId;
    private String tabName;

    public TabMyLayoutItemBean(int imgId, String tabName) {
        this.imgId = imgId;
        this.tabName = tabName;
    }

    public int getImgId() {
        return imgId;
    }

    public String getTabName() {
        return tabName;
    }
}
