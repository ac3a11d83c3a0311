/*
 * Hands a received Context and Intent on to the implementer.
 */
package com.obbelor.wisdomeducation.interfaces;

import android.content.Context;
import android.content.Intent;

/**描述：广播回调接口*/
public interface IChooseCallBack {

    void onChooseReceive(Context context, Intent intent);

}
