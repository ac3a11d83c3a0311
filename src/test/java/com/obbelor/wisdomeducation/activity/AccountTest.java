/*
 * Drives the account screens against the in-process school server and checks what each step leaves
 * behind: saved preferences, the activity started next, toasts and the server's store. Every test
 * starts from Harness.boot(), which saves the server address and resets the app's statics, and
 * ends with Harness.end(), which lets the work in flight finish and closes launched screens. Tests
 * that need a signed-in user first call Harness.loggedIn, which writes the preferences that a
 * login leaves.
 */
package com.obbelor.wisdomeducation.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.TextView;

import com.obbelor.wisdomeducation.Harness;
import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.qrcode.ZXingView;
import com.obbelor.wisdomeducation.utils.SharedPreferencesUtils;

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

import schoolserver.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bind by QR code, auto-login, the main screen, log out, switch school, about, clear cache. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

    /**
     * Harness keeps one server per class loader, so every test here talks to the same store.
     */
    private SchoolServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Harness.boot();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void end() {
        Harness.end();
    }

    /**
     * A missing or cleared key reads as "", which is what the assertions on cleared values compare
     * against.
     */
    private String pref(String key) {
        return SharedPreferencesUtils.getParam(app, key, "").toString();
    }

    /**
     * The album click must start an activity for result. Its intent is answered with RESULT_OK and
     * a media store Uri of a PNG of the code, which needs the NATIVE graphics mode set on the
     * class.
     */
    private void pickQrCode(ZXIngActivity scanner, String text) throws Exception {
        scanner.findViewById(R.id.zxing_album).performClick();
        Intent pick = shadowOf(scanner).getNextStartedActivityForResult().intent;
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Harness.pickedImage(Harness.qrCodeFile(text))));
    }

    @Test
    public void qrCodeOfConfigAddressBindsSchoolOtherCodeIsRefused() throws Exception {
        // The saved server address is cleared so the scanner runs without a bound school.
        SharedPreferencesUtils.setParam(app, "server", "");
        ZXIngActivity scanner = Robolectric.buildActivity(ZXIngActivity.class).setup().get();
        // A Base64 address that is not the config URL must be refused with the toast.
        pickQrCode(scanner, Base64.encodeToString("http://127.0.0.1/hello".getBytes(), Base64.NO_WRAP));
        assertEquals("二维码错误，请联系管理员获取正确二维码", ShadowToast.getTextOfLatestToast());

        // The config URL in the same Base64 form binds: the server address and the config's logo
        // are saved before the confirmation starts.
        pickQrCode(scanner, Base64.encodeToString(server.configUrl().getBytes(), Base64.NO_WRAP));
        assertEquals(MsgConfirmActivity.class.getName(), Harness.nextStarted("the confirmation").getComponent().getClassName());
        assertEquals(server.baseUrl(), pref("server"));
        assertEquals(server.store.config.logo, pref("logo"));

        // The confirmation is built directly rather than from the started intent; it reads the
        // title from what the binding saved.
        MsgConfirmActivity confirm = Robolectric.buildActivity(MsgConfirmActivity.class).setup().get();
        assertEquals(server.store.config.title, ((TextView) confirm.findViewById(R.id.tv_school)).getText().toString());
        confirm.findViewById(R.id.btn_join).performClick();
        assertEquals(LoginActivity.class.getName(), Harness.nextStarted("the login").getComponent().getClassName());
        assertEquals("readylogin", pref("readylogin"));
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void codeHeldBeforeTheCameraIsSentOnce() throws Exception {
        SharedPreferencesUtils.setParam(app, "server", "");
        // Launched through Harness so that end() closes it; the same decoded frame is then fed
        // twice.
        ZXIngActivity scanner = Harness.launch(new Intent(app, ZXIngActivity.class));
        ZXingView camera = scanner.findViewById(R.id.zxingview);
        Bitmap frame = BitmapFactory.decodeFile(Harness.qrCodeFile(
                Base64.encodeToString(server.configUrl().getBytes(), Base64.NO_WRAP)).getPath());
        camera.onPreviewFrame(frame);
        camera.onPreviewFrame(frame);
        assertEquals(MsgConfirmActivity.class.getName(), Harness.nextStarted("the confirmation").getComponent().getClassName());
        // After all work settles, no second confirmation may have been queued by the repeated
        // frame.
        Harness.settle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void expiredTokenIsRenewedAndTheRequestAnswered() throws Exception {
        Harness.loggedIn("zhangwei");
        // With a token the server rejects, the first save shows the expired-login toast and the
        // app fetches a new token. The second click then succeeds and the screen finishes.
        SharedPreferencesUtils.setParam(app, "token", "expired");
        ChangeNumberActivity change = Harness.launch(new Intent(app, ChangeNumberActivity.class).putExtra("number", "13800000101"));
        change.findViewById(R.id.include_layout_header_right).performClick();
        Harness.waitUntil("the server's answer", () -> "登录已失效".equals(ShadowToast.getTextOfLatestToast()));
        Harness.waitUntil("the new token", () -> !"expired".equals(pref("token")));
        change.findViewById(R.id.include_layout_header_right).performClick();
        Harness.waitUntil("the number saved", change::isFinishing);
    }

    @Test
    public void savedLoginLogsInAgainAtStart() throws Exception {
        Harness.loggedIn("lina");
        String oldToken = pref("token");
        // Welcome must log in again with the saved account: the main screen starts and the token
        // changes.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertEquals(TabMainActivity.class.getName(), Harness.nextStarted("the main screen").getComponent().getClassName());
        assertFalse(oldToken.equals(pref("token")));
        Harness.waitUntil("the IM login", () -> server.chat().isOnline("102"));
    }

    /**
     * For each tab, the clicked tab's fragment is shown and all others hidden; e.g. for tab 2
     * ("工作") only that fragment has isHidden false.
     */
    @Test
    public void mainScreenSwitchesBetweenItsFiveTabs() throws Exception {
        Harness.loggedIn("zhangwei");
        TabMainActivity main = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        String[] tags = {"消息", "日程", "工作", "通讯录", "我的"};
        for (int tab = 0; tab < tags.length; tab++) {
            TabMainActivity.slidingTabLayout.getChildAt(tab).performClick();
            // Idling the main looper commits the fragment transactions the click posted.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            for (int other = 0; other < tags.length; other++) {
                assertEquals(tags[other], other != tab, main.getSupportFragmentManager().findFragmentByTag(tags[other]).isHidden());
            }
        }
    }

    /**
     * The main screen is built first so that its static activity exists for the logout test to see
     * finish.
     */
    private SettingActivity settings() throws Exception {
        Harness.loggedIn("zhangwei");
        Robolectric.buildActivity(TabMainActivity.class).setup();
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void logOutForgetsTokenAndOpensLogin() throws Exception {
        SettingActivity settings = settings();
        String token = pref("token");
        settings.findViewById(R.id.tv_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals(LoginActivity.class.getName(), Harness.nextStarted("the login").getComponent().getClassName());
        assertEquals("", pref("token"));
        assertEquals("", pref("pwd"));
        assertTrue(TabMainActivity.mActivity.isFinishing());
        // Locked because the server's threads change the store under the same lock.
        synchronized (server.store) {
            assertFalse(server.store.tokens.containsKey(token));
        }
        // Logging out keeps the school binding; only switching school clears it.
        assertEquals(server.baseUrl(), pref("server"));
    }

    @Test
    public void switchSchoolClearsBindingAndOpensScanner() throws Exception {
        SettingActivity settings = settings();
        settings.findViewById(R.id.tv_config).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals(ZXIngActivity.class.getName(), Harness.nextStarted("the scanner").getComponent().getClassName());
        assertEquals("", pref("server"));
        assertEquals("", pref("readylogin"));
        assertEquals("", pref("account"));
    }

    @Test
    public void aboutOpensAndClearCacheConfirms() throws Exception {
        SettingActivity settings = settings();
        settings.findViewById(R.id.tv_we).performClick();
        // Launched through Harness so that end() closes it with the other screens.
        Activity about = Harness.launch(Harness.nextStarted("about"));
        assertEquals("关于我们", ((TextView) about.findViewById(R.id.include_layout_header_title)).getText().toString());

        settings.findViewById(R.id.tv_clear).performClick();
        assertEquals("清除缓存成功!", ShadowToast.getTextOfLatestToast());
    }
}
