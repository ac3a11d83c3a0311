/*
 * Checks where WelcomeActivity routes on start and how the first-run guide ends. On a fresh
 * install the welcome screen starts the guide. Once the flag and readylogin preferences are both
 * "1", it starts the login screen instead. The guide test pages to the last of five pages, taps
 * start, declines the dialog that follows, and expects the scanner both then and on the next
 * start.
 */
package com.obbelor.wisdomeducation.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obbelor.wisdomeducation.Harness;
import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Start routing and the first-run guide. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Harness.boot();
    }

    @After
    public void end() {
        Harness.end();
    }

    /**
     * Class name of the next activity that Harness recorded as started.
     */
    private static String started() {
        return Harness.nextStarted("the next screen").getComponent().getClassName();
    }

    @Test
    public void freshInstallOpensGuideAndBoundOneOpensLogin() {
        // Snapshot of the threads alive before the welcome screen exists, so the wait below can
        // pick out a timer thread that the screen created.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(GuideActivity.class.getName(), started());
        // Granted permissions are not asked for again (the answer would start the login a second time).
        Harness.waitUntil("the start's timer task ended", () -> Thread.getAllStackTraces().keySet().stream().anyMatch(t ->
                !before.contains(t) && t.getName().startsWith("Timer-") && t.getState() == Thread.State.WAITING));
        // The wait has confirmed that the timer thread is idle, so any permission request from the
        // start-up work would already be recorded here.
        assertNull(shadowOf(welcome).getLastRequestedPermission());

        // With both preferences set to "1", the next start goes to the login screen instead of the
        // guide.
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "flag", "1");
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "readylogin", "1");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), started());
    }

    @Test
    public void guideEndsInScannerAndIsNotShownAgain() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.guide_vp);
        // The guide has five pages, and the start button is checked on the last one, index 4.
        assertEquals(5, pager.getAdapter().getCount());
        View start = guide.findViewById(R.id.tv_start);
        pager.setCurrentItem(4);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Declining the guide's dialog leads to the scanner screen.
        assertEquals(ZXIngActivity.class.getName(), started());

        // A later start skips the guide and opens the scanner, which shows that finishing the
        // guide was stored.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertEquals(ZXIngActivity.class.getName(), started());
    }
}
