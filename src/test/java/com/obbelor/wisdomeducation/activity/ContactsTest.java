/*
 * Robolectric tests drive the contact screens against a SchoolServer that Harness boots for each
 * test, logged in as "zhangwei": the favourites list in TabMainActivity, paged search in
 * ContactSearchActivity, the unit tree with its breadcrumb in OSActivity, and the profile in
 * ContactDetailsActivity with follow, call and message. The screens fill in only after their
 * requests return, so each test polls with Harness.waitUntil before it asserts. The helpers read
 * visible list rows after running the main looper, and click a row found by its text. Reads and
 * edits of the server's store hold the store's own monitor.
 */
package com.obbelor.wisdomeducation.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbelor.wisdomeducation.Harness;
import com.obbelor.wisdomeducation.R;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import schoolserver.SchoolServer;
import schoolserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourite contacts, search, the organisation, a profile, follow, call and message. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * Kept so tests can read and change server.store directly; every such access below
     * synchronizes on the store.
     */
    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        // The server is booted before the login, and the login runs again for every test.
        server = Harness.boot();
        Harness.loggedIn("zhangwei");
    }

    @After
    public void end() {
        // Runs after every test, whether it passed or failed.
        Harness.end();
    }

    /** The texts the list's rows show now, each from the first of these TextView ids it has. */
    private static List<String> shown(ListView list, int... textIds) {
        // Runs pending main-looper work so adapter changes are laid out before the children are
        // read. getChildCount counts only laid-out rows, header views included.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row without any of the ids, such as a header, adds nothing. In the organisation
            // list, shown(list, depart name id, person name id) turns a unit row and a person row
            // into ["数学组", "李娜"].
            for (int id : textIds) {
                TextView text = list.getChildAt(i).findViewById(id);
                if (text != null) {
                    texts.add(text.getText().toString());
                    // Only the first id found counts, so each row adds at most one text.
                    break;
                }
            }
        }
        return texts;
    }

    /** Clicks the row of the list that shows this text. */
    private static void click(ListView list, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            ArrayList<View> found = new ArrayList<>();
            row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                // Child index i becomes an adapter position by adding the first visible position,
                // which counts header rows too.
                int position = list.getFirstVisiblePosition() + i;
                // performClick returns false when the row has no click listener of its own; the
                // list's item-click listener is then called with the row's position and id.
                if (!row.performClick()) {
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                }
                return;
            }
        }
        // Only rows that are laid out now are searched, so a row that is scrolled away fails here
        // as well.
        throw new AssertionError("no row shows " + text);
    }

    private static int rows(ListView list) {
        // The count comes from the wrapped adapter, so headers and footers, such as the search
        // list's load-more footer, are not counted. The cast holds only while the list has a
        // header or footer view.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static void clickOk() {
        // Presses OK on the most recently shown dialog, so it must run right after the action that
        // opens the confirmation.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok).performClick();
    }

    private boolean favourite(String owner, String userId) {
        // Takes the store's monitor, as every other store access in these tests does.
        synchronized (server.store) {
            return server.store.isFavourite(owner, userId);
        }
    }

    private static ContactDetailsActivity profile(String userId, boolean fav) {
        // The "fav" extra is passed as the caller would pass it; the profile reads "userId" to
        // load the contact.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactDetailsActivity.class)
                .putExtra("userId", userId).putExtra("fav", fav);
        ContactDetailsActivity details = Harness.launch(intent);
        // A non-empty phone number is the sign that the profile has loaded.
        Harness.waitUntil("the profile", () -> ((TextView) details.findViewById(R.id.tv_number)).length() > 0);
        return details;
    }

    @Test
    public void favouritesTabListsMyFavouritesAndOpensProfile() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabMainActivity.class).putExtra("id", "3");
        TabMainActivity main = Robolectric.buildActivity(TabMainActivity.class, intent).setup().get();
        ListView list = main.findViewById(R.id.lv_contact);
        // Waits for exactly two rows. Zhangwei's favourites are 李娜 and 王芳, in that order.
        Harness.waitUntil("the favourites", () -> shown(list, R.id.contact_list_item_name).size() == 2);
        assertEquals(Arrays.asList("李娜", "王芳"), shown(list, R.id.contact_list_item_name));
        // The first row after the headers is the first favourite, and it must show its star.
        assertEquals(View.VISIBLE, list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.iv_star).getVisibility());

        click(list, "王芳");
        Intent details = Harness.nextStarted("the profile");
        assertEquals(ContactDetailsActivity.class.getName(), details.getComponent().getClassName());
        // 王芳's user id is 103. A profile opened from the favourites carries fav=true.
        assertEquals("103", details.getStringExtra("userId"));
        assertTrue(details.getBooleanExtra("fav", false));
    }

    @Test
    public void searchByNameComesInPages() {
        // Harness.testers adds users whose names begin with 测试员; the finally block removes them
        // even when an assertion fails, so later tests see the usual four users.
        List<Store.User> added = Harness.testers();
        try {
            ActivityController<ContactSearchActivity> controller = Robolectric.buildActivity(ContactSearchActivity.class).setup();
            ContactSearchActivity search = controller.get();
            ListView list = search.findViewById(R.id.search_list_view);
            EditText text = search.findViewById(R.id.search);
            // Waits for the unfiltered first load before typing, so that load cannot replace the
            // search result being checked.
            Harness.waitUntil("everyone", () -> shown(list, R.id.contact_list_item_name).contains("张伟"));
            text.setText("测试员");
            text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            Harness.waitUntil("the first page", () -> shown(list, R.id.contact_list_item_name).get(0).equals("测试员1"));
            // A page holds 10 rows. The 11 testers fill page one and leave one row for page two.
            assertEquals(10, rows(list));

            // For a footer position, HeaderViewListAdapter returns the footer view itself, so this
            // is the list's real footer; its first child takes the click.
            View footer = ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
            footer.performClick();
            Harness.waitUntil("the second page", () -> rows(list) == 11);
            // A pause and resume runs the search again from page one, so the list drops back to 10
            // rows.
            controller.pause().resume();
            Harness.settle();
            assertEquals(10, rows(list));
            footer.performClick();
            Harness.waitUntil("the second page again", () -> rows(list) == 11);
            // Page three is empty: the screen shows the "no more data" toast and keeps the 11
            // rows.
            footer.performClick();
            Harness.waitUntil("the end", () -> "暂无更多数据".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(11, rows(list));
        } finally {
            Harness.removeTesters(added);
        }
    }

    @Test
    public void organisationOpensUnitByUnitWithBreadcrumb() {
        OSActivity os = Robolectric.buildActivity(OSActivity.class).setup().get();
        ListView list = os.findViewById(R.id.os_list_view);
        ViewGroup crumbs = os.findViewById(R.id.layout_os_pg);
        // At the top level the school's two units are listed.
        Harness.waitUntil("the school", () -> shown(list, R.id.os_list_item_depart_name).size() == 2);
        assertEquals(Arrays.asList("校长办公室", "教务处"), shown(list, R.id.os_list_item_depart_name));

        click(list, "教务处");
        // The breadcrumb grows by one child for each level opened: 2 at the school, 3 in 教务处, 4 in
        // 数学组.
        Harness.waitUntil("教务处", () -> crumbs.getChildCount() == 3);
        // 教务处 lists its sub-unit 数学组 and then its member 李娜, so both text ids are passed.
        assertEquals(Arrays.asList("数学组", "李娜"), shown(list, R.id.os_list_item_depart_name, R.id.os_list_item_name));
        click(list, "数学组");
        Harness.waitUntil("数学组", () -> crumbs.getChildCount() == 4);
        assertEquals(Arrays.asList("王芳", "刘洋"), shown(list, R.id.os_list_item_name));
        assertEquals("数学组", ((TextView) crumbs.getChildAt(3).findViewById(R.id.view_os_name)).getText().toString());

        // Child 1 of the breadcrumb is the school level. Clicking it goes straight back there and
        // drops the deeper crumbs.
        crumbs.getChildAt(1).performClick();
        Harness.waitUntil("back at the school", () -> crumbs.getChildCount() == 2);
        assertEquals(Arrays.asList("校长办公室", "教务处"), shown(list, R.id.os_list_item_depart_name));

        click(list, "教务处");
        Harness.waitUntil("教务处 again", () -> crumbs.getChildCount() == 3);
        click(list, "李娜");
        Intent details = Harness.nextStarted("the profile");
        assertEquals("102", details.getStringExtra("userId"));
        // 李娜 is one of zhangwei's favourites, so the profile opens with fav=true.
        assertTrue(details.getBooleanExtra("fav", false));

        // Back from 教务处 loads the level above it rather than closing the screen.
        os.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Harness.waitUntil("the school after back", () -> crumbs.getChildCount() == 2);
        assertFalse(os.isFinishing());
        // At the top level, back finishes the activity.
        os.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(os.isFinishing());
    }

    @Test
    public void failedBackKeepsThePathAndTheNextBackGoesUp() {
        OSActivity os = Robolectric.buildActivity(OSActivity.class).setup().get();
        ListView list = os.findViewById(R.id.os_list_view);
        ViewGroup crumbs = os.findViewById(R.id.layout_os_pg);
        Harness.waitUntil("the school", () -> shown(list, R.id.os_list_item_depart_name).size() == 2);
        click(list, "教务处");
        Harness.waitUntil("教务处", () -> crumbs.getChildCount() == 3);
        click(list, "数学组");
        Harness.waitUntil("数学组", () -> crumbs.getChildCount() == 4);

        Store.Unit office;
        // Removing unit "3" from the store under its monitor makes the next back request fail.
        synchronized (server.store) {
            office = server.store.unit("3");
            server.store.units.remove(office);
        }
        os.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Lets the failed request finish before the unit is restored.
        Harness.settle();
        synchronized (server.store) {
            // The unit goes back at index 2 of the store's list, so the second back request
            // succeeds.
            server.store.units.add(2, office);
        }
        os.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The failed back left the path at 数学组, so this back goes up one level to 教务处 instead of
        // jumping to the top or finishing the screen.
        assertFalse(os.isFinishing());
        Harness.waitUntil("教务处 after back", () -> crumbs.getChildCount() == 3);
        assertEquals(Arrays.asList("数学组", "李娜"), shown(list, R.id.os_list_item_depart_name, R.id.os_list_item_name));
    }

    @Test
    public void tapOnTheHeaderRowOfFavouritesOpensNothing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabMainActivity.class).putExtra("id", "3");
        TabMainActivity main = Robolectric.buildActivity(TabMainActivity.class, intent).setup().get();
        ListView list = main.findViewById(R.id.lv_contact);
        Harness.waitUntil("the favourites", () -> shown(list, R.id.contact_list_item_name).size() == 2);
        // The last header view's position. Clicking it must start no activity.
        int header = list.getHeaderViewsCount() - 1;
        list.performItemClick(list.getChildAt(header), header, list.getItemIdAtPosition(header));
        click(list, "李娜");
        // The next started intent is 李娜's profile (id 102), which shows the header click started
        // nothing first.
        assertEquals("102", Harness.nextStarted("the profile").getStringExtra("userId"));
    }

    @Test
    public void profileShowsTheContact() {
        // User 104 is opened with fav=false.
        ContactDetailsActivity details = profile("104", false);
        assertEquals("刘洋", ((TextView) details.findViewById(R.id.tv_userName)).getText().toString());
        assertEquals("13800000104", ((TextView) details.findViewById(R.id.tv_number)).getText().toString());
        assertEquals("liuyang@school.test", ((TextView) details.findViewById(R.id.tv_email)).getText().toString());
        assertEquals("教师", ((TextView) details.findViewById(R.id.tv_zhicheng1)).getText().toString());
        assertEquals("班主任", ((TextView) details.findViewById(R.id.tv_zhicheng2)).getText().toString());
        assertEquals(View.VISIBLE, details.findViewById(R.id.tv_zhicheng2).getVisibility());
        // The unit name is shown inside brackets with a trailing space.
        assertEquals("[数学组 ]", ((TextView) details.findViewById(R.id.tv_unit)).getText().toString());
    }

    @Test
    public void starUnfollowsAndFollowsAgainAndTheTabFollows() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabMainActivity.class).putExtra("id", "3");
        ActivityController<TabMainActivity> main = Robolectric.buildActivity(TabMainActivity.class, intent).setup();
        ListView list = main.get().findViewById(R.id.lv_contact);
        Harness.waitUntil("the favourites", () -> shown(list, R.id.contact_list_item_name).size() == 2);
        click(list, "李娜");
        // The intent that the list click started is launched for real.
        ContactDetailsActivity details = Harness.launch(Harness.nextStarted("the profile"));
        Harness.waitUntil("the profile", () -> ((TextView) details.findViewById(R.id.tv_number)).length() > 0);
        ImageView star = details.findViewById(R.id.iv_star);

        star.performClick();
        // Cancel in the confirmation dialog leaves the star as it was.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertEquals(R.mipmap.star, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        clickOk();
        // The owner "101" is zhangwei. The test waits for the server-side change and does not
        // trust the icon alone.
        Harness.waitUntil("the unfollow", () -> !favourite("101", "102"));
        assertEquals(R.mipmap.iv_star_gray, shadowOf(star.getDrawable()).getCreatedFromResId());
        // The favourites tab reloads on resume, so 李娜 drops out of its list.
        main.pause().resume();
        Harness.waitUntil("the shorter list", () -> shown(list, R.id.contact_list_item_name).equals(Arrays.asList("王芳")));

        star.performClick();
        clickOk();
        Harness.waitUntil("the follow", () -> favourite("101", "102"));
        assertEquals(R.mipmap.star, shadowOf(star.getDrawable()).getCreatedFromResId());
        main.pause().resume();
        // After the follow, the resumed tab shows both favourites again.
        Harness.waitUntil("the longer list", () -> shown(list, R.id.contact_list_item_name).size() == 2);
    }

    @Test
    public void callButtonDialsTheNumber() {
        ContactDetailsActivity details = profile("102", true);
        details.findViewById(R.id.iv_call).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The call dialog shows the contact's number before anything is dialled.
        assertEquals("13800000102", ((TextView) dialog.findViewById(R.id.tv_call)).getText().toString());
        clickOk();
        Application app = RuntimeEnvironment.getApplication();
        // Read straight from the application shadow, because the call intent names no component.
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Only OK starts the call, with a tel: Uri built from the shown number.
        assertEquals(Uri.parse("tel:13800000102"), call.getData());
    }

    @Test
    public void messageButtonOpensChatWithTheContact() {
        ContactDetailsActivity details = profile("103", true);
        details.findViewById(R.id.iv_message).performClick();
        Intent chat = Harness.nextStarted("the chat");
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("103", chat.getStringExtra("id"));
        // isGroup is 1 here for a single person; GroupChatTest passes 0 when it opens a group
        // chat.
        assertEquals(1, chat.getIntExtra("isGroup", 0));
        assertEquals("王芳", chat.getStringExtra("name"));
        ChatActivity screen = Harness.launch(chat);
        // The chat screen's header title comes from the "name" extra.
        assertEquals("王芳", ((TextView) screen.findViewById(R.id.include_layout_header_title)).getText().toString());
    }

    @Test
    public void newSearchStartsAtFirstPageAndProfileKnowsTheFavourite() {
        ActivityController<ContactSearchActivity> controller = Robolectric.buildActivity(ContactSearchActivity.class).setup();
        ContactSearchActivity search = controller.get();
        ListView list = search.findViewById(R.id.search_list_view);
        EditText text = search.findViewById(R.id.search);
        // Four users in all, so the unfiltered list fits on one page.
        Harness.waitUntil("everyone", () -> rows(list) == 4);
        View footer = ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
        footer.performClick();
        // The footer asks for page two of the unfiltered list, which is empty.
        Harness.waitUntil("the empty second page", () -> "暂无更多数据".equals(ShadowToast.getTextOfLatestToast()));

        text.setText("李");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A new query must start again at page one, even though the unfiltered search had moved
        // past it.
        Harness.waitUntil("李娜 alone", () -> shown(list, R.id.contact_list_item_name).equals(Arrays.asList("李娜")));
        click(list, "李娜");
        Intent details = Harness.nextStarted("the profile");
        // The search row knows 李娜 is a favourite and passes fav=true.
        assertTrue(details.getBooleanExtra("fav", false));

        footer.performClick();
        // Page two of the "李" query is empty too, which shows the second "no more data" toast.
        Harness.waitUntil("no second page of 李", () -> ShadowToast.shownToastCount() == 2);
        controller.pause().resume();
        // Resuming runs the "李" query again from page one. The toast count stays at 2, so that
        // reload shows no new toast.
        Harness.waitUntil("the search again", () -> ShadowToast.shownToastCount() == 2 && rows(list) == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("李娜"), shown(list, R.id.contact_list_item_name));
    }
}
