/*
 * Two data-free callbacks, one for each radio option.
 */
package com.obbelor.wisdomeducation.interfaces;

/**描述：RadioGroup切换事件回调*/
public interface ItemRadioGroupCheckedCallBack {

    void onAppChecked();

    void onMsgChecked();
}
