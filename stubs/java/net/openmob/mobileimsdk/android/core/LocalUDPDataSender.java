/*
 * Stand-in for MobileIMSDK's LocalUDPDataSender: a small replacement written from this app's calls.
 * Sends the IM client's UDP datagrams to ConfigEntity.serverIP:serverUDPPort and owns the UDP
 * socket (which LocalUDPDataReceiver reads). The packets are JSON objects of the line protocol
 * described at the top of ClientCoreSDK:
 *   login  {"type":"login","userId":U,"token":T[,"appKey":K]}   -> server answers "login_result"
 *   logout {"type":"logout","userId":U}
 *   data   {"type":"data","from":U,"to":V,"content":C,"fp":F}   -> server answers {"type":"ack","fp":F}
 *   ack    {"type":"ack","fp":F,"from":U}                       (receipt for a received "data")
 * Return codes: 0 = sent, CODE_SEND_FAILED = the datagram could not be sent.
 */
package net.openmob.mobileimsdk.android.core;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import net.openmob.mobileimsdk.android.ClientCoreSDK;
import net.openmob.mobileimsdk.android.conf.ConfigEntity;
import net.openmob.mobileimsdk.server.protocal.Protocal;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class LocalUDPDataSender {
    private static final String TAG = "LocalUDPDataSender";

    public static final int CODE_OK = 0;
    public static final int CODE_SEND_FAILED = 1;

    private static LocalUDPDataSender instance;

    private DatagramSocket socket;

    public static synchronized LocalUDPDataSender getInstance(Context context) {
        if (instance == null) {
            instance = new LocalUDPDataSender();
        }
        return instance;
    }

    private LocalUDPDataSender() {
    }

    /** The client's UDP socket, opened on first use and again after closeSocket(). */
    synchronized DatagramSocket getSocket() throws SocketException {
        if (socket == null || socket.isClosed()) {
            socket = new DatagramSocket();
        }
        return socket;
    }

    public synchronized void closeSocket() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    int send(JSONObject packet) {
        try {
            byte[] bytes = packet.toString().getBytes(StandardCharsets.UTF_8);
            InetAddress address = InetAddress.getByName(ConfigEntity.serverIP);
            getSocket().send(new DatagramPacket(bytes, bytes.length, address, ConfigEntity.serverUDPPort));
            return CODE_OK;
        } catch (IOException e) {
            Log.w(TAG, "send failed: " + packet, e);
            return CODE_SEND_FAILED;
        }
    }

    /** Starts receiving on the socket, then sends the login packet; the answer comes as onLoginMessage. */
    int sendLogin(String loginUserId, String loginToken) {
        try {
            ClientCoreSDK.getInstance().setCurrentLoginUserId(loginUserId);
            LocalUDPDataReceiver.getInstance().startup(getSocket());
            JSONObject packet = new JSONObject();
            packet.put("type", "login");
            packet.put("userId", loginUserId);
            packet.put("token", loginToken);
            packet.putOpt("appKey", ConfigEntity.appKey);
            return send(packet);
        } catch (SocketException | JSONException e) {
            Log.w(TAG, "login not sent", e);
            return CODE_SEND_FAILED;
        }
    }

    /** Sends the logout packet of the current user, then releases the client (socket closed, login forgotten). */
    public int sendLoginout() {
        int code;
        try {
            JSONObject packet = new JSONObject();
            packet.put("type", "logout");
            packet.putOpt("userId", ClientCoreSDK.getInstance().getCurrentLoginUserId());
            code = send(packet);
        } catch (JSONException e) {
            code = CODE_SEND_FAILED;
        }
        ClientCoreSDK.getInstance().release();
        return code;
    }

    int sendCommonData(String dataContent, String toUserId, String fingerPrint) {
        try {
            String from = ClientCoreSDK.getInstance().getCurrentLoginUserId();
            return send(new Protocal("data", from, toUserId, dataContent, fingerPrint).toJSON());
        } catch (JSONException e) {
            return CODE_SEND_FAILED;
        }
    }

    /** Receipt for a received "data" packet. */
    int sendReceipt(String fingerPrint) {
        try {
            String from = ClientCoreSDK.getInstance().getCurrentLoginUserId();
            return send(new Protocal("ack", from, null, null, fingerPrint).toJSON());
        } catch (JSONException e) {
            return CODE_SEND_FAILED;
        }
    }

    /** Sends the login packet in the background, then calls fireAfterSendLogin(code) on the main thread. */
    public static abstract class SendLoginDataAsync extends AsyncTask<Object, Integer, Integer> {
        protected Context context;
        protected String loginUserId;
        protected String loginToken;

        public SendLoginDataAsync(Context context, String loginUserId, String loginToken) {
            this.context = context;
            this.loginUserId = loginUserId;
            this.loginToken = loginToken;
        }

        @Override
        protected Integer doInBackground(Object... params) {
            return LocalUDPDataSender.getInstance(context).sendLogin(loginUserId, loginToken);
        }

        @Override
        protected void onPostExecute(Integer code) {
            fireAfterSendLogin(code);
        }

        /** code: 0 = the login packet was sent (the server's answer comes as ChatBaseEvent.onLoginMessage). */
        protected abstract void fireAfterSendLogin(int code);
    }

    /** Sends a data packet with a new fingerprint in the background; onPostExecute gets the send code. */
    public static abstract class SendCommonDataAsync extends AsyncTask<Object, Integer, Integer> {
        protected Context context;
        protected String dataContent;
        protected String toUserId;

        public SendCommonDataAsync(Context context, String dataContent, String toUserId) {
            this.context = context;
            this.dataContent = dataContent;
            this.toUserId = toUserId;
        }

        @Override
        protected Integer doInBackground(Object... params) {
            return LocalUDPDataSender.getInstance(context)
                    .sendCommonData(dataContent, toUserId, UUID.randomUUID().toString());
        }

        @Override
        protected abstract void onPostExecute(Integer code);
    }
}
