/*
 * The replacement school server's notice endpoints: my unread/read notices (with those I
 * published), publishing a notice to chosen users, and the notice types. A notice is marked read
 * for a user when its H5 page is opened (H5Pages calls markRead).
 */
package schoolserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class Notices {

    private Notices() {
    }

    static void register(SchoolServer server) {
        final Store store = server.store;
        server.on("/open/api/work/notice", request -> {
            String me = request.user().id;
            boolean read = "1".equals(request.get("type"));
            List<Store.Notice> found = new ArrayList<>();
            for (Store.Notice notice : store.notices) {
                Store.Receipt receipt = receipt(store, notice.id, me);
                boolean published = notice.publisherId.equals(me);
                if (receipt != null ? receipt.read == read : published && read) {
                    found.add(notice);
                }
            }
            found.sort(Comparator.comparingLong((Store.Notice n) -> n.createTime).reversed());
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Store.Notice notice : Store.page(found, request.getInt("page", 1), request.getInt("rows", 10))) {
                rows.add(Account.fields("title", notice.title, "content", notice.content,
                        "createTime", Store.format(notice.createTime, "yyyy-MM-dd HH:mm"),
                        "publish", notice.publisherId.equals(me), "thumb", notice.thumb == null ? "" : notice.thumb,
                        "url", url(notice)));
            }
            return Account.fields("noticeArray", rows);
        });
        server.on("/open/api/work/notice/add/do", request -> {
            Store.User me = request.user();
            if (!store.useFormToken(request.get("FORM_TOKEN"), me.id)) {
                throw new SchoolServer.ApiError("表单已失效，请重新提交");
            }
            Store.Notice notice = new Store.Notice();
            notice.id = store.newId();
            notice.typeId = request.get("typeId");
            notice.title = request.get("title");
            notice.content = request.get("content");
            notice.author = request.get("author");
            notice.thumb = request.get("thumb").trim();
            notice.attachs = request.get("attachs").trim();
            notice.publisherId = me.id;
            notice.createTime = System.currentTimeMillis();
            store.notices.add(notice);
            for (String userId : Store.ids(request.get("users"))) {
                Store.Receipt receipt = new Store.Receipt();
                receipt.noticeId = notice.id;
                receipt.userId = userId;
                store.receipts.add(receipt);
                store.notify(userId, "NOTICE", notice.title, url(notice), notice.createTime);
            }
            return Account.fields();
        });
        server.on("/open/api/work/notice/type", request -> {
            List<Map<String, Object>> types = new ArrayList<>();
            for (Store.NoticeType type : store.noticeTypes) {
                types.add(Account.fields("id", type.id, "name", type.name));
            }
            return Account.fields("noticeTypeList", types);
        });
    }

    /** The H5 page of a notice. */
    static String url(Store.Notice notice) {
        return "/open/api/h5/notice?id=" + notice.id;
    }

    static Store.Receipt receipt(Store store, String noticeId, String userId) {
        for (Store.Receipt receipt : store.receipts) {
            if (receipt.noticeId.equals(noticeId) && receipt.userId.equals(userId)) {
                return receipt;
            }
        }
        return null;
    }

    /** Marks the user's copy of a notice read (opening its page). */
    static void markRead(Store store, String noticeId, String userId) {
        Store.Receipt receipt = receipt(store, noticeId, userId);
        if (receipt != null) {
            receipt.read = true;
        }
    }
}
