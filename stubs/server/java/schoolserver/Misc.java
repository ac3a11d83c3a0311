/*
 * The replacement school server's remaining endpoints: the work entries of the work tab (each
 * group's children keyed by the group's id), one-time form tokens, remind types by kind, and
 * whether my roles may publish tasks and meetings.
 */
package schoolserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class Misc {

    private Misc() {
    }

    static void register(SchoolServer server) {
        final Store store = server.store;
        server.on("/open/api/work", request -> {
            request.user();
            List<Map<String, Object>> appResourceList = new ArrayList<>();
            for (Store.WorkEntry group : store.workEntries) {
                List<Map<String, Object>> children = new ArrayList<>();
                for (Store.WorkEntry entry : group.children) {
                    children.add(Account.fields("id", entry.id, "code", entry.code, "name", entry.name,
                            "icon", entry.icon, "url", entry.url));
                }
                appResourceList.add(Account.fields("id", group.id, "code", group.code, "name", group.name,
                        "icon", group.icon, "url", group.url == null ? "" : group.url,
                        "children", Account.fields(group.id, children)));
            }
            return Account.fields("appResourceList", appResourceList);
        });
        server.on("/open/api/common/form/token", request -> Account.fields("token", store.issueFormToken(request.user().id)));
        server.on("/open/api/program/remind/type", request -> {
            request.user();
            List<Store.RemindType> types = store.remindTypes.get(request.get("type"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Store.RemindType type : types == null ? Collections.<Store.RemindType>emptyList() : types) {
                out.add(Account.fields("key", type.key, "value", type.value));
            }
            return Account.fields("types", out);
        });
        server.on("/open/api/common/publish/privileges", request -> {
            Store.User me = request.user();
            return Account.fields("data", Account.fields("task", String.valueOf(mayPublish(store, me, "task")),
                    "meeting", String.valueOf(mayPublish(store, me, "meeting"))));
        });
    }

    private static boolean mayPublish(Store store, Store.User user, String kind) {
        List<String> roles = store.publishRoles.get(kind);
        if (roles != null) {
            for (String role : user.roles) {
                if (roles.contains(role)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The text of a remind key of a kind ("-1" or none: no reminder). */
    static String remindText(Store store, String kind, String key) {
        if (key == null || key.isEmpty() || "-1".equals(key)) {
            return "不提醒";
        }
        List<Store.RemindType> types = store.remindTypes.get(kind);
        if (types != null) {
            for (Store.RemindType type : types) {
                if (type.key.equals(key)) {
                    return type.value;
                }
            }
        }
        return "提前" + key + "分钟";
    }
}
