/*
 * Server message summary: key, title, receive time, url, icon, type, count, status and interface
 * url, plus a business group key/value pair. getMsgNum returns the same count as getNumber, and
 * getMsgType reads the business group's value.
 */
package com.obbelor.wisdomeducation.bean;

import com.obbelor.wisdomeducation.utils.net.RBResponse;

/**
 * 消息返回体
 */
public class MessageEntity extends RBResponse {

    /**
     * messagetype：消息类型
     * icon：消息icon
     * url：存储接口地址
     * key ：消息唯一ID
     * title： 消息名称
     * number： 消息个数
     * receiveTime： 接收时间
     * status： 处理状态
     */

    public String key;
    public String title;
    /**
     * Boxed Long, like status below, so it is null when the server omits it and unboxing would
     * throw.
     */
    public Long receiveTime;
    private String url;
    private String icon;
    private int messagetype;
    private int number;
    public Integer status;
    public String interfaceUrl;

    /**
     * May be null; getMsgType dereferences it without a check, so it must be set before that call.
     */
    public BusinessGroup businessGroup;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getMessagetype() {
        return messagetype;
    }

    public void setMessagetype(int messagetype) {
        this.messagetype = messagetype;
    }

    public void setBusinessGroup(BusinessGroup businessGroup) {
        this.businessGroup = businessGroup;
    }

    /**
     * Static nested, so it can be built and assigned without an enclosing MessageEntity.
     */
    public static class BusinessGroup {
        public String businessGroupKey;
        public String businessGroupValue;

        public String getBusinessGroupKey() {
            return businessGroupKey;
        }

        public void setBusinessGroupKey(String businessGroupKey) {
            this.businessGroupKey = businessGroupKey;
        }

        public String getBusinessGroupValue() {
            return businessGroupValue;
        }

        public void setBusinessGroupValue(String businessGroupValue) {
            this.businessGroupValue = businessGroupValue;
        }
    }


    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }


    /**
     * Returns the same number field as getNumber.
     */
    public int getMsgNum() {
        return number;
    }

    /**
     * Returns only the value half of the pair; the key is read through getBusinessGroupKey.
     */
    public String getMsgType() {
        return businessGroup.businessGroupValue;
    }

}
