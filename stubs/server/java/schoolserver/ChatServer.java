/*
 * Replacement for the app's chat server, written from the IM line protocol (at the top of the
 * ClientCoreSDK stand-in) and the app's chat
 * messages: one JSON object per UDP datagram on loopback. It logs clients in by user id (keeping
 * each user's address), acknowledges a sender's data, forwards it to the receiver ("to"), or, for
 * a group message (content with to_user_type "group" / to_group), to every other member of that
 * group; it keeps a group's image and file messages in the Store for the group history endpoints.
 * Data for a user who is not logged in waits and goes out at that user's next login. Group events
 * of the school server (a group made, members added) go to the group's members as "system" group
 * messages (announce).
 */
package schoolserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ChatServer {

    private final Store store;
    private final Map<String, SocketAddress> online = new HashMap<>();
    private final Map<String, List<JsonObject>> waiting = new HashMap<>();
    private DatagramSocket socket;
    private Thread thread;

    public ChatServer(Store store) {
        this.store = store;
    }

    /** Listens on loopback; port 0 takes a free port. */
    public ChatServer start(int port) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        thread = new Thread(this::run, "chat-server");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() {
        socket.close();
    }

    /** Whether the user's client is logged in now. */
    public boolean isOnline(String userId) {
        synchronized (store) {
            return online.containsKey(userId);
        }
    }

    private void run() {
        byte[] buffer = new byte[65507];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                return;
            }
            String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
            try {
                handle(JsonParser.parseString(text).getAsJsonObject(), packet.getSocketAddress());
            } catch (RuntimeException e) {
                System.err.println("chat server: ignored packet " + text + ": " + e);
            }
        }
    }

    private void handle(JsonObject packet, SocketAddress from) {
        String type = string(packet, "type");
        if ("login".equals(type)) {
            String userId = string(packet, "userId");
            JsonObject result = new JsonObject();
            result.addProperty("type", "login_result");
            List<JsonObject> queued;
            synchronized (store) {
                boolean known = userId != null && store.user(userId) != null;
                result.addProperty("code", known ? 0 : 1);
                if (!known) {
                    send(result, from);
                    return;
                }
                online.put(userId, from);
                queued = waiting.remove(userId);
            }
            send(result, from);
            if (queued != null) {
                for (JsonObject data : queued) {
                    send(data, from);
                }
            }
        } else if ("logout".equals(type)) {
            String userId = string(packet, "userId");
            synchronized (store) {
                if (userId != null && from.equals(online.get(userId))) {
                    online.remove(userId);
                }
            }
        } else if ("data".equals(type)) {
            String fp = string(packet, "fp");
            JsonObject ack = new JsonObject();
            ack.addProperty("type", "ack");
            ack.addProperty("fp", fp);
            send(ack, from);
            String sender = string(packet, "from");
            if (sender == null) {
                sender = userAt(from);
            }
            String content = string(packet, "content");
            JsonObject data = data(sender, content, fp);
            for (String receiver : receivers(packet, sender, content)) {
                deliver(receiver, data);
            }
        }
    }

    /**
     * Sends a "system" message of the group, in the fields of the app's group messages, from the
     * user who acted to every member (that user included).
     */
    public void announce(Store.Group group, String actorId, String text) {
        JsonObject message = new JsonObject();
        message.addProperty("finger_id", UUID.randomUUID().toString().replace("-", ""));
        message.addProperty("type", "system");
        message.addProperty("content", text);
        message.addProperty("f_user", actorId);
        message.addProperty("to_user", actorId);
        message.addProperty("to_user_type", "group");
        message.addProperty("to_group", group.id);
        message.addProperty("timestamp", System.currentTimeMillis());
        JsonObject data = data(actorId, message.toString(), string(message, "finger_id"));
        for (String member : new ArrayList<>(group.members)) {
            deliver(member, data);
        }
    }

    /** A "data" packet as the receiving client reads it. */
    private static JsonObject data(String from, String content, String fp) {
        JsonObject data = new JsonObject();
        data.addProperty("type", "data");
        data.addProperty("from", from);
        data.addProperty("content", content);
        data.addProperty("fp", fp);
        return data;
    }

    /** The packet's "to", or the other members of the content's group (keeping its image/file). */
    private List<String> receivers(JsonObject packet, String sender, String content) {
        List<String> out = new ArrayList<>();
        JsonObject message = null;
        try {
            JsonElement parsed = content == null ? null : JsonParser.parseString(content);
            message = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            message = null;
        }
        if (message != null && ("group".equals(string(message, "to_user_type")) || message.has("to_group"))) {
            synchronized (store) {
                Store.Group group = store.group(string(message, "to_group"));
                if (group == null) {
                    return out;
                }
                String type = string(message, "type");
                if ("image".equals(type) || "file".equals(type)) {
                    Store.GroupMessage kept = new Store.GroupMessage();
                    kept.groupId = group.id;
                    kept.type = type;
                    kept.content = message;
                    store.groupMessages.add(kept);
                }
                for (String member : group.members) {
                    if (!member.equals(sender)) {
                        out.add(member);
                    }
                }
            }
        } else if (string(packet, "to") != null) {
            out.add(string(packet, "to"));
        }
        return out;
    }

    /** The user logged in from an address, or null. */
    private String userAt(SocketAddress address) {
        synchronized (store) {
            for (Map.Entry<String, SocketAddress> entry : online.entrySet()) {
                if (entry.getValue().equals(address)) {
                    return entry.getKey();
                }
            }
            return null;
        }
    }

    private void deliver(String userId, JsonObject data) {
        SocketAddress address;
        synchronized (store) {
            address = online.get(userId);
            if (address == null) {
                if (!waiting.containsKey(userId)) {
                    waiting.put(userId, new ArrayList<JsonObject>());
                }
                waiting.get(userId).add(data);
                return;
            }
        }
        send(data, address);
    }

    private void send(JsonObject packet, SocketAddress to) {
        byte[] bytes = packet.toString().getBytes(StandardCharsets.UTF_8);
        try {
            socket.send(new DatagramPacket(bytes, bytes.length, to));
        } catch (IOException e) {
            System.err.println("chat server: could not send to " + to + ": " + e);
        }
    }

    private static String string(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
