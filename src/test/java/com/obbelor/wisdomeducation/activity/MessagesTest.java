/*
 * Drives the messages tab end to end against an in-process school server. Each test seeds business
 * records through the server's HTTP API, opens the matching row on the main tab, and checks the
 * list screen it starts: its pending and all pages, type filtering where there is one, and the
 * detail screen a row opens. Setup boots the server and logs a user in before any activity
 * launches. Helpers read the server's Store under its lock to turn titles into ids, and post form
 * requests with a token from a fresh login on every call. List contents are compared as "title
 * status" strings built from the row views, so assertions follow what a row actually shows.
 */
package com.obbelor.wisdomeducation.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obbelor.wisdomeducation.Harness;
import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.bean.MessageTypeBean;
import com.obbelor.wisdomeducation.fragment.MeetingAllFragment;
import com.obbelor.wisdomeducation.fragment.MeetingDealtFragment;
import com.obbelor.wisdomeducation.fragment.ProgramAllFragment;
import com.obbelor.wisdomeducation.fragment.ProgramDealtFragment;
import com.obbelor.wisdomeducation.fragment.SchAllFragment;
import com.obbelor.wisdomeducation.fragment.SchTodayFragment;
import com.obbelor.wisdomeducation.fragment.TaskAllFragment;
import com.obbelor.wisdomeducation.fragment.TaskDealtFragment;
import com.obbelor.wisdomeducation.fragment.WorkAllFragment;
import com.obbelor.wisdomeducation.fragment.WorkDealtFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import schoolserver.SchoolServer;
import schoolserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The business message lists the messages tab opens, and reading a notice. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessagesTest {

    /**
     * The instance returned by Harness.boot; helpers read its store and baseUrl(), so it must be
     * set before any helper runs.
     */
    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        // Booting comes first, because everything after it, including the helpers the tests call,
        // reaches the server through this instance.
        server = Harness.boot();
        Harness.loggedIn("zhangwei");
        // With this on, Robolectric throws when an intent is started for an activity the manifest
        // doesn't declare, so every intent that nextStarted returns names a real screen.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    @After
    public void tearDown() {
        // Paired with Harness.boot in setUp; JUnit runs it after every test, whether it passed or
        // failed.
        Harness.end();
    }

    @Test
    public void noticesPendingAndAllFilterByTypeAndOpenNotice() throws Exception {
        // The filter step below picks the type titled 教务通知 and expects only the notice with type
        // id "2" to remain, so the two type ids must differ.
        publishNotice("2", "期末考试安排", "");
        publishNotice("3", "春游报名", "");
        // The main tab row is found by the second title, and the intent it starts must name the
        // notice list screen.
        Intent next = openFromTab("春游报名");
        assertEquals(WorkNoticeActivity.class.getName(), next.getComponent().getClassName());
        AppCompatActivity notices = Harness.launch(next);
        ListView pending = list(notices, WorkDealtFragment.class);
        ListView all = list(notices, WorkAllFragment.class);
        // Both pages load asynchronously, so the test polls until each expected "title 未读" entry
        // appears instead of asserting straight away.
        Harness.waitUntil("the unread notices", () -> rows(pending).contains("期末考试安排 未读")
                && rows(pending).contains("春游报名 未读") && rows(all).contains("春游报名 未读"));

        // The header's right image opens a popup whose list holds the notice types.
        notices.findViewById(R.id.include_layout_header_right_img).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView types = popup.getContentView().findViewById(R.id.message_list_view);
        // The types arrive after the popup opens; searching them by title before more than one is
        // present could miss the wanted entry.
        Harness.waitUntil("the notice types", () -> types.getCount() > 1);
        // There is no break, so every row with a matching title is clicked.
        for (int i = 0; i < types.getCount(); i++) {
            if ("教务通知".equals(((MessageTypeBean) types.getItemAtPosition(i)).getTitle())) {
                types.performItemClick(null, i, i);
            }
        }
        // Filtering is confirmed by the other type's notice leaving both pages; the next two
        // assertions check that the matching notice stayed on both.
        Harness.waitUntil("the filtered lists", () -> !rows(pending).contains("春游报名 未读")
                && !rows(all).contains("春游报名 未读"));
        assertTrue(rows(pending).contains("期末考试安排 未读"));
        assertTrue(rows(all).contains("期末考试安排 未读"));

        click(pending, "期末考试安排");
        Intent detail = Harness.nextStarted("the notice page");
        assertEquals(NoticeDetailsActivity.class.getName(), detail.getComponent().getClassName());
        // The extra holds only the relative path; the details screen adds the server's base URL,
        // as the next test's loaded URL shows.
        assertEquals(noticeUrl("期末考试安排"), detail.getStringExtra("url"));
    }

    @Test
    public void noticePageLoadsWithTokenMarksReadAndPreviewsAttachment() throws Exception {
        // An attachment path makes the notice page carry a data-preview attribute, which the
        // second half of the test reads.
        publishNotice("2", "命题计划", "/upload/notice/exam-plan.txt");
        AppCompatActivity notices = Harness.launch(openFromTab("命题计划"));
        ListView pending = list(notices, WorkDealtFragment.class);
        Harness.waitUntil("the notice", () -> rows(pending).contains("命题计划 未读"));
        click(pending, "命题计划");
        NoticeDetailsActivity details = Harness.launch(Harness.nextStarted("the notice page"));

        WebView web = details.findViewById(R.id.webview);
        // The shadow WebView records the last URL and headers it was asked to load; the JTOKEN
        // header is reused so the page can be fetched the way the WebView would request it.
        String url = shadowOf(web).getLastLoadedUrl();
        String token = shadowOf(web).getLastAdditionalHttpHeaders().get("JTOKEN");
        assertEquals(server.baseUrl() + noticeUrl("命题计划"), url);
        // The shadow WebView does not load pages itself, so the page is fetched here; the read
        // receipt asserted next is expected to follow from this request.
        String page = get(url, token);
        assertTrue(page.contains("命题计划"));
        assertTrue(isRead(noticeId("命题计划"), "101"));

        // The attribute value is HTML-escaped; &quot; is turned back into quotes before
        // previewText receives it.
        Matcher preview = Pattern.compile("data-preview=\"([^\"]*)\"").matcher(page);
        assertTrue(preview.find());
        details.previewText(preview.group(1).replace("&quot;", "\""));
        // The preview screen's title is the file name at the end of the attachment path.
        ActivityPreview viewer = Harness.launch(Harness.nextStarted("the attachment preview"));
        assertEquals("exam-plan.txt", ((TextView) viewer.findViewById(R.id.tv_title)).getText().toString());
        WebView previewWeb = viewer.findViewById(R.id.webview);
        assertTrue(get(shadowOf(previewWeb).getLastLoadedUrl(),
                shadowOf(previewWeb).getLastAdditionalHttpHeaders().get("JTOKEN")).contains("期中考试命题计划表"));

        // Pausing and resuming the list screen makes it reload, so the read state shows: 已读 on the
        // all page and no entry at all on the pending page.
        Harness.controllerOf(notices).pause().resume();
        ListView all = list(notices, WorkAllFragment.class);
        Harness.waitUntil("the read notice", () -> rows(all).contains("命题计划 已读")
                && !rows(pending).toString().contains("命题计划"));
    }

    @Test
    public void tasksPendingAndAllOpenTaskDetails() throws Exception {
        // Two tasks go to users 101 and 103; user 101 then completes one through its own execution
        // id, so only the other should stay pending.
        addTask("批改作业");
        addTask("提交教案");
        api("zhangwei", "/open/api/task/complete/do", "executeId", executionOf("批改作业"));
        Intent next = openFromTab("提交教案");
        assertEquals(NewSchActivity.MessageTaskActivity.class.getName(), next.getComponent().getClassName());
        AppCompatActivity tasks = Harness.launch(next);
        ListView pending = list(tasks, TaskDealtFragment.class);
        ListView all = list(tasks, TaskAllFragment.class);
        Harness.waitUntil("the tasks", () -> rows(pending).contains("提交教案 未完成")
                && rows(all).contains("批改作业 已完成") && rows(all).contains("提交教案 未完成"));
        // Checked on the joined string, so an entry with this title and any status fails the
        // assertion.
        assertFalse(rows(pending).toString().contains("批改作业"));

        click(pending, "提交教案");
        Intent detail = Harness.nextStarted("the task page");
        assertEquals(TaskDetailsActivity.class.getName(), detail.getComponent().getClassName());
        // The details screen gets the store's task id, not the title.
        assertEquals(taskId("提交教案"), detail.getStringExtra("id"));
    }

    @Test
    public void approvalsPendingAndAllFilterByTypeAndOpenApprovalPage() throws Exception {
        // The two type codes put the approvals under different types; the filter below keeps the
        // one titled 发文.
        startApproval("gw_publish", "关于运动会的通知");
        startApproval("gw_receiver", "市教育局来文");
        Intent next = openFromTab("市教育局来文");
        assertEquals(MessageProgramActivity.class.getName(), next.getComponent().getClassName());
        AppCompatActivity approvals = Harness.launch(next);
        ListView pending = list(approvals, ProgramDealtFragment.class);
        ListView all = list(approvals, ProgramAllFragment.class);
        Harness.waitUntil("the approvals", () -> rows(pending).contains("关于运动会的通知 审批中")
                && rows(pending).contains("市教育局来文 审批中") && rows(all).contains("市教育局来文 审批中"));
        // The screen's own type event (300 ms after it opens) and the lists it reloads come first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Once the timed event has fired, settle lets the reloads it triggers finish before the
        // filter is chosen, so a later reload can't overwrite the filtered lists.
        Harness.settle();

        approvals.findViewById(R.id.include_layout_header_right_img).performClick();
        ListView types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.message_list_view);
        // Same type lookup as in the notice test: wait for the list, then click every row whose
        // title matches.
        Harness.waitUntil("the approval types", () -> types.getCount() > 1);
        for (int i = 0; i < types.getCount(); i++) {
            if ("发文".equals(((MessageTypeBean) types.getItemAtPosition(i)).getTitle())) {
                types.performItemClick(null, i, i);
            }
        }
        Harness.waitUntil("the filtered lists", () -> !rows(pending).contains("市教育局来文 审批中")
                && !rows(all).contains("市教育局来文 审批中"));
        assertTrue(rows(pending).contains("关于运动会的通知 审批中"));

        click(pending, "关于运动会的通知");
        Intent page = Harness.nextStarted("the approval page");
        assertEquals(AuditDetailsActivity.class.getName(), page.getComponent().getClassName());
        // The approval page gets a relative H5 path that ends with the store's approval id.
        assertEquals("/open/api/h5/approval?id=" + approvalId("关于运动会的通知"), page.getStringExtra("approvalUrl"));
    }

    @Test
    public void schedulesTodayAndAllOpenScheduleDetails() throws Exception {
        // 10:00 today, with seconds and milliseconds left as the clock gives them; the second
        // schedule is the same time seven days later, so only the first belongs on the today page.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 10);
        day.set(Calendar.MINUTE, 0);
        addProgram("教研组会", day.getTimeInMillis());
        day.add(Calendar.DATE, 7);
        addProgram("家长开放日", day.getTimeInMillis());
        Intent next = openFromTab("家长开放日");
        assertEquals(MessageSchActivity.class.getName(), next.getComponent().getClassName());
        AppCompatActivity schedules = Harness.launch(next);
        ListView today = list(schedules, SchTodayFragment.class);
        ListView all = list(schedules, SchAllFragment.class);
        // Schedule rows hide their status, so entries are bare titles and are compared that way.
        Harness.waitUntil("the schedules", () -> rows(today).contains("教研组会")
                && rows(all).contains("教研组会") && rows(all).contains("家长开放日"));
        assertFalse(rows(today).contains("家长开放日"));

        click(all, "家长开放日");
        Intent detail = Harness.nextStarted("the schedule page");
        assertEquals(ScheduleDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(programId("家长开放日"), detail.getStringExtra("id"));
    }

    @Test
    public void meetingsPendingAndAllOpenMeetingDetails() throws Exception {
        addMeeting("期中质量分析会");
        addMeeting("安全工作会");
        // User 101 confirms one meeting, which moves it off the pending page and gives it the
        // confirmed status on the all page.
        api("zhangwei", "/open/api/meeting/join/do", "executeId", participationOf("期中质量分析会"));
        Intent next = openFromTab("安全工作会");
        assertEquals(MessageMeetingActivity.class.getName(), next.getComponent().getClassName());
        AppCompatActivity meetings = Harness.launch(next);
        ListView pending = list(meetings, MeetingDealtFragment.class);
        ListView all = list(meetings, MeetingAllFragment.class);
        Harness.waitUntil("the meetings", () -> rows(pending).contains("安全工作会 未确认参加")
                && rows(all).contains("期中质量分析会 已确认参加"));
        assertFalse(rows(pending).toString().contains("期中质量分析会"));

        click(pending, "安全工作会");
        Intent detail = Harness.nextStarted("the meeting page");
        assertEquals(MettingDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(meetingId("安全工作会"), detail.getStringExtra("id"));
    }

    @Test
    public void pendingMeetingsComeBackFromPageOneAfterLoadingMore() throws Exception {
        // Eleven meetings, so a first page of ten leaves one for the second page.
        for (int i = 1; i <= 11; i++) {
            addMeeting("例会 " + i);
        }
        AppCompatActivity meetings = Harness.launch(openFromTab("例会 11"));
        MeetingDealtFragment page = (MeetingDealtFragment) fragment(meetings, MeetingDealtFragment.class);
        ListView pending = page.getView().findViewById(R.id.message_listView);
        Harness.waitUntil("the first page", () -> rows(pending).size() == 10);
        // Calling onLoadMore directly appends the second page without scrolling.
        page.onLoadMore();
        Harness.waitUntil("the second page", () -> rows(pending).size() > 10);

        Harness.controllerOf(meetings).pause().resume();
        // On resume the pending page must reload from page one, bringing it back to ten rows or
        // fewer.
        Harness.waitUntil("the reload", () -> rows(pending).size() <= 10);
        // Titles 例会 1 to 例会 11 are all distinct, so ten distinct entries within at most ten rows
        // means exactly the first page, with nothing appended twice.
        assertEquals(10, new HashSet<>(rows(pending)).size());
    }

    // ---- helpers

    private Intent openFromTab(String title) {
        // Each call launches a fresh main tab, so the row shows the server's current data.
        TabMainActivity main = Harness.launch(new Intent(RuntimeEnvironment.getApplication(), TabMainActivity.class));
        ListView tab = main.findViewById(R.id.message_listView);
        // The row is looked up again before the click because rowView builds a new view on every
        // call.
        Harness.waitUntil("the row of " + title, () -> rowView(tab, R.id.item_tab_msg_detail, title) != null);
        rowView(tab, R.id.item_tab_msg_detail, title).performClick();
        return Harness.nextStarted("the list of " + title);
    }

    private static ListView list(AppCompatActivity activity, Class<? extends Fragment> page) {
        // Every business page keeps its list under R.id.message_listView.
        return fragment(activity, page).getView().findViewById(R.id.message_listView);
    }

    /** Each row of a business list as "title status", as the row shows them. */
    private static List<String> rows(ListView list) {
        // Rows come from adapter.getView with no view to reuse, so each is built fresh from
        // adapter data, including rows not yet on screen. Rows without tv_content are skipped, and
        // the status is added only while visible, e.g. "春游报名 未读".
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView content = row.findViewById(R.id.tv_content);
            if (content != null) {
                TextView status = row.findViewById(R.id.tv_isFinish);
                out.add(content.getText() + (status.getVisibility() == View.VISIBLE ? " " + status.getText() : ""));
            }
        }
        return out;
    }

    /**
     * Returns the first row whose view with the given id shows exactly this text, or null if none
     * does; the caller polls on that null.
     */
    private static View rowView(ListView list, int id, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView view = row.findViewById(id);
            if (view != null && text.equals(view.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /**
     * performItemClick is given the built row, its position and the adapter's item id, so the
     * list's item listener sees what a tap would give it; a missing title throws AssertionError.
     */
    private static void click(ListView list, String title) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView content = row.findViewById(R.id.tv_content);
            if (content != null && title.equals(content.getText().toString())) {
                list.performItemClick(row, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Returns the first fragment of the requested class in the support fragment manager and throws
     * if the page isn't attached.
     */
    private static Fragment fragment(AppCompatActivity activity, Class<? extends Fragment> page) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }

    private String taskId(String content) {
        // Store lists are read while holding the store's monitor, the same lock post takes to log
        // in.
        synchronized (server.store) {
            for (Store.Task task : server.store.tasks) {
                if (task.content.equals(content)) {
                    return task.id;
                }
            }
        }
        throw new AssertionError("no task " + content);
    }

    private String executionOf(String content) {
        String taskId = taskId(content);
        synchronized (server.store) {
            for (Store.Execution execution : server.store.executions) {
                // Only the execution of user 101 is wanted, since that is the user who completes
                // the task.
                if (execution.taskId.equals(taskId) && execution.userId.equals("101")) {
                    return execution.id;
                }
            }
        }
        throw new AssertionError("no execution of " + content);
    }

    private String meetingId(String content) {
        synchronized (server.store) {
            for (Store.Meeting meeting : server.store.meetings) {
                if (meeting.content.equals(content)) {
                    return meeting.id;
                }
            }
        }
        throw new AssertionError("no meeting " + content);
    }

    private String participationOf(String content) {
        String meetingId = meetingId(content);
        synchronized (server.store) {
            for (Store.Participation participation : server.store.participations) {
                // As with tasks, only user 101's participation is wanted.
                if (participation.meetingId.equals(meetingId) && participation.userId.equals("101")) {
                    return participation.id;
                }
            }
        }
        throw new AssertionError("no participation in " + content);
    }

    private String programId(String content) {
        synchronized (server.store) {
            for (Store.Program program : server.store.programs) {
                if (program.content.equals(content)) {
                    return program.id;
                }
            }
        }
        throw new AssertionError("no program " + content);
    }

    private String approvalId(String title) {
        synchronized (server.store) {
            for (Store.Approval approval : server.store.approvals) {
                if (approval.title.equals(title)) {
                    return approval.id;
                }
            }
        }
        throw new AssertionError("no approval " + title);
    }

    private void addTask(String content) throws Exception {
        // Each add first takes a form token and sends it as FORM_TOKEN; the task is due 86400000
        // ms, that is 24 h, from now.
        String form = api("lina", "/open/api/common/form/token").getString("token");
        api("lina", "/open/api/task/add", "FORM_TOKEN", form, "content", content, "idList", "101,103",
                "endTime", String.valueOf(System.currentTimeMillis() + 86400000L), "remindType", "15");
    }

    private void addMeeting(String content) throws Exception {
        String form = api("lina", "/open/api/common/form/token").getString("token");
        // Meetings start a day from now and last 3600000 ms, one hour.
        long start = System.currentTimeMillis() + 86400000L;
        api("lina", "/open/api/meeting/add", "FORM_TOKEN", form, "content", content, "address", "三楼会议室",
                "path", "", "recorderId", "102", "sendType", "0", "remindType", "15", "idList", "101,104",
                "startTime", String.valueOf(start), "endTime", String.valueOf(start + 3600000L));
    }

    private void addProgram(String content, long start) throws Exception {
        String form = api("zhangwei", "/open/api/common/form/token").getString("token");
        // Schedules are added by the logged-in user, so they appear in that user's own lists.
        api("zhangwei", "/open/api/program/add", "FORM_TOKEN", form, "content", content, "remarks", "",
                "startTime", String.valueOf(start), "endTime", String.valueOf(start + 3600000L),
                "allDay", "false", "remindType", "15");
    }

    /** Lina starts an approval of a document type on its H5 form, which the school sends to zhangwei. */
    private void startApproval(String type, String title) throws Exception {
        // Uses post rather than api, so the answer is neither parsed as JSON nor checked for
        // success.
        post("lina", "/open/api/h5/approval/start", "type", type, "title", title, "number", "校发[2025]1号");
    }

    private String noticeId(String title) {
        synchronized (server.store) {
            for (Store.Notice notice : server.store.notices) {
                if (notice.title.equals(title)) {
                    return notice.id;
                }
            }
        }
        throw new AssertionError("no notice " + title);
    }

    private String noticeUrl(String title) {
        // The same relative path the list puts in the details intent; the details screen adds the
        // base URL.
        return "/open/api/h5/notice?id=" + noticeId(title);
    }

    private boolean isRead(String noticeId, String userId) {
        synchronized (server.store) {
            for (Store.Receipt receipt : server.store.receipts) {
                if (receipt.noticeId.equals(noticeId) && receipt.userId.equals(userId)) {
                    return receipt.read;
                }
            }
        }
        // A notice with no receipt for this user counts as unread.
        return false;
    }

    private void publishNotice(String typeId, String title, String attachs) throws Exception {
        String form = api("lina", "/open/api/common/form/token").getString("token");
        // The body is the title plus a fixed sentence; users 101 and 103 both receive the notice.
        api("lina", "/open/api/work/notice/add/do", "FORM_TOKEN", form, "title", title, "content", title + "，请各位老师知悉。",
                "author", "", "users", "101,103", "attachs", attachs, "thumb", "", "typeId", typeId);
    }

    /** A call to the server as another user would make it from their phone. */
    private JSONObject api(String user, String path, String... fields) throws Exception {
        // The full answer is the assertion message, so a failure shows what the server replied.
        JSONObject answer = new JSONObject(post(user, path, fields));
        assertEquals(answer.toString(), true, answer.getBoolean("success"));
        return answer;
    }

    private String post(String user, String path, String... fields) throws Exception {
        String token;
        synchronized (server.store) {
            // A fresh token comes from logging in as the named user on every call, under the
            // store's lock.
            token = server.store.login(user, "123456");
        }
        StringBuilder body = new StringBuilder("JTOKEN=" + token);
        // fields holds name, value pairs; an odd count throws at fields[i + 1]. Only values are
        // URL-encoded, so names must already be form-safe.
        for (int i = 0; i < fields.length; i += 2) {
            body.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Writing the body sends the POST; the response is read by read(c).
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return read(c);
    }

    /** A page as the WebView asks for it: a GET with the JTOKEN header. */
    private static String get(String url, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("JTOKEN", token);
        return read(c);
    }

    private static String read(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream()) {
            // The \A delimiter makes next() return the whole stream as one token; an empty body
            // throws NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
