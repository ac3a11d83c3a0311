/*
 * Robolectric tests that drive the contact chooser through its favourites list, organisation tree
 * and search screens against a booted test server. They check the count on the confirm bar, the
 * checkbox states, and the broadcast or intent produced on confirm. Each test boots the server,
 * logs in and registers a ChooseReceiver that records every "choose.broadcastreceiver" intent into
 * received. Helpers find rows by their visible text, click them and idle the main looper so UI
 * updates land before assertions. Child screens are opened by clicking a header, then launched
 * from the intent the harness captured as next started.
 */
package com.obbelor.wisdomeducation.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obbelor.wisdomeducation.Harness;
import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.bean.OSInfo;
import com.obbelor.wisdomeducation.receiver.ChooseReceiver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import schoolserver.SchoolServer;
import schoolserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shared contact chooser (favourites, organisation and search screens). */
@RunWith(RobolectricTestRunner.class)
public class ContactChooserTest {

    /**
     * Filled by the receiver registered in setUp. JUnit builds a new instance per test, so each
     * test starts with an empty list and can assert that no broadcast was sent.
     */
    private final List<Intent> received = new ArrayList<>();
    /**
     * Kept so a test can edit server.store directly, under the store's own lock, to make a later
     * request fail.
     */
    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        // The server must be booted before the login, and the receiver is registered on the
        // application so broadcasts from any screen reach it.
        server = Harness.boot();
        Harness.loggedIn("zhangwei");
        RuntimeEnvironment.getApplication().registerReceiver(
                new ChooseReceiver((context, intent) -> received.add(intent)),
                new IntentFilter("choose.broadcastreceiver"));
    }

    @After
    public void end() {
        // Runs after every test, including failed ones, to release what setUp booted.
        Harness.end();
    }

    /**
     * isSingle is passed as a string; the tests use "false", "true" and "chat_group". The
     * pre-chosen people travel as an ArrayList under "imgResId", and the method waits for a known
     * favourites row so callers get a populated list.
     */
    private static ActivityController<ActivityChooseContact> open(String isSingle, OSInfo... chosen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityChooseContact.class)
                .putExtra("isSingle", isSingle)
                .putExtra("imgResId", new ArrayList<>(Arrays.asList(chosen)));
        ActivityController<ActivityChooseContact> chooser = Robolectric.buildActivity(ActivityChooseContact.class, intent).setup();
        ListView list = chooser.get().findViewById(R.id.lv_contact);
        Harness.waitUntil("the favourites", () -> row(list, "王芳") != null);
        return chooser;
    }

    /**
     * Builds the logged-in user (id "101") as a pre-chosen entry with noCancle set. In the group
     * test, clicking this row in search leaves it checked.
     */
    private static OSInfo me() {
        OSInfo me = new OSInfo();
        me.setUserId("101");
        me.setUserName("张伟");
        me.setNoCancle(true);
        return me;
    }

    /** The row of the list that shows this name, or null. */
    private static View row(ListView list, String name) {
        // Idling first lets pending posts render before the children are scanned. Only attached
        // children are searched, so a row scrolled out of view also yields null.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            ArrayList<View> found = new ArrayList<>();
            row.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
            // Requiring the item_cb checkbox skips unit or header rows that happen to contain the
            // same text.
            if (!found.isEmpty() && row.findViewById(R.id.item_cb) != null) {
                return row;
            }
        }
        return null;
    }

    private static void pick(ListView list, String name) {
        // The row must be visible; a missing name fails the test here with a NullPointerException
        // rather than an assertion.
        row(list, name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean checked(ListView list, String name) {
        return ((CheckBox) row(list, name).findViewById(R.id.item_cb)).isChecked();
    }

    /**
     * Returns text such as "确定(2)", where the number is how many people are currently chosen.
     */
    private static String bar(Activity screen) {
        return ((TextView) screen.findViewById(R.id.include_layout_choose_sure)).getText().toString();
    }

    /** Opens the unit with this name in the organisation chooser and waits for its rows. */
    private static void openUnit(ListView list, String unit, String expected) {
        // The one-slot array lets the lambda store the match, because captured locals must be
        // effectively final. If several rows match, the last one wins. After the click, the method
        // waits for a person expected inside the unit.
        View[] at = new View[1];
        Harness.waitUntil("the unit " + unit, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.os_list_item_depart_name);
                if (name != null && unit.contentEquals(name.getText())) {
                    at[0] = list.getChildAt(i);
                }
            }
            return at[0] != null;
        });
        at[0].performClick();
        Harness.waitUntil(unit, () -> row(list, expected) != null);
    }

    /**
     * Parses the "contact" extra as a JSON object whose "array" holds one object per chosen
     * person. The list keeps the array's order, so callers can compare against the order of
     * picking.
     */
    private static List<String> ids(Intent broadcast) throws Exception {
        JSONArray array = new JSONObject(broadcast.getStringExtra("contact")).getJSONArray("array");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            ids.add(array.getJSONObject(i).getString("id"));
        }
        return ids;
    }

    /**
     * Only a key-down is delivered, straight to onKeyDown, so the screen's own back handling runs
     * without any key-up.
     */
    private static void back(Activity screen) {
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void multipleChoiceFromFavouritesUnitsAndSearchComesBackAsBroadcast() throws Exception {
        // Trace: one pre-chosen person gives "确定(1)", and one pick makes it 2. The organisation
        // screen then shows that pick already checked, and adding one more there makes 3.
        ActivityController<ActivityChooseContact> chooser = open("false", me());
        ListView favourites = chooser.get().findViewById(R.id.lv_contact);
        assertEquals("确定(1)", bar(chooser.get()));
        pick(favourites, "李娜");
        assertEquals("确定(2)", bar(chooser.get()));

        chooser.get().findViewById(R.id.contact_header_organizational_structure_layout).performClick();
        OSChooseActivity os = Harness.launch(Harness.nextStarted("the organisation"));
        ListView units = os.findViewById(R.id.os_list_view);
        openUnit(units, "教务处", "李娜");
        assertTrue(checked(units, "李娜"));
        openUnit(units, "数学组", "刘洋");
        pick(units, "刘洋");
        assertEquals("确定(3)", bar(os));
        // The first back climbs from the inner unit to its parent; the second back leaves the tree
        // and finishes the screen.
        back(os);
        back(os);
        assertTrue(os.isFinishing());
        // Pausing and resuming makes the chooser re-read the shared selection, so the bar shows
        // the organisation's third pick.
        chooser.pause().resume();
        assertEquals("确定(3)", bar(chooser.get()));

        chooser.get().findViewById(R.id.contact_header_search).performClick();
        ContactChooseSearchActivity search = Harness.launch(Harness.nextStarted("the search"));
        ListView found = search.findViewById(R.id.search_list_view);
        EditText text = search.findViewById(R.id.search);
        // Search first lists everyone. Submitting the query with the IME search action narrows the
        // list until the other row disappears.
        Harness.waitUntil("everyone", () -> row(found, "刘洋") != null);
        text.setText("王");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Harness.waitUntil("王芳 alone", () -> row(found, "刘洋") == null);
        pick(found, "王芳");
        search.findViewById(R.id.include_layout_choose_sure).performClick();
        assertTrue(search.isFinishing());
        // Confirming in search only finishes that screen; the broadcast comes only from the main
        // chooser's confirm.
        assertTrue(received.isEmpty());
        chooser.pause().resume();
        assertEquals("确定(4)", bar(chooser.get()));
        assertTrue(checked(favourites, "王芳"));

        chooser.get().findViewById(R.id.include_layout_choose_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        // Ids come out in order of choosing: the pre-chosen one, then favourites, organisation and
        // search.
        assertEquals(Arrays.asList("101", "102", "104", "103"), ids(received.get(0)));
        // A multiple-choice broadcast carries no isSingle extra, while single choice carries
        // "true".
        assertNull(received.get(0).getStringExtra("isSingle"));
        assertTrue(chooser.get().isFinishing());
    }

    @Test
    public void singleChoiceKeepsOnlyTheLastPersonAcrossScreens() throws Exception {
        // In single mode a second pick replaces the first, so the count stays at 1 and the earlier
        // row is unchecked.
        ActivityController<ActivityChooseContact> chooser = open("true");
        ListView favourites = chooser.get().findViewById(R.id.lv_contact);
        pick(favourites, "李娜");
        pick(favourites, "王芳");
        assertEquals("确定(1)", bar(chooser.get()));
        assertFalse(checked(favourites, "李娜"));

        chooser.get().findViewById(R.id.contact_header_organizational_structure_layout).performClick();
        Intent osIntent = Harness.nextStarted("the organisation");
        OSChooseActivity os = Harness.launch(osIntent);
        ListView units = os.findViewById(R.id.os_list_view);
        openUnit(units, "教务处", "李娜");
        pick(units, "李娜");
        back(os);
        back(os);
        // The organisation screen finishes with result code 100002. The test hands that result to
        // the chooser itself, then resumes it to see the swap.
        assertEquals(100002, shadowOf(os).getResultCode());
        shadowOf(chooser.get()).receiveResult(osIntent, 100002, null);
        chooser.pause().resume();
        assertTrue(checked(favourites, "李娜"));
        assertFalse(checked(favourites, "王芳"));

        chooser.get().findViewById(R.id.contact_header_search).performClick();
        ContactChooseSearchActivity search = Harness.launch(Harness.nextStarted("the search"));
        ListView found = search.findViewById(R.id.search_list_view);
        Harness.waitUntil("everyone", () -> row(found, "刘洋") != null);
        // Search shows the organisation's pick as checked, and picking someone else unchecks it,
        // keeping one person across screens.
        assertTrue(checked(found, "李娜"));
        pick(found, "刘洋");
        assertFalse(checked(found, "李娜"));
        search.findViewById(R.id.include_layout_choose_sure).performClick();
        chooser.pause().resume();
        assertEquals("确定(1)", bar(chooser.get()));
        assertFalse(checked(favourites, "李娜"));

        chooser.get().findViewById(R.id.include_layout_choose_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("104"), ids(received.get(0)));
        assertEquals("true", received.get(0).getStringExtra("isSingle"));
    }

    @Test
    public void uncheckingElsewhereShowsInFavouritesAndGroupChoiceOpensGroupCreation() throws Exception {
        // In "chat_group" mode the pre-chosen user plus two picks gives 3.
        ActivityController<ActivityChooseContact> chooser = open("chat_group", me());
        ListView favourites = chooser.get().findViewById(R.id.lv_contact);
        pick(favourites, "李娜");
        pick(favourites, "王芳");
        assertEquals("确定(3)", bar(chooser.get()));

        chooser.get().findViewById(R.id.contact_header_search).performClick();
        ContactChooseSearchActivity search = Harness.launch(Harness.nextStarted("the search"));
        ListView found = search.findViewById(R.id.search_list_view);
        Harness.waitUntil("everyone", () -> row(found, "刘洋") != null);
        // The logged-in user's row is locked: clicking it leaves it checked.
        assertTrue(checked(found, "张伟"));
        pick(found, "张伟");
        assertTrue(checked(found, "张伟"));
        pick(found, "李娜");
        assertEquals("确定(2)", bar(search));
        // Cancelling search still keeps the unchecking made there: favourites drop back to 2 with
        // that row cleared.
        search.findViewById(R.id.search_cancel).performClick();
        chooser.pause().resume();
        assertEquals("确定(2)", bar(chooser.get()));
        assertFalse(checked(favourites, "李娜"));
        assertTrue(checked(favourites, "王芳"));

        // In group mode confirm starts CreateGroupActivity instead of broadcasting. The JSON lists
        // the logged-in user first and the remaining pick second, and the receiver stays empty.
        chooser.get().findViewById(R.id.include_layout_choose_sure).performClick();
        Intent group = Harness.nextStarted("the group creation");
        assertEquals(CreateGroupActivity.class.getName(), group.getComponent().getClassName());
        JSONArray array = new JSONObject(group.getStringExtra("contact")).getJSONArray("array");
        assertEquals("张伟", array.getJSONObject(0).getString("name"));
        assertEquals("103", array.getJSONObject(1).getString("id"));
        assertEquals(2, array.length());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(received.isEmpty());
    }

    @Test
    public void failedBackKeepsThePathAndTheNextBackGoesUp() {
        // Launches the organisation screen directly, without the favourites chooser in front of
        // it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OSChooseActivity.class).putExtra("isSingle", "false");
        OSChooseActivity os = Harness.launch(intent);
        ListView units = os.findViewById(R.id.os_list_view);
        openUnit(units, "教务处", "李娜");
        openUnit(units, "数学组", "刘洋");
        Store.Unit office;
        // Removing unit "3" from the store makes the first back's reload fail while the path is
        // two units deep.
        synchronized (server.store) {
            office = server.store.unit("3");
            server.store.units.remove(office);
        }
        back(os);
        Harness.settle();
        synchronized (server.store) {
            // The unit is put back at index 2, its old position, so the second back can load
            // again.
            server.store.units.add(2, office);
        }
        back(os);
        // After a failed back the path is kept, so this back still climbs one level instead of
        // finishing the screen.
        assertFalse(os.isFinishing());
        Harness.waitUntil("教务处 after back", () -> row(units, "李娜") != null);
    }

    @Test
    public void unitRowsOfOtherPeopleLoseTheLockedLook() {
        // Reuses me() but swaps in id "102" and another name, so someone other than the logged-in
        // user is pre-chosen with noCancle set.
        OSInfo lina = me();
        lina.setUserId("102");
        lina.setUserName("李娜");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OSChooseActivity.class)
                .putExtra("isSingle", "false").putExtra("imgResId", new ArrayList<>(Arrays.asList(lina)));
        OSChooseActivity os = Harness.launch(intent);
        ListView units = os.findViewById(R.id.os_list_view);
        openUnit(units, "教务处", "李娜");
        openUnit(units, "数学组", "刘洋");
        for (String name : Arrays.asList("王芳", "刘洋")) {
            CheckBox box = row(units, name).findViewById(R.id.item_cb);
            // The name is the assertion message, so a failure shows which row still had the
            // gray_select background.
            assertNotEquals(name, R.mipmap.gray_select, shadowOf(box.getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void newSearchAndReturnStartAtFirstPageAndRowsLoseTheLockedLook() {
        // Adds extra test users so results span more than one page. The finally block removes them
        // so the store is unchanged for other tests.
        List<Store.User> added = Harness.testers();
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactChooseSearchActivity.class)
                    .putExtra("isSingle", "false").putExtra("imgResId", new ArrayList<>(Arrays.asList(me())));
            ContactChooseSearchActivity search = Harness.launch(intent);
            ListView found = search.findViewById(R.id.search_list_view);
            // The list adapter is wrapped for a header or footer. The last item is the load-more
            // footer, and its first child is the clickable view.
            ListAdapter rows = ((HeaderViewListAdapter) found.getAdapter()).getWrappedAdapter();
            View footer = ((ViewGroup) found.getAdapter().getView(found.getAdapter().getCount() - 1, null, found)).getChildAt(0);
            // Pages hold 10 rows, so loading the second page brings the count from 10 to 15.
            Harness.waitUntil("the first page", () -> rows.getCount() == 10);
            footer.performClick();
            Harness.waitUntil("the second page", () -> rows.getCount() == 15);
            // Resuming the screen restarts at the first page, dropping back from 15 to 10 rows.
            Harness.controllerOf(search).pause().resume();
            Harness.settle();
            assertEquals(10, rows.getCount());

            footer.performClick();
            Harness.waitUntil("the second page again", () -> rows.getCount() == 15);
            EditText text = search.findViewById(R.id.search);
            text.setText("王");
            text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            // A new query also restarts paging, so only the single match is listed, not 15.
            Harness.waitUntil("王芳 alone", () -> rows.getCount() == 1);
            CheckBox box = row(found, "王芳").findViewById(R.id.item_cb);
            assertNotEquals(R.mipmap.gray_select, shadowOf(box.getBackground()).getCreatedFromResId());
        } finally {
            Harness.removeTesters(added);
        }
    }
}
