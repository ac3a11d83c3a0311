/*
 * Receives login and connection-close events from the MobileIMSDK SDK, logs them under the
 * ContentValues TAG, and forwards each event to the ChatBaseBack stored by setMainGUI only while
 * MainUrl.isChat is true. setMainGUI must have run before an event arrives in chat mode. The
 * stored Context is what the private login helper hands to the SDK's asynchronous login task.
 */
package com.obbelor.wisdomeducation.utils.event;

import static android.content.ContentValues.TAG;

import android.content.Context;
import android.util.Log;

import com.obbelor.wisdomeducation.base.BaseApplication;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.interfaces.ChatBaseBack;

import net.openmob.mobileimsdk.android.core.LocalUDPDataSender;
import net.openmob.mobileimsdk.android.event.ChatBaseEvent;

public class ChatBaseEventImpl implements ChatBaseEvent
{
    // 存放主界面的全部数据和UI数据和操作
    private ChatBaseBack chatBaseBack;
    private Context context;

    // 初始化.与baseactivity绑定
    public void setMainGUI(ChatBaseBack chatBaseBack, Context context) {
        // Both fields are replaced on every call, so only the most recent caller receives later
        // events.
        this.chatBaseBack = chatBaseBack;
        this.context = context;
    }


    // 接受登陆数据-与登陆返回界面交互
    @Override
    public void onLoginMessage(int loginCode)
    {
        // Zero counts as a successful login or reconnect; any other value is logged as a failure
        // together with its code.
        if(loginCode == 0)
            Log.i(TAG, "【DEBUG_UI】IM服务器登录/重连成功！");
        else{
        	Log.e(TAG, "【DEBUG_UI】IM服务器登录/连接失败，错误代码："+loginCode);
        }

        // Outside chat mode the event stops at the log line and the callback is never touched.
        if (MainUrl.isChat){
            chatBaseBack.onLoginMessage(loginCode);
        }
    }
	
    @Override
    public void onLinkCloseMessage(int code)
    {
    	Log.e(TAG, "【DEBUG_UI】与IM服务器的网络连接出错关闭了，error："+code);

        if (MainUrl.isChat){
            chatBaseBack.onLinkCloseMessage(code);
        }
    }


    // 自动登陆-后期再
    private void doLoginImpl(String loginPass2SendTolocal)
    {
        // 先重置init标识以便后面"正式being"使用
        BaseApplication.getInstance().resetInitFlag();

        // 提交登录名和密码至IM服务器
        LocalUDPDataSender.SendLoginDataAsync loginTask = new LocalUDPDataSender.SendLoginDataAsync(context, loginPass2SendTolocal, loginPass2SendTolocal)
        {
            // The SDK calls this once the login data has been sent; the code only chooses a log
            // line, with 0 meaning success.
            @Override
            protected void fireAfterSendLogin(int code)
            {
            	// 登录信息发送完成后将调用本方法（子类必须实现）
            	if (code == 0)
            	{
	            	// 从服务器端收到了登录验证结果
            		Log.i(TAG, "IM服务器登录成功！");
            	}
            	else
            	{   
            		// 提示信息
                	Log.i(TAG, "IM服务器登录成功失败。错误码是："+code+"！");
            	}
            }
        };
        // 异步调用提交登录名和密码至IM服务器
        loginTask.execute();
    }
}
