package com.obbelor.wisdomeducation.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obbelor.wisdomeducation.interfaces.IChooseCallBack;

/**
 * 选人结果广播接收器。
 * Action "choose.broadcastreceiver", sent by the contact choosers on confirm. Extras:
 * "contact" (String) = {"array":[{"id":..,"name":..,"headImage":..}, ...]}, the chosen people;
 * "isSingle" (String) = "true" for a single choice (NewMeetingActivity takes any non-empty value as
 * its recorder choice), absent or empty for a multiple choice.
 * The intent is handed unchanged to the callback, which reads those extras.
 */
public class ChooseReceiver extends BroadcastReceiver {

    private IChooseCallBack callBack;

    public ChooseReceiver(IChooseCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        callBack.onChooseReceive(context, intent);
    }
}
