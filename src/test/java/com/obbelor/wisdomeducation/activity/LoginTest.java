/*
 * Drives the login screen against the server started by Harness.boot. An empty password is refused
 * on the device with an immediate toast. A wrong one is refused with the server's message. The
 * right one starts the tabbed main screen and saves the user id in shared preferences.
 */
package com.obbelor.wisdomeducation.activity;

import android.widget.EditText;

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
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** Log in with account and password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        Harness.boot();
    }

    @After
    public void end() {
        Harness.end();
    }

    @Test
    public void rightPasswordOpensMainScreenWrongOneShowsServerMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_edit_account)).setText("zhangwei");
        login.findViewById(R.id.login_prom_login).performClick();
        // The empty-password check runs before any request, so its toast is asserted right after
        // the click instead of being waited for.
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.login_edit_pwd)).setText("wrong");
        login.findViewById(R.id.login_prom_login).performClick();
        // This refusal comes back in the server's answer, which arrives asynchronously, so the
        // toast text is polled.
        Harness.waitUntil("the refusal", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) login.findViewById(R.id.login_edit_pwd)).setText("123456");
        login.findViewById(R.id.login_prom_login).performClick();
        assertEquals(TabMainActivity.class.getName(), Harness.nextStarted("the main screen").getComponent().getClassName());
        // The id is saved from the login answer, so it is polled rather than read once. The empty
        // default makes a missing value fail the comparison.
        Harness.waitUntil("the user id", () -> "101".equals(
                SharedPreferencesUtils.getParam(RuntimeEnvironment.getApplication(), "userId", "")));
    }
}
