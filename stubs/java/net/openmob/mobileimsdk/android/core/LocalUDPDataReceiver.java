/*
 * Stand-in for MobileIMSDK's UDP receiver: a small replacement written from this app's calls.
 * A thread, started at login, that reads the client's UDP socket and hands the server's packets
 * (protocol at the top of ClientCoreSDK) to the listeners set on ClientCoreSDK, on the main thread:
 *   login_result -> ChatBaseEvent.onLoginMessage(code)
 *   ack          -> MessageQoSEvent.messagesBeReceived(fp)
 *   data         -> receipt {"type":"ack","fp":F,"from":U} sent back, then
 *                   ChatTransDataEvent.onTransBuffer(fp, from, content, 0)
 *   error        -> ChatTransDataEvent.onErrorResponse(code, msg)
 * A read error on a socket that was not closed on purpose ends the thread and is reported as
 * ChatBaseEvent.onLinkCloseMessage(LINK_CLOSED).
 */
package net.openmob.mobileimsdk.android.core;

import android.util.Log;

import net.openmob.mobileimsdk.android.ClientCoreSDK;
import net.openmob.mobileimsdk.android.event.ChatBaseEvent;
import net.openmob.mobileimsdk.android.event.ChatTransDataEvent;
import net.openmob.mobileimsdk.android.event.MessageQoSEvent;
import net.openmob.mobileimsdk.server.protocal.Protocal;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;

public class LocalUDPDataReceiver {
    private static final String TAG = "LocalUDPDataReceiver";

    public static final int LINK_CLOSED = -1;

    private static LocalUDPDataReceiver instance;

    private Thread thread;
    private DatagramSocket socket;

    public static synchronized LocalUDPDataReceiver getInstance() {
        if (instance == null) {
            instance = new LocalUDPDataReceiver();
        }
        return instance;
    }

    private LocalUDPDataReceiver() {
    }

    /** Starts reading the given socket, unless a thread already reads it. */
    synchronized void startup(final DatagramSocket s) {
        if (thread != null && thread.isAlive() && socket == s) {
            return;
        }
        socket = s;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                receiveLoop(s);
            }
        }, "IM-UDP-receiver");
        thread.setDaemon(true);
        thread.start();
    }

    /** Forgets the thread; it ends when its socket is closed (LocalUDPDataSender.closeSocket). */
    public synchronized void stop() {
        thread = null;
        socket = null;
    }

    private void receiveLoop(DatagramSocket s) {
        byte[] buffer = new byte[65507];
        try {
            while (!s.isClosed()) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                s.receive(packet);
                handle(new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            if (!s.isClosed()) {
                Log.w(TAG, "UDP link closed", e);
                final ChatBaseEvent event = ClientCoreSDK.getInstance().getChatBaseEvent();
                if (event != null) {
                    ClientCoreSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            event.onLinkCloseMessage(LINK_CLOSED);
                        }
                    });
                }
            }
        }
    }

    private void handle(String text) {
        final JSONObject json;
        try {
            json = new JSONObject(text);
        } catch (JSONException e) {
            Log.w(TAG, "not a JSON packet: " + text);
            return;
        }
        final ClientCoreSDK sdk = ClientCoreSDK.getInstance();
        String type = json.optString("type");
        if ("login_result".equals(type)) {
            final int code = json.optInt("code", -1);
            final ChatBaseEvent event = sdk.getChatBaseEvent();
            if (event != null) {
                sdk.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        event.onLoginMessage(code);
                    }
                });
            }
        } else if ("ack".equals(type)) {
            final String fp = json.optString("fp", null);
            final MessageQoSEvent event = sdk.getMessageQoSEvent();
            if (event != null) {
                sdk.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        event.messagesBeReceived(fp);
                    }
                });
            }
        } else if ("data".equals(type)) {
            final Protocal p = Protocal.fromJSON(json);
            LocalUDPDataSender.getInstance(null).sendReceipt(p.getFp());
            final ChatTransDataEvent event = sdk.getChatTransDataEvent();
            if (event != null) {
                sdk.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        event.onTransBuffer(p.getFp(), p.getFrom(), p.getContent(), 0);
                    }
                });
            }
        } else if ("error".equals(type)) {
            final int code = json.optInt("code");
            final String msg = json.optString("msg", null);
            final ChatTransDataEvent event = sdk.getChatTransDataEvent();
            if (event != null) {
                sdk.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        event.onErrorResponse(code, msg);
                    }
                });
            }
        } else {
            Log.w(TAG, "unknown packet: " + text);
        }
    }
}
