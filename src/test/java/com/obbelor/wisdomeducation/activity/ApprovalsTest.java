/*
 * Drives the app's approval and salary screens under Robolectric against the SchoolServer that
 * Harness boots in setUp, then checks both what the screens show and what the server's store
 * records. Most approvals are created and decided on the server side by start and decide. These
 * fetch a form page with a user's login token, fill it in and post it back through submit and
 * http. Screens are reached as a user would reach them: fromWorkTab and fromCatalogue tap an entry
 * and return the started intent, openRow taps a list row, and loadedUrl reads which address and
 * JTOKEN header the detail WebView was given.
 */
package com.obbelor.wisdomeducation.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obbelor.wisdomeducation.Harness;
import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.fragment.ApprovalAllFragment;
import com.obbelor.wisdomeducation.fragment.ApprovalDealtFragment;
import com.obbelor.wisdomeducation.fragment.ProgramAllFragment;
import com.obbelor.wisdomeducation.fragment.ProgramDealtFragment;
import com.obbelor.wisdomeducation.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import schoolserver.SchoolServer;
import schoolserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Official documents to handle, start an approval, approvals waiting for me / handled
 * by me, approvals I started, an approval's page, the salary page. Robolectric's WebView
 * renders nothing: the tests check the address and token AuditDetailsActivity loads, then fetch
 * that page and post its form over plain HTTP, as the WebView would.
 */
@RunWith(RobolectricTestRunner.class)
public class ApprovalsTest {

    /**
     * Set from Harness.boot; baseUrl() prefixes every address the tests expect or fetch, and its
     * store is read directly for the records behind the screens.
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

    @Test
    public void catalogueFormStartsAnApprovalForItsFirstApprover() throws Exception {
        // This login is the user the store later records as initiator "103".
        Harness.loggedIn("wangfang");
        WorkApprovalActivity work = Harness.launch(fromWorkTab("审批", WorkApprovalActivity.class));
        // Tapping the catalogue cell starts the form screen; the intent is checked before
        // launching, so a wrong target fails here rather than inside loadedUrl.
        waitForText(work.findViewById(R.id.work_x_recycle_view), "发文").performClick();
        Intent form = Harness.nextStarted("the approval form");
        assertEquals(AuditDetailsActivity.class.getName(), form.getComponent().getClassName());
        // loadedUrl also asserts that the WebView got the stored login token as its JTOKEN header.
        String url = loadedUrl(Harness.launch(form));
        assertEquals(server.baseUrl() + "/open/api/h5/approval/start?type=gw_publish", url);

        // nanoTime makes the title unique, so approval(title) finds this run's record and not an
        // older one with the same text.
        String title = "运动会通知" + System.nanoTime();
        // Fetches the start page with the app's token and posts its form with no button, filling
        // three fields that the form must contain.
        String page = submit(http(url, token(), null), null, "number", "校发7号", "title", title, "body", "定于五月举行");
        assertTrue(page.contains(title) && page.contains("审批中"));
        Store.Approval approval = approval(title);
        synchronized (server.store) {
            // Approvers are kept in the order they must act; the first field posted is stored as
            // props entry 0.
            assertEquals("103", approval.initiatorId);
            assertEquals(Arrays.asList("102", "101"), approval.approvers);
            assertEquals("校发7号", approval.props.get(0).value);
        }
    }

    @Test
    public void approverFindsItWaitingThenHandledAfterApprovingInItsPage() throws Exception {
        // Two approvals of different types are started, so the type filter below has something to
        // remove.
        String title = start("wangfang", "gw_publish", "教研计划");
        start("wangfang", "leave", null);
        Harness.loggedIn("lina");
        // Built through a controller rather than Harness.launch, so the screen can later be paused
        // and resumed to make it reload.
        ActivityController<ActivityIApproval> controller = Robolectric.buildActivity(ActivityIApproval.class,
                fromCatalogue(R.id.linear_approval, ActivityIApproval.class)).setup();
        // The waiting list lives in ApprovalDealtFragment; the handled list, checked after the
        // decision, lives in ApprovalAllFragment.
        ListView waiting = list(fragment(controller.get(), ApprovalDealtFragment.class));
        waitForRow(waiting, title);

        // The fragment's root view holds the search and filter controls that search and filter
        // look up.
        View head = fragment(controller.get(), ApprovalDealtFragment.class).getView();
        search(head, "教研计划");
        // waitUntilRows needs the titles to equal exactly this one, so the search must have
        // narrowed the list.
        waitUntilRows(waiting, title);
        head.findViewById(R.id.search_cancel).performClick();
        // The filter's request has the code of the cancel's reload, which HttpLoader would drop.
        Harness.settle();
        filter(head, "请假");
        // The leave filter must drop this document yet still show at least one row, such as the
        // leave started above.
        Harness.waitUntil("the leave filter", () -> !titles(waiting).contains(title) && !titles(waiting).isEmpty());
        filter(head, "发文");
        waitForRow(waiting, title);

        String url = openRow(waiting, title);
        String page = submit(http(url, token(), null), "同意", "opinion", "同意发布");
        assertTrue(page.contains("同意发布"));
        // Pausing and resuming makes the fragments load again, so the approval now shows in the
        // handled list and leaves the waiting one.
        controller.pause().resume();
        waitForRow(list(fragment(controller.get(), ApprovalAllFragment.class)), title);
        Harness.waitUntil("it left the waiting list", () -> !titles(waiting).contains(title));
    }

    @Test
    public void starterSeesHerApprovalsByStatusTypeAndText() throws Exception {
        // Both approvers approve it in turn, so it ends in the status the "已通过" filter shows; the
        // second approval stays pending.
        String approved = start("wangfang", "gw_publish", "采购申请");
        decide("lina", approved, "同意");
        decide("zhangwei", approved, "同意");
        String pending = start("wangfang", "gw_receiver", "教育局来文");
        Harness.loggedIn("wangfang");
        ActivityISend send = Harness.launch(fromCatalogue(R.id.linear_send, ActivityISend.class));
        ListView list = send.findViewById(R.id.message_listView);
        waitForRow(list, approved);
        waitForRow(list, pending);
        // On this screen the search and filter controls sit in the activity's own window, so the
        // decor view serves as their root.
        View head = send.getWindow().getDecorView();

        filter(head, "已通过");
        Harness.waitUntil("the approved ones", () -> titles(list).contains(approved) && !titles(list).contains(pending));
        // The filter label keeps the chosen option until iv_close clears it and the unfiltered
        // list comes back.
        assertEquals("已通过", ((TextView) head.findViewById(R.id.tv_screen)).getText().toString().trim());
        head.findViewById(R.id.iv_close).performClick();
        waitForRow(list, pending);
        filter(head, "收文");
        Harness.waitUntil("the received documents", () -> titles(list).contains(pending) && !titles(list).contains(approved));
        head.findViewById(R.id.iv_close).performClick();
        waitForRow(list, approved);
        // The first four characters of the unique title are enough to match it, and the pending
        // title does not share them.
        search(head, approved.substring(0, 4));
        Harness.waitUntil("the search", () -> titles(list).contains(approved) && !titles(list).contains(pending));

        assertTrue(http(openRow(list, approved), token(), null).contains("已通过"));
    }

    @Test
    public void documentsToHandleListOnlyTheirTypeWaitingForMe() throws Exception {
        String document = start("wangfang", "gw_receiver", "市局来文");
        start("liuyang", "trip", null);
        Harness.loggedIn("zhangwei");
        DealtWithActivity dealt = Harness.launch(fromWorkTab("待办收文", DealtWithActivity.class));
        ListView pending = list(fragment(dealt, ProgramDealtFragment.class));
        ListView all = list(fragment(dealt, ProgramAllFragment.class));
        Harness.waitUntil("the first lists", () -> !titles(all).isEmpty() && !titles(pending).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The waiting list must show exactly one distinct type, "收文". The all list may show many
        // rows, but every row's type must be "收文".
        Harness.waitUntil("the received documents", () -> contents(pending).contains(document)
                && types(pending).equals(Arrays.asList("收文")) && contents(all).contains(document)
                && types(all).stream().allMatch("收文"::equals));
        // The adapter position is the header count plus the index among data rows; a fresh row
        // view is built to read its icon.
        int row = pending.getHeaderViewsCount() + contents(pending).indexOf(document);
        ImageView icon = pending.getAdapter().getView(row, null, pending).findViewById(R.id.imageView);
        // getCreatedFromResId tells which drawable resource the adapter set on the row's icon.
        assertEquals(R.mipmap.icon_receive_text, shadowOf(icon.getDrawable()).getCreatedFromResId());

        assertEquals("待办收文", ((TextView) dealt.findViewById(R.id.include_layout_header_title)).getText().toString());
        // This row is found by its tv_content text, the view that contents(pending) showed holding
        // the document's title.
        String url = openRow(pending, document, R.id.tv_content);
        assertTrue(http(url, token(), null).contains(document));
    }

    @Test
    public void approverRejectsInTheApprovalPageOpenedByItsPathOrFullAddress() throws Exception {
        String title = start("wangfang", "gw_receiver", "区局来文");
        // Only the path, without a host; load must turn it into the server's full address.
        String path = "/open/api/h5/approval?id=" + approval(title).id;
        Harness.loggedIn("zhangwei");
        String url = load(path);
        assertEquals(server.baseUrl() + path, url);
        // A full address must load unchanged, so both forms end at the same page.
        assertEquals(url, load(url));

        String page = submit(http(url, token(), null), "驳回", "opinion", "文号有误");
        assertTrue(page.contains("已驳回") && page.contains("文号有误"));
        synchronized (server.store) {
            // The store records status "3" for this rejected approval.
            assertEquals("3", approval(title).status);
        }
        // With the starter's own token the page has no form, so only the current approver gets to
        // decide.
        assertFalse("no decision form for the starter", http(url, login("wangfang"), null).contains("<form"));
    }

    @Test
    public void myTabSalaryRowOpensTheUsersOwnWages() throws Exception {
        Harness.loggedIn("zhangwei");
        // Extra id "4" opens the main screen on the tab whose list has the salary row at position
        // 0.
        Intent main = new Intent(RuntimeEnvironment.getApplication(), TabMainActivity.class).putExtra("id", "4");
        TabMainActivity tabs = Robolectric.buildActivity(TabMainActivity.class, main).setup().get();
        ListView rows = tabs.findViewById(R.id.tab_may_list_view);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        String url = loadedUrl(Harness.launch(Harness.nextStarted("the salary page")));
        assertEquals(server.baseUrl() + "/open/api/h5/wages", url);

        // Requested with the logged-in user's token, so the page must show that user's wages for
        // the listed month.
        String page = http(url, token(), null);
        assertTrue(page.contains("张伟的工资") && page.contains("2025-03") && page.contains("8940.00")
                && page.contains("8670.00"));
        // Another user's token must not reveal these amounts, and no token at all gives the
        // expired-login notice.
        assertFalse(http(url, login("lina"), null).contains("8940.00"));
        assertTrue(http(url, null, null).contains("登录已失效"));
    }

    @Test
    public void approvalPassesItsApproversInTurnSkippingTheStarter() throws Exception {
        // The starter's own leave lists only "102": the starter is skipped in their own approver
        // chain.
        String own = start("zhangwei", "leave", null);
        synchronized (server.store) {
            assertEquals(Arrays.asList("102"), approval(own).approvers);
        }
        // Started by someone else, this goes through "102" then "101", so "101" may not act yet.
        String title = start("liuyang", "gw_publish", "督导报告");
        String page = server.baseUrl() + "/open/api/h5/approval?id=" + approval(title).id;
        assertFalse(http(page, login("zhangwei"), null).contains("<form"));
        // Posts result "2" straight to the decide endpoint with the token in the body, without the
        // page. The server must still refuse it, because it is not this user's turn.
        String early = http(server.baseUrl() + "/open/api/h5/approval/decide", null,
                "JTOKEN=" + login("zhangwei") + "&id=" + approval(title).id + "&result=2");
        assertTrue(early.contains("该审批不在您的待办中"));

        decide("lina", title, "同意");
        // After approving, "102" gets no form, since the approval has moved on to the next
        // approver.
        assertFalse(http(page, login("lina"), null).contains("<form"));
        decide("zhangwei", title, "驳回");
        synchronized (server.store) {
            assertEquals("3", approval(title).status);
            // History keeps one entry per decision, in order: "2" for the approval by the first
            // approver, then "3" for the rejection by the second.
            assertEquals(Arrays.asList("2", "3"), Arrays.asList(approval(title).history.get(0).result,
                    approval(title).history.get(1).result));
        }
    }

    @Test
    public void myListRestartsAtPageOneForEachNewQueryAndIgnoresItsHeaderRow() throws Exception {
        // Eleven approvals share this mark, one more than the ten rows a page holds, so loading
        // more yields a second page.
        String mark = "翻页" + System.nanoTime();
        for (int i = 0; i < 11; i++) {
            start("wangfang", "gw_publish", mark + "-");
        }
        Harness.loggedIn("wangfang");
        ActivityISend send = Harness.launch(fromCatalogue(R.id.linear_send, ActivityISend.class));
        ListView list = send.findViewById(R.id.message_listView);
        // Passing onLoadMore as a Runnable lets the same check drive the send screen and both
        // fragments.
        eachQueryRestartsAtPageOne(list, send.getWindow().getDecorView(), send::onLoadMore, mark);
        tapHeaderRow(list);
    }

    @Test
    public void waitingListRestartsAtPageOneForEachNewQueryAndIgnoresItsHeaderRow() throws Exception {
        String mark = "翻页" + System.nanoTime();
        for (int i = 0; i < 11; i++) {
            start("wangfang", "gw_publish", mark + "-");
        }
        ApprovalDealtFragment waiting = fragment(approvalsOf("lina"), ApprovalDealtFragment.class);
        eachQueryRestartsAtPageOne(list(waiting), waiting.getView(), waiting::onLoadMore, mark);
        tapHeaderRow(list(waiting));
    }

    @Test
    public void handledListRestartsAtPageOneForEachNewQueryAndIgnoresItsHeaderRow() throws Exception {
        String mark = "翻页" + System.nanoTime();
        for (int i = 0; i < 11; i++) {
            // Each approval is approved at once by the first approver, so it lands in that user's
            // handled list.
            decide("lina", start("wangfang", "gw_publish", mark + "-"), "同意");
        }
        ApprovalAllFragment handled = fragment(approvalsOf("lina"), ApprovalAllFragment.class);
        eachQueryRestartsAtPageOne(list(handled), handled.getView(), handled::onLoadMore, mark);
        tapHeaderRow(list(handled));
    }

    /**
     * Logs in and opens the approvals screen from the catalogue's header entry; the returned
     * activity holds the waiting and handled fragments.
     */
    private static ActivityIApproval approvalsOf(String user) throws Exception {
        Harness.loggedIn(user);
        return Harness.launch(fromCatalogue(R.id.linear_approval, ActivityIApproval.class));
    }

    /**
     * With a second page loaded, confirming a filter, closing it, searching and cancelling the
     * search each show the first page of the new query alone (the mark finds 11 rows).
     */
    private static void eachQueryRestartsAtPageOne(ListView list, View head, Runnable more, String mark) {
        // Each round first grows the list past ten rows. A query that appended to the old pages
        // instead of replacing them would then leave more than ten.
        secondPage(list, more);
        filter(head, "发文");
        firstPageAlone(list);
        secondPage(list, more);
        head.findViewById(R.id.iv_close).performClick();
        firstPageAlone(list);
        secondPage(list, more);
        search(head, mark);
        firstPageAlone(list);
        secondPage(list, more);
        head.findViewById(R.id.search_cancel).performClick();
        firstPageAlone(list);
    }

    private static void secondPage(ListView list, Runnable more) {
        // Settling before asking for more keeps the load-more request apart from the previous
        // load, and settling after keeps it apart from the next query's.
        Harness.settle();
        more.run();
        Harness.waitUntil("the second page", () -> titles(list).size() > 10);
        Harness.settle();
    }

    private static void firstPageAlone(ListView list) {
        // Exactly ten rows means the first page of the new query, with nothing kept from the pages
        // before.
        Harness.waitUntil("the first page alone", () -> titles(list).size() == 10);
        Harness.settle();
    }

    /** A tap on the blank part of the search and filter row opens nothing. */
    private static void tapHeaderRow(ListView list) {
        // The last header view is the search and filter row; its position is the header count
        // minus one, e.g. 1 when there are two headers.
        int head = list.getHeaderViewsCount() - 1;
        // The row counts as enabled, so the list treats it as an item, yet tapping it must still
        // start nothing.
        assertTrue(list.getAdapter().isEnabled(head));
        // Clearing earlier started intents makes the null check below concern only this tap.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        list.performItemClick(list.getAdapter().getView(head, null, list), head, head);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // --- the app's screens

    /** Taps the entry of the main screen's Work tab; returns the intent of the screen it starts. */
    private static Intent fromWorkTab(String entry, Class<?> screen) {
        // Extra id "2" selects the Work tab of the main screen.
        Intent main = new Intent(RuntimeEnvironment.getApplication(), TabMainActivity.class).putExtra("id", "2");
        ActivityController<TabMainActivity> tabs = Robolectric.buildActivity(TabMainActivity.class, main).setup();
        waitForText(tabs.get().findViewById(R.id.tab_work_x_recycle_view), entry).performClick();
        Intent next = Harness.nextStarted(screen.getSimpleName());
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The screen it opens covers the tab screen, whose ticker then draws no more; Robolectric
        // would go on running the ticker's animations, and each of their frames moves the clock on.
        // The tab screen's own loads come back first (the my tab's answer loads into its window).
        Harness.settle();
        tabs.pause().stop().destroy();
        return next;
    }

    /** Taps the catalogue's header entry; returns the intent of the screen it starts. */
    private static Intent fromCatalogue(int entry, Class<?> screen) {
        // A new catalogue screen is built each time; waiting for its "发文" cell means the catalogue
        // has loaded before the header entry is tapped.
        WorkApprovalActivity work = Robolectric.buildActivity(WorkApprovalActivity.class).setup().get();
        waitForText(work.findViewById(R.id.work_x_recycle_view), "发文");
        work.findViewById(entry).performClick();
        Intent next = Harness.nextStarted(screen.getSimpleName());
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Returns the first attached fragment of that class and fails the test if the activity has
     * none.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static ListView list(Fragment fragment) {
        // Every list these tests read uses message_listView inside its fragment's view.
        return fragment.getView().findViewById(R.id.message_listView);
    }

    /** The texts of one view of every row the list shows. */
    private static List<String> texts(ListView list, int id) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Positions between the header and footer views are the data rows. Each is built afresh
        // from the adapter with no recycled view, so rows scrolled off screen are read too.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            TextView text = adapter.getView(i, null, list).findViewById(id);
            out.add(text.getText().toString());
        }
        return out;
    }

    private static List<String> titles(ListView list) {
        return texts(list, R.id.tv_title);
    }

    private static List<String> contents(ListView list) {
        return texts(list, R.id.tv_content);
    }

    /** The distinct type names the rows show. */
    private static List<String> types(ListView list) {
        // LinkedHashSet drops repeats and keeps first-seen order: rows typed A, B, A give [A, B].
        return new ArrayList<>(new LinkedHashSet<>(texts(list, R.id.tv_type)));
    }

    private static void waitForRow(ListView list, String title) {
        Harness.waitUntil(title, () -> titles(list).contains(title));
    }

    private static void waitUntilRows(ListView list, String... rows) {
        // Passes only when the titles equal the given ones, in order, with nothing else.
        Harness.waitUntil(Arrays.toString(rows), () -> titles(list).equals(Arrays.asList(rows)));
    }

    /** Taps the row showing the text; returns the address the detail screen loads. */
    private String openRow(ListView list, String text) throws Exception {
        return openRow(list, text, R.id.tv_title);
    }

    private String openRow(ListView list, String text, int id) throws Exception {
        List<String> shown = texts(list, id);
        // With two header views, the third data row sits at position 4.
        int position = list.getHeaderViewsCount() + shown.indexOf(text);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return loadedUrl(Harness.launch(Harness.nextStarted("the approval page")));
    }

    /** Opens AuditDetailsActivity as its callers do; returns the address it loads. */
    private String load(String approvalUrl) {
        // The intent carries only the approvalUrl extra, which may be a path or a full address.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuditDetailsActivity.class);
        intent.putExtra("approvalUrl", approvalUrl);
        return loadedUrl(Robolectric.buildActivity(AuditDetailsActivity.class, intent).setup().get());
    }

    /** What AuditDetailsActivity loaded, checked to carry the login token. */
    private String loadedUrl(AuditDetailsActivity details) {
        WebView web = details.findViewById(R.id.audit_details_webview);
        assertEquals(token(), shadowOf(web).getLastAdditionalHttpHeaders().get("JTOKEN"));
        return shadowOf(web).getLastLoadedUrl();
    }

    private static void search(View head, String text) {
        // A zero width means the search entry is not laid out, so tapping it would prove nothing.
        assertTrue("the search entry shows", head.findViewById(R.id.linear_search).getWidth() > 0);
        head.findViewById(R.id.linear_search).performClick();
        EditText field = head.findViewById(R.id.search);
        field.setText(text);
        // Firing the search editor action submits the query as the keyboard's search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Opens the filter, picks the option and confirms. */
    private static void filter(View head, String option) {
        head.findViewById(R.id.linear_screen).performClick();
        // The option grid and confirm button are looked up through shown, since more than one copy
        // of those ids can exist under the root.
        waitForText((RecyclerView) shown(head, R.id.appropval_recycle_view), option).performClick();
        shown(head, R.id.tv_shure).performClick();
    }

    /** The view of that id that is on screen (both pages of a pager have one). */
    private static View shown(View root, int id) {
        // Depth-first: the first shown match wins, and the children of a hidden match are still
        // searched.
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shown(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Scrolls the grid, laying it out, until a cell shows the text; returns what takes its taps. */
    private static View waitForText(RecyclerView grid, String text) {
        // A one-slot array carries the found view out of the lambda, which can only capture
        // effectively final locals.
        View[] found = new View[1];
        Harness.waitUntil(text, () -> {
            for (int p = 0; p < grid.getAdapter().getItemCount(); p++) {
                // Scrolling to the position and idling the looper 20 ms lets the grid lay out that
                // cell, so a view holder exists for it.
                grid.scrollToPosition(p);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(p);
                found[0] = holder == null ? null : withText(holder.itemView, text);
                if (found[0] != null) {
                    // The matched text view may not take taps itself; climbing to the nearest
                    // parent with a click listener gives the view to click.
                    while (!found[0].hasOnClickListeners()) {
                        found[0] = (View) found[0].getParent();
                    }
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static View withText(View view, String text) {
        // Depth-first search for a TextView whose text equals the given one exactly.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String token() {
        // The token the app saved in shared preferences at login, or an empty string if none; it
        // is compared with the WebView header and sent to the server.
        return SharedPreferencesUtils.getParam(RuntimeEnvironment.getApplication(), "token", "").toString();
    }

    // --- the server's H5 pages, over plain HTTP

    /** The newest approval with that title. */
    private Store.Approval approval(String title) {
        // Scans from the end of the list, so the newest of several approvals with the same title
        // wins; fails the test when none matches.
        synchronized (server.store) {
            for (int i = server.store.approvals.size() - 1; i >= 0; i--) {
                if (title.equals(server.store.approvals.get(i).title)) {
                    return server.store.approvals.get(i);
                }
            }
        }
        throw new AssertionError("no approval " + title);
    }

    private String login(String user) {
        synchronized (server.store) {
            // Every test user logs in with the same password; returns the token the server issues.
            return server.store.login(user, "123456");
        }
    }

    /** The user starts an approval of the type through its start form; returns its title. */
    private String start(String user, String type, String title) throws Exception {
        String form = http(server.baseUrl() + "/open/api/h5/approval/start?type=" + type, login(user), null);
        // A null title means a form without a title field: the leave form gets a reason instead.
        String unique = title == null ? null : title + System.nanoTime();
        String page = unique == null ? submit(form, null, "reason", "家中有事")
                : submit(form, null, "number", "文" + System.nanoTime(), "title", unique);
        // Without a given title, the server's page supplies one: the regex keeps the text of the
        // first h2, and (?s) lets .* span line breaks.
        return unique == null ? page.replaceAll("(?s).*<h2>(.*?)</h2>.*", "$1") : unique;
    }

    /** The user presses the button in the page of the approval with that title. */
    private void decide(String user, String title, String button) throws Exception {
        // Fetched with that user's token so the page carries that user's decision form, then
        // posted with the named button.
        submit(http(server.baseUrl() + "/open/api/h5/approval?id=" + approval(title).id, login(user), null), button);
    }

    /**
     * Posts the page's form as a browser would: its hidden fields, the given fields (which the
     * form must have) and the pressed button's name and value; returns the page it leads to.
     */
    private String submit(String page, String button, String... fields) throws IOException {
        // Finds only a post form written in exactly this attribute order; group 1 is its action
        // path, group 2 its inner markup.
        Matcher form = Pattern.compile("(?s)<form method=\"post\" action=\"([^\"]+)\">(.*?)</form>").matcher(page);
        assertTrue("a form in " + page, form.find());
        StringBuilder body = new StringBuilder();
        // Hidden inputs are copied first, in page order, with their values as written in the
        // markup.
        Matcher hidden = Pattern.compile("<input type=\"hidden\" name=\"([^\"]+)\" value=\"([^\"]*)\">").matcher(form.group(2));
        while (hidden.find()) {
            add(body, hidden.group(1), hidden.group(2));
        }
        for (int i = 0; i < fields.length; i += 2) {
            // Each given name must appear in the form, so a renamed field fails here instead of
            // being posted unnoticed.
            assertTrue(fields[i], form.group(2).contains("name=\"" + fields[i] + "\""));
            add(body, fields[i], fields[i + 1]);
        }
        if (button != null) {
            // The button is located by its label text right after its tag, and its name and value
            // are sent, as a browser does for the submit button pressed.
            Matcher b = Pattern.compile("name=\"([^\"]+)\" value=\"([^\"]*)\"[^>]*>" + button + "<").matcher(form.group(2));
            assertTrue(button, b.find());
            add(body, b.group(1), b.group(2));
        }
        // The action is a path, so the base address is prefixed; this post carries no JTOKEN
        // header.
        return http(server.baseUrl() + form.group(1), null, body.toString());
    }

    private static void add(StringBuilder body, String name, String value) throws IOException {
        // Names and values are URL-encoded as UTF-8 and joined with '&': a=1 followed by b=x y
        // gives a=1&b=x+y.
        body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(name, "UTF-8")).append('=')
                .append(URLEncoder.encode(value, "UTF-8"));
    }

    /** GET (form null) or POST of a form, with the token header if given; follows redirects. */
    private static String http(String url, String token, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (token != null) {
            c.setRequestProperty("JTOKEN", token);
        }
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads 4 KB chunks until the stream reports its end, then decodes the whole body as
            // UTF-8.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
