/*
 * Robolectric tests of the card on the fifth tab of TabMainActivity, the fragment tagged "我的", run
 * against a SchoolServer that Harness boots before each test and ends after it. myTab logs a user
 * in, saves the school title in SharedPreferences and builds the activity. It then clicks the tab
 * and returns the fragment's view. The tests wait for the name and the avatar with
 * Harness.waitUntil and compare the avatar by its centre pixel against the stored image. The
 * second test swaps a user's roles in the store under the store's lock and puts them back in a
 * finally block.
 */
package com.obbelor.wisdomeducation.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbelor.wisdomeducation.Harness;
import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.activity.MyInfoActivity;
import com.obbelor.wisdomeducation.activity.SettingActivity;
import com.obbelor.wisdomeducation.activity.TabMainActivity;
import com.obbelor.wisdomeducation.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import schoolserver.SchoolServer;
import schoolserver.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** My card on the my tab: name, school, avatar, roles and its entries. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabMyTest {

    /**
     * Booted anew in setUp; the tests take their expected title, roles and avatar file from its
     * store.
     */
    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        server = Harness.boot();
    }

    @After
    public void end() {
        Harness.end();
    }

    private View myTab(String username) throws Exception {
        Harness.loggedIn(username);
        // The school's title is saved when the school is bound.
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "title", server.store.config.title);
        TabMainActivity main = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        // Idling runs the tasks the click posted on the main looper, so the fragment exists before
        // it is looked up by its tag.
        TabMainActivity.slidingTabLayout.getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // If no fragment has this tag, getView is called on null and the test fails with a
        // NullPointerException.
        return main.getSupportFragmentManager().findFragmentByTag("我的").getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The colour in the middle of what the image view shows, or 0 while it shows nothing. */
    public static int shownColor(ImageView view) {
        Drawable drawable = view.getDrawable();
        // A drawable with no intrinsic size, such as a ColorDrawable (-1), is treated like no
        // image, so near(0, avatar) keeps waitUntil polling.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0) {
            return 0;
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        // The pixel is an ARGB int taken at the centre, for example (50, 30) in a 100 by 60
        // bitmap, away from any rounded corners.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Whether two colours differ by little in each channel (Glide decodes to 16 bits a pixel). */
    public static boolean near(int a, int b) {
        // Shifts 0, 8, 16 and 24 pick blue, green, red and alpha; the mask keeps the sign of a
        // negative ARGB int out. Example: red 0x10 against 0x1C differs by 12 and passes, while
        // 0x1D differs by 13 and fails.
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs((a >> shift & 0xff) - (b >> shift & 0xff)) > 12) {
                return false;
            }
        }
        return true;
    }

    /** The colour in the middle of a stored image file of the server. */
    public static int storedColor(SchoolServer server, String path) {
        byte[] bytes;
        // The file is read under the store's lock, the same lock the second test holds while it
        // swaps roles.
        synchronized (server.store) {
            bytes = server.store.files.get(path);
        }
        // A missing path gives null bytes, and bytes that do not decode give a null bitmap, so
        // either case ends in a NullPointerException.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void cardShowsNameSchoolAvatarRolesAndOpensItsEntries() throws Exception {
        View tab = myTab("zhangwei");
        // The name arrives after the tab is shown, so the test polls for it before asserting the
        // other fields.
        Harness.waitUntil("my name", () -> "张伟".equals(text(tab, R.id.tv_allname)));
        assertEquals(server.store.config.title, text(tab, R.id.tv_schname));
        assertEquals("校长", text(tab, R.id.tv_zhicheng1));
        assertEquals("教师", text(tab, R.id.tv_zhicheng2));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_zhicheng1).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_zhicheng2).getVisibility());
        // With two roles the third label stays INVISIBLE, not GONE, so it still takes up its
        // space.
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.tv_zhicheng3).getVisibility());
        int avatar = storedColor(server, server.store.user("101").headImage);
        ImageView photo = tab.findViewById(R.id.tv_photo);
        Harness.waitUntil("my avatar", () -> near(shownColor(photo), avatar));

        ListView entries = tab.findViewById(R.id.tab_may_list_view);
        // Two entries; clicking position 1, the second one, must start SettingActivity.
        assertEquals(2, entries.getAdapter().getCount());
        shadowOf(entries).performItemClick(1);
        assertEquals(SettingActivity.class.getName(), Harness.nextStarted("settings").getComponent().getClassName());
        tab.findViewById(R.id.relayout).performClick();
        assertEquals(MyInfoActivity.class.getName(), Harness.nextStarted("my info").getComponent().getClassName());
    }

    @Test
    public void cardShowsOneLabelPerRole() throws Exception {
        View tab = myTab("lina");
        Harness.waitUntil("one role", () -> "教务主任".equals(text(tab, R.id.tv_zhicheng1)));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_zhicheng1).getVisibility());
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.tv_zhicheng2).getVisibility());

        // The old list is kept so the finally block can restore it even when an assertion fails.
        Store.User liuyang = server.store.user("104");
        List<String> roles = liuyang.roles;
        synchronized (server.store) {
            // Four roles fill all four labels, tv_zhicheng1 to tv_zhicheng4.
            liuyang.roles = new ArrayList<>(Arrays.asList("教师", "班主任", "年级组长", "教研组长"));
        }
        try {
            // This builds a second activity in the same test, now logged in as the user whose
            // roles were changed.
            View four = myTab("liuyang");
            Harness.waitUntil("four roles", () -> "教研组长".equals(text(four, R.id.tv_zhicheng4)));
            assertEquals(View.VISIBLE, four.findViewById(R.id.tv_zhicheng3).getVisibility());
            assertEquals(View.VISIBLE, four.findViewById(R.id.tv_zhicheng4).getVisibility());
        } finally {
            synchronized (server.store) {
                liuyang.roles = roles;
            }
        }
    }
}
