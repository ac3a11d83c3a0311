/*
 * The replacement school server's account endpoints: config (bound by QR code), login, my info,
 * change my info, log out, and file upload.
 */
package schoolserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Account {

    private Account() {
    }

    static void register(SchoolServer server) {
        Store store = server.store;
        server.onOpen("/open/api/config", request -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("title", store.config.title);
            data.put("desc", store.config.desc);
            data.put("logo", store.config.logo);
            data.put("banner", store.config.banner);
            data.put("server", store.baseUrl);
            data.put("file_server", store.baseUrl);
            data.put("config_server", store.baseUrl + "/open/api/config");
            return fields("data", data);
        });
        server.onOpen("/open/api/login", request -> {
            String token = store.login(request.get("username"), request.get("password"));
            if (token == null) {
                throw new SchoolServer.ApiError("用户名或密码错误");
            }
            return fields("token", token);
        });
        server.on("/open/api/my", request -> {
            Store.User user = request.user();
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("id", user.id);
            data.put("name", user.name);
            data.put("headImage", user.headImage);
            data.put("phone", user.phone);
            data.put("sex", user.sex);
            data.put("birthday", user.birthday);
            data.put("address", user.address);
            data.put("roles", user.roles);
            return fields("data", data);
        });
        server.on("/open/api/my/change", request -> {
            Store.User user = request.user();
            for (String name : new String[]{"sex", "birthday", "address", "headImage", "phone"}) {
                if (request.params.containsKey(name)) {
                    String value = request.get(name);
                    switch (name) {
                        case "sex": user.sex = value; break;
                        case "birthday": user.birthday = value; break;
                        case "address": user.address = value; break;
                        case "headImage": user.headImage = value; break;
                        default: user.phone = value; break;
                    }
                }
            }
            return fields();
        });
        server.on("/open/api/login/out", request -> {
            store.tokens.remove(request.token);
            return fields();
        });
        server.onOpen("/open/api/common/upload", request -> {
            List<Map<String, Object>> files = new ArrayList<>();
            for (Map.Entry<String, byte[]> part : request.files.entrySet()) {
                Map<String, Object> file = new LinkedHashMap<>();
                String name = request.fileNames.get(part.getKey());
                file.put("path", store.saveFile(name, part.getValue()));
                file.put("size", String.valueOf(part.getValue().length));
                file.put("name", name);
                files.add(file);
            }
            return fields("files", files);
        });
    }

    /** An answer's fields from name, value pairs. */
    static Map<String, Object> fields(Object... pairs) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            out.put((String) pairs[i], pairs[i + 1]);
        }
        return out;
    }
}
