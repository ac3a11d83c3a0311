/*
 * Stand-in for MobileIMSDK's Protocal: a small replacement written from this app's calls.
 * One "data" or "ack" datagram of the IM line protocol (see ClientCoreSDK); the app itself only
 * uses the type, in MessageQoSEvent.messagesLost.
 */
package net.openmob.mobileimsdk.server.protocal;

import org.json.JSONException;
import org.json.JSONObject;

public class Protocal {
    private final String type;
    private final String from;
    private final String to;
    private final String content;
    private final String fp;

    public Protocal(String type, String from, String to, String content, String fp) {
        this.type = type;
        this.from = from;
        this.to = to;
        this.content = content;
        this.fp = fp;
    }

    public static Protocal fromJSON(JSONObject json) {
        return new Protocal(json.optString("type", null), json.optString("from", null),
                json.optString("to", null), json.optString("content", null), json.optString("fp", null));
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", type);
        json.putOpt("from", from);
        json.putOpt("to", to);
        json.putOpt("content", content);
        json.putOpt("fp", fp);
        return json;
    }

    public String getFrom() {
        return from;
    }

    public String getContent() {
        return content;
    }

    public String getFp() {
        return fp;
    }
}
