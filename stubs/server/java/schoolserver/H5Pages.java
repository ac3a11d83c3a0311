/*
 * The replacement school server's H5 pages (/open/api/h5/...), plain HTML for the app's WebViews:
 * an approval type's start form (posting it starts an approval), an approval with its fields and
 * decisions and, for its current approver, forms to approve or reject; a notice (opening it marks
 * it read for the caller); the caller's salary rows; and a stored document. The caller is the
 * user of the JTOKEN header or field; the pages carry the token on in their links and forms,
 * since the WebView sends the header with the first load only.
 */
package schoolserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class H5Pages {

    private H5Pages() {
    }

    static void serve(SchoolServer server, SchoolServer.Request request, HttpExchange ex) throws IOException {
        Store store = server.store;
        String html;
        String redirect = null;
        synchronized (store) {
            request.user = store.userOfToken(request.token);
            boolean post = "POST".equals(ex.getRequestMethod());
            try {
                if (request.user == null) {
                    throw new SchoolServer.ApiError("登录已失效，请重新登录");
                }
                switch (request.path) {
                    case "/open/api/h5/approval/start":
                        if (post) {
                            Store.Approval approval = Approvals.create(store, approvalType(store, request.get("type")),
                                    request.user, request.params);
                            redirect = withToken(Approvals.url(approval), request.token);
                            html = null;
                        } else {
                            html = startForm(approvalType(store, request.get("type")), request.token);
                        }
                        break;
                    case "/open/api/h5/approval":
                        html = approvalPage(store, approval(store, request.get("id")), request.user, request.token);
                        break;
                    case "/open/api/h5/approval/decide":
                        if (!post) {
                            throw new SchoolServer.ApiError("页面不存在");
                        }
                        Store.Approval approval = approval(store, request.get("id"));
                        Approvals.decide(store, approval, request.user, "2".equals(request.get("result")), request.get("opinion"));
                        redirect = withToken(Approvals.url(approval), request.token);
                        html = null;
                        break;
                    case "/open/api/h5/notice":
                        html = noticePage(store, request.get("id"), request.user, request.token);
                        break;
                    case "/open/api/h5/wages":
                        html = wagesPage(store, request.user);
                        break;
                    case "/open/api/h5/document":
                        html = documentPage(store, request.get("path"));
                        break;
                    default:
                        throw new SchoolServer.ApiError("页面不存在");
                }
            } catch (SchoolServer.ApiError e) {
                html = page("提示", "<p class=\"note\">" + esc(e.getMessage()) + "</p>");
            }
        }
        if (redirect != null) {
            ex.getResponseHeaders().set("Location", redirect);
            ex.sendResponseHeaders(303, -1);
            ex.close();
            return;
        }
        SchoolServer.reply(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static Store.ApprovalType approvalType(Store store, String id) throws SchoolServer.ApiError {
        Store.ApprovalType type = store.approvalType(id);
        if (type == null) {
            throw new SchoolServer.ApiError("审批类型不存在");
        }
        return type;
    }

    private static Store.Approval approval(Store store, String id) throws SchoolServer.ApiError {
        Store.Approval approval = store.approval(id);
        if (approval == null) {
            throw new SchoolServer.ApiError("审批不存在");
        }
        return approval;
    }

    private static String startForm(Store.ApprovalType type, String token) {
        StringBuilder body = new StringBuilder();
        body.append("<h2>").append(esc(type.name.trim())).append("</h2>");
        body.append("<form method=\"post\" action=\"/open/api/h5/approval/start\">");
        body.append(hidden("JTOKEN", token)).append(hidden("type", type.id));
        for (Store.Field field : type.fields) {
            body.append("<label>").append(esc(field.label)).append("</label>");
            String name = " name=\"" + esc(field.name) + "\"";
            switch (field.kind == null ? "text" : field.kind) {
                case "textarea":
                    body.append("<textarea").append(name).append(" rows=\"4\"></textarea>");
                    break;
                case "select":
                    body.append("<select").append(name).append(">");
                    for (String option : field.options) {
                        body.append("<option>").append(esc(option)).append("</option>");
                    }
                    body.append("</select>");
                    break;
                case "date":
                case "number":
                    body.append("<input type=\"").append(field.kind).append("\"").append(name).append(">");
                    break;
                default:
                    body.append("<input type=\"text\"").append(name).append(">");
                    break;
            }
        }
        body.append("<button type=\"submit\">提交</button></form>");
        return page(type.name.trim(), body.toString());
    }

    private static String approvalPage(Store store, Store.Approval approval, Store.User me, String token) {
        Store.ApprovalType type = store.approvalType(approval.typeId);
        StringBuilder body = new StringBuilder();
        body.append("<h2>").append(esc(approval.title)).append("</h2>");
        body.append("<table>");
        row(body, "类型", type == null ? "" : type.name.trim());
        row(body, "发起人", store.nameOf(approval.initiatorId));
        row(body, "发起时间", Store.format(approval.createTime, "yyyy-MM-dd HH:mm"));
        row(body, "状态", Approvals.statusText(approval.status));
        for (Store.Prop prop : approval.props) {
            row(body, prop.key, prop.value);
        }
        body.append("</table><h3>审批流程</h3><ol class=\"flow\">");
        for (int i = 0; i < approval.approvers.size(); i++) {
            String approver = approval.approvers.get(i);
            body.append("<li>").append(esc(store.nameOf(approver))).append(" ");
            Store.Decision decision = i < approval.history.size() ? approval.history.get(i) : null;
            if (decision != null) {
                body.append("<b>").append("2".equals(decision.result) ? "同意" : "驳回").append("</b> ")
                        .append(esc(Store.format(decision.time, "yyyy-MM-dd HH:mm")));
                if (!decision.opinion.isEmpty()) {
                    body.append("<br>意见：").append(esc(decision.opinion));
                }
            } else if ("1".equals(approval.status) && i == approval.step) {
                body.append("<b>审批中</b>");
            } else {
                body.append("<span class=\"note\">未审批</span>");
            }
            body.append("</li>");
        }
        body.append("</ol>");
        if (Approvals.pendingFor(approval, me.id)) {
            body.append("<form method=\"post\" action=\"/open/api/h5/approval/decide\">");
            body.append(hidden("JTOKEN", token)).append(hidden("id", approval.id));
            body.append("<label>审批意见</label><textarea name=\"opinion\" rows=\"3\"></textarea>");
            body.append("<button type=\"submit\" name=\"result\" value=\"2\">同意</button>");
            body.append("<button type=\"submit\" name=\"result\" value=\"3\" class=\"reject\">驳回</button></form>");
        }
        return page(approval.title, body.toString());
    }

    private static String noticePage(Store store, String id, Store.User me, String token) throws SchoolServer.ApiError {
        Store.Notice notice = store.notice(id);
        if (notice == null) {
            throw new SchoolServer.ApiError("通知不存在");
        }
        Notices.markRead(store, notice.id, me.id);
        Store.NoticeType type = store.noticeType(notice.typeId);
        StringBuilder body = new StringBuilder();
        body.append("<h2>").append(esc(notice.title)).append("</h2><p class=\"note\">");
        body.append(esc(type == null ? "" : type.name)).append(" · ");
        body.append(esc(notice.author == null || notice.author.isEmpty() ? store.nameOf(notice.publisherId) : notice.author));
        body.append(" · ").append(esc(Store.format(notice.createTime, "yyyy-MM-dd HH:mm"))).append("</p>");
        if (notice.thumb != null && !notice.thumb.isEmpty()) {
            body.append("<img src=\"").append(esc(store.baseUrl + notice.thumb)).append("\">");
        }
        body.append("<div class=\"content\">").append(esc(notice.content).replace("\n", "<br>")).append("</div>");
        List<String> attachs = Store.ids(notice.attachs == null ? "" : notice.attachs);
        if (!attachs.isEmpty()) {
            body.append("<h3>附件</h3><ul>");
            for (String path : attachs) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                String url = store.baseUrl + withToken(Files.documentUrl(path), token);
                JsonObject preview = new JsonObject();
                preview.addProperty("url", url);
                preview.addProperty("title", name);
                body.append("<li><a href=\"").append(esc(url)).append("\" data-preview=\"").append(esc(preview.toString()))
                        .append("\" onclick=\"if(window.android){android.previewText(this.getAttribute('data-preview'));return false;}\">")
                        .append(esc(name)).append("</a></li>");
            }
            body.append("</ul>");
        }
        return page(notice.title, body.toString());
    }

    private static String wagesPage(Store store, Store.User me) {
        List<Store.Wage> wages = new ArrayList<>();
        for (Store.Wage wage : store.wages) {
            if (wage.userId.equals(me.id)) {
                wages.add(wage);
            }
        }
        wages.sort(Comparator.comparing((Store.Wage w) -> w.month).reversed());
        StringBuilder body = new StringBuilder();
        body.append("<h2>").append(esc(me.name)).append("的工资</h2>");
        if (wages.isEmpty()) {
            body.append("<p class=\"note\">暂无工资记录</p>");
        }
        for (Store.Wage wage : wages) {
            BigDecimal total = BigDecimal.ZERO;
            body.append("<h3>").append(esc(wage.month)).append("</h3><table>");
            for (Store.Prop item : wage.items) {
                row(body, item.key, item.value);
                total = total.add(new BigDecimal(item.value));
            }
            body.append("<tr class=\"total\"><th>实发合计</th><td>").append(total.toPlainString()).append("</td></tr></table>");
        }
        return page("工资查询", body.toString());
    }

    private static String documentPage(Store store, String path) throws SchoolServer.ApiError {
        byte[] data = store.files.get(path);
        if (data == null) {
            throw new SchoolServer.ApiError("文件不存在");
        }
        String name = URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), StandardCharsets.UTF_8);
        String lower = name.toLowerCase();
        String url = store.baseUrl + path;
        StringBuilder body = new StringBuilder();
        body.append("<h2>").append(esc(name)).append("</h2><p class=\"note\">").append(data.length).append(" 字节</p>");
        if (lower.matches(".*\\.(png|jpe?g|gif|bmp|webp)")) {
            body.append("<img src=\"").append(esc(url)).append("\">");
        } else if (lower.matches(".*\\.(txt|csv|md|json|xml|log)")) {
            body.append("<pre>").append(esc(new String(data, StandardCharsets.UTF_8))).append("</pre>");
        } else {
            body.append("<p>此类文件不能在线预览。</p>");
        }
        body.append("<p><a href=\"").append(esc(url)).append("\">下载</a></p>");
        return page(name, body.toString());
    }

    private static String withToken(String url, String token) {
        return url + (url.contains("?") ? "&" : "?") + "JTOKEN=" + token;
    }

    private static void row(StringBuilder body, String key, String value) {
        body.append("<tr><th>").append(esc(key)).append("</th><td>").append(esc(value)).append("</td></tr>");
    }

    private static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + esc(name) + "\" value=\"" + esc(value) + "\">";
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title) + "</title>"
                + "<style>body{font-family:sans-serif;margin:12px;color:#333}table{width:100%;border-collapse:collapse}"
                + "th,td{border-bottom:1px solid #eee;padding:6px;text-align:left}th{width:35%;color:#666;font-weight:normal}"
                + "label{display:block;margin-top:10px;color:#666}input,select,textarea{width:100%;box-sizing:border-box;padding:6px}"
                + "button{margin-top:12px;margin-right:8px;padding:8px 20px;background:#1e88e5;color:#fff;border:0}"
                + "button.reject{background:#e53935}img{max-width:100%}.note{color:#999}.total{font-weight:bold}</style>"
                + "</head><body>" + body + "</body></html>";
    }

    static String esc(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
