/*
 * The replacement school server's approval endpoints: the catalogue of approval forms, the
 * type/status filters, the approvals I started and those pending for me or decided by me. An
 * approval is started and decided in the H5 pages (H5Pages), which use create() and decide() here;
 * each approval goes through its type's approvers in order (the initiator is skipped).
 */
package schoolserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Approvals {

    private Approvals() {
    }

    /** Status filter values and texts; "0" matches any status. */
    static final String[][] STATUSES = {{"0", "全部"}, {"1", "审批中"}, {"2", "已通过"}, {"3", "已驳回"}};

    static void register(SchoolServer server) {
        final Store store = server.store;
        server.on("/open/api/message/approval/group/data", request -> {
            Map<String, List<Map<String, Object>>> groups = new LinkedHashMap<>();
            for (Store.ApprovalType type : store.approvalTypes) {
                if (!groups.containsKey(type.group)) {
                    groups.put(type.group, new ArrayList<Map<String, Object>>());
                }
                groups.get(type.group).add(Account.fields("name", type.name.trim(), "icon", type.icon, "url", startUrl(type)));
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map.Entry<String, List<Map<String, Object>>> group : groups.entrySet()) {
                list.add(Account.fields("key", group.getKey(), "name", group.getKey(), "icon", "", "url", "", "array", group.getValue()));
            }
            return Account.fields("list", list);
        });
        server.on("/open/api/message/approval/select", request -> {
            List<Map<String, Object>> typeArray = new ArrayList<>();
            typeArray.add(Account.fields("type", "", "title", "全部"));
            for (Store.ApprovalType type : store.approvalTypes) {
                typeArray.add(Account.fields("type", type.id, "title", type.name.trim()));
            }
            List<Map<String, Object>> statusArray = new ArrayList<>();
            for (String[] status : STATUSES) {
                statusArray.add(Account.fields("type", status[0], "title", status[1]));
            }
            return Account.fields("typeArray", typeArray, "statusArray", statusArray);
        });
        server.on("/open/api/message/approval/launch", request -> {
            String me = request.user().id;
            List<Store.Approval> found = new ArrayList<>();
            for (Store.Approval approval : store.approvals) {
                if (approval.initiatorId.equals(me) && matches(store, approval, request)) {
                    found.add(approval);
                }
            }
            return Account.fields("list", rows(store, found, request));
        });
        server.on("/open/api/message/approval/involved", request -> {
            String me = request.user().id;
            boolean decided = "1".equals(request.get("flag"));
            List<Store.Approval> found = new ArrayList<>();
            for (Store.Approval approval : store.approvals) {
                boolean mine = decided ? decidedBy(approval, me) : pendingFor(approval, me);
                if (mine && matches(store, approval, request)) {
                    found.add(approval);
                }
            }
            return Account.fields("list", rows(store, found, request));
        });
    }

    /** The H5 start form of an approval type. */
    static String startUrl(Store.ApprovalType type) {
        return "/open/api/h5/approval/start?type=" + type.id;
    }

    /** The H5 page of an approval. */
    static String url(Store.Approval approval) {
        return "/open/api/h5/approval?id=" + approval.id;
    }

    static boolean pendingFor(Store.Approval approval, String userId) {
        return "1".equals(approval.status) && approval.step < approval.approvers.size()
                && approval.approvers.get(approval.step).equals(userId);
    }

    static boolean decidedBy(Store.Approval approval, String userId) {
        for (Store.Decision decision : approval.history) {
            if (decision.userId.equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /** I started it, it waits for me, or I decided on it. */
    static boolean involves(Store.Approval approval, String userId) {
        return approval.initiatorId.equals(userId) || pendingFor(approval, userId) || decidedBy(approval, userId);
    }

    static String statusText(String status) {
        for (String[] s : STATUSES) {
            if (s[0].equals(status)) {
                return s[1];
            }
        }
        return status;
    }

    /** The search text (title, type or any field value), type and status filters of a list call. */
    private static boolean matches(Store store, Store.Approval approval, SchoolServer.Request request) {
        String type = request.get("type");
        String status = request.get("status");
        String text = request.get("data").trim();
        if (!type.isEmpty() && !type.equals(approval.typeId)) {
            return false;
        }
        if (!status.isEmpty() && !"0".equals(status) && !status.equals(approval.status)) {
            return false;
        }
        if (text.isEmpty() || approval.title.contains(text) || store.nameOf(approval.initiatorId).contains(text)) {
            return true;
        }
        for (Store.Prop prop : approval.props) {
            if (prop.value.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Newest first, one page of the request's page and rows. */
    static List<Map<String, Object>> rows(Store store, List<Store.Approval> approvals, SchoolServer.Request request) {
        approvals.sort(Comparator.comparingLong((Store.Approval a) -> a.createTime).reversed());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Approval approval : Store.page(approvals, request.getInt("page", 1), request.getInt("rows", 10))) {
            out.add(row(store, approval));
        }
        return out;
    }

    static Map<String, Object> row(Store store, Store.Approval approval) {
        Store.ApprovalType type = store.approvalType(approval.typeId);
        Store.User initiator = store.user(approval.initiatorId);
        List<Map<String, Object>> props = new ArrayList<>();
        for (Store.Prop prop : approval.props) {
            props.add(Account.fields("key", prop.key, "value", prop.value));
        }
        return Account.fields("id", approval.id, "status", statusText(approval.status), "approvalUrl", url(approval),
                "realName", initiator == null ? "" : initiator.name, "headImage", initiator == null ? "" : initiator.headImage,
                "title", approval.title, "startTime", String.valueOf(approval.createTime),
                "typeName", type == null ? "" : type.typeName, "type", approval.typeId, "userId", approval.initiatorId,
                "procProps", props);
    }

    /** Starts an approval of a type with the form's values; the first approver is told. */
    static Store.Approval create(Store store, Store.ApprovalType type, Store.User initiator, Map<String, String> values) {
        Store.Approval approval = new Store.Approval();
        approval.id = store.newId();
        approval.typeId = type.id;
        approval.initiatorId = initiator.id;
        approval.createTime = System.currentTimeMillis();
        String title = null;
        for (Store.Field field : type.fields) {
            String value = values.containsKey(field.name) ? values.get(field.name).trim() : "";
            approval.props.add(new Store.Prop(field.label, value));
            if ("title".equals(field.name) && !value.isEmpty()) {
                title = value;
            }
        }
        approval.title = title != null ? title : initiator.name + "的" + type.name.trim() + "申请";
        for (String approver : type.approvers) {
            if (!approver.equals(initiator.id)) {
                approval.approvers.add(approver);
            }
        }
        store.approvals.add(approval);
        if (approval.approvers.isEmpty()) {
            approval.status = "2";
        } else {
            approval.status = "1";
            store.notify(approval.approvers.get(0), "AUDIT", approval.title, url(approval), approval.createTime);
        }
        return approval;
    }

    /** The current approver approves or rejects; the next approver or the initiator is told. */
    static void decide(Store store, Store.Approval approval, Store.User user, boolean approve, String opinion)
            throws SchoolServer.ApiError {
        if (!pendingFor(approval, user.id)) {
            throw new SchoolServer.ApiError("该审批不在您的待办中");
        }
        Store.Decision decision = new Store.Decision();
        decision.userId = user.id;
        decision.result = approve ? "2" : "3";
        decision.opinion = opinion == null ? "" : opinion.trim();
        decision.time = System.currentTimeMillis();
        approval.history.add(decision);
        if (!approve) {
            approval.status = "3";
            store.notify(approval.initiatorId, "AUDIT", approval.title + " 已驳回", url(approval), decision.time);
        } else if (++approval.step < approval.approvers.size()) {
            store.notify(approval.approvers.get(approval.step), "AUDIT", approval.title, url(approval), decision.time);
        } else {
            approval.status = "2";
            store.notify(approval.initiatorId, "AUDIT", approval.title + " 已通过", url(approval), decision.time);
        }
    }
}
