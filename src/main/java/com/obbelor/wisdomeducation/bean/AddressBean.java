/*
 * Pairs the text shown for one address choice with its code value; both fields are null until set.
 */
package com.obbelor.wisdomeducation.bean;

/**
 * 省市区地址项：显示文字与行政区划代码
 */
public class AddressBean {

    private String text;
    private String value;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
