/*
 * Replacement for the school's server (which can't be had): a small HTTP server, written from the
 * app's callers, answering the app's endpoints from an in-memory Store seeded from
 * stubs/server/data/seed.json. Every call is a POST of form or multipart fields; the token comes in
 * the JTOKEN header or field; answers are {"success":true, ...} or {"success":false,"message":...}
 * with HTTP 200, and "type":"TOKEN-INVALID" for an unknown token. Uploaded files are served back by
 * plain GET of their path. The chat server replacement (ChatServer, UDP) shares the same Store.
 *
 * Run: java schoolserver.SchoolServer [port]   (0 or nothing: a free port; it prints its address)
 */
package schoolserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SchoolServer {

    /** One endpoint: the request's fields in, the answer's fields out (success is added). */
    public interface Endpoint {
        Map<String, Object> handle(Request request) throws ApiError;
    }

    /** A logical failure: answered as {"success":false,"message":...}. */
    public static class ApiError extends Exception {
        final String type;

        public ApiError(String message) {
            this(message, null);
        }

        ApiError(String message, String type) {
            super(message);
            this.type = type;
        }
    }

    /** The fields of one call: form, multipart and query fields alike; files of multipart parts. */
    public static class Request {
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> fileNames = new LinkedHashMap<>();
        /** The caller's IP address. */
        public String remote;
        String token;
        Store.User user;

        Request(String path) {
            this.path = path;
        }

        public String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public int getInt(String name, int def) {
            try {
                return Integer.parseInt(get(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The logged-in user of this call's token. */
        public Store.User user() throws ApiError {
            if (user == null) {
                throw new ApiError("登录已失效", "TOKEN-INVALID");
            }
            return user;
        }
    }

    public final Store store;
    final Map<String, Endpoint> endpoints = new HashMap<>();
    final Map<String, Endpoint> open = new HashMap<>();
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private HttpServer http;
    private ChatServer chat;

    public SchoolServer(Store store) {
        this.store = store;
        Account.register(this);
        Messages.register(this);
        Groups.register(this);
        Contacts.register(this);
        Schedule.register(this);
        Meetings.register(this);
        Tasks.register(this);
        Approvals.register(this);
        Notices.register(this);
        Attendance.register(this);
        Files.register(this);
        Misc.register(this);
    }

    /** Adds an endpoint that needs a valid token. */
    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** Adds an endpoint that answers without a token. */
    public void onOpen(String path, Endpoint endpoint) {
        open.put(path, endpoint);
    }

    /**
     * Starts the HTTP server and, on the same port number over UDP, the chat server, on loopback;
     * port 0 takes a free port.
     */
    public SchoolServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
        store.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        chat = new ChatServer(store).start(http.getAddress().getPort());
        store.chatPort = chat.port();
        return this;
    }

    public void stop() {
        http.stop(0);
        chat.stop();
    }

    public ChatServer chat() {
        return chat;
    }

    public String baseUrl() {
        return store.baseUrl;
    }

    /** The address that the QR code holds (Base64 of it). */
    public String configUrl() {
        return store.baseUrl + "/open/api/config";
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if ("GET".equals(ex.getRequestMethod())) {
                byte[] body = store.files.get(ex.getRequestURI().getRawPath());
                if (body == null && path.startsWith("/open/api/h5")) {
                    Request request = parse(ex, path);
                    H5Pages.serve(this, request, ex);
                    return;
                }
                if (body == null) {
                    reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    reply(ex, 200, "application/octet-stream", body);
                }
                return;
            }
            Request request = parse(ex, path);
            if (path.startsWith("/open/api/h5")) {
                H5Pages.serve(this, request, ex);
                return;
            }
            reply(ex, 200, "application/json;charset=UTF-8", gson.toJson(answer(request)).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The JSON answer of one call. */
    public Map<String, Object> answer(Request request) {
        Map<String, Object> out = new LinkedHashMap<>();
        try {
            Endpoint endpoint = open.get(request.path);
            if (endpoint == null && request.path.endsWith("/open/api/config")) {
                endpoint = open.get("/open/api/config");
            }
            if (endpoint == null) {
                endpoint = endpoints.get(request.path);
                if (endpoint == null) {
                    throw new ApiError("no such endpoint: " + request.path);
                }
                synchronized (store) {
                    request.user = store.userOfToken(request.token);
                }
                request.user();
            }
            Map<String, Object> fields;
            synchronized (store) {
                fields = endpoint.handle(request);
            }
            out.put("success", true);
            out.putAll(fields);
        } catch (ApiError e) {
            out.put("success", false);
            out.put("message", e.getMessage());
            if (e.type != null) {
                out.put("type", e.type);
            }
        }
        return out;
    }

    private Request parse(HttpExchange ex, String path) throws IOException {
        Request request = new Request(path);
        request.remote = ex.getRemoteAddress().getAddress().getHostAddress();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, request.params);
        }
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), request);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), request.params);
        }
        String token = ex.getRequestHeaders().getFirst("JTOKEN");
        request.token = token != null && !token.isEmpty() ? token : request.params.get("JTOKEN");
        return request;
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request request) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int at = text.indexOf(delimiter);
        while (at >= 0) {
            int headStart = at + delimiter.length() + 2;
            int headEnd = text.indexOf("\r\n\r\n", headStart);
            int next = text.indexOf("\r\n" + delimiter, headStart);
            if (headEnd < 0 || next < 0) {
                break;
            }
            // The part's head (its file name) is UTF-8, as the app's uploads send it.
            String head = new String(text.substring(headStart, headEnd).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            byte[] data = text.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            if (fileName != null) {
                request.files.put(name, data);
                request.fileNames.put(name, fileName);
            } else if (name != null && !name.isEmpty()) {
                request.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            at = next + 2;
        }
    }

    private static String attribute(String head, String name) {
        int i = head.indexOf(" " + name + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + name + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int start = i + name.length() + 3;
        return head.substring(start, head.indexOf('"', start));
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("school.port", 0);
        SchoolServer server = new SchoolServer(Store.seeded()).start(port);
        System.out.println("school server at " + server.baseUrl() + ", chat server on UDP port " + server.store.chatPort);
        System.out.println("config url (QR code holds its Base64): " + server.configUrl());
    }
}
