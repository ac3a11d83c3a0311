/*
 * Reports the OSInfo entry that a checkbox click belongs to.
 */
package com.obbelor.wisdomeducation.interfaces;

import com.obbelor.wisdomeducation.bean.OSInfo;

/**描述：CheckBox事件回调*/
public interface ItemCheckBoxCallBack {

    void itemCheckBoxClick(OSInfo osInfo);

}
