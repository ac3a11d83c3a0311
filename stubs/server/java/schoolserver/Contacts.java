/*
 * The replacement school server's contact endpoints: my favourite contacts, searching users by
 * name, the unit tree with each unit's sub-units and users, a user's detail, and adding or
 * removing a favourite (kept per user).
 */
package schoolserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Contacts {

    private Contacts() {
    }

    static void register(SchoolServer server) {
        final Store store = server.store;
        server.on("/open/api/contact/fav", request -> {
            String me = request.user().id;
            List<Map<String, Object>> favList = new ArrayList<>();
            for (Store.Favourite favourite : store.favourites) {
                Store.User user = store.user(favourite.userId);
                if (favourite.ownerId.equals(me) && user != null) {
                    favList.add(row(store, me, user));
                }
            }
            return Account.fields("favList", favList);
        });
        server.on("/open/api/contact/search/do", request -> {
            String me = request.user().id;
            String name = request.get("userName").trim();
            List<Store.User> found = new ArrayList<>();
            for (Store.User user : store.users) {
                if (user.name.contains(name) || user.username.contains(name)) {
                    found.add(user);
                }
            }
            List<Map<String, Object>> userList = new ArrayList<>();
            for (Store.User user : Store.page(found, request.getInt("page", 1), request.getInt("rows", 10))) {
                userList.add(row(store, me, user));
            }
            return Account.fields("userList", userList);
        });
        server.on("/open/api/contact", request -> {
            String me = request.user().id;
            String unitId = request.get("unitId");
            Store.Unit root = null;
            for (Store.Unit unit : store.units) {
                boolean top = unit.parentId == null || unit.parentId.isEmpty();
                if (unitId.isEmpty() ? top : unit.id.equals(unitId)) {
                    root = unit;
                    break;
                }
            }
            if (root == null) {
                throw new SchoolServer.ApiError("部门不存在");
            }
            List<Map<String, Object>> subUnits = new ArrayList<>();
            for (Store.Unit unit : store.units) {
                if (root.id.equals(unit.parentId)) {
                    subUnits.add(Account.fields("unitId", unit.id, "unitName", unit.name));
                }
            }
            List<Map<String, Object>> userList = new ArrayList<>();
            for (Store.User user : store.users) {
                if (root.id.equals(user.unitId)) {
                    userList.add(row(store, me, user));
                }
            }
            Map<String, Object> unitList = Account.fields("rootUnitId", root.id, "rootUnitName", root.name,
                    "rootCode", root.code, "userList", userList);
            unitList.put(root.code, subUnits);
            return Account.fields("unitList", unitList);
        });
        server.on("/open/api/contact/detail", request -> {
            request.user();
            Store.User user = store.user(request.get("userId"));
            if (user == null) {
                throw new SchoolServer.ApiError("用户不存在");
            }
            List<Map<String, Object>> roleList = new ArrayList<>();
            for (String role : user.roles) {
                roleList.add(Account.fields("roleName", role));
            }
            List<Map<String, Object>> unitList = new ArrayList<>();
            Store.Unit unit = store.unit(user.unitId);
            unitList.add(Account.fields("unitId", user.unitId, "unitName", unit == null ? "" : unit.name));
            return Account.fields("user", Account.fields("userId", user.id, "userName", user.name, "headImg", user.headImage,
                    "phone", user.phone == null ? "" : user.phone, "email", user.email == null ? "" : user.email,
                    "roleList", roleList, "unitList", unitList));
        });
        server.on("/open/api/contact/fav/add/do", request -> {
            String me = request.user().id;
            String userId = request.get("userId");
            if (store.user(userId) == null) {
                throw new SchoolServer.ApiError("用户不存在");
            }
            if (!store.isFavourite(me, userId)) {
                Store.Favourite favourite = new Store.Favourite();
                favourite.ownerId = me;
                favourite.userId = userId;
                store.favourites.add(favourite);
            }
            return Account.fields();
        });
        server.on("/open/api/contact/delete/fav/do", request -> {
            String me = request.user().id;
            String userId = request.get("userId");
            store.favourites.removeIf(f -> f.ownerId.equals(me) && f.userId.equals(userId));
            return Account.fields();
        });
    }

    /** A contact row as the lists show it; fav is the caller's favourite flag. */
    static Map<String, Object> row(Store store, String me, Store.User user) {
        Store.Unit unit = store.unit(user.unitId);
        return Account.fields("userId", user.id, "userName", user.name, "headImg", user.headImage,
                "fav", store.isFavourite(me, user.id), "unitName", unit == null ? "" : unit.name);
    }
}
