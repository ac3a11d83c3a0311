/*
 * The replacement school server's IM group endpoints: create a group, its detail and members,
 * quit, rename / change its image, add members, and the group's file and image messages that the
 * chat server (ChatServer) keeps. A group's id is the chat messages' to_group; its creator cannot
 * quit. Making a group and adding members are announced to its members through the chat server.
 */
package schoolserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Groups {

    private Groups() {
    }

    static void register(SchoolServer server) {
        final Store store = server.store;
        server.on("/open/api/im/group/create", request -> {
            Store.User me = request.user();
            Store.Group group = new Store.Group();
            group.id = store.newId();
            group.name = request.get("name");
            group.image = "";
            group.creatorId = me.id;
            group.createTime = System.currentTimeMillis();
            group.members.add(me.id);
            for (String userId : Store.ids(request.get("users"))) {
                if (!group.members.contains(userId)) {
                    group.members.add(userId);
                }
            }
            store.groups.add(group);
            server.chat().announce(group, me.id, me.name + "创建了群聊“" + group.name + "”");
            return Account.fields("id", group.id);
        });
        server.on("/open/api/im/group/detail", request -> {
            Store.User me = request.user();
            Store.Group group = group(store, request);
            List<Map<String, Object>> users = new ArrayList<>();
            for (String userId : group.members) {
                Store.User user = store.user(userId);
                if (user != null) {
                    users.add(Account.fields("id", user.id, "realName", user.name, "name", user.name, "headImage", user.headImage));
                }
            }
            boolean canExit = group.members.contains(me.id) && !group.creatorId.equals(me.id);
            return Account.fields("id", group.id, "name", group.name, "image", group.image,
                    "canExit", String.valueOf(canExit), "users", users);
        });
        server.on("/open/api/im/group/quit", request -> {
            Store.User me = request.user();
            Store.Group group = group(store, request);
            if (group.creatorId.equals(me.id)) {
                throw new SchoolServer.ApiError("群主不能退出群聊");
            }
            if (!group.members.remove(me.id)) {
                throw new SchoolServer.ApiError("您不在该群聊中");
            }
            return Account.fields();
        });
        server.on("/open/api/im/group/update", request -> {
            Store.Group group = group(store, request);
            if (request.params.containsKey("name")) {
                group.name = request.get("name");
            }
            if (request.params.containsKey("image")) {
                group.image = request.get("image");
            }
            return Account.fields();
        });
        server.on("/open/api/im/group/join", request -> {
            Store.User me = request.user();
            Store.Group group = group(store, request);
            List<String> added = new ArrayList<>();
            for (String userId : Store.ids(request.get("users"))) {
                if (store.user(userId) != null && !group.members.contains(userId)) {
                    group.members.add(userId);
                    added.add(store.user(userId).name);
                }
            }
            if (!added.isEmpty()) {
                server.chat().announce(group, me.id, me.name + "邀请" + String.join("、", added) + "加入了群聊“" + group.name + "”");
            }
            return Account.fields();
        });
        server.on("/open/api/im/group/history/file", request -> Account.fields("list", history(store, request, "file", "file_name")));
        server.on("/open/api/im/group/history/image", request -> Account.fields("list", history(store, request, "image", "image_path")));
    }

    private static Store.Group group(Store store, SchoolServer.Request request) throws SchoolServer.ApiError {
        Store.Group group = store.group(request.get("id"));
        if (group == null) {
            throw new SchoolServer.ApiError("群聊不存在");
        }
        return group;
    }

    /** The group's kept messages of one type, newest first, filtered by key on an extra field. */
    private static List<Object> history(Store store, SchoolServer.Request request, String type, String keyField)
            throws SchoolServer.ApiError {
        Store.Group group = group(store, request);
        String key = request.get("key").trim();
        List<Object> found = new ArrayList<>();
        for (int i = store.groupMessages.size() - 1; i >= 0; i--) {
            Store.GroupMessage message = store.groupMessages.get(i);
            if (message.groupId.equals(group.id) && message.type.equals(type)) {
                String value = message.content.has("extra") && message.content.getAsJsonObject("extra").has(keyField)
                        ? message.content.getAsJsonObject("extra").get(keyField).getAsString() : "";
                if (key.isEmpty() || value.contains(key)) {
                    found.add(message.content);
                }
            }
        }
        return Store.page(found, request.getInt("page", 1), request.getInt("rows", 10));
    }
}
