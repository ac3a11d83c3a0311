package com.obbelor.wisdomeducation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.widget.EditText;

import com.obbelor.wisdomeducation.activity.GuideActivity;
import com.obbelor.wisdomeducation.activity.LoginActivity;
import com.obbelor.wisdomeducation.activity.MsgConfirmActivity;
import com.obbelor.wisdomeducation.activity.TabMainActivity;
import com.obbelor.wisdomeducation.activity.WelcomeActivity;
import com.obbelor.wisdomeducation.activity.ZXIngActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import schoolserver.SchoolServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the replacement school server, then runs the app in
 * Robolectric from its launcher activity as a fresh install would, with the host granting the
 * permissions it asks for. A user's first steps are played on the way (the guide, binding the
 * school by a QR code picked from the album, logging in as zhangwei), then each tab of the main
 * screen is shown. Each screen reached is saved as target/screens/NN-Name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    private int screens;

    private void shot(Activity activity) throws Exception {
        Harness.waitUntil("the screen to settle", () -> true);
        Harness.shot(activity, String.format("%02d-%s", ++screens, activity.getClass().getSimpleName()));
    }

    @After
    public void end() {
        Harness.end();
    }

    @Test
    public void start() throws Exception {
        SchoolServer server = Harness.server();
        System.out.println("school server at " + server.baseUrl() + " (config: " + server.configUrl() + ")");
        Harness.grantPermissions();
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shot(screen);
        while (!(screen instanceof TabMainActivity)) {
            screen = Harness.launch(Harness.nextStarted("the next screen"));
            shot(screen);
            if (screen instanceof GuideActivity) {
                ViewPager pager = screen.findViewById(R.id.guide_vp);
                pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                screen.findViewById(R.id.tv_start).performClick();
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            } else if (screen instanceof ZXIngActivity) {
                screen.findViewById(R.id.zxing_album).performClick();
                Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
                String code = Base64.encodeToString(server.configUrl().getBytes("UTF-8"), Base64.NO_WRAP);
                shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                        new Intent().setData(Harness.pickedImage(Harness.qrCodeFile(code))));
            } else if (screen instanceof MsgConfirmActivity) {
                screen.findViewById(R.id.btn_join).performClick();
            } else if (screen instanceof LoginActivity) {
                ((EditText) screen.findViewById(R.id.login_edit_account)).setText("zhangwei");
                ((EditText) screen.findViewById(R.id.login_edit_pwd)).setText("123456");
                screen.findViewById(R.id.login_prom_login).performClick();
            }
        }
        for (int tab = 1; tab < 5; tab++) {
            TabMainActivity.slidingTabLayout.getChildAt(tab).performClick();
            long end = System.currentTimeMillis() + 1500;
            Harness.waitUntil("the tab's content", () -> System.currentTimeMillis() > end);
            shot(screen);
        }
    }
}
