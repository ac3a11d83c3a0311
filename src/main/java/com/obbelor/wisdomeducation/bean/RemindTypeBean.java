/*
 * Holds one reminder option with its submitted key, the text shown, a checked state, and the two
 * flags used for the channel row at the end of the list. Every field except defaultApp has a
 * setter.
 */
package com.obbelor.wisdomeducation.bean;

import java.io.Serializable;

/**
 * 提醒方式（"types" 中的元素）：key 为提交值，value 为显示文字。
 * showFoot 标记列表末尾的提醒渠道行，defaultApp 为该行是否选应用内提醒（仅支持应用内提醒，故默认是）。
 * Serializable, because the list travels as the "data" extra.
 */
public class RemindTypeBean implements Serializable {

    private String key;
    private String value;
    private boolean checked;
    private boolean showFoot;
    /**
     * Nothing in this class writes defaultApp after its initialiser, so isDefaultApp returns true
     * unless reflection changes the field.
     */
    private boolean defaultApp = true;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isShowFoot() {
        return showFoot;
    }

    public void setShowFoot(boolean showFoot) {
        this.showFoot = showFoot;
    }

    public boolean isDefaultApp() {
        return defaultApp;
    }
}
