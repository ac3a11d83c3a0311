/*
 * The replacement school server's attendance endpoints: the server clock, whether the caller's
 * IP is an allowed (school network) address, a day's work times / punches / allowed areas,
 * punching in or out (result normal, late or early from the work times), the month's statistics
 * by result with their records (missed punches of past work days included), and field sign-ins:
 * today's sign-in times, whether a photo is required, adding one and my footprints.
 */
package schoolserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class Attendance {

    private Attendance() {
    }

    private static final String[] RESULTS = {"缺卡", "正常", "迟到", "早退"};
    private static final String[] ONE_PERIOD = {"上班", "下班"};
    private static final String[] TWO_PERIODS = {"上午上班", "上午下班", "下午上班", "下午下班"};

    static void register(SchoolServer server) {
        final Store store = server.store;
        server.on("/open/api/common/time", request -> Account.fields("time", String.valueOf(System.currentTimeMillis())));
        server.on("/open/api/work/attence/ip/addr", request -> {
            request.user();
            return Account.fields("isIp", store.attendance.ips.contains(request.remote));
        });
        server.on("/open/api/work/attence", request -> {
            String me = request.user().id;
            String date = request.get("time").trim();
            if (Store.parse(date, "yyyy-MM-dd") < 0) {
                throw new SchoolServer.ApiError("日期格式错误");
            }
            Store.AttendanceRules rules = store.attendance;
            String[] labels = labels(rules);
            List<Map<String, Object>> attenceList = new ArrayList<>();
            for (int slot = 0; slot < labels.length; slot++) {
                Store.Punch punch = punch(store, me, date, slot);
                attenceList.add(Account.fields("time", punch == null ? "" : punch.time, "type", slot % 2 == 0 ? "1" : "2",
                        "status", labels.length == 2 ? "0" : slot < 2 ? "1" : "2", "result", punch == null ? "0" : punch.result));
            }
            List<Map<String, Object>> areaList = new ArrayList<>();
            for (Store.Area area : rules.areas) {
                areaList.add(Account.fields("longitude", area.longitude, "latitude", area.latitude, "radius", area.radius));
            }
            return Account.fields("attenceTimes", Account.fields("type", rules.type, "startTime", rules.startTime,
                    "endTime", rules.endTime, "amEndTime", rules.amEndTime, "pmStartTime", rules.pmStartTime,
                    "lastTime", rules.lastTime), "attenceList", attenceList, "areaList", areaList);
        });
        server.on("/open/api/work/attence/attence/do", request -> {
            String me = request.user().id;
            Store.AttendanceRules rules = store.attendance;
            if (!rules.ips.contains(request.remote)) {
                throw new SchoolServer.ApiError("请连接学校内网后打卡");
            }
            Store.Area area = area(rules, request.get("latitude"));
            if (area == null) {
                throw new SchoolServer.ApiError("您不在考勤范围内");
            }
            String time = request.get("time").trim();
            if (Store.parse(time, "yyyy-MM-dd HH:mm") < 0) {
                throw new SchoolServer.ApiError("时间格式错误");
            }
            boolean in = "1".equals(request.get("status"));
            int slot = (labels(rules).length == 4 && "2".equals(request.get("type")) ? 2 : 0) + (in ? 0 : 1);
            String date = time.substring(0, 10);
            String hm = time.substring(11, 16);
            String rule = ruleTimes(rules)[slot];
            Store.Punch punch = punch(store, me, date, slot);
            if (punch != null && in) {
                return Account.fields("result", punch.result);
            }
            if (punch == null) {
                punch = new Store.Punch();
                punch.userId = me;
                punch.date = date;
                punch.slot = slot;
                store.punches.add(punch);
            }
            punch.time = hm;
            punch.area = area.longitude + ";" + area.latitude;
            punch.result = in ? (hm.compareTo(rule) <= 0 ? "1" : "2") : (hm.compareTo(rule) >= 0 ? "1" : "3");
            return Account.fields("result", punch.result);
        });
        server.on("/open/api/work/attence/statistical", request -> {
            Store.User me = request.user();
            List<String[]> records = records(store, me.id, request.get("month").trim());
            List<Map<String, Object>> attence = new ArrayList<>();
            for (String type : new String[]{"1", "2", "3", "0"}) {
                int count = 0;
                for (String[] record : records) {
                    count += record[0].equals(type) ? 1 : 0;
                }
                attence.add(Account.fields("type", type, "text", RESULTS[Integer.parseInt(type)], "count", String.valueOf(count),
                        "userName", me.name, "headImg", me.headImage));
            }
            return Account.fields("attence", attence);
        });
        server.on("/open/api/work/attence/statistical/data", request -> {
            String me = request.user().id;
            List<Map<String, Object>> array = new ArrayList<>();
            for (String[] record : records(store, me, request.get("month").trim())) {
                if (record[0].equals(request.get("type"))) {
                    array.add(Account.fields("time", record[1], "text", record[2]));
                }
            }
            return Account.fields("array", Store.page(array, request.getInt("page", 1), request.getInt("rows", 120)));
        });
        server.on("/open/api/app/sign/is/time", request -> {
            String me = request.user().id;
            String today = Store.format(System.currentTimeMillis(), "yyyy-MM-dd");
            List<Store.SignIn> signIns = new ArrayList<>();
            for (Store.SignIn signIn : store.signIns) {
                if (signIn.userId.equals(me) && Store.format(signIn.createTime, "yyyy-MM-dd").equals(today)) {
                    signIns.add(signIn);
                }
            }
            signIns.sort(Comparator.comparingLong((Store.SignIn s) -> s.createTime));
            List<Map<String, Object>> timeArray = new ArrayList<>();
            for (int i = 0; i < signIns.size(); i++) {
                timeArray.add(Account.fields("type", "第" + (i + 1) + "次签到", "time", Store.format(signIns.get(i).createTime, "HH:mm")));
            }
            return Account.fields("isTime", !timeArray.isEmpty(), "timeArray", timeArray);
        });
        server.on("/open/api/app/sign/is/phone", request -> {
            request.user();
            return Account.fields("isPhone", store.sign.photo);
        });
        server.on("/open/api/app/sign/add/do", request -> {
            String me = request.user().id;
            if (store.sign.photo && request.get("images").trim().isEmpty()) {
                throw new SchoolServer.ApiError("请先拍照");
            }
            long time = Store.parse(request.get("time"), "yyyy-MM-dd HH:mm:ss");
            Store.SignIn signIn = new Store.SignIn();
            signIn.id = store.newId();
            signIn.userId = me;
            signIn.createTime = time < 0 ? System.currentTimeMillis() : time;
            signIn.time = Store.format(signIn.createTime, "yyyy-MM-dd HH:mm");
            signIn.visit = request.get("visit");
            signIn.address = request.get("address");
            signIn.images = request.get("images");
            signIn.latitude = request.get("latitude");
            signIn.longitude = request.get("longitude");
            signIn.remarks = request.get("remarks");
            store.signIns.add(signIn);
            return Account.fields();
        });
        server.on("/open/api/app/sign/foot/print", request -> {
            String me = request.user().id;
            String day = request.get("time").trim();
            List<Store.SignIn> found = new ArrayList<>();
            for (Store.SignIn signIn : store.signIns) {
                if (signIn.userId.equals(me) && signIn.time.startsWith(day)) {
                    found.add(signIn);
                }
            }
            found.sort(Comparator.comparingLong((Store.SignIn s) -> s.createTime).reversed());
            List<Map<String, Object>> appSignList = new ArrayList<>();
            for (Store.SignIn signIn : Store.page(found, request.getInt("page", 1), request.getInt("rows", 10))) {
                appSignList.add(Account.fields("signTime", signIn.time, "address", signIn.address, "visit", signIn.visit,
                        "remarks", signIn.remarks, "images", signIn.images));
            }
            return Account.fields("appSignList", appSignList);
        });
    }

    private static String[] labels(Store.AttendanceRules rules) {
        return "1".equals(rules.type) ? TWO_PERIODS : ONE_PERIOD;
    }

    /** The time each slot is measured against: in by it, out from it. */
    private static String[] ruleTimes(Store.AttendanceRules rules) {
        return "1".equals(rules.type)
                ? new String[]{rules.startTime, rules.amEndTime, rules.pmStartTime, rules.endTime}
                : new String[]{rules.startTime, rules.endTime};
    }

    private static Store.Punch punch(Store store, String userId, String date, int slot) {
        for (Store.Punch punch : store.punches) {
            if (punch.userId.equals(userId) && punch.date.equals(date) && punch.slot == slot) {
                return punch;
            }
        }
        return null;
    }

    /** The allowed area the app matched ("longitude;latitude;radius"), or null. */
    private static Store.Area area(Store.AttendanceRules rules, String matched) {
        String[] parts = matched.split(";");
        if (parts.length < 2) {
            return null;
        }
        for (Store.Area area : rules.areas) {
            try {
                if (Math.abs(Double.parseDouble(parts[0]) - Double.parseDouble(area.longitude)) < 1e-7
                        && Math.abs(Double.parseDouble(parts[1]) - Double.parseDouble(area.latitude)) < 1e-7) {
                    return area;
                }
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * A month's records as {result, time, text}: each punch, and a missed punch ("0") for every
     * empty slot of the month's past work days (Monday to Friday before today).
     */
    private static List<String[]> records(Store store, String userId, String month) throws SchoolServer.ApiError {
        long monthStart = Store.parse(month, "yyyy-MM");
        if (monthStart < 0) {
            throw new SchoolServer.ApiError("月份格式错误");
        }
        String[] labels = labels(store.attendance);
        String today = Store.format(System.currentTimeMillis(), "yyyy-MM-dd");
        List<String[]> out = new ArrayList<>();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(monthStart);
        int monthIndex = day.get(Calendar.MONTH);
        while (day.get(Calendar.MONTH) == monthIndex) {
            String date = Store.format(day.getTimeInMillis(), "yyyy-MM-dd");
            int weekday = day.get(Calendar.DAY_OF_WEEK);
            boolean workDay = weekday != Calendar.SATURDAY && weekday != Calendar.SUNDAY;
            for (int slot = 0; slot < labels.length; slot++) {
                Store.Punch punch = punch(store, userId, date, slot);
                if (punch != null) {
                    out.add(new String[]{punch.result, date + " " + punch.time,
                            labels[slot] + " " + RESULTS[Integer.parseInt(punch.result)]});
                } else if (workDay && date.compareTo(today) < 0) {
                    out.add(new String[]{"0", date, labels[slot] + " " + RESULTS[0]});
                }
            }
            day.add(Calendar.DATE, 1);
        }
        return out;
    }
}
