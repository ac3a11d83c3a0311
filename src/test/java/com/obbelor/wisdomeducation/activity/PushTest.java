/*
 * Drives a tapped push notification through PopupPushActivity under Robolectric, against the
 * school server that Harness boots before each test and ends after it. setUp registers a launcher
 * receiver for the badge-update action. openNotice builds the popup activity with a meeting
 * notice, and lastBadge reads back the newest badge broadcast the app sent. Each test then follows
 * the intents started from the welcome screen onward: a fresh login and the schedule tab when the
 * stored password still works, or the login screen when it no longer does.
 */
package com.obbelor.wisdomeducation.activity;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.obbelor.wisdomeducation.Harness;
import com.obbelor.wisdomeducation.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import schoolserver.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Open the app from a push notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Action of the badge broadcast. setUp resolves it to a launcher receiver, and lastBadge looks
     * for it among the sent broadcasts.
     */
    private static final String BADGE_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    private SchoolServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Harness.boot();
        app = RuntimeEnvironment.getApplication();
        // The host's launcher takes badge counts.
        ResolveInfo launcher = new ResolveInfo();
        // This describes a receiver in another package, so a query for the badge intent finds one
        // launcher entry instead of none.
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "host.launcher";
        launcher.activityInfo.name = "host.launcher.BadgeReceiver";
        // The resolve entry is tied to an intent carrying only the badge action, and it is
        // registered on the shadow package manager of the test application.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(BADGE_UPDATE), launcher);
    }

    @After
    public void end() {
        Harness.end();
    }

    /**
     * Any stored preference is read back as a string, with the empty string as the default when
     * the key is missing.
     */
    private String pref(String key) {
        return SharedPreferencesUtils.getParam(app, key, "").toString();
    }

    /** The notification tapped: the push SDK starts PopupPushActivity with the notice. */
    private void openNotice() {
        // The extras stand in for what the push SDK passes: a title, a summary and a JSON extras
        // field naming the notice type.
        Intent notice = new Intent(app, PopupPushActivity.class)
                .putExtra("title", "会议通知")
                .putExtra("summary", "周五下午三点教研会")
                .putExtra("extras", "{\"type\":\"MEETING\"}");
        // setup() takes the activity through create, start and resume, so its opening work is done
        // before the test looks at broadcasts or started intents.
        Robolectric.buildActivity(PopupPushActivity.class, notice).setup();
    }

    /**
     * Walks the recorded broadcasts from newest to oldest and takes the first badge update it
     * finds. That broadcast must name WelcomeActivity as its class. A missing count reads as -1,
     * and no badge broadcast at all fails the test.
     */
    private int lastBadge() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (BADGE_UPDATE.equals(sent.get(i).getAction())) {
                assertEquals(WelcomeActivity.class.getName(), sent.get(i).getStringExtra("badge_count_class_name"));
                return sent.get(i).getIntExtra("badge_count", -1);
            }
        }
        throw new AssertionError("no badge count sent");
    }

    @Test
    public void openedNoticeRaisesBadgeLogsInAgainAndOpensScheduleTab() throws Exception {
        Harness.loggedIn("lina");
        String oldToken = pref("token");
        // badgeCount is static, so it keeps its value from earlier notices in the same run; the
        // check is relative to it rather than a fixed number. For example, if it holds 3 now, the
        // broadcast must carry 4.
        int before = PopupPushActivity.badgeCount;
        openNotice();
        assertEquals(before + 1, lastBadge());

        // nextStarted consumes intents in order, so the welcome intent must be taken before the
        // main screen's intent can be reached.
        Intent welcome = Harness.nextStarted("the welcome screen");
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        Harness.launch(welcome);
        Intent main = Harness.nextStarted("the main screen");
        assertEquals(TabMainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen is asked to open with id "1"; the fragment checks below show that this
        // makes the schedule tab the visible one.
        assertEquals("1", main.getStringExtra("id"));
        // A changed token shows that the welcome screen logged in again instead of keeping the old
        // session.
        assertFalse(oldToken.equals(pref("token")));
        // The store is shared with the server's threads, so it is read under its own lock; the new
        // token must resolve to user 102.
        synchronized (server.store) {
            assertEquals("102", server.store.userOfToken(pref("token")).id);
        }

        TabMainActivity tabs = Harness.launch(main);
        assertFalse(tabs.getSupportFragmentManager().findFragmentByTag("日程").isHidden());
        assertTrue(tabs.getSupportFragmentManager().findFragmentByTag("消息").isHidden());
    }

    @Test
    public void nextNoticeCountsOnAndStalePasswordOpensLogin() throws Exception {
        Harness.loggedIn("wangfang");
        // Overwriting the stored password makes the welcome screen's re-login fail, which is what
        // sends the flow to the login screen at the end.
        SharedPreferencesUtils.setParam(app, "pwd", "changed");
        openNotice();
        int first = lastBadge();
        // The first notice's welcome intent is consumed here, so the next nextStarted call returns
        // the one from the second notice.
        Harness.nextStarted("the welcome screen");
        openNotice();
        // The second notice raises the count by exactly one over the first, because the static
        // counter goes up once for each notice opened.
        assertEquals(first + 1, lastBadge());

        Harness.launch(Harness.nextStarted("the welcome screen"));
        assertEquals(LoginActivity.class.getName(), Harness.nextStarted("the login screen").getComponent().getClassName());
    }
}
