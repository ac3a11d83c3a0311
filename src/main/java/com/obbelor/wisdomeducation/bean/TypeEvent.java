/*
 * Holds one string set at construction and read-only afterwards, used as an EventBus payload.
 */
package com.obbelor.wisdomeducation.bean;

/**
 * EventBus 事件：选中的筛选类型，或收到的即时消息 JSON 文本
 */
public class TypeEvent {

    private String type;

    public TypeEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
