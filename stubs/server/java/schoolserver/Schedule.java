/*
 * The replacement school server's schedule endpoints: one day's items (my programs, tasks due
 * that day, meetings on that day and my lessons of that weekday), the days of a month that have
 * items, a program's detail, adding a program (with a one-time form token) and searching
 * programs, tasks and meetings that concern me.
 */
package schoolserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

final class Schedule {

    private Schedule() {
    }

    static void register(SchoolServer server) {
        final Store store = server.store;
        server.on("/open/api/program/day", request -> {
            String me = request.user().id;
            long dayStart = Store.parse(request.get("day"), "yyyy-M-d");
            if (dayStart < 0) {
                throw new SchoolServer.ApiError("日期格式错误");
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dayStart);
            calendar.add(Calendar.DATE, 1);
            long dayEnd = calendar.getTimeInMillis();
            List<Map<String, Object>> programs = new ArrayList<>();
            List<Long> order = new ArrayList<>();
            for (Store.Program program : store.programs) {
                if (program.ownerId.equals(me) && overlaps(program.startTime, program.endTime, dayStart, dayEnd)) {
                    add(programs, order, program.startTime, Account.fields("id", program.id, "type", 1, "title", program.content,
                            "remarks", program.remarks, "allDay", String.valueOf(program.allDay),
                            "startTime", String.valueOf(program.startTime), "endTime", String.valueOf(program.endTime)));
                }
            }
            for (Store.Task task : store.tasks) {
                if (concerns(store, task, me) && task.endTime >= dayStart && task.endTime < dayEnd) {
                    add(programs, order, task.endTime, Account.fields("id", task.id, "type", 2, "title", task.content,
                            "startTime", String.valueOf(task.createTime), "endTime", String.valueOf(task.endTime)));
                }
            }
            for (Store.Meeting meeting : store.meetings) {
                if (concerns(store, meeting, me) && overlaps(meeting.startTime, meeting.endTime, dayStart, dayEnd)) {
                    add(programs, order, meeting.startTime, Account.fields("id", meeting.id, "type", 3, "title", meeting.content,
                            "remarks", meeting.address, "startTime", String.valueOf(meeting.startTime),
                            "endTime", String.valueOf(meeting.endTime)));
                }
            }
            calendar.setTimeInMillis(dayStart);
            int weekday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
            List<Store.Lesson> lessons = new ArrayList<>();
            for (Store.Lesson lesson : store.lessons) {
                if (lesson.userId.equals(me) && lesson.weekday == weekday) {
                    lessons.add(lesson);
                }
            }
            lessons.sort(Comparator.comparing((Store.Lesson l) -> l.lesson));
            for (Store.Lesson lesson : lessons) {
                programs.add(Account.fields("id", "", "type", 4, "title", lesson.title, "ampm", lesson.ampm, "lesson", lesson.lesson));
            }
            return Account.fields("programs", programs);
        });
        server.on("/open/api/program/month", request -> {
            String me = request.user().id;
            long monthStart = Store.parse(request.get("month"), "yyyy-M");
            if (monthStart < 0) {
                throw new SchoolServer.ApiError("月份格式错误");
            }
            TreeSet<String> days = new TreeSet<>();
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(monthStart);
            int month = day.get(Calendar.MONTH);
            while (day.get(Calendar.MONTH) == month) {
                long dayStart = day.getTimeInMillis();
                day.add(Calendar.DATE, 1);
                long dayEnd = day.getTimeInMillis();
                String text = Store.format(dayStart, "yyyy-MM-dd");
                for (Store.Program program : store.programs) {
                    if (program.ownerId.equals(me) && overlaps(program.startTime, program.endTime, dayStart, dayEnd)) {
                        days.add(text);
                    }
                }
                for (Store.Task task : store.tasks) {
                    if (concerns(store, task, me) && task.endTime >= dayStart && task.endTime < dayEnd) {
                        days.add(text);
                    }
                }
                for (Store.Meeting meeting : store.meetings) {
                    if (concerns(store, meeting, me) && overlaps(meeting.startTime, meeting.endTime, dayStart, dayEnd)) {
                        days.add(text);
                    }
                }
            }
            return Account.fields("list", new ArrayList<>(days));
        });
        server.on("/open/api/program/detail", request -> {
            request.user();
            Store.Program program = store.program(request.get("id"));
            if (program == null) {
                throw new SchoolServer.ApiError("日程不存在");
            }
            return Account.fields("data", Account.fields("id", program.id, "content", program.content, "remarks", program.remarks,
                    "startTime", String.valueOf(program.startTime), "endTime", String.valueOf(program.endTime),
                    "allDay", String.valueOf(program.allDay), "remindType", Misc.remindText(store, "1", program.remindType)));
        });
        server.on("/open/api/program/add", request -> {
            Store.User me = request.user();
            if (!store.useFormToken(request.get("FORM_TOKEN"), me.id)) {
                throw new SchoolServer.ApiError("表单已失效，请重新提交");
            }
            long start = Store.millis(request.get("startTime"));
            long end = Store.millis(request.get("endTime"));
            if (start < 0 || end < 0) {
                throw new SchoolServer.ApiError("请选择开始和结束时间");
            }
            Store.Program program = new Store.Program();
            program.id = store.newId();
            program.ownerId = me.id;
            program.content = request.get("content");
            program.remarks = request.get("remarks");
            program.startTime = start;
            program.endTime = end;
            program.allDay = "true".equals(request.get("allDay"));
            program.remindType = request.get("remindType");
            program.createTime = System.currentTimeMillis();
            store.programs.add(program);
            store.notify(me.id, "PROGRAM", program.content, "", program.createTime);
            return Account.fields();
        });
        server.on("/open/api/program/search", request -> {
            String me = request.user().id;
            String title = request.get("title").trim();
            List<String> people = Store.ids(request.get("idList"));
            List<Object[]> found = new ArrayList<>();
            for (Store.Program program : store.programs) {
                if (program.ownerId.equals(me) && program.content.contains(title)
                        && (people.isEmpty() || people.contains(program.ownerId))) {
                    found.add(new Object[]{program.createTime, "PROGRAM", program.id, program.content, program.ownerId});
                }
            }
            for (Store.Task task : store.tasks) {
                if (concerns(store, task, me) && task.content.contains(title)
                        && (people.isEmpty() || anyOf(people, peopleOf(store, task)))) {
                    found.add(new Object[]{task.createTime, "TASK", task.id, task.content, task.creatorId});
                }
            }
            for (Store.Meeting meeting : store.meetings) {
                if (concerns(store, meeting, me) && meeting.content.contains(title)
                        && (people.isEmpty() || anyOf(people, peopleOf(store, meeting)))) {
                    found.add(new Object[]{meeting.createTime, "MEETING", meeting.id, meeting.content, meeting.creatorId});
                }
            }
            found.sort(Comparator.comparingLong((Object[] row) -> (Long) row[0]).reversed());
            List<Map<String, Object>> programs = new ArrayList<>();
            for (Object[] row : Store.page(found, request.getInt("page", 1), request.getInt("rows", 10))) {
                Store.User creator = store.user((String) row[4]);
                programs.add(Account.fields("id", row[2], "type", row[1], "title", row[3],
                        "name", creator == null ? "" : creator.name, "headImage", creator == null ? "" : creator.headImage,
                        "createTime", String.valueOf(row[0])));
            }
            return Account.fields("programs", programs);
        });
    }

    private static void add(List<Map<String, Object>> items, List<Long> order, long time, Map<String, Object> item) {
        int at = 0;
        while (at < order.size() && order.get(at) <= time) {
            at++;
        }
        order.add(at, time);
        items.add(at, item);
    }

    static boolean overlaps(long start, long end, long dayStart, long dayEnd) {
        return start < dayEnd && Math.max(start, end) >= dayStart;
    }

    /** I created the task or execute it. */
    static boolean concerns(Store store, Store.Task task, String userId) {
        return task.creatorId.equals(userId) || peopleOf(store, task).contains(userId);
    }

    /** I created the meeting or take part. */
    static boolean concerns(Store store, Store.Meeting meeting, String userId) {
        return meeting.creatorId.equals(userId) || peopleOf(store, meeting).contains(userId);
    }

    /** The creator and executors of a task. */
    static List<String> peopleOf(Store store, Store.Task task) {
        List<String> out = new ArrayList<>();
        out.add(task.creatorId);
        for (Store.Execution execution : store.executionsOf(task.id)) {
            out.add(execution.userId);
        }
        return out;
    }

    /** The creator and participants of a meeting. */
    static List<String> peopleOf(Store store, Store.Meeting meeting) {
        List<String> out = new ArrayList<>();
        out.add(meeting.creatorId);
        for (Store.Participation participation : store.participationsOf(meeting.id)) {
            out.add(participation.userId);
        }
        return out;
    }

    private static boolean anyOf(List<String> wanted, List<String> people) {
        for (String id : wanted) {
            if (people.contains(id)) {
                return true;
            }
        }
        return false;
    }
}
