/*
 * The replacement school server's meeting endpoints: add a meeting for chosen participants (with
 * a one-time form token), its detail (opening it marks it read for me), the lists by state,
 * confirming attendance, and who has confirmed / read. A participation's id is the app's
 * executeId; the meeting's id is its taskId.
 */
package schoolserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class Meetings {

    private Meetings() {
    }

    static void register(SchoolServer server) {
        final Store store = server.store;
        server.on("/open/api/meeting/add", request -> {
            Store.User me = request.user();
            if (!store.useFormToken(request.get("FORM_TOKEN"), me.id)) {
                throw new SchoolServer.ApiError("表单已失效，请重新提交");
            }
            long start = Store.millis(request.get("startTime"));
            long end = Store.millis(request.get("endTime"));
            if (start < 0 || end < 0) {
                throw new SchoolServer.ApiError("请选择会议开始和结束时间");
            }
            List<String> people = Store.ids(request.get("idList"));
            Store.Meeting meeting = new Store.Meeting();
            meeting.id = store.newId();
            meeting.creatorId = me.id;
            meeting.content = request.get("content");
            meeting.address = request.get("address");
            meeting.path = request.get("path");
            meeting.recorderId = request.get("recorderId");
            meeting.sendType = request.get("sendType");
            meeting.remindType = request.get("remindType");
            meeting.startTime = start;
            meeting.endTime = end;
            meeting.createTime = System.currentTimeMillis();
            store.meetings.add(meeting);
            for (String userId : people) {
                Store.Participation participation = new Store.Participation();
                participation.id = store.newId();
                participation.meetingId = meeting.id;
                participation.userId = userId;
                store.participations.add(participation);
                store.notify(userId, "MEETING", meeting.content, "", meeting.createTime);
            }
            return Account.fields();
        });
        server.on("/open/api/meeting/detail", request -> {
            String me = request.user().id;
            Store.Meeting meeting = meeting(store, request.get("id"));
            Store.Participation mine = mine(store, meeting, me);
            if (mine != null) {
                mine.read = true;
            }
            List<Map<String, Object>> executors = new ArrayList<>();
            for (Store.Participation participation : store.participationsOf(meeting.id)) {
                executors.add(Account.fields("id", participation.userId, "name", store.nameOf(participation.userId)));
            }
            Map<String, Object> out = counts(store, meeting);
            out.putAll(Account.fields("content", meeting.content, "address", meeting.address,
                    "startTime", String.valueOf(meeting.startTime), "endTime", String.valueOf(meeting.endTime),
                    "createTime", String.valueOf(meeting.createTime), "path", meeting.path,
                    "isRead", mine != null && mine.read, "isJoined", mine == null ? "" : String.valueOf(mine.joined),
                    "isSender", meeting.creatorId.equals(me), "recordUserName", store.nameOf(meeting.recorderId),
                    "executeId", mine == null ? "" : mine.id, "taskId", meeting.id, "executors", executors));
            return Account.fields("meeting", out);
        });
        server.on("/open/api/meeting/list", request -> {
            String me = request.user().id;
            String type = request.get("type");
            long now = System.currentTimeMillis();
            List<Store.Meeting> found = new ArrayList<>();
            for (Store.Meeting meeting : store.meetings) {
                Store.Participation mine = mine(store, meeting, me);
                boolean concerns = mine != null || meeting.creatorId.equals(me);
                boolean listed;
                switch (type) {
                    case "1": listed = concerns && meeting.endTime > now; break;
                    case "2": listed = concerns && meeting.endTime <= now; break;
                    case "3": listed = mine != null && !mine.joined; break;
                    case "4": listed = mine != null && mine.joined; break;
                    case "5": listed = meeting.creatorId.equals(me); break;
                    default: listed = concerns; break;
                }
                if (listed) {
                    found.add(meeting);
                }
            }
            found.sort(Comparator.comparingLong((Store.Meeting m) -> m.startTime).reversed());
            List<Map<String, Object>> meetings = new ArrayList<>();
            for (Store.Meeting meeting : Store.page(found, request.getInt("page", 1), request.getInt("rows", 10))) {
                Map<String, Object> row = Account.fields("meetingId", meeting.id, "content", meeting.content,
                        "startTime", String.valueOf(meeting.startTime), "endTime", String.valueOf(meeting.endTime),
                        "createTime", String.valueOf(meeting.createTime), "self", !meeting.creatorId.equals(me));
                row.putAll(counts(store, meeting));
                meetings.add(row);
            }
            return Account.fields("meetings", meetings);
        });
        server.on("/open/api/meeting/join/do", request -> {
            String me = request.user().id;
            for (Store.Participation participation : store.participations) {
                if (participation.id.equals(request.get("executeId")) && participation.userId.equals(me)) {
                    participation.joined = true;
                    participation.read = true;
                    return Account.fields();
                }
            }
            throw new SchoolServer.ApiError("您不是该会议的参会人");
        });
        server.on("/open/api/meeting/join", request -> states(store, request, true));
        server.on("/open/api/meeting/read", request -> states(store, request, false));
    }

    private static Store.Meeting meeting(Store store, String id) throws SchoolServer.ApiError {
        Store.Meeting meeting = store.meeting(id);
        if (meeting == null) {
            throw new SchoolServer.ApiError("会议不存在");
        }
        return meeting;
    }

    /** My participation in a meeting, or null. */
    static Store.Participation mine(Store store, Store.Meeting meeting, String userId) {
        for (Store.Participation participation : store.participationsOf(meeting.id)) {
            if (participation.userId.equals(userId)) {
                return participation;
            }
        }
        return null;
    }

    private static Map<String, Object> counts(Store store, Store.Meeting meeting) {
        int read = 0;
        int joined = 0;
        List<Store.Participation> all = store.participationsOf(meeting.id);
        for (Store.Participation participation : all) {
            read += participation.read ? 1 : 0;
            joined += participation.joined ? 1 : 0;
        }
        return Account.fields("totalNum", all.size(), "readNum", read, "joinNum", joined);
    }

    /** Each participant with flag = confirmed (joined) or read. */
    private static Map<String, Object> states(Store store, SchoolServer.Request request, boolean joined)
            throws SchoolServer.ApiError {
        request.user();
        Store.Meeting meeting = meeting(store, request.get("meetingId"));
        List<Map<String, Object>> executors = new ArrayList<>();
        for (Store.Participation participation : store.participationsOf(meeting.id)) {
            Store.User user = store.user(participation.userId);
            executors.add(Account.fields("userId", participation.userId, "name", user == null ? "" : user.name,
                    "headImage", user == null ? "" : user.headImage, "flag", joined ? participation.joined : participation.read));
        }
        return Account.fields("data", Account.fields("executors", executors));
    }
}
