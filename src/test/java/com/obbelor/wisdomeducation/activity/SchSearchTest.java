/*
 * Exercises the schedule search screen against the Harness server. Test records are written
 * directly into the server store under its lock. The screen is reached through the schedule tab's
 * search icon, and queries are entered by sending the editor's search action. Results are read
 * from the list adapter and polled until they match, rows are built through the adapter, and taps
 * are followed through the intents they start. Every title carries a per-instance tag, so records
 * left in the shared store by other tests never match a query.
 */
package com.obbelor.wisdomeducation.activity;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obbelor.wisdomeducation.Harness;
import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.bean.SearchSchBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import schoolserver.SchoolServer;
import schoolserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Search schedules, tasks and meetings by title and people. */
@RunWith(RobolectricTestRunner.class)
public class SchSearchTest {

    private SchoolServer server;
    /**
     * JUnit builds a new instance for each test, so this nanosecond suffix is different in every
     * test and keeps its titles unique in the store.
     */
    private final String tag = "" + System.nanoTime();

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
    public void searchByTitleAndPeopleOpensEachDetail() {
        // The schedule is owned by 101, the task is created by 102 and executed by 101, and the
        // meeting is created by 101 with 103 taking part. The fourth meeting, between 103 and 104,
        // matches the text but is absent from the expected results below.
        String program = program("春游" + tag + "计划");
        String task = task("春游" + tag + "报名");
        String meeting = meeting("101", "春游" + tag + "动员会", "103");
        meeting("103", "春游" + tag + "外校", "104");

        ActivitySchSearch search = openSearch();
        EditText text = search.findViewById(R.id.search);
        text.setText("春游" + tag);
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The expected order follows the creation stamps set by the helpers, newest first: the
        // meeting is stamped now, the task one second earlier and the schedule two seconds
        // earlier.
        waitResults(search, "春游" + tag + "动员会", "春游" + tag + "报名", "春游" + tag + "计划");
        // Result 1 is the task, and its row shows the creator's display name in tv_name.
        assertEquals("李娜", ((TextView) row(search, 1).findViewById(R.id.tv_name)).getText().toString());

        // open returns the class name followed by the id, so each assertion checks both the kind
        // of details screen and the record it opens.
        assertEquals(MettingDetailsActivity.class.getName() + meeting, open(search, 0));
        assertEquals(TaskDetailsActivity.class.getName() + task, open(search, 1));
        assertEquals(ScheduleDetailsActivity.class.getName() + program, open(search, 2));

        // Opening the filter panel and then its people range starts the contact chooser in
        // multi-choice mode, which the chooser intent shows as isSingle "false".
        search.findViewById(R.id.linear_screen).performClick();
        search.findViewById(R.id.linear_range).performClick();
        Intent chooser = Harness.nextStarted("the contact chooser");
        assertEquals(ActivityChooseContact.class.getName(), chooser.getComponent().getClassName());
        assertEquals("false", chooser.getStringExtra("isSingle"));
        // The chooser's answer is sent as a broadcast with one contact, so the people label reads
        // one person.
        choose(null, "103", "王芳");
        assertEquals("1人", ((TextView) search.findViewById(R.id.tv_people)).getText().toString());
        // Confirming the filter runs the search again, limited to user 103; only the meeting that
        // 103 takes part in is left.
        search.findViewById(R.id.tv_shure).performClick();
        waitResults(search, "春游" + tag + "动员会");
    }

    @Test
    public void noMatchShowsEmptyViewAndBlankSearchSendsNothing() {
        ActivitySchSearch search = openSearch();
        EditText text = search.findViewById(R.id.search);
        text.setText("没有这个" + tag);
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // When nothing matches, the empty view becomes visible in place of rows.
        Harness.waitUntil("the empty view", () -> search.findViewById(R.id.linear_no_sch).getVisibility() == View.VISIBLE);

        // A query of only spaces, followed by confirming a filter with no people, must not send
        // any request; inFlight stays empty.
        text.setText("  ");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        search.findViewById(R.id.tv_shure).performClick();
        assertTrue(Harness.inFlight().isEmpty());

        // Choosing a person and then clearing the choice hides the people label, and confirming
        // after that still sends nothing.
        choose(null, "102", "李娜");
        search.findViewById(R.id.tv_clear).performClick();
        assertEquals(View.GONE, search.findViewById(R.id.tv_people).getVisibility());
        search.findViewById(R.id.tv_shure).performClick();
        assertTrue(Harness.inFlight().isEmpty());
    }

    @Test
    public void aResultWithoutHeadImageDropsTheAvatarItsRowShowedBefore() {
        // Two meetings are found by separate queries. The second one's creator, 104, is given an
        // empty headImage, so that row has no avatar to load.
        meeting("101", "运动会" + tag + "筹备", "103");
        meeting("104", "运动会" + tag + "裁判", "101");
        synchronized (server.store) {
            server.store.user("104").headImage = "";
        }
        // The store outlives this test, so the finally block restores user 104's avatar path.
        try {
            ActivitySchSearch search = openSearch();
            ListView list = search.findViewById(R.id.sch_search_listView);
            EditText text = search.findViewById(R.id.search);
            text.setText("运动会" + tag + "筹备");
            text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            waitResults(search, "运动会" + tag + "筹备");
            // drawn lays the list out so the first result row is a real child view; after the next
            // query the same position is drawn again, normally reusing that view.
            ImageView avatar = drawn(list).findViewById(R.id.list_item_img);
            Harness.waitUntil("the avatar", () -> avatar.getDrawable() != null);

            text.setText("运动会" + tag + "裁判");
            text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            waitResults(search, "运动会" + tag + "裁判");
            View row = drawn(list);
            assertEquals("刘洋", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
            // settle lets pending work finish, so a late load of the earlier avatar would show
            // before the assertion that the image is empty.
            Harness.settle();
            assertNull(((ImageView) row.findViewById(R.id.list_item_img)).getDrawable());
        } finally {
            synchronized (server.store) {
                server.store.user("104").headImage = "/upload/avatar/104.png";
            }
        }
    }

    // ---- helpers ----

    /** Lays the list out as on a screen; its first result row. */
    private static View drawn(ListView list) {
        // Measures and lays out at a fixed 720 by 2000 pixels so the ListView creates its child
        // rows. getChildAt then skips the header views to return the first result row.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        return list.getChildAt(list.getHeaderViewsCount());
    }

    /** The search screen as the schedule tab's search icon opens it. */
    private static ActivitySchSearch openSearch() {
        // setup() creates and resumes the main screen, and that populates the static
        // slidingTabLayout used on the next line.
        TabMainActivity main = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        // Clicking the second tab shows the fragment tagged 日程, whose search icon starts the
        // search screen.
        TabMainActivity.slidingTabLayout.getChildAt(1).performClick();
        main.getSupportFragmentManager().findFragmentByTag("日程").getView().findViewById(R.id.search).performClick();
        ActivitySchSearch search = Harness.launch(Harness.nextStarted("the search screen"));
        // Lets the search screen's start-up work finish before a test types into it.
        Harness.settle();
        return search;
    }

    /** The chooser's confirm as BaseChooseActivity sends it (isSingle only for a single choice). */
    private static void choose(String isSingle, String id, String name) {
        // Mirrors the chooser's confirm broadcast: a JSON array with one contact that has an empty
        // headImage. The isSingle extra is set only when a value is given.
        Intent intent = new Intent("choose.broadcastreceiver");
        intent.putExtra("contact", "{\"array\":[{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"headImage\":\"\"}]}");
        if (isSingle != null) {
            intent.putExtra("isSingle", isSingle);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        Harness.waitUntil("the choice", () -> true);
    }

    private static List<String> results(ActivitySchSearch search) {
        // The adapter may hold items other than SearchSchBean; only SearchSchBean items count as
        // results, and they are listed in adapter order.
        ListAdapter adapter = ((ListView) search.findViewById(R.id.sch_search_listView)).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof SearchSchBean) {
                out.add(((SearchSchBean) adapter.getItem(i)).getTitle());
            }
        }
        return out;
    }

    private static void waitResults(ActivitySchSearch search, String... titles) {
        // Passes only when the titles equal the expected list exactly, in the same order and with
        // nothing extra.
        Harness.waitUntil("results " + Arrays.asList(titles), () -> results(search).equals(Arrays.asList(titles)));
    }

    /** The n-th result row as the list draws it. */
    private static View row(ActivitySchSearch search, int n) {
        ListView list = search.findViewById(R.id.sch_search_listView);
        // Builds a fresh view, with no view to recycle. The position is shifted by the header
        // count because the list's positions include headers.
        return list.getAdapter().getView(n + list.getHeaderViewsCount(), null, list);
    }

    /** Taps the n-th result; the started screen's class and id. */
    private static String open(ActivitySchSearch search, int n) {
        ListView list = search.findViewById(R.id.sch_search_listView);
        // The tap uses the header-adjusted position both as position and as id, the values a real
        // tap passes to the list's click listener.
        int position = n + list.getHeaderViewsCount();
        list.performItemClick(row(search, n), position, position);
        Intent started = Harness.nextStarted("a result's details");
        // Joining the class name and id lets one assertEquals check both.
        return started.getComponent().getClassName() + started.getStringExtra("id");
    }

    /**
     * Adds a one-hour schedule owned by 101 that starts now and was created two seconds ago, and
     * returns its new store id.
     */
    private String program(String title) {
        synchronized (server.store) {
            Store.Program program = new Store.Program();
            program.id = server.store.newId();
            program.ownerId = "101";
            program.content = title;
            program.remarks = "";
            program.remindType = "-1";
            program.startTime = System.currentTimeMillis();
            program.endTime = program.startTime + 3600000L;
            program.createTime = System.currentTimeMillis() - 2000;
            server.store.programs.add(program);
            return program.id;
        }
    }

    /**
     * Adds a task created by 102, due in one day and created one second ago. One execution record
     * assigns the task to 101.
     */
    private String task(String title) {
        synchronized (server.store) {
            Store.Task task = new Store.Task();
            task.id = server.store.newId();
            task.creatorId = "102";
            task.content = title;
            task.remindType = "15";
            task.endTime = System.currentTimeMillis() + 86400000L;
            task.createTime = System.currentTimeMillis() - 1000;
            server.store.tasks.add(task);
            Store.Execution execution = new Store.Execution();
            execution.id = server.store.newId();
            execution.taskId = task.id;
            execution.userId = "101";
            server.store.executions.add(execution);
            return task.id;
        }
    }

    /**
     * Adds a meeting that starts in one hour and lasts one hour, with its creator as recorder and
     * one participation record for the given user.
     */
    private String meeting(String creator, String title, String participant) {
        synchronized (server.store) {
            Store.Meeting meeting = new Store.Meeting();
            meeting.id = server.store.newId();
            meeting.creatorId = creator;
            meeting.content = title;
            meeting.address = "";
            meeting.path = "";
            meeting.recorderId = creator;
            meeting.startTime = System.currentTimeMillis() + 3600000L;
            meeting.endTime = meeting.startTime + 3600000L;
            meeting.createTime = System.currentTimeMillis();
            server.store.meetings.add(meeting);
            Store.Participation participation = new Store.Participation();
            participation.id = server.store.newId();
            participation.meetingId = meeting.id;
            participation.userId = participant;
            server.store.participations.add(participation);
            return meeting.id;
        }
    }
}
