/*
 * Stand-in for MobileIMSDK's ClientCoreSDK: a small replacement written from this app's calls.
 * Holds the client's set-up (init flag, event listeners) and login state; the UDP traffic is done by
 * core.LocalUDPDataSender and core.LocalUDPDataReceiver.
 *
 * IM line protocol (the replacement chat server, schoolserver.ChatServer, speaks the same):
 * every UDP datagram to or from ConfigEntity.serverIP:serverUDPPort carries one JSON object,
 * UTF-8 encoded, whose "type" names the packet.
 *   client -> server
 *     {"type":"login","userId":U,"token":T[,"appKey":K]}    answered by "login_result"
 *     {"type":"logout","userId":U}                          no answer
 *     {"type":"data","from":U,"to":V,"content":C,"fp":F}    answered by {"type":"ack","fp":F}
 *     {"type":"ack","fp":F,"from":U}                        receipt for a received "data"
 *   server -> client
 *     {"type":"login_result","code":N}   N = 0 logged in, else an error code -> ChatBaseEvent.onLoginMessage(N)
 *     {"type":"ack","fp":F}              the server took the data F -> MessageQoSEvent.messagesBeReceived(F)
 *     {"type":"data","from":V,"content":C,"fp":F}   -> ChatTransDataEvent.onTransBuffer(F, V, C, 0),
 *                                        and the client answers {"type":"ack","fp":F,"from":U}
 *     {"type":"error","code":N,"msg":M}  -> ChatTransDataEvent.onErrorResponse(N, M)
 * F is a fingerprint (a random UUID string) made by the sender of the "data" packet. The server
 * sends to a user at the address and port from which that user's latest "login" came.
 */
package net.openmob.mobileimsdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.openmob.mobileimsdk.android.core.LocalUDPDataReceiver;
import net.openmob.mobileimsdk.android.core.LocalUDPDataSender;
import net.openmob.mobileimsdk.android.event.ChatBaseEvent;
import net.openmob.mobileimsdk.android.event.ChatTransDataEvent;
import net.openmob.mobileimsdk.android.event.MessageQoSEvent;

public class ClientCoreSDK {
    private static ClientCoreSDK instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private boolean initialed = false;
    private volatile String currentLoginUserId;

    private ChatBaseEvent chatBaseEvent;
    private ChatTransDataEvent chatTransDataEvent;
    private MessageQoSEvent messageQoSEvent;

    public static synchronized ClientCoreSDK getInstance() {
        if (instance == null) {
            instance = new ClientCoreSDK();
        }
        return instance;
    }

    private ClientCoreSDK() {
    }

    public void init(Context context) {
        if (!initialed) {
            this.context = context.getApplicationContext();
            initialed = true;
        }
    }

    /** Stops receiving, closes the UDP socket and forgets the login; the listeners stay set. */
    public void release() {
        LocalUDPDataReceiver.getInstance().stop();
        LocalUDPDataSender.getInstance(context).closeSocket();
        currentLoginUserId = null;
        initialed = false;
    }

    public boolean isInitialed() {
        return initialed;
    }

    public void setChatBaseEvent(ChatBaseEvent chatBaseEvent) {
        this.chatBaseEvent = chatBaseEvent;
    }

    public ChatBaseEvent getChatBaseEvent() {
        return chatBaseEvent;
    }

    public void setChatTransDataEvent(ChatTransDataEvent chatTransDataEvent) {
        this.chatTransDataEvent = chatTransDataEvent;
    }

    public ChatTransDataEvent getChatTransDataEvent() {
        return chatTransDataEvent;
    }

    public void setMessageQoSEvent(MessageQoSEvent messageQoSEvent) {
        this.messageQoSEvent = messageQoSEvent;
    }

    public MessageQoSEvent getMessageQoSEvent() {
        return messageQoSEvent;
    }

    /** The user id of the latest login packet sent, or null after release/logout. */
    public String getCurrentLoginUserId() {
        return currentLoginUserId;
    }

    public void setCurrentLoginUserId(String currentLoginUserId) {
        this.currentLoginUserId = currentLoginUserId;
    }

    /** Runs an event callback on the main thread. */
    public void runOnMainThread(Runnable r) {
        mainHandler.post(r);
    }
}
