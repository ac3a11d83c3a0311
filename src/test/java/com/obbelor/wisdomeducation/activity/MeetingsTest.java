/*
 * Tests the meeting features from the UI down to the server's Store. Tests seed meetings and
 * participations straight into the Store, drive screens through Harness and read results back from
 * both the views and the Store. Every Store access happens inside synchronized (server.store).
 * Holding that lock also keeps the server from answering, which lets a test check the screen
 * before an answer comes. Titles carry the per-instance tag so rows left by other tests do not
 * match. Results that depend on an answer are polled with Harness.waitUntil, while purely local
 * checks are asserted right after the click.
 */
package com.obbelor.wisdomeducation.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.obbelor.wisdomeducation.Harness;
import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.bean.MessageMeetingInfo;
import com.obbelor.wisdomeducation.bean.SchMeetingInfo;
import com.obbelor.wisdomeducation.bean.TaskStateInfo;
import com.obbelor.wisdomeducation.fragment.ScheduleMeettingFragment;
import com.obbelor.wisdomeducation.fragment.TaskFinishedFragment;
import com.obbelor.wisdomeducation.fragment.TaskUnfinishedFragment;
import com.obbelor.wisdomeducation.utils.SharedPreferencesUtils;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import schoolserver.SchoolServer;
import schoolserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My meetings by status, a meeting's details, confirming, who confirmed/read, a new meeting. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeetingsTest {

    /**
     * Milliseconds in an hour, 60 * 60 * 1000.
     */
    private static final long HOUR = 3600000L;
    private SchoolServer server;
    /**
     * A nanoTime suffix that makes this instance's meeting titles unique across tests sharing the
     * store.
     */
    private final String tag = "-" + System.nanoTime();

    @Before
    public void setUp() throws Exception {
        server = Harness.boot();
        Harness.loggedIn("zhangwei");
    }

    @After
    public void tearDown() {
        Harness.end();
    }

    @Test
    public void myMeetingsByStatusOpenTheirDetails() {
        long now = System.currentTimeMillis();
        // Three meetings seeded for the logged-in user 101: one upcoming that 101 created, one
        // past that 101 attended, and one upcoming sent to 101.
        String mine = meeting("101", "周例会" + tag, now + HOUR, now + 2 * HOUR, "102");
        String ended = meeting("102", "期末总结" + tag, now - 3 * HOUR, now - 2 * HOUR, "101");
        meeting("102", "教研会" + tag, now + 3 * HOUR, now + 4 * HOUR, "101");
        // Marks 101 as confirmed (and read) on the past meeting, so it qualifies for status 3
        // below.
        join(ended, "101");

        Fragment page = meetingPage();
        // Each status must include the first titles and exclude the second. Status 0 lists the
        // upcoming two, 1 the past one, 2 only the unconfirmed one sent to 101, 3 the confirmed
        // one and 4 only the one 101 created.
        waitTitles(page, Arrays.asList("周例会" + tag, "教研会" + tag), Arrays.asList("期末总结" + tag));
        chooseType(page, 1);
        waitTitles(page, Arrays.asList("期末总结" + tag), Arrays.asList("周例会" + tag, "教研会" + tag));
        chooseType(page, 2);
        waitTitles(page, Arrays.asList("教研会" + tag), Arrays.asList("周例会" + tag, "期末总结" + tag));
        chooseType(page, 3);
        waitTitles(page, Arrays.asList("期末总结" + tag), Arrays.asList("周例会" + tag, "教研会" + tag));
        chooseType(page, 4);
        waitTitles(page, Arrays.asList("周例会" + tag), Arrays.asList("期末总结" + tag, "教研会" + tag));

        View row = row(page, "周例会" + tag);
        assertEquals("我分配的", text(row, R.id.tv_give));
        // The one participant, 102, has not read it yet, hence 0 of 1.
        assertEquals("0/1已读", text(row, R.id.tv_read));
        row.performClick();
        Intent details = Harness.nextStarted("the meeting's details");
        assertEquals(MettingDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details screen is told which meeting to show through the "id" extra.
        assertEquals(mine, details.getStringExtra("id"));
    }

    @Test
    public void detailsShowTheMeetingAndMarkItRead() {
        long start = tomorrow(9);
        String id = meeting("102", "家长会筹备" + tag, start, start + HOUR, "101", "104");
        // Fields set after seeding are written under the lock, like every other Store access.
        synchronized (server.store) {
            server.store.meeting(id).address = "三楼会议室";
            server.store.meeting(id).recorderId = "103";
        }
        MettingDetailsActivity details = openDetails(id);

        assertEquals("家长会筹备" + tag, text(details, R.id.tv_title));
        assertEquals("地点:三楼会议室", text(details, R.id.tv_positon));
        assertEquals("发给我的", text(details, R.id.tv_me));
        // The recorder 103 is shown by name.
        assertEquals("王芳", text(details, R.id.tv_join));
        assertEquals("张伟, 刘洋", text(details, R.id.tv_join_people));
        // Opening the details marked 101 as read, which gives 1 of the 2 participants.
        assertEquals("1/2已读", text(details, R.id.tv_read));
        assertEquals("0/2人确认参加", text(details, R.id.tv_shure_join));
        assertEquals("未确认参会", text(details, R.id.tv_isjoin));
        assertEquals(View.VISIBLE, details.findViewById(R.id.tv_join_meeting).getVisibility());
        assertTrue(text(details, R.id.tv_time).startsWith("时间:"));
        synchronized (server.store) {
            // Reading is recorded per participant: only the viewing user's flag changes.
            assertTrue(Meetings.of(server.store, id, "101").read);
            assertFalse(Meetings.of(server.store, id, "104").read);
        }
    }

    @Test
    public void confirmingAttendanceShowsInDetailsAndLists() {
        long start = tomorrow(14);
        String id = meeting("102", "安全工作会" + tag, start, start + HOUR, "101", "103");
        MettingDetailsActivity details = openDetails(id);

        details.findViewById(R.id.tv_join_meeting).performClick();
        // OK is clicked while the lock is held, so the server cannot have answered yet when the
        // in-flight map is checked.
        synchronized (server.store) {
            // The details reload once the join is answered, and the screen stays free meanwhile.
            ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
            assertFalse(Harness.inFlight().containsKey(100025));
        }
        Harness.waitUntil("the confirmed state", () -> "已确认参会".equals(text(details, R.id.tv_isjoin)));
        assertEquals("1/2人确认参加", text(details, R.id.tv_shure_join));
        // Once confirmed, the join button is hidden.
        assertEquals(View.GONE, details.findViewById(R.id.tv_join_meeting).getVisibility());
        synchronized (server.store) {
            assertTrue(Meetings.of(server.store, id, "101").joined);
            assertFalse(Meetings.of(server.store, id, "103").joined);
        }

        Fragment page = meetingPage();
        chooseType(page, 3);
        waitTitles(page, Arrays.asList("安全工作会" + tag), new ArrayList<String>());
        // The list row counts confirmations the same way the details do.
        assertEquals("1/2确认参会", text(row(page, "安全工作会" + tag), R.id.tv_finish));
        chooseType(page, 2);
        // A confirmed meeting leaves status 2, the unconfirmed ones.
        waitTitles(page, new ArrayList<String>(), Arrays.asList("安全工作会" + tag));
    }

    @Test
    public void whoConfirmedAndWhoReadAMeeting() {
        long start = tomorrow(16);
        String id = meeting("101", "年级组会" + tag, start, start + HOUR, "102", "103", "104");
        // 102 confirms, which also marks them read, and 103 only reads. That gives 1 confirmed out
        // of 3 and 2 read out of 3.
        join(id, "102");
        synchronized (server.store) {
            Meetings.of(server.store, id, "103").read = true;
        }
        MettingDetailsActivity details = openDetails(id);
        // The creator sees this label instead of the received-by-me one, and gets no join button.
        assertEquals("我", text(details, R.id.tv_me));
        assertEquals(View.GONE, details.findViewById(R.id.tv_join_meeting).getVisibility());

        details.findViewById(R.id.re_time).performClick();
        // launchDrawn holds the lock, so the first draw happens before the list answer arrives.
        TaskCompleteDetailsActivity joined = launchDrawn(Harness.nextStarted("who confirmed"));
        assertEquals(id, joined.getIntent().getStringExtra("id"));
        waitTabs(joined, "确认参加（1）", "未确认参加（2）");
        // Page 0 lists the confirmed participant, and page 1 the other two in participation order.
        assertEquals(Arrays.asList("李娜"), names(joined, 0));
        assertEquals(Arrays.asList("王芳", "刘洋"), names(joined, 1));

        details.findViewById(R.id.tv_read).performClick();
        TaskCompleteDetailsActivity read = launchDrawn(Harness.nextStarted("who read"));
        waitTabs(read, "已读（2）", "未读（1）");
        // The single unread participant is 104.
        assertEquals(Arrays.asList("刘洋"), names(read, 1));
    }

    @Test
    public void newMeetingReachesItsParticipants() throws Exception {
        Fragment page = meetingPage();
        // Lets the page's first loads finish before the header menu is opened.
        Harness.settle();
        page.getParentFragment().getView().findViewById(R.id.iv_more).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.tv_meetting).getVisibility());
        menu.findViewById(R.id.tv_meetting).performClick();
        NewMeetingActivity form = Harness.launch(Harness.nextStarted("the new meeting form"));
        // The default remind label comes from the server, so it is polled.
        Harness.waitUntil("the remind types", () -> "会议开始前15分钟 应用内".equals(text(form, R.id.tv_remind)));

        ((EditText) form.findViewById(R.id.et_new_task)).setText("开学工作会" + tag);
        ((EditText) form.findViewById(R.id.edit_meet_place)).setText("一楼报告厅");
        long start = tomorrow(9);
        // The end, 10:30 tomorrow, is set first so the start, 9:00, is checked against a later end
        // and accepted. A start after the end is refused.
        pickTime(form, R.id.linear_end, start + 90 * 60000L);
        pickTime(form, R.id.linear_start, start);

        form.findViewById(R.id.linear_range).performClick();
        // The recorder chooser is opened for a single choice and the participant chooser for
        // several. The choice itself is simulated by broadcasts through choose.
        assertEquals("true", Harness.nextStarted("the recorder chooser").getStringExtra("isSingle"));
        choose("true", "103", "王芳");
        assertEquals("1人", text(form, R.id.tv_people));
        form.findViewById(R.id.linear_join_people).performClick();
        assertEquals("false", Harness.nextStarted("the participant chooser").getStringExtra("isSingle"));
        choose(null, "102", "李娜", "104", "刘洋");
        assertEquals("2人", text(form, R.id.tv_join_people));

        form.findViewById(R.id.choice_image).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_pick_phone).performClick();
        Intent picker = Harness.nextStarted("the image picker");
        assertEquals(MatisseActivity.class.getName(), picker.getComponent().getClassName());
        File image = image();
        ArrayList<Uri> picked = new ArrayList<>(Arrays.asList(Uri.fromFile(image)));
        // Feeds the picker's result straight to the form, as if the image had been chosen.
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION, picked));
        Dialog progress = ShadowDialog.getLatestDialog();
        // The upload runs behind a progress dialog, and its dismissal marks the end of the upload.
        Harness.waitUntil("the upload", () -> !progress.isShowing());
        String path;
        synchronized (server.store) {
            path = uploaded(image.getName());
        }

        form.findViewById(R.id.linear_remind).performClick();
        Intent remindIntent = Harness.nextStarted("the remind types");
        // The intent is passed through a Parcel so the remind screen gets its extras marshalled,
        // as on a device.
        RemindTypeActivity remind = Harness.launch(parcelled(remindIntent));
        ListView types = remind.findViewById(R.id.remind_listView);
        // The adapter counts header rows, so adding the header count picks the third remind type.
        // The click goes to the row view the adapter builds.
        types.getAdapter().getView(2 + types.getHeaderViewsCount(), null, types).performClick();
        // Going back from the remind screen sets its result, which is then delivered to the form
        // after another marshalling.
        remind.findViewById(R.id.include_layout_header_left).performClick();
        shadowOf(form).receiveResult(remindIntent, shadowOf(remind).getResultCode(), parcelled(shadowOf(remind).getResultIntent()));
        assertEquals("会议开始前30分钟 应用内", text(form, R.id.tv_remind));

        form.findViewById(R.id.tv_send).performClick();
        Harness.waitUntil("the sent meeting", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful send closes the form.
        assertTrue(form.isFinishing());
        synchronized (server.store) {
            Store.Meeting meeting = stored("开学工作会" + tag);
            assertEquals("101", meeting.creatorId);
            assertEquals("一楼报告厅", meeting.address);
            assertEquals(start, meeting.startTime);
            assertEquals(start + 90 * 60000L, meeting.endTime);
            assertEquals("103", meeting.recorderId);
            assertEquals(path, meeting.path);
            assertEquals("30", meeting.remindType);
            List<String> people = new ArrayList<>();
            for (Store.Participation participation : server.store.participationsOf(meeting.id)) {
                people.add(participation.userId);
            }
            // Participations are stored in the order chosen.
            assertEquals(Arrays.asList("102", "104"), people);
        }

        // Logging in as a chosen participant checks that the meeting reaches them both in the
        // schedule list and in the meeting messages.
        Harness.loggedIn("lina");
        waitTitles(meetingPage(), Arrays.asList("开学工作会" + tag), new ArrayList<String>());
        MessageMeetingActivity messages = Robolectric.buildActivity(MessageMeetingActivity.class).setup().get();
        Harness.waitUntil("the meeting message", () -> messageTitles(messages).contains("开学工作会" + tag));
    }

    @Test
    public void newMeetingRefusesMissingPartsWrongTimesAndAUsedFormToken() {
        NewMeetingActivity form = Harness.launch(new Intent(RuntimeEnvironment.getApplication(), NewMeetingActivity.class));
        Harness.settle();
        View send = form.findViewById(R.id.tv_send);
        // Each send shows the first missing field's toast, in this order: content, place,
        // recorder, participants.
        send.performClick();
        assertEquals("请输入会议内容", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_new_task)).setText("校务会" + tag);
        send.performClick();
        assertEquals("请输入会议地点", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.edit_meet_place)).setText("二楼");
        send.performClick();
        assertEquals("请选择会议纪要记录人", ShadowToast.getTextOfLatestToast());
        choose("true", "102", "李娜");
        send.performClick();
        assertEquals("请选择参会人", ShadowToast.getTextOfLatestToast());
        choose(null, "103", "王芳");

        String startLabel = text(form, R.id.tv_start_time);
        // Two days before 9:00 tomorrow is 9:00 yesterday, which is in the past and so refused.
        pickTime(form, R.id.linear_start, tomorrow(9) - 2 * 86400000L);
        assertEquals("开始时间不能小于当前时间", ShadowToast.getTextOfLatestToast());
        pickTime(form, R.id.linear_end, tomorrow(11));
        // With the end at 11:00, a 12:00 start is refused. Moving the end to yesterday is then
        // refused as before the start.
        pickTime(form, R.id.linear_start, tomorrow(12));
        assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());
        pickTime(form, R.id.linear_end, tomorrow(9) - 2 * 86400000L);
        assertEquals("结束时间不能小于开始时间", ShadowToast.getTextOfLatestToast());
        // Refused picks leave the labels as they were. The start keeps its first label, and the
        // end keeps the accepted 11:00.
        assertEquals(startLabel, text(form, R.id.tv_start_time));
        assertEquals("11:00", text(form, R.id.tv_end_time));

        // Replacing the stored form token makes the server refuse the send.
        SharedPreferencesUtils.setParam(form, "form_token", "used");
        send.performClick();
        Harness.waitUntil("the refusal", () -> "表单已失效，请重新提交".equals(ShadowToast.getTextOfLatestToast()));
        Harness.settle();
        // After the refusal settles, the same send is expected to go through.
        send.performClick();
        Harness.waitUntil("the sent meeting", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (server.store) {
            assertEquals("102", stored("校务会" + tag).recorderId);
        }
    }

    // ---- helpers ----

    /**
     * Launches a screen and draws it once before the server may answer its first request, as a
     * device draws a new screen well before a network answer comes (the server waits on its store).
     */
    private <T extends Activity> T launchDrawn(Intent intent) {
        synchronized (server.store) {
            T activity = Harness.launch(intent);
            // Idling the main looper for 50 ms while the lock is held lets the screen lay out and
            // draw, while the server stays blocked until this block returns.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return activity;
        }
    }

    /** A copy of an intent as the system hands it to another activity: extras are marshalled. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            // The Parcel must be rewound before it is read back.
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            // The Parcel goes back to its pool whether or not reading succeeded.
            parcel.recycle();
        }
    }

    /** The chooser's confirm as BaseChooseActivity sends it (isSingle only for a single choice). */
    private static void choose(String isSingle, String... idsAndNames) {
        StringBuilder array = new StringBuilder();
        // Arguments alternate id and name. For example, ("103", "王芳") yields
        // {"array":[{"id":"103","name":"王芳","headImage":""}]}.
        for (int i = 0; i < idsAndNames.length; i += 2) {
            array.append(i == 0 ? "" : ",").append("{\"id\":\"").append(idsAndNames[i])
                    .append("\",\"name\":\"").append(idsAndNames[i + 1]).append("\",\"headImage\":\"\"}");
        }
        Intent intent = new Intent("choose.broadcastreceiver").putExtra("contact", "{\"array\":[" + array + "]}");
        if (isSingle != null) {
            intent.putExtra("isSingle", isSingle);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // The condition holds at once, so this only passes through Harness.waitUntil before the
        // caller's next check.
        Harness.waitUntil("the choice", () -> true);
    }

    /** Opens the date dialog of a time row, turns its wheels to the time and confirms. */
    private static void pickTime(Activity activity, int row, long time) {
        activity.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        List<Button> buttons = new ArrayList<>();
        // Wheels are collected depth-first and are taken to be in year, month, day, hour, minute
        // order.
        collect(dialog.getWindow().getDecorView(), wheels, buttons);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Calendar months start at 0, so 1 is added to match a month wheel counting from 1.
        int[] values = {calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)};
        for (int i = 0; i < values.length; i++) {
            // NumberPicker clamps setValue to its range, so the maximum is raised first when the
            // target is above it.
            wheels.get(i).setMaxValue(Math.max(wheels.get(i).getMaxValue(), values[i]));
            wheels.get(i).setValue(values[i]);
        }
        for (Button button : buttons) {
            // The confirm button is found by its label. contentEquals compares the CharSequence
            // from getText.
            if ("确定".contentEquals(button.getText())) {
                button.performClick();
            }
        }
    }

    /**
     * A NumberPicker is itself a ViewGroup, so it is checked first and its inner views are not
     * searched.
     */
    private static void collect(View view, List<NumberPicker> wheels, List<Button> buttons) {
        if (view instanceof NumberPicker) {
            wheels.add((NumberPicker) view);
        } else if (view instanceof Button) {
            buttons.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), wheels, buttons);
            }
        }
    }

    /** A small PNG in the app's cache, as a picked image. */
    private static File image() throws Exception {
        // The nanoTime in the name makes the uploaded path unique, so uploaded can find it by
        // suffix.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "meeting" + System.nanoTime() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The stored path of an uploaded file by its name. */
    private String uploaded(String name) {
        // Callers hold the store lock while this scans the stored files.
        for (String path : server.store.files.keySet()) {
            if (path.endsWith("/" + name)) {
                return path;
            }
        }
        throw new AssertionError("not uploaded: " + name);
    }

    private Store.Meeting stored(String title) {
        for (Store.Meeting meeting : server.store.meetings) {
            // Returns the first meeting with this content; the tag keeps it unique.
            if (meeting.content.equals(title)) {
                return meeting;
            }
        }
        throw new AssertionError("no meeting " + title);
    }

    private static List<String> messageTitles(MessageMeetingActivity activity) {
        List<String> out = new ArrayList<>();
        ListView list = activity.findViewById(R.id.message_listView);
        // Before the list is in place, this returns an empty list so the caller keeps polling.
        if (list != null) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (list.getAdapter().getItem(i) instanceof MessageMeetingInfo) {
                    out.add(((MessageMeetingInfo) list.getAdapter().getItem(i)).getTitle());
                }
            }
        }
        return out;
    }

    /** Adds a meeting to the server's store as the add endpoint would, with its participants. */
    private String meeting(String creator, String title, long start, long end, String... people) {
        synchronized (server.store) {
            Store.Meeting meeting = new Store.Meeting();
            meeting.id = server.store.newId();
            meeting.creatorId = creator;
            meeting.content = title;
            meeting.address = "";
            meeting.path = "";
            // The recorder defaults to the creator, and a seeded meeting starts with no address or
            // attachment.
            meeting.recorderId = creator;
            meeting.remindType = "15";
            meeting.sendType = "1";
            meeting.startTime = start;
            meeting.endTime = end;
            meeting.createTime = System.currentTimeMillis();
            server.store.meetings.add(meeting);
            // One participation per given user, none confirmed or read.
            for (String userId : people) {
                Store.Participation participation = new Store.Participation();
                participation.id = server.store.newId();
                participation.meetingId = meeting.id;
                participation.userId = userId;
                server.store.participations.add(participation);
            }
            return meeting.id;
        }
    }

    private void join(String meetingId, String userId) {
        synchronized (server.store) {
            Store.Participation participation = Meetings.of(server.store, meetingId, userId);
            participation.joined = true;
            // Confirming also counts as reading, which the read counts in these tests rely on.
            participation.read = true;
        }
    }

    /** A participation looked up in the store. */
    private static final class Meetings {
        static Store.Participation of(Store store, String meetingId, String userId) {
            for (Store.Participation participation : store.participationsOf(meetingId)) {
                if (participation.userId.equals(userId)) {
                    return participation;
                }
            }
            // A missing participation fails the test with a clear message instead of a null.
            throw new AssertionError("no participation of " + userId);
        }
    }

    /**
     * Local midnight-based time on the next day. For example, tomorrow(9) is 09:00:00.000
     * tomorrow, and Calendar rolls over month and year ends.
     */
    private static long tomorrow(int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private MettingDetailsActivity openDetails(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MettingDetailsActivity.class).putExtra("id", id);
        MettingDetailsActivity details = Harness.launch(intent);
        // The title stays empty until the details answer is shown.
        Harness.waitUntil("the meeting's details", () -> !text(details, R.id.tv_title).isEmpty());
        return details;
    }

    /** The main screen from the start, on the schedule tab's meeting page. */
    private static Fragment meetingPage() {
        TabMainActivity main = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        // The second tab opens the schedule fragment. In its strip, the third tab opens the
        // meeting page.
        TabMainActivity.slidingTabLayout.getChildAt(1).performClick();
        Fragment schedule = main.getSupportFragmentManager().findFragmentByTag("日程");
        ViewGroup strip = schedule.getView().findViewById(R.id.tabs);
        ((ViewGroup) strip.getChildAt(0)).getChildAt(2).performClick();
        Fragment[] page = new Fragment[1];
        Harness.waitUntil("the meeting page", () -> {
            // Each poll idles the looper 50 ms so the child fragment can be created and get its
            // view.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (Fragment child : schedule.getChildFragmentManager().getFragments()) {
                if (child instanceof ScheduleMeettingFragment && child.getView() != null) {
                    page[0] = child;
                }
            }
            return page[0] != null;
        });
        return page[0];
    }

    /** Picks the n-th status (0-based) in the page's type chooser. */
    private static void chooseType(Fragment page, int n) {
        // Lets earlier loads finish before the chooser opens.
        Harness.settle();
        page.getView().findViewById(R.id.type_choose_layout).performClick();
        ListView types = page.getView().findViewById(R.id.type_layout_list);
        // The click goes to the row view the adapter builds, so it relies on that view's own
        // listener.
        types.getAdapter().getView(n, null, types).performClick();
    }

    private static List<String> titles(Fragment page) {
        ListView list = page.getView().findViewById(R.id.task_listView);
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Only meeting items are counted; any other list items are skipped.
            if (adapter.getItem(i) instanceof SchMeetingInfo) {
                out.add(((SchMeetingInfo) adapter.getItem(i)).getContent());
            }
        }
        return out;
    }

    private static void waitTitles(Fragment page, List<String> shown, List<String> hidden) {
        // Polls until no hidden title is listed and every shown title is. With an empty shown
        // list, it waits only for the hidden titles to go.
        Harness.waitUntil("meetings " + shown + " without " + hidden, () -> {
            List<String> titles = titles(page);
            for (String title : hidden) {
                if (titles.contains(title)) {
                    return false;
                }
            }
            return titles.containsAll(shown);
        });
    }

    /** The row the list's adapter draws for a meeting. */
    private static View row(Fragment page, String title) {
        ListView list = page.getView().findViewById(R.id.task_listView);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof SchMeetingInfo && title.equals(((SchMeetingInfo) item).getContent())) {
                // A null convertView makes the adapter build a fresh row with the current data.
                return adapter.getView(i, null, list);
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static void waitTabs(TaskCompleteDetailsActivity activity, String first, String second) {
        // The tab strip's first child holds the tab views. The wait needs exactly two tabs with
        // these labels.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        Harness.waitUntil("tabs " + first + " " + second, () -> tabs.getChildCount() == 2
                && first.equals(((TextView) tabs.getChildAt(0)).getText().toString())
                && second.equals(((TextView) tabs.getChildAt(1)).getText().toString()));
    }

    /** The names shown on a page of the state screen: 0 the flagged people, 1 the others. */
    private static List<String> names(TaskCompleteDetailsActivity activity, int position) {
        // Position 0 reads the TaskUnfinishedFragment page and any other position the
        // TaskFinishedFragment page. Every fragment of that class adds its names.
        Class<?> type = position == 0 ? TaskUnfinishedFragment.class : TaskFinishedFragment.class;
        List<String> out = new ArrayList<>();
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                ListAdapter adapter = ((GridView) page.getView().findViewById(R.id.grid_list)).getAdapter();
                for (int i = 0; i < adapter.getCount(); i++) {
                    out.add(((TaskStateInfo) adapter.getItem(i)).getName());
                }
            }
        }
        return out;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
