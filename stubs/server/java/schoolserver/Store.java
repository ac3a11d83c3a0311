/*
 * The replacement school server's in-memory store (see SchoolServer), seeded from
 * stubs/server/data/seed.json: users in units, the school's config, tokens and uploaded files;
 * and the records the other endpoint groups share: favourites, notices and their receipts,
 * approval types and approvals, programs, tasks and meetings with their executions and
 * participations, IM groups and their kept file/image messages, attendance rules and punches,
 * field sign-ins, work entries, remind types, publish roles, wages, lessons, one-time form
 * tokens and the message-centre feed.
 */
package schoolserver;

import com.google.gson.Gson;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class Store {

    public static class User {
        public String id, username, password, name, headImage, phone, email, sex, birthday, address, unitId;
        public List<String> roles = new ArrayList<>();
    }

    public static class Unit {
        public String id, name, parentId, code;
    }

    public static class Config {
        public String title, desc, logo, banner;
    }

    public static class Favourite {
        public String ownerId, userId;
    }

    public static class NoticeType {
        public String id, name;
    }

    public static class Notice {
        public String id, typeId, title, content, author, thumb, attachs, publisherId;
        public long createTime;
    }

    /** One recipient's copy of a notice. */
    public static class Receipt {
        public String noticeId, userId;
        public boolean read;
    }

    /** A field of an approval type's start form. kind: text, textarea, date, number or select. */
    public static class Field {
        public String name, label, kind;
        public List<String> options = new ArrayList<>();
    }

    /** typeName is the name the app's lists show (and pick an icon by). */
    public static class ApprovalType {
        public String id, name, typeName, group, icon;
        public List<String> approvers = new ArrayList<>();
        public List<Field> fields = new ArrayList<>();
    }

    public static class Prop {
        public String key, value;

        public Prop() {
        }

        public Prop(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /** result: "2" approved, "3" rejected. */
    public static class Decision {
        public String userId, result, opinion;
        public long time;
    }

    /** status: "1" in progress, "2" approved, "3" rejected; approvers[step] decides next. */
    public static class Approval {
        public String id, typeId, title, initiatorId, status;
        public long createTime;
        public int step;
        public List<String> approvers = new ArrayList<>();
        public List<Prop> props = new ArrayList<>();
        public List<Decision> history = new ArrayList<>();
    }

    public static class Program {
        public String id, ownerId, content, remarks, remindType;
        public long startTime, endTime, createTime;
        public boolean allDay;
    }

    public static class Task {
        public String id, creatorId, content, remindType;
        public long endTime, createTime;
    }

    /** One executor's share of a task; its id is the app's executeId. */
    public static class Execution {
        public String id, taskId, userId;
        public boolean read, completed;
    }

    public static class Meeting {
        public String id, creatorId, content, address, path, recorderId, remindType, sendType;
        public long startTime, endTime, createTime;
    }

    /** One participant's share of a meeting; its id is the app's executeId. */
    public static class Participation {
        public String id, meetingId, userId;
        public boolean read, joined;
    }

    public static class Group {
        public String id, name, image, creatorId;
        public long createTime;
        public List<String> members = new ArrayList<>();
    }

    /** A group chat message of type image or file, as the app's content JSON. */
    public static class GroupMessage {
        public String groupId, type;
        public JsonObject content;
    }

    public static class Area {
        public String longitude, latitude, radius;
    }

    /** type "0": one period (startTime-endTime); "1": morning and afternoon periods. */
    public static class AttendanceRules {
        public String type, startTime, amEndTime, pmStartTime, endTime, lastTime;
        public List<Area> areas = new ArrayList<>();
        public List<String> ips = new ArrayList<>();
    }

    /** slot: 0..1 (one period) or 0..3 (am in, am out, pm in, pm out); result "1" normal, "2" late, "3" early. */
    public static class Punch {
        public String userId, date, time, result, area;
        public int slot;
    }

    public static class SignRules {
        public boolean photo;
    }

    public static class SignIn {
        public String id, userId, time, visit, address, images, latitude, longitude, remarks;
        public long createTime;
    }

    public static class RemindType {
        public String key, value;
    }

    public static class WorkEntry {
        public String id, code, name, icon, url;
        public List<WorkEntry> children = new ArrayList<>();
    }

    public static class Wage {
        public String userId, month;
        public List<Prop> items = new ArrayList<>();
    }

    /** weekday: 1 Monday .. 7 Sunday. */
    public static class Lesson {
        public String userId, ampm, lesson, title;
        public int weekday;
    }

    /** One message-centre event for a user, handed out once by /open/api/message. */
    public static class FeedEntry {
        public String userId, key, value, title, icon, url;
        public long time;
        public boolean delivered;
    }

    public Config config;
    public List<Unit> units = new ArrayList<>();
    public List<User> users = new ArrayList<>();
    public List<Favourite> favourites = new ArrayList<>();
    public List<NoticeType> noticeTypes = new ArrayList<>();
    public List<Notice> notices = new ArrayList<>();
    public List<Receipt> receipts = new ArrayList<>();
    public List<ApprovalType> approvalTypes = new ArrayList<>();
    public List<Approval> approvals = new ArrayList<>();
    public List<Program> programs = new ArrayList<>();
    public List<Task> tasks = new ArrayList<>();
    public List<Execution> executions = new ArrayList<>();
    public List<Meeting> meetings = new ArrayList<>();
    public List<Participation> participations = new ArrayList<>();
    public List<Group> groups = new ArrayList<>();
    public List<GroupMessage> groupMessages = new ArrayList<>();
    public AttendanceRules attendance = new AttendanceRules();
    public List<Punch> punches = new ArrayList<>();
    public SignRules sign = new SignRules();
    public List<SignIn> signIns = new ArrayList<>();
    /** Remind types by the app's type: "1" programs, "2" tasks, "3" meetings. */
    public Map<String, List<RemindType>> remindTypes = new HashMap<>();
    /** Roles that may publish, by "task" and "meeting". */
    public Map<String, List<String>> publishRoles = new HashMap<>();
    public List<WorkEntry> workEntries = new ArrayList<>();
    public List<Wage> wages = new ArrayList<>();
    public List<Lesson> lessons = new ArrayList<>();
    public List<FeedEntry> feed = new ArrayList<>();
    /** Seeded text files (notice attachments) by their path. */
    public Map<String, String> texts = new HashMap<>();
    /** One-time form tokens to the user they were issued to. */
    public final Map<String, String> formTokens = new HashMap<>();
    /** Token to user id. */
    public final Map<String, String> tokens = new HashMap<>();
    /** Uploaded (and seeded) files by their path. */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    /** http://127.0.0.1:PORT once the server listens. */
    public String baseUrl;
    public int chatPort;
    private long nextId = 1000;

    /** The store seeded from stubs/server/data/seed.json (the path may be set by -Dschool.seed). */
    public static Store seeded() throws IOException {
        Path seed = Paths.get(System.getProperty("school.seed", "stubs/server/data/seed.json"));
        try (Reader in = new InputStreamReader(Files.newInputStream(seed), StandardCharsets.UTF_8)) {
            Store store = new Gson().fromJson(in, Store.class);
            store.seedImages();
            store.seedFeed();
            return store;
        }
    }

    /** A plain solid image for the logo, the banner and each user's avatar, as uploads would be. */
    private void seedImages() throws IOException {
        files.put(config.logo, png(96, 96, new Color(0x1e88e5)));
        files.put(config.banner, png(360, 120, new Color(0x43a047)));
        for (User user : users) {
            user.headImage = "/upload/avatar/" + user.id + ".png";
            files.put(user.headImage, png(64, 64, Color.getHSBColor(Integer.parseInt(user.id) * 0.17f, 0.6f, 0.85f)));
        }
        for (Map.Entry<String, String> text : texts.entrySet()) {
            files.put(text.getKey(), text.getValue().getBytes(StandardCharsets.UTF_8));
        }
        List<String> icons = new ArrayList<>();
        for (WorkEntry group : workEntries) {
            icons.add(group.icon);
            for (WorkEntry entry : group.children) {
                icons.add(entry.icon);
            }
        }
        for (ApprovalType type : approvalTypes) {
            icons.add(type.icon);
        }
        for (Notice notice : notices) {
            icons.add(notice.thumb);
        }
        for (String icon : icons) {
            if (icon != null && !icon.isEmpty() && !files.containsKey(icon)) {
                files.put(icon, png(72, 72, Color.getHSBColor((icon.hashCode() & 0xff) / 255f, 0.55f, 0.9f)));
            }
        }
    }

    /** The message-centre events of the seeded records: unread notices and pending approvals. */
    private void seedFeed() {
        for (Receipt receipt : receipts) {
            Notice notice = notice(receipt.noticeId);
            if (!receipt.read && notice != null) {
                notify(receipt.userId, "NOTICE", notice.title, "/open/api/h5/notice?id=" + notice.id, notice.createTime);
            }
        }
        for (Approval approval : approvals) {
            if ("1".equals(approval.status) && approval.step < approval.approvers.size()) {
                notify(approval.approvers.get(approval.step), "AUDIT", approval.title,
                        "/open/api/h5/approval?id=" + approval.id, approval.createTime);
            }
        }
    }

    static byte[] png(int w, int h, Color color) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    public synchronized String newId() {
        return String.valueOf(++nextId);
    }

    public User user(String id) {
        for (User user : users) {
            if (user.id.equals(id)) {
                return user;
            }
        }
        return null;
    }

    public Unit unit(String id) {
        for (Unit unit : units) {
            if (unit.id.equals(id)) {
                return unit;
            }
        }
        return null;
    }

    public User userOfToken(String token) {
        return token == null ? null : user(tokens.get(token));
    }

    public String login(String username, String password) {
        for (User user : users) {
            if (user.username.equals(username) && user.password.equals(password)) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, user.id);
                return token;
            }
        }
        return null;
    }

    /** Adds a message-centre event for a user (key NOTICE, TASK, AUDIT, PROGRAM or MEETING). */
    public void notify(String userId, String key, String title, String url, long time) {
        FeedEntry entry = new FeedEntry();
        entry.userId = userId;
        entry.key = key;
        entry.value = FEED_NAMES.containsKey(key) ? FEED_NAMES.get(key) : key;
        entry.title = title;
        entry.icon = "";
        entry.url = url;
        entry.time = time;
        feed.add(entry);
    }

    private static final Map<String, String> FEED_NAMES = new HashMap<>();

    static {
        FEED_NAMES.put("NOTICE", "通知");
        FEED_NAMES.put("TASK", "任务");
        FEED_NAMES.put("AUDIT", "审批");
        FEED_NAMES.put("PROGRAM", "日程");
        FEED_NAMES.put("MEETING", "会议");
    }

    /** Issues a one-time form token to a user. */
    public String issueFormToken(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        formTokens.put(token, userId);
        return token;
    }

    /** Uses up a form token issued to this user; false if it was not issued to them or is used. */
    public boolean useFormToken(String token, String userId) {
        if (token == null || !userId.equals(formTokens.get(token))) {
            return false;
        }
        formTokens.remove(token);
        return true;
    }

    public boolean isFavourite(String ownerId, String userId) {
        for (Favourite favourite : favourites) {
            if (favourite.ownerId.equals(ownerId) && favourite.userId.equals(userId)) {
                return true;
            }
        }
        return false;
    }

    public Notice notice(String id) {
        for (Notice notice : notices) {
            if (notice.id.equals(id)) {
                return notice;
            }
        }
        return null;
    }

    public NoticeType noticeType(String id) {
        for (NoticeType type : noticeTypes) {
            if (type.id.equals(id)) {
                return type;
            }
        }
        return null;
    }

    public ApprovalType approvalType(String id) {
        for (ApprovalType type : approvalTypes) {
            if (type.id.equals(id)) {
                return type;
            }
        }
        return null;
    }

    public Approval approval(String id) {
        for (Approval approval : approvals) {
            if (approval.id.equals(id)) {
                return approval;
            }
        }
        return null;
    }

    public Program program(String id) {
        for (Program program : programs) {
            if (program.id.equals(id)) {
                return program;
            }
        }
        return null;
    }

    public Task task(String id) {
        for (Task task : tasks) {
            if (task.id.equals(id)) {
                return task;
            }
        }
        return null;
    }

    public Meeting meeting(String id) {
        for (Meeting meeting : meetings) {
            if (meeting.id.equals(id)) {
                return meeting;
            }
        }
        return null;
    }

    public Group group(String id) {
        for (Group group : groups) {
            if (group.id.equals(id)) {
                return group;
            }
        }
        return null;
    }

    /** The executions of a task. */
    public List<Execution> executionsOf(String taskId) {
        List<Execution> out = new ArrayList<>();
        for (Execution execution : executions) {
            if (execution.taskId.equals(taskId)) {
                out.add(execution);
            }
        }
        return out;
    }

    /** The participations of a meeting. */
    public List<Participation> participationsOf(String meetingId) {
        List<Participation> out = new ArrayList<>();
        for (Participation participation : participations) {
            if (participation.meetingId.equals(meetingId)) {
                out.add(participation);
            }
        }
        return out;
    }

    /** A user's name, or "" for an unknown id. */
    public String nameOf(String userId) {
        User user = user(userId);
        return user == null ? "" : user.name;
    }

    /** One 1-based page of rows (page < 1 counts as 1). */
    public static <T> List<T> page(List<T> all, int page, int rows) {
        int from = Math.max(0, (Math.max(page, 1) - 1) * rows);
        if (rows <= 0 || from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + rows)));
    }

    public static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    /** Milliseconds of a date text in the given pattern, or -1 if it does not parse. */
    public static long parse(String text, String pattern) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            return format.parse(text.trim()).getTime();
        } catch (ParseException | RuntimeException e) {
            return -1;
        }
    }

    /** Milliseconds from a digit string, or -1. */
    public static long millis(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Comma-joined ids as a list, empty parts dropped. */
    public static List<String> ids(String text) {
        List<String> out = new ArrayList<>();
        for (String id : text.split(",")) {
            if (!id.trim().isEmpty() && !out.contains(id.trim())) {
                out.add(id.trim());
            }
        }
        return out;
    }

    /**
     * Keeps an uploaded file; its path is what file_server + path serves. The name stands in it
     * percent-encoded (UTF-8), as the app puts a path into its URLs as it is.
     */
    public String saveFile(String name, byte[] data) {
        String path = "/upload/" + newId() + "/" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
        files.put(path, data);
        return path;
    }
}
