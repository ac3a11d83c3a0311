/*
 * Callbacks delivering either a chat message bean or an error code with text.
 */
package com.obbelor.wisdomeducation.interfaces;

import com.obbelor.wisdomeducation.bean.ChatMessageBean;

/**描述：智信SDK调用*/

public interface ChatTransDataCallBack {

    void onTransBuffer(ChatMessageBean chatMessageBean);

    void onErrorResponse(int codeInfo, String msg);

}
