package com.obbelor.wisdomeducation.interfaces;

/**描述：智信Service回调*/

public interface ChatBaseBack {
    /**登录或者注册时与服务器连接*/
    void onLoginMessage(int codeInfo);

    /**服务端连接已断开*/
    void onLinkCloseMessage(int code);

}
