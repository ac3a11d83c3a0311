/*
 * The replacement school server's message-centre endpoints: the feed of new events (handed out
 * once each, grouped by kind), the notice / approval / task / meeting / program lists of the
 * message pages ("" = pending or today, "all" = everything), and the sub-type filters.
 */
package schoolserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class Messages {

    private Messages() {
    }

    static void register(SchoolServer server) {
        final Store store = server.store;
        server.on("/open/api/message", request -> {
            String me = request.user().id;
            List<Store.FeedEntry> entries = new ArrayList<>();
            for (Store.FeedEntry entry : store.feed) {
                if (entry.userId.equals(me) && !entry.delivered) {
                    entries.add(entry);
                }
            }
            entries.sort(Comparator.comparing((Store.FeedEntry e) -> e.key).thenComparingLong(e -> e.time));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.FeedEntry entry : entries) {
                entry.delivered = true;
                list.add(Account.fields("businessGroup", Account.fields("businessGroupKey", entry.key, "businessGroupValue", entry.value),
                        "title", entry.title, "receiveTime", entry.time, "interfaceUrl", entry.icon, "icon", entry.icon,
                        "url", entry.url, "status", 0));
            }
            return Account.fields("list", list);
        });
        server.on("/open/api/message/notice", request -> {
            String me = request.user().id;
            boolean all = "all".equals(request.get("type"));
            String detailType = request.get("detailType");
            List<Store.Notice> found = new ArrayList<>();
            for (Store.Receipt receipt : store.receipts) {
                Store.Notice notice = store.notice(receipt.noticeId);
                if (receipt.userId.equals(me) && notice != null && (all || !receipt.read)
                        && (detailType.isEmpty() || detailType.equals(notice.typeId))) {
                    found.add(notice);
                }
            }
            found.sort(Comparator.comparingLong((Store.Notice n) -> n.createTime).reversed());
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.Notice notice : page(found, request)) {
                Store.NoticeType type = store.noticeType(notice.typeId);
                list.add(Account.fields("type", type == null ? "" : type.name, "title", notice.title,
                        "status", Notices.receipt(store, notice.id, me).read ? "1" : "0",
                        "createTime", String.valueOf(notice.createTime), "createUser", store.nameOf(notice.publisherId),
                        "detailUrl", Notices.url(notice)));
            }
            return Account.fields("list", list);
        });
        server.on("/open/api/message/approval", request -> {
            String me = request.user().id;
            boolean all = "all".equals(request.get("type"));
            String detailType = request.get("detailType");
            List<Store.Approval> found = new ArrayList<>();
            for (Store.Approval approval : store.approvals) {
                boolean mine = all ? Approvals.involves(approval, me) : Approvals.pendingFor(approval, me);
                if (mine && (detailType.isEmpty() || detailType.equals(approval.typeId))) {
                    found.add(approval);
                }
            }
            return Account.fields("list", Approvals.rows(store, found, request));
        });
        server.on("/open/api/message/task", request -> {
            String me = request.user().id;
            boolean all = "all".equals(request.get("type"));
            List<Store.Execution> found = new ArrayList<>();
            for (Store.Execution execution : store.executions) {
                if (execution.userId.equals(me) && (all || !execution.completed) && store.task(execution.taskId) != null) {
                    found.add(execution);
                }
            }
            found.sort(Comparator.comparingLong((Store.Execution e) -> store.task(e.taskId).createTime).reversed());
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.Execution execution : page(found, request)) {
                Store.Task task = store.task(execution.taskId);
                list.add(Account.fields("id", task.id, "title", task.content, "status", String.valueOf(execution.completed),
                        "endTime", String.valueOf(task.endTime), "createUser", store.nameOf(task.creatorId)));
            }
            return Account.fields("list", list);
        });
        server.on("/open/api/message/meeting", request -> {
            String me = request.user().id;
            boolean all = "all".equals(request.get("type"));
            List<Store.Participation> found = new ArrayList<>();
            for (Store.Participation participation : store.participations) {
                if (participation.userId.equals(me) && (all || !participation.joined)
                        && store.meeting(participation.meetingId) != null) {
                    found.add(participation);
                }
            }
            found.sort(Comparator.comparingLong((Store.Participation p) -> store.meeting(p.meetingId).createTime).reversed());
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.Participation participation : page(found, request)) {
                Store.Meeting meeting = store.meeting(participation.meetingId);
                list.add(Account.fields("id", meeting.id, "title", meeting.content, "status", String.valueOf(participation.joined),
                        "startTime", String.valueOf(meeting.startTime), "endTime", String.valueOf(meeting.endTime),
                        "address", meeting.address));
            }
            return Account.fields("list", list);
        });
        server.on("/open/api/message/program", request -> {
            String me = request.user().id;
            boolean all = "all".equals(request.get("type"));
            Calendar day = Calendar.getInstance();
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            long dayStart = day.getTimeInMillis();
            day.add(Calendar.DATE, 1);
            long dayEnd = day.getTimeInMillis();
            List<Store.Program> found = new ArrayList<>();
            for (Store.Program program : store.programs) {
                if (program.ownerId.equals(me) && (all || program.startTime < dayEnd && program.endTime >= dayStart)) {
                    found.add(program);
                }
            }
            Comparator<Store.Program> byStart = Comparator.comparingLong(p -> p.startTime);
            found.sort(all ? byStart.reversed() : byStart);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.Program program : page(found, request)) {
                list.add(Account.fields("id", program.id, "title", program.content,
                        "startTime", String.valueOf(program.startTime), "endTime", String.valueOf(program.endTime)));
            }
            return Account.fields("list", list);
        });
        server.on("/open/api/message/type", request -> {
            List<Map<String, Object>> list = new ArrayList<>();
            if ("NOTICE".equals(request.get("type"))) {
                for (Store.NoticeType type : store.noticeTypes) {
                    list.add(Account.fields("type", type.id, "title", type.name));
                }
            } else if ("AUDIT".equals(request.get("type"))) {
                for (Store.ApprovalType type : store.approvalTypes) {
                    list.add(Account.fields("type", type.id, "title", type.name.trim()));
                }
            }
            return Account.fields("list", list);
        });
    }

    private static <T> List<T> page(List<T> all, SchoolServer.Request request) {
        return Store.page(all, request.getInt("page", 1), request.getInt("rows", 10));
    }
}
