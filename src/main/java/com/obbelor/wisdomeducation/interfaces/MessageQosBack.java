package com.obbelor.wisdomeducation.interfaces;

import java.util.ArrayList;

import net.openmob.mobileimsdk.server.protocal.Protocal;

/**描述：消息QOS回调*/

public interface MessageQosBack {

    /**已经达到Qos保证的消息回调，保证消息以提示用户*/
    void messagesBeReceived(String messageId);

    /**未达到Qos保证，消息已丢失，可提示给用户重发*/
    void messagesLost(ArrayList<Protocal> lostMessages);

}
