/*
 * A plain record of one footprint entry, with public mutable fields and no accessors.
 */
package com.obbelor.wisdomeducation.bean;

/**
 * 我的足迹（"appSignList" 中的元素）
 */
public class SignFootBean {

    public String signTime;
    public String address;
    // 拜访对象
    public String visit;
    public String remarks;
}
