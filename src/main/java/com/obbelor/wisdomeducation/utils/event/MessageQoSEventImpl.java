/*
 * Receives the SDK's QoS outcomes, namely packets given up as undeliverable and receipts
 * confirming delivery. Each is logged and then forwarded to the MessageQosBack set through
 * setMainGUI, but only while MainUrl.isChat is true.
 */
package com.obbelor.wisdomeducation.utils.event;

import android.util.Log;

import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.interfaces.MessageQosBack;

import java.util.ArrayList;

import net.openmob.mobileimsdk.android.event.MessageQoSEvent;
import net.openmob.mobileimsdk.server.protocal.Protocal;

public class MessageQoSEventImpl implements MessageQoSEvent
{
	private static final String TAG = "MessageQoSEventImpl";

	// 存放主界面的全部数据和UI数据和操作
	private MessageQosBack messageQoSback;

	public void setMainGUI(MessageQosBack messageQoSback) {
		this.messageQoSback = messageQoSback;
	}

	@Override
	public void messagesLost(ArrayList<Protocal> lostMessages)
	{
		Log.d(TAG, "【DEBUG_UI】收到系统的未实时送达事件通知，当前共有"+lostMessages.size()+"个包QoS保证机制结束，判定为【无法实时送达】！");

		if (MainUrl.isChat){
			messageQoSback.messagesLost(lostMessages);
		}
	}

	@Override
	public void messagesBeReceived(String fingerPrint)
	{
		// A null fingerprint is ignored entirely and is neither logged nor forwarded.
		if(fingerPrint != null)
		{
			Log.d(TAG, "【DEBUG_UI】收到对方已收到消息事件的通知，fp="+fingerPrint);
			if (MainUrl.isChat){
				messageQoSback.messagesBeReceived(fingerPrint);
			}
		}
	}
}
