/*
 * Robolectric tests that drive the main screen's schedule tab against the in-process server that
 * Harness boots. The tab covers the calendar and a day's items, the task list by status, task and
 * schedule details, and the forms that create schedules and tasks. Each test seeds Store programs,
 * tasks, executions or lessons while holding server.store's monitor, opens screens, and polls with
 * Harness.waitUntil until the views show the expected rows. It then checks view text and, again
 * under the same monitor, what the server stored. Several helpers also hold that monitor on
 * purpose, so that a UI step happens before the server's reply can arrive.
 */
package com.obbelor.wisdomeducation.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obbelor.wisdomeducation.Harness;
import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.activity.ActivityChooseContact;
import com.obbelor.wisdomeducation.activity.NewSchActivity;
import com.obbelor.wisdomeducation.activity.NewTaskActivity;
import com.obbelor.wisdomeducation.activity.RemindTypeActivity;
import com.obbelor.wisdomeducation.activity.ScheduleDetailsActivity;
import com.obbelor.wisdomeducation.activity.TabMainActivity;
import com.obbelor.wisdomeducation.activity.TaskCompleteDetailsActivity;
import com.obbelor.wisdomeducation.activity.TaskDetailsActivity;
import com.obbelor.wisdomeducation.adapter.ArticleAdapter;
import com.obbelor.wisdomeducation.adapter.DaySchListAdapter;
import com.obbelor.wisdomeducation.adapter.MessageMeetingAdapter;
import com.obbelor.wisdomeducation.adapter.MessageTaskAdapter;
import com.obbelor.wisdomeducation.bean.DaySchInfo;
import com.obbelor.wisdomeducation.bean.MessageMeetingInfo;
import com.obbelor.wisdomeducation.bean.MessageTaskInfo;
import com.obbelor.wisdomeducation.utils.DateUtils;
import com.obbelor.wisdomeducation.utils.SharedPreferencesUtils;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

import schoolserver.SchoolServer;
import schoolserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The schedule tab: the calendar and a day's items, a schedule's details, creating a
 * schedule, my tasks by status, marking a task done and undone, a task's details,
 * who completed / read it, creating a task; then the rules these rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    /**
     * The server booted for the current test; its store is the state shared with the app, and
     * every read or write of it here happens inside synchronized(server.store).
     */
    private SchoolServer server;

    /**
     * JUnit runs this before each test, so every test starts from a freshly booted server with the
     * same user logged in; the seeded data treats that user as id 101.
     */
    @Before
    public void setUp() throws Exception {
        server = Harness.boot();
        Harness.loggedIn("zhangwei");
    }

    /**
     * JUnit runs this after each test, whether it passed or failed.
     */
    @After
    public void tearDown() {
        Harness.end();
    }

    @Test
    public void calendarMarksDaysAndListsTheChosenDaysItems() {
        // The test seeds items on two days: today, and the same day of the next month.
        Calendar today = Calendar.getInstance();
        Calendar next = (Calendar) today.clone();
        // Setting the day to 1 before adding a month, then clamping, keeps the result inside the
        // next month. For example, a 31st followed by a 30-day month becomes the 30th of that
        // month.
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        next.set(Calendar.DAY_OF_MONTH, Math.min(today.get(Calendar.DAY_OF_MONTH), next.getActualMaximum(Calendar.DAY_OF_MONTH)));
        // An all-day program for today. The flag is set on the returned object, which is the same
        // instance program() put into the store.
        program("晨会", at(today, 0), at(today, 23)).allDay = true;
        // A task that user 102 assigned to 101, due at 17:00 today, so it appears among today's
        // items as a deadline.
        Store.Task task = task("交教案", "102", at(today, 17), "101");
        // A timetable lesson on today's weekday, which the day list is expected to show beside
        // programs and tasks.
        lesson(today);
        // A program on next month's chosen day; it must not show until that month is displayed.
        Store.Program later = program("家长会", at(next, 14), at(next, 15));

        ScheduleSchFragment page = schedulePage(openScheduleTab());
        // The wait is on the task row, because the list can fill before all sources have answered;
        // the other titles are then checked at once.
        Harness.waitUntil("today's items", () -> texts(page.mRecyclerView, R.id.tv_title).contains("交教案"));
        assertTrue(texts(page.mRecyclerView, R.id.tv_title).containsAll(Arrays.asList("晨会", "班会课")));
        View allDay = row(page.mRecyclerView, R.id.tv_title, "晨会");
        assertEquals("全天", text(allDay, R.id.tv_starttime));
        // INVISIBLE, not GONE, so an all-day row keeps the end-time column's space while showing
        // only "全天".
        assertEquals(View.INVISIBLE, allDay.findViewById(R.id.tv_endtime).getVisibility());
        View due = row(page.mRecyclerView, R.id.tv_title, "交教案");
        // A one-line title shows the row lays the title beside the time columns rather than
        // wrapping it under them.
        assertEquals("the title beside the times", 1, ((TextView) due.findViewById(R.id.tv_title)).getLineCount());
        // A task row has no start: the two time views together read as the due time followed by
        // "截止".
        assertEquals(DateUtils.getDTime(task.endTime) + "截止", text(due, R.id.tv_starttime) + text(due, R.id.tv_endtime));
        View lesson = row(page.mRecyclerView, R.id.tv_title, "班会课");
        // A lesson row shows its half-day and period, "下午" plus period 7, instead of clock times.
        assertEquals("下午第7节课", text(lesson, R.id.tv_starttime) + text(lesson, R.id.tv_endtime));
        // marks() returns the calendar's scheme keys in the yyyymmdd form that key() builds.
        Harness.waitUntil("today's mark", () -> marks(page).contains(key(today)));

        // The calendar's next-month button selects the same day of the next month.
        ((ViewGroup) page.mCalendarView.getChildAt(0)).getChildAt(2).performClick();
        // Both conditions must hold together: the list has switched to the new day, so the old
        // day's all-day program is gone.
        Harness.waitUntil("that day's item", () -> texts(page.mRecyclerView, R.id.tv_title).contains("家长会")
                && !texts(page.mRecyclerView, R.id.tv_title).contains("晨会"));
        // The marks are rebuilt for the displayed month, so today's key must disappear once the
        // next month is shown.
        Harness.waitUntil("that month's marks", () -> marks(page).contains(key(next)) && !marks(page).contains(key(today)));

        // Clicking the row's bragement view starts the details screen with the program's id in the
        // "id" extra.
        row(page.mRecyclerView, R.id.tv_title, "家长会").findViewById(R.id.bragement).performClick();
        Intent details = Harness.nextStarted("the schedule details");
        assertEquals(ScheduleDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(later.id, details.getStringExtra("id"));
    }

    @Test
    public void scheduleDetailsShowWhatWasPlanned() {
        Calendar today = Calendar.getInstance();
        Store.Program program = program("听课", at(today, 8), at(today, 9));
        // Set after program() returns. These fields sit on the stored instance, so the details
        // screen reads them from the server.
        program.remarks = "初二(1)班";
        // A remindType of "30" is expected to render as "提前30分钟".
        program.remindType = "30";

        ScheduleSchFragment page = schedulePage(openScheduleTab());
        Harness.waitUntil("the schedule", () -> texts(page.mRecyclerView, R.id.tv_title).contains("听课"));
        row(page.mRecyclerView, R.id.tv_title, "听课").findViewById(R.id.bragement).performClick();
        ScheduleDetailsActivity details = Harness.launch(Harness.nextStarted("the schedule details"));
        Harness.waitUntil("the details", () -> "听课".equals(text(details, R.id.tv_title)));
        // Both times use DateUtils.getDate, so the expected text follows whatever format that
        // helper produces.
        assertEquals("开始:" + DateUtils.getDate(program.startTime), text(details, R.id.tv_start));
        assertEquals("结束:" + DateUtils.getDate(program.endTime), text(details, R.id.tv_end));
        assertEquals("提前30分钟", text(details, R.id.tv_tixing));
        assertEquals("初二(1)班", text(details, R.id.tv_beizhu));
    }

    @Test
    public void newScheduleWithChosenReminderAppearsOnItsDay() {
        // Built with a controller rather than Harness.launch so the test can pause, stop and later
        // resume the main screen around the form.
        ActivityController<TabMainActivity> main = Robolectric.buildActivity(TabMainActivity.class, scheduleTab()).setup();
        ScheduleSchFragment page = schedulePage(main.get());
        View menu = openNewMenu(main.get());
        menu.findViewById(R.id.tv_sch).performClick();
        Intent started = Harness.nextStarted("the new schedule screen");
        // This mimics the main screen being covered by the form. The new schedule is expected to
        // appear only after the screen comes back.
        main.pause().stop();
        NewSchActivity form = Harness.launch(started);
        // A new schedule defaults to a reminder when it starts.
        Harness.waitUntil("the default reminder", () -> "日程开始时".equals(text(form, R.id.remind_text)));
        ((EditText) form.findViewById(R.id.edit_new_sch)).setText("教研会");
        ((EditText) form.findViewById(R.id.edit_add_beizhu)).setText("带教案");

        form.findViewById(R.id.linear_remind).performClick();
        Intent remindIntent = Harness.nextStarted("the reminder choice");
        // The started intent is copied through a parcel, so the reminder screen sees its extras as
        // they would arrive on a device.
        RemindTypeActivity remind = Harness.launch(parcelled(remindIntent));
        row(remind.findViewById(R.id.remind_listView), R.id.content_tv_remind, "提前30分钟").performClick();
        // The header's left button closes the reminder screen; shadowOf(remind) then exposes the
        // result code and intent it set.
        remind.findViewById(R.id.include_layout_header_left).performClick();
        // receiveResult hands that result back to the form as a reply to remindIntent, the request
        // the form had started.
        shadowOf(form).receiveResult(remindIntent, shadowOf(remind).getResultCode(), parcelled(shadowOf(remind).getResultIntent()));
        assertEquals("提前30分钟", text(form, R.id.remind_text));

        form.findViewById(R.id.tv_send).performClick();
        // The form finishes only after the server has accepted the schedule.
        Harness.waitUntil("the schedule sent", form::isFinishing);
        Calendar day = Calendar.getInstance();
        synchronized (server.store) {
            // The new program is the last one appended to the store.
            Store.Program saved = server.store.programs.get(server.store.programs.size() - 1);
            day.setTimeInMillis(saved.startTime);
            assertEquals("教研会", saved.content);
            assertEquals("带教案", saved.remarks);
            // The chosen "提前30分钟" is stored as the minutes value "30".
            assertEquals("30", saved.remindType);
            Store.FeedEntry message = server.store.feed.get(server.store.feed.size() - 1);
            // Creating the schedule also appends a feed entry for user 101 with key PROGRAM and
            // the schedule's title.
            assertEquals("101 PROGRAM 教研会", message.userId + " " + message.key + " " + message.title);
        }
        // It starts at the next whole hour, tomorrow from 23:00 on; its day is chosen.
        com.haibin.calendarview.Calendar chosen = new com.haibin.calendarview.Calendar();
        chosen.setYear(day.get(Calendar.YEAR));
        // The calendar library counts months from 1, Calendar from 0. For example, Calendar.MONTH
        // 0 becomes month 1.
        chosen.setMonth(day.get(Calendar.MONTH) + 1);
        chosen.setDay(day.get(Calendar.DAY_OF_MONTH));
        // Selecting the saved day directly spares the test from finding that day's cell in the
        // calendar view.
        page.onDateSelected(chosen, true);
        Harness.settle();
        // The page reloads its day list on resume, which is why the new schedule is looked for
        // only after this.
        main.start().resume();
        Harness.waitUntil("the new schedule on its day", () -> texts(page.mRecyclerView, R.id.tv_title).contains("教研会"));
    }

    @Test
    public void myTasksListByStatus() {
        // The deadline is tomorrow at 20:00, computed as today at 20:00 plus 86,400,000 ms, one
        // day.
        long end = at(Calendar.getInstance(), 20) + 86400000L;
        task("未完成", "102", end, "101");
        Store.Task done = task("已完成", "102", end, "101");
        synchronized (server.store) {
            // The task has one executor, 101, so its only execution is marked complete before the
            // list loads.
            server.store.executionsOf(done.id).get(0).completed = true;
        }
        // A task that 101 sent to 103. It belongs only under the sent filter, not among tasks 101
        // executes.
        task("我发出的", "101", end, "103");

        ScheduleTaskFragment page = taskPage(openScheduleTab());
        ListView list = page.getView().findViewById(R.id.task_listView);
        // The default status lists the open tasks the user executes.
        Harness.waitUntil("my open tasks", () -> texts(list, R.id.tv_title).contains("未完成"));
        assertFalse(texts(list, R.id.tv_title).contains("已完成"));
        assertFalse(texts(list, R.id.tv_title).contains("我发出的"));
        // A task assigned to the user is labelled "给自己的"; one the user sent is labelled "我分配的".
        assertEquals("给自己的", text(row(list, R.id.tv_title, "未完成"), R.id.tv_give));

        chooseStatus(page, "已完成的");
        Harness.waitUntil("my done tasks", () -> texts(list, R.id.tv_title).contains("已完成")
                && !texts(list, R.id.tv_title).contains("未完成"));
        chooseStatus(page, "我发出的");
        Harness.waitUntil("the tasks I sent", () -> texts(list, R.id.tv_title).contains("我发出的")
                && !texts(list, R.id.tv_title).contains("已完成"));
        assertEquals("我分配的", text(row(list, R.id.tv_title, "我发出的"), R.id.tv_give));
        chooseStatus(page, "我执行的");
        // "我执行的" lists every task the user executes, open or done, but none the user only sent.
        Harness.waitUntil("the tasks I execute", () -> texts(list, R.id.tv_title).containsAll(Arrays.asList("未完成", "已完成"))
                && !texts(list, R.id.tv_title).contains("我发出的"));
    }

    @Test
    public void taskMarkedDoneFromTheListAndUndoneFromItsDetails() {
        Store.Task task = task("交总结", "102", at(Calendar.getInstance(), 20) + 86400000L, "101");
        // The user's single execution of the task. Its completed flag is later read through
        // stored(), because the server writes it.
        Store.Execution mine = server.store.executionsOf(task.id).get(0);

        ScheduleTaskFragment page = taskPage(openScheduleTab());
        ListView list = page.getView().findViewById(R.id.task_listView);
        Harness.waitUntil("the task", () -> texts(list, R.id.tv_title).contains("交总结"));
        // The row's check button opens a confirmation dialog rather than marking the task at once.
        row(list, R.id.tv_title, "交总结").findViewById(R.id.btn_choose).performClick();
        // 100036 is the request code the list's reload uses; the helper checks that the reload
        // waits for the server's answer.
        confirmBeforeReload(100036);
        Harness.waitUntil("the task done", () -> stored(() -> mine.completed));
        // Once marked, the task drops off the default list of open tasks.
        Harness.waitUntil("the task off the open list", () -> !texts(list, R.id.tv_title).contains("交总结"));
        chooseStatus(page, "已完成的");
        Harness.waitUntil("the task on the done list", () -> texts(list, R.id.tv_title).contains("交总结"));

        row(list, R.id.tv_title, "交总结").performClick();
        TaskDetailsActivity details = Harness.launch(Harness.nextStarted("the task details"));
        // The finish line reads completed executors over all executors, here one of one.
        Harness.waitUntil("the details", () -> "1/1完成".equals(text(details, R.id.tv_finish)));
        // The same check image on the details screen unmarks a done task, again after a
        // confirmation with its own reload code.
        details.findViewById(R.id.iv_gou).performClick();
        confirmBeforeReload(100018);
        Harness.waitUntil("the task undone", () -> "0/1完成".equals(text(details, R.id.tv_finish)));
        assertFalse(stored(() -> mine.completed));
    }

    @Test
    public void taskDetailsShowTheTaskAndMarkItRead() {
        long end = at(Calendar.getInstance(), 20) + 86400000L;
        // Two executors, 101 and 103, so the read and finish counts are out of 2.
        Store.Task task = task("期中出题", "102", end, "101", "103");

        ScheduleTaskFragment page = taskPage(openScheduleTab());
        ListView list = page.getView().findViewById(R.id.task_listView);
        Harness.waitUntil("the task", () -> texts(list, R.id.tv_title).contains("期中出题"));
        row(list, R.id.tv_title, "期中出题").performClick();
        Intent started = Harness.nextStarted("the task details");
        // The details screen is started with the task's id as its "id" extra.
        assertEquals(task.id, started.getStringExtra("id"));
        TaskDetailsActivity details = Harness.launch(started);
        Harness.waitUntil("the details", () -> "期中出题".equals(text(details, R.id.tv_1)));
        assertEquals("给自己的", text(details, R.id.tv_2));
        assertEquals(DateUtils.getTime(task.createTime), text(details, R.id.tv_3));
        // The deadline line joins the date, its weekday, two spaces, the time, and "截止".
        assertEquals(DateUtils.getDaTeTime2(end) + DateUtils.dateToWeek(DateUtils.getDate1(end)) + "  "
                + DateUtils.getDTime(end) + "截止", text(details, R.id.tv_endtime));
        // Nothing was seeded as read, so the 1 of 2 comes from the viewing executor having opened
        // the details.
        assertEquals("1/2已读", text(details, R.id.tv_read));
        assertEquals("0/2完成", text(details, R.id.tv_finish));
        // The executors' names follow "执行人:" and are separated by two spaces.
        assertEquals("执行人:张伟  王芳", text(details, R.id.tv_people));

        details.findViewById(R.id.iv_gou).performClick();
        confirmBeforeReload(100018);
        // Marking done as one of two executors moves the count from 0/2 to 1/2.
        Harness.waitUntil("the task done", () -> "1/2完成".equals(text(details, R.id.tv_finish)));
    }

    @Test
    public void whoCompletedAndWhoReadATask() {
        // 101 sends the task to three executors, so it is reached under "我发出的".
        Store.Task task = task("收作业", "101", at(Calendar.getInstance(), 20) + 86400000L, "102", "103", "104");
        synchronized (server.store) {
            List<Store.Execution> executions = server.store.executionsOf(task.id);
            // Executions come back in the order the executors were passed. The first, 102, has
            // completed and read the task; the second, 103, has only read it; 104 has done
            // neither.
            executions.get(0).completed = true;
            executions.get(0).read = true;
            executions.get(1).read = true;
        }

        ScheduleTaskFragment page = taskPage(openScheduleTab());
        ListView list = page.getView().findViewById(R.id.task_listView);
        chooseStatus(page, "我发出的");
        Harness.waitUntil("the task", () -> texts(list, R.id.tv_title).contains("收作业"));
        row(list, R.id.tv_title, "收作业").performClick();
        TaskDetailsActivity details = Harness.launch(Harness.nextStarted("the task details"));
        Harness.waitUntil("the details", () -> "2/3已读".equals(text(details, R.id.tv_read)));

        details.findViewById(R.id.tv_read).performClick();
        TaskCompleteDetailsActivity read = launchBeforeTheReply(Harness.nextStarted("who read it"));
        // Page 0 lists those who read the task and page 1 those who did not, each in execution
        // order.
        Harness.waitUntil("the read list", () -> names(read, 0).equals(Arrays.asList("李娜", "王芳")));
        assertEquals(Arrays.asList("刘洋"), names(read, 1));
        // Each tab title carries its count in full-width parentheses.
        assertEquals("已读（2）未读（1）", titles(read));
        // The pages' views are rebuilt while the pages live, as a pager may do.
        Fragment first = read.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        Fragment second = read.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        // Detaching and then attaching both pages, each committed at once, destroys and rebuilds
        // their views while the fragments stay alive. The rebuild must complete without failing.
        read.getSupportFragmentManager().beginTransaction().detach(first).detach(second).commitNow();
        read.getSupportFragmentManager().beginTransaction().attach(first).attach(second).commitNow();

        // The finish row opens the same screen, with completed and not-completed pages.
        details.findViewById(R.id.re_finish).performClick();
        TaskCompleteDetailsActivity completed = launchBeforeTheReply(Harness.nextStarted("who completed it"));
        Harness.waitUntil("the completed list", () -> names(completed, 0).equals(Arrays.asList("李娜")));
        assertEquals(Arrays.asList("王芳", "刘洋"), names(completed, 1));
        assertEquals("已完成（1）未完成（2）", titles(completed));
    }

    @Test
    public void newTaskReachesItsExecutors() throws Exception {
        View menu = openNewMenu(openScheduleTab());
        // This user has the right to publish tasks, so the menu's task entry is shown once the
        // rights have come back.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.tv_task).getVisibility());
        menu.findViewById(R.id.tv_task).performClick();
        NewTaskActivity form = Harness.launch(Harness.nextStarted("the new task screen"));
        // A new task defaults to a reminder 15 minutes before its deadline.
        Harness.waitUntil("the default reminder", () -> "截止前15分钟".equals(text(form, R.id.tv_remind)));
        ((EditText) form.findViewById(R.id.et_new_task)).setText("准备运动会");

        form.findViewById(R.id.linear_remind).performClick();
        Intent remindIntent = Harness.nextStarted("the reminder choice");
        RemindTypeActivity remind = Harness.launch(parcelled(remindIntent));
        ListView options = remind.findViewById(R.id.remind_listView);
        // "截止前1小时" is later stored as remindType "60".
        row(options, R.id.content_tv_remind, "截止前1小时").performClick();
        // Choosing a time leaves the in-app reminder option selected.
        assertTrue(((RadioButton) row(options, R.id.rb_app, "应用内提醒").findViewById(R.id.rb_app)).isChecked());
        remind.findViewById(R.id.include_layout_header_left).performClick();
        shadowOf(form).receiveResult(remindIntent, shadowOf(remind).getResultCode(), parcelled(shadowOf(remind).getResultIntent()));
        assertEquals("截止前1小时", text(form, R.id.tv_remind));

        form.findViewById(R.id.linear_join_people).performClick();
        ActivityChooseContact chooser = Harness.launch(parcelled(Harness.nextStarted("the people chooser")));
        ListView people = chooser.findViewById(R.id.lv_contact);
        Harness.waitUntil("my contacts", () -> texts(people, R.id.contact_list_item_name).contains("王芳"));
        // Each click on a contact row adds that contact to the selection; the sure button then
        // returns it to the form.
        row(people, R.id.contact_list_item_name, "李娜").performClick();
        row(people, R.id.contact_list_item_name, "王芳").performClick();
        chooser.findViewById(R.id.include_layout_choose_sure).performClick();
        // The form shows how many executors were chosen.
        Harness.waitUntil("the executors", () -> "2人".equals(text(form, R.id.tv_join_people)));

        form.findViewById(R.id.tv_send).performClick();
        Harness.waitUntil("the task sent", form::isFinishing);
        synchronized (server.store) {
            Store.Task saved = server.store.tasks.get(server.store.tasks.size() - 1);
            assertEquals("准备运动会 101 60", saved.content + " " + saved.creatorId + " " + saved.remindType);
            List<String> executors = new ArrayList<>();
            for (Store.Execution execution : server.store.executionsOf(saved.id)) {
                executors.add(execution.userId);
            }
            // The two chosen contacts become executions for users 102 and 103, in that order.
            assertEquals(Arrays.asList("102", "103"), executors);
            Store.FeedEntry message = server.store.feed.get(server.store.feed.size() - 1);
            // Only the newest feed entry is checked: a TASK entry for 103, the later executor.
            assertEquals("103 TASK 准备运动会", message.userId + " " + message.key + " " + message.title);
        }

        Harness.settle();
        // Logging in as an executor of the new task and reopening the tab shows the task on that
        // user's own list.
        Harness.loggedIn("lina");
        ListView list = taskPage(openScheduleTab()).getView().findViewById(R.id.task_listView);
        Harness.waitUntil("the task on an executor's list", () -> texts(list, R.id.tv_title).contains("准备运动会"));
    }

    // ---- the rules the jobs rest on

    @Test
    public void newEntriesFollowThePublishRights() throws Exception {
        // This user may publish schedules but not tasks or meetings, so the menu hides those two
        // entries.
        Harness.loggedIn("wangfang");
        View menu = openNewMenu(openScheduleTab());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.tv_sch).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.tv_task).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.tv_meetting).getVisibility());
    }

    @Test
    public void scheduleFormRefusesBadTimesAndRenewsASpentFormToken() throws Exception {
        // The form is built on its own, without the main screen, since only its checks are under
        // test.
        NewSchActivity form = Robolectric.buildActivity(NewSchActivity.class).setup().get();
        Harness.settle();
        // The preset start, kept to prove that the rejected picks below leave it unchanged.
        String planned = text(form, R.id.tv_start_date) + text(form, R.id.tv_start_time);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        form.findViewById(R.id.linear_start).performClick();
        // A start before now is refused with a toast.
        pick(yesterday);
        assertEquals("开始时间不能小于当前时间", ShadowToast.getTextOfLatestToast());
        Calendar later = Calendar.getInstance();
        // Two days ahead lies past the form's preset end, so this start is refused as later than
        // the end.
        later.add(Calendar.DATE, 2);
        form.findViewById(R.id.linear_start).performClick();
        pick(later);
        assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());
        assertEquals(planned, text(form, R.id.tv_start_date) + text(form, R.id.tv_start_time));

        // Replacing the stored form token with "spent" makes the server refuse the first send.
        SharedPreferencesUtils.setParam(form, "form_token", "spent");
        ((EditText) form.findViewById(R.id.edit_new_sch)).setText("R 备课");
        form.findViewById(R.id.tv_send).performClick();
        Harness.waitUntil("the refusal", () -> "表单已失效，请重新提交".equals(ShadowToast.getTextOfLatestToast()));
        Harness.settle();
        // After the refusal the form stays open. Its token has been renewed, so the second send
        // goes through.
        assertFalse(form.isFinishing());
        form.findViewById(R.id.tv_send).performClick();
        Harness.waitUntil("the schedule sent", form::isFinishing);
    }

    @Test
    public void newMenuOpenedBeforeTheRightsShowsThemWhenOpenedAgain() {
        TabMainActivity main;
        // Holding the store keeps the server from answering the rights request, so the menu first
        // opens without them.
        synchronized (server.store) {
            main = openScheduleTab();
            View more = main.getSupportFragmentManager().findFragmentByTag("日程").getView().findViewById(R.id.iv_more);
            more.performClick();
            View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            // Without the rights, the task entry starts hidden.
            assertEquals(View.GONE, menu.findViewById(R.id.tv_task).getVisibility());
            more.performClick();
        }
        // Once the lock is released, openNewMenu settles first, and the reopened menu must reflect
        // the rights that have arrived.
        View menu = openNewMenu(main);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.tv_task).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.tv_meetting).getVisibility());
    }

    @Test
    public void recycledRowsShowOnlyTheirOwnItem() {
        Context app = RuntimeEnvironment.getApplication();
        Gson gson = new Gson();
        // The current time in milliseconds as text, spliced into the JSON below.
        String now = "" + System.currentTimeMillis();
        // Gson's fromJson(String) parses leniently, so unquoted keys and single-quoted strings are
        // accepted. Item 0 is an all-day schedule with remarks; item 1 is a task with neither.
        ArrayList<DaySchInfo> items = new ArrayList<>(Arrays.asList(
                gson.fromJson("{type:1,title:'晨会',remarks:'带茶杯',allDay:'true',startTime:" + now + ",endTime:" + now + "}", DaySchInfo.class),
                gson.fromJson("{type:2,title:'交教案',endTime:" + now + "}", DaySchInfo.class)));
        DaySchListAdapter days = new DaySchListAdapter(app, items);
        // Item 1 is drawn into item 0's view, as a recycled row. Remarks and the hidden end time
        // left over from item 0 must be cleared.
        View row = days.getView(0, null, null);
        days.getView(1, row, null);
        assertEquals("", text(row, R.id.tv_content));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_endtime).getVisibility());
        // The recycler adapter gets the same check: one holder is bound to item 0, then to item 1.
        ArticleAdapter calendarDay = new ArticleAdapter(app, items, "today");
        RecyclerView.ViewHolder holder = calendarDay.onCreateViewHolder(new FrameLayout(app), calendarDay.getItemViewType(0));
        calendarDay.onBindViewHolder(holder, 0);
        calendarDay.onBindViewHolder(holder, 1);
        assertEquals("", text(holder.itemView, R.id.tv_content));

        // The shared tail of two JSON objects. For example, "{status:'true" + item gives
        // {status:'true',endTime:…,title:'交总结',…}.
        String item = "',endTime:" + now + ",startTime:" + now + ",title:'交总结',createUser:'李娜',address:'三楼'}";
        MessageTaskAdapter tasks = new MessageTaskAdapter(app, new ArrayList<>(Arrays.asList(
                gson.fromJson("{status:'true" + item, MessageTaskInfo.class), gson.fromJson("{status:'false" + item, MessageTaskInfo.class))));
        // The row is drawn for the status-true item, then reused for the status-false one; both
        // text colours must be the one the second item's status calls for.
        row = tasks.getView(0, null, null);
        tasks.getView(1, row, null);
        assertEquals(0xff333333, ((TextView) row.findViewById(R.id.tv_isFinish)).getCurrentTextColor());
        assertEquals(0xff333333, ((TextView) row.findViewById(R.id.tv_type)).getCurrentTextColor());
        // The meeting adapter is checked the same way, with the same two statuses.
        MessageMeetingAdapter meetings = new MessageMeetingAdapter(app, new ArrayList<>(Arrays.asList(
                gson.fromJson("{status:'true" + item, MessageMeetingInfo.class), gson.fromJson("{status:'false" + item, MessageMeetingInfo.class))));
        row = meetings.getView(0, null, null);
        meetings.getView(1, row, null);
        assertEquals(0xff333333, ((TextView) row.findViewById(R.id.tv_isFinish)).getCurrentTextColor());
        assertEquals(0xff333333, ((TextView) row.findViewById(R.id.tv_type)).getCurrentTextColor());
    }

    @Test
    public void onlyAnExecutorMayMarkATask() {
        // 101 creates the task for 104 alone, so the logged-in 101 is not its executor.
        task("R 排课表", "101", at(Calendar.getInstance(), 20) + 86400000L, "104");
        ScheduleTaskFragment page = taskPage(openScheduleTab());
        ListView list = page.getView().findViewById(R.id.task_listView);
        chooseStatus(page, "我发出的");
        Harness.waitUntil("the task", () -> texts(list, R.id.tv_title).contains("R 排课表"));
        // The dialog shown before the click, kept so that identity comparison can prove no new
        // dialog opened.
        Dialog before = ShadowDialog.getLatestDialog();
        row(list, R.id.tv_title, "R 排课表").findViewById(R.id.btn_choose).performClick();
        assertEquals("您不是任务执行人", ShadowToast.getTextOfLatestToast());
        assertTrue(before == ShadowDialog.getLatestDialog());

        row(list, R.id.tv_title, "R 排课表").performClick();
        TaskDetailsActivity details = Harness.launch(Harness.nextStarted("the task details"));
        Harness.waitUntil("the details", () -> "0/1完成".equals(text(details, R.id.tv_finish)));
        // Clearing toasts first means only the click below can produce the expected toast.
        ShadowToast.reset();
        details.findViewById(R.id.iv_gou).performClick();
        assertEquals("您不是任务执行人", ShadowToast.getTextOfLatestToast());
        // The details screen labels a task the user sent "我分配的".
        assertEquals("我分配的", text(details, R.id.tv_2));
    }

    // ---- helpers

    private static Intent scheduleTab() {
        // The "id" extra "1" is what these tests pass to open the main screen on its schedule tab.
        return new Intent(RuntimeEnvironment.getApplication(), TabMainActivity.class).putExtra("id", "1");
    }

    private static TabMainActivity openScheduleTab() {
        return Harness.launch(scheduleTab());
    }

    /**
     * Searches the child fragments of the fragment tagged "日程" for the first of the given type,
     * and fails the test if none is found.
     */
    private static Fragment page(TabMainActivity main, Class<?> type) {
        for (Fragment page : main.getSupportFragmentManager().findFragmentByTag("日程").getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return page;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static ScheduleSchFragment schedulePage(TabMainActivity main) {
        return (ScheduleSchFragment) page(main, ScheduleSchFragment.class);
    }

    private static ScheduleTaskFragment taskPage(TabMainActivity main) {
        // Switches the tab's static pager to its second page before the task page is looked up.
        TabScheduleFragment.pager.setCurrentItem(1);
        return (ScheduleTaskFragment) page(main, ScheduleTaskFragment.class);
    }

    /** The "⋯" menu of the tab, opened once the publish rights have come back. */
    private static View openNewMenu(TabMainActivity main) {
        // Settling first lets the rights request finish, so the menu reflects them.
        Harness.settle();
        main.getSupportFragmentManager().findFragmentByTag("日程").getView().findViewById(R.id.iv_more).performClick();
        // The menu is a popup window, reached through the application shadow's latest popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Confirms the open dialog while the server holds the change: the reload (its request code
     * given) waits for the change's answer, and the screen stays free meanwhile.
     */
    private void confirmBeforeReload(int reload) {
        // The click happens while the server is held. If the reload's request code were already in
        // flight, the reload would have been sent before the change was answered.
        synchronized (server.store) {
            ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
            assertFalse(Harness.inFlight().containsKey(reload));
        }
    }

    private static void chooseStatus(ScheduleTaskFragment page, String status) {
        // Settling first lets the current list finish loading before the status changes.
        Harness.settle();
        page.getView().findViewById(R.id.type_choose_layout).performClick();
        // The status popup lists its choices as rows, and the row whose text matches is clicked.
        row(page.getView().findViewById(R.id.type_layout_list), R.id.sch_window_item_text, status).performClick();
    }

    /** Sets the open date dialog to the day given (at the current time) and confirms it. */
    private static void pick(Calendar when) {
        List<View> views = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), views);
        // The wheels are filled in view order as year, month from 1, day, hour and minute. For
        // example, Calendar month index 2 is set as 3.
        int[] values = {when.get(Calendar.YEAR), when.get(Calendar.MONTH) + 1, when.get(Calendar.DAY_OF_MONTH),
                when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE)};
        int wheel = 0;
        for (View view : views) {
            if (view instanceof NumberPicker) {
                ((NumberPicker) view).setValue(values[wheel++]);
            }
        }
        // The dialog's "确定" button applies the chosen values.
        for (View view : views) {
            if (view instanceof Button && "确定".equals(((Button) view).getText().toString())) {
                view.performClick();
            }
        }
    }

    private static void collect(View view, List<View> out) {
        out.add(view);
        // The walk does not descend into a NumberPicker, so only the pickers themselves are
        // collected, never their inner views.
        if (view instanceof ViewGroup && !(view instanceof NumberPicker)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * The given day at hour:00:00.000. For example, at(today, 17) is today at 17:00 sharp.
     */
    private static long at(Calendar day, int hour) {
        Calendar time = (Calendar) day.clone();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time.getTimeInMillis();
    }

    private static int key(Calendar day) {
        // Builds yyyymmdd as a number. For example, year Y, Calendar month index 2 and day 5 give
        // Y*10000 + 300 + 5.
        return day.get(Calendar.YEAR) * 10000 + (day.get(Calendar.MONTH) + 1) * 100 + day.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Appends a program owned by 101, with no remarks, remindType "-1" and an id from the store.
     * The stored instance is returned, so callers can adjust it.
     */
    private Store.Program program(String content, long start, long end) {
        synchronized (server.store) {
            Store.Program program = new Store.Program();
            program.id = server.store.newId();
            program.ownerId = "101";
            program.content = content;
            program.remarks = "";
            program.remindType = "-1";
            program.startTime = start;
            program.endTime = end;
            program.createTime = System.currentTimeMillis();
            server.store.programs.add(program);
            return program;
        }
    }

    /**
     * Appends a task with remindType "15", then one execution per executor in argument order.
     * Tests rely on that order when they take executionsOf(...).get(0).
     */
    private Store.Task task(String content, String creatorId, long end, String... executors) {
        synchronized (server.store) {
            Store.Task task = new Store.Task();
            task.id = server.store.newId();
            task.creatorId = creatorId;
            task.content = content;
            task.remindType = "15";
            task.endTime = end;
            task.createTime = System.currentTimeMillis();
            server.store.tasks.add(task);
            for (String userId : executors) {
                Store.Execution execution = new Store.Execution();
                execution.id = server.store.newId();
                execution.taskId = task.id;
                execution.userId = userId;
                server.store.executions.add(execution);
            }
            return task;
        }
    }

    /** A lesson of mine on the day's weekday (1 = Monday). */
    private void lesson(Calendar day) {
        synchronized (server.store) {
            Store.Lesson lesson = new Store.Lesson();
            lesson.userId = "101";
            // Maps Calendar's Sunday=1…Saturday=7 onto Monday=1…Sunday=7. Monday (2) gives 7%7+1 =
            // 1, and Sunday (1) gives 6+1 = 7.
            lesson.weekday = (day.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
            lesson.ampm = "下午";
            lesson.lesson = "7";
            lesson.title = "班会课";
            server.store.lessons.add(lesson);
        }
    }

    /**
     * Evaluates the condition under the store's monitor, the same one held when those fields are
     * written here.
     */
    private boolean stored(java.util.function.BooleanSupplier condition) {
        synchronized (server.store) {
            return condition.getAsBoolean();
        }
    }

    /** The intent as another activity gets it on a device: its extras copied through a parcel. */
    private static Intent parcelled(Intent intent) {
        // The intent is written, rewound and read back, so the copy's extras are rebuilt from the
        // parcel; the parcel is then returned to the pool.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The texts that the list's rows show in the view given, laid out as on a screen. */
    private static List<String> texts(ViewGroup list, int id) {
        // An exact 720×4000 measure and layout makes the list create its rows. Only rows that fit
        // in that height are seen.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            // Rows without the given view are skipped.
            if (view != null) {
                out.add(((TextView) view).getText().toString());
            }
        }
        return out;
    }

    private static View row(ViewGroup list, int id, String text) {
        // Lays the list out first, so its children are the current rows.
        texts(list, id);
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view != null && text.equals(((TextView) view).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // The test fails if no row shows the text.
        throw new AssertionError("no row " + text);
    }

    /**
     * Opens the screen while the server is held, so that its pages are laid out before the reply
     * comes, as on a device (here the server would answer before the first layout).
     */
    private TaskCompleteDetailsActivity launchBeforeTheReply(Intent intent) {
        synchronized (server.store) {
            // Returning inside the block releases the lock only after the screen is launched and
            // laid out.
            return Harness.launch(intent);
        }
    }

    /** The names on a page of the who-completed / who-read screen. */
    private static List<String> names(TaskCompleteDetailsActivity screen, int position) {
        // The page is found by FragmentPagerAdapter's tag for its position.
        Fragment page = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        return texts(page.getView().findViewById(R.id.grid_list), R.id.task_grid_name);
    }

    private static String titles(TaskCompleteDetailsActivity screen) {
        android.support.v4.view.PagerAdapter pages = ((android.support.v4.view.ViewPager) screen.findViewById(R.id.pager)).getAdapter();
        // Both tab titles are joined, page 0 first.
        return pages.getPageTitle(0).toString() + pages.getPageTitle(1);
    }

    /** The days the calendar marks, as yyyymmdd. */
    @SuppressWarnings("unchecked")
    private static Set<Integer> marks(ScheduleSchFragment page) {
        try {
            // Reads the calendar view's private "schemes" map by reflection; its keys are compared
            // with key() values.
            Field schemes = page.mCalendarView.getClass().getDeclaredField("schemes");
            schemes.setAccessible(true);
            return ((Map<Integer, ?>) schemes.get(page.mCalendarView)).keySet();
        } catch (ReflectiveOperationException e) {
            // A missing field or denied access fails the test rather than returning an empty set.
            throw new AssertionError(e);
        }
    }
}
