package com.obbelor.wisdomeducation.bean;

/**
 * 本地工作菜单文件 "workList" 中的一项。No caller reads a member of it, so it declares none.
 */
public class TabWorkBean {
}
