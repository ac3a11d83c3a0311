/*
 * Covers the work tab, the notice lists and publishing an announcement, run under Robolectric with
 * native graphics against the Harness server. Tests seed notices and receipts directly into the
 * server store under its lock. They open screens directly or through TabMainActivity and poll with
 * waitFor, which runs the main looper for twenty milliseconds before each check. Views are found
 * by their visible text with find and tapped with click, which climbs to the enclosing list or
 * grid row. Image pickers and the camera are answered with startedForResult and receiveResult, and
 * after each test every notice, receipt and feed entry titled with the test prefix is deleted.
 */
package com.obbelor.wisdomeducation.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbelor.wisdomeducation.Harness;
import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.bean.NoticeInfo;
import com.obbelor.wisdomeducation.fragment.NoticeReadFragment;
import com.obbelor.wisdomeducation.fragment.NoticeUnreadFragment;
import com.obbelor.wisdomeducation.fragment.TabMyTest;
import com.obbelor.wisdomeducation.fragment.TabScheduleFragment;
import com.obbelor.wisdomeducation.utils.SharedPreferencesUtils;
import com.obbelor.wisdomeducation.view.SwitcherView;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import schoolserver.SchoolServer;
import schoolserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The work tab (portal, web apps, schedule entries), notices and publishing an
 * announcement. Notices the tests add or publish are titled "测试 ..." and removed after.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorkTest {

    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        server = Harness.boot();
    }

    @After
    public void removeTestNotices() {
        // Harness ends before the cleanup. Notices are then picked by their title prefix, and
        // receipts are dropped by those notices' ids because a receipt has no title of its own.
        Harness.end();
        synchronized (server.store) {
            ArrayList<String> ids = new ArrayList<>();
            for (Store.Notice notice : server.store.notices) {
                if (notice.title.startsWith("测试 ")) {
                    ids.add(notice.id);
                }
            }
            server.store.notices.removeIf(n -> ids.contains(n.id));
            server.store.receipts.removeIf(r -> ids.contains(r.noticeId));
            server.store.feed.removeIf(f -> f.title.startsWith("测试 "));
        }
    }

    @Test
    public void portalShowsWorkGridAndTickerOfLatestUnreadNotice() throws Exception {
        Harness.loggedIn("wangfang");
        addNotice("测试 教研活动通知", "103", false);
        String id = addNotice("测试 开学典礼通知", "103", false);
        TabMainActivity main = openWorkTab();
        View root = grid(main);
        // The wait is for both the first section's heading and the notices entry to be drawn, so
        // the grid has loaded.
        waitFor("the grid", () -> find(root, "日常办公") != null && find(root, "通知公告") != null);
        int entries = 0;
        synchronized (server.store) {
            for (Store.WorkEntry group : server.store.workEntries) {
                // Each group counts once for itself plus once for each child. The grid holds two
                // more items than that, so its item count minus two must equal the total.
                entries += 1 + group.children.size();
            }
        }
        assertEquals(entries, grid(main).getAdapter().getItemCount() - 2);

        SwitcherView ticker = main.findViewById(R.id.tab_work_header_switcherView);
        // addNotice gives later notices larger times, so the second notice added is the newest
        // unread one and the ticker shows it.
        waitFor("the ticker", () -> "测试 开学典礼通知".equals(((TextView) ticker.getCurrentView()).getText().toString()));
        ticker.performClick();
        // The ticker opens the notice page at a URL that carries the notice's id.
        assertEquals("/open/api/h5/notice?id=" + id, Harness.nextStarted("the notice").getStringExtra("url"));
        // Scrolled off screen and back, it rolls on.
        ViewGroup header = (ViewGroup) ticker.getParent();
        // Detaching and reattaching the ticker, then running the looper for four seconds, must
        // change the shown text; this shows the rolling starts again after reattachment.
        String shown = ((TextView) ticker.getCurrentView()).getText().toString();
        header.removeView(ticker);
        header.addView(ticker);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNotEquals(shown, ((TextView) ticker.getCurrentView()).getText().toString());
        // The more button in the header opens the full notice screen.
        main.findViewById(R.id.tab_work_header_more).performClick();
        assertEquals(NoticeActivity.class.getName(), Harness.nextStarted("the notices").getComponent().getClassName());
    }

    @Test
    public void webAppEntryOpensItsPageWithTheToken() throws Exception {
        Harness.loggedIn("zhangwei");
        TabMainActivity main = openWorkTab();
        RecyclerView grid = grid(main);
        // More than two items means the entries have loaded, beyond the two items the grid holds
        // besides them.
        waitFor("the grid", () -> grid.getAdapter().getItemCount() > 2);
        // Scrolling to the end binds the last rows, so the wages entry exists as a view that find
        // can reach.
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        waitFor("the wages entry", () -> find(grid, "工资查询") != null);
        click(find(grid, "工资查询"));
        Intent started = Harness.nextStarted("the web app");
        assertEquals(AuditDetailsActivity.class.getName(), started.getComponent().getClassName());
        // The web app's address travels in approvalUrl. The page fetched with the WebView's own
        // headers contains the logged-in user's wages, which shows that the token reaches the
        // server.
        assertEquals("/open/api/h5/wages", started.getStringExtra("approvalUrl"));
        Activity page = Harness.launch(started);
        String html = fetch(page.findViewById(R.id.audit_details_webview));
        assertTrue(html, html.contains("张伟的工资"));
    }

    @Test
    public void scheduleTaskAndMeetingEntriesSwitchToTheScheduleTab() throws Exception {
        Harness.loggedIn("zhangwei");
        TabMainActivity main = openWorkTab();
        View root = grid(main);
        String[] entries = {"日程", "任务", "会议"};
        for (int page = 0; page < entries.length; page++) {
            // Each click moves to the schedule tab, so the loop returns to the work tab position
            // before the next entry.
            TabMainActivity.slidingTabLayout.setPositon(2);
            String entry = entries[page];
            waitFor(entry, () -> find(root, entry) != null);
            click(find(root, entry));
            waitFor("the schedule tab", () -> !fragment(main, "日程").isHidden() && fragment(main, "工作").isHidden());
            // The entries 日程, 任务 and 会议 open schedule pager pages 0, 1 and 2 in that order.
            assertEquals(page, TabScheduleFragment.pager.getCurrentItem());
        }
    }

    @Test
    public void openingAnUnreadNoticeMarksItRead() throws Exception {
        Harness.loggedIn("liuyang");
        String id = addNotice("测试 期末阅卷安排", "104", false);
        // The controller is kept so the screen can later be paused and resumed, which refreshes
        // its lists.
        ActivityController<NoticeActivity> controller = Robolectric.buildActivity(NoticeActivity.class).setup();
        NoticeActivity notices = controller.get();
        View unread = page(notices, NoticeUnreadFragment.class);
        View read = page(notices, NoticeReadFragment.class);
        waitFor("the unread notice", () -> find(unread, "测试 期末阅卷安排") != null);
        // At first the notice is listed only as unread for user 104.
        assertNull(find(read, "测试 期末阅卷安排"));

        click(find(unread, "测试 期末阅卷安排"));
        Intent started = Harness.nextStarted("the notice page");
        assertEquals("/open/api/h5/notice?id=" + id, started.getStringExtra("url"));
        Activity details = Harness.launch(started);
        assertTrue(fetch(details.findViewById(R.id.webview)).contains("测试 期末阅卷安排"));
        synchronized (server.store) {
            // Loading the notice page is what marks the receipt read on the server.
            assertTrue(receipt(id, "104").read);
        }

        // After a pause and resume the lists reload, and the notice has moved from the unread page
        // to the read page.
        controller.pause().resume();
        waitFor("the notice under read", () -> find(read, "测试 期末阅卷安排") != null && find(unread, "测试 期末阅卷安排") == null);
    }

    @Test
    public void publishedAnnouncementReachesTheRecipient() throws Exception {
        Harness.loggedIn("zhangwei");
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        notices.findViewById(R.id.include_layout_header_right).performClick();
        Intent toWrite = Harness.nextStarted("the writing screen");
        assertEquals(AnnouncementsActivity.class.getName(), toWrite.getComponent().getClassName());
        AnnouncementsActivity write = Harness.launch(toWrite);
        ((EditText) write.findViewById(R.id.notice_title)).setText("测试 家长会通知");
        ((EditText) write.findViewById(R.id.notice_content)).setText("本周五下午召开家长会。");
        // Two images are picked and uploaded, and the sending screen receives their stored paths
        // as one comma-separated attachs extra.
        pickImages(write, "a.png", "b.png");
        write.findViewById(R.id.tv_next).performClick();
        Intent toSend = Harness.nextStarted("the sending screen");
        String[] attachs = toSend.getStringExtra("attachs").split(",");
        assertEquals(2, attachs.length);

        // The form token lives in preferences. The sending screen fetches a fresh token when it
        // starts, so the wait compares against the value it held before.
        String oldToken = formToken();
        AnnouncementsDetailsActivity send = Harness.launch(toSend);
        waitFor("a form token", () -> !formToken().equals(oldToken));
        send.findViewById(R.id.linear_type).performClick();
        ListView types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.message_list_view);
        waitFor("the notice types", () -> types.getAdapter().getCount() == 3);
        // Selects the second of the three types; the stored notice is checked below as typeId "2".
        types.performItemClick(types.getChildAt(1), 1, 1);
        assertEquals("教务通知", ((TextView) send.findViewById(R.id.tv_type)).getText().toString());

        send.findViewById(R.id.linear_range).performClick();
        ActivityChooseContact chooser = Harness.launch(Harness.nextStarted("the chooser"));
        // The chooser lists favourites. Tapping one and confirming gives the sending screen one
        // recipient.
        waitFor("the favourites", () -> find(chooser.getWindow().getDecorView(), "王芳") != null);
        click(find(chooser.getWindow().getDecorView(), "王芳"));
        chooser.findViewById(R.id.include_layout_choose_sure).performClick();
        waitFor("the recipient", () -> "1人".equals(((TextView) send.findViewById(R.id.tv_people)).getText().toString()));

        // The photo popup's pick option starts ACTION_PICK. It is answered with an image file, and
        // the test waits for that upload too.
        send.findViewById(R.id.add_photo).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_pick_phone).performClick();
        Intent pick = startedForResult(send, Intent.ACTION_PICK);
        shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("thumb.png"))));
        waitUntilUploaded();
        send.findViewById(R.id.tv_send).performClick();
        waitFor("the reply", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful send finishes both the sending screen and the writing screen.
        assertTrue(send.isFinishing() && write.isFinishing());

        // The stored notice must keep type 2, both attachments in their original order and a thumb
        // ending in notice.jpg. It must also have an unread receipt and a feed entry for recipient
        // 103.
        synchronized (server.store) {
            Store.Notice notice = null;
            for (Store.Notice n : server.store.notices) {
                if (n.title.equals("测试 家长会通知")) {
                    notice = n;
                }
            }
            assertNotNull(notice);
            assertEquals("2", notice.typeId);
            assertEquals(String.join(",", attachs), notice.attachs);
            assertTrue(notice.thumb, notice.thumb.endsWith("notice.jpg"));
            assertFalse(receipt(notice.id, "103").read);
            assertTrue(server.store.feed.stream().anyMatch(f -> f.userId.equals("103") && f.title.equals("测试 家长会通知")));
        }
        // Logged in as the recipient, the new notice appears on the unread page.
        Harness.loggedIn("wangfang");
        NoticeActivity theirs = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        View unread = page(theirs, NoticeUnreadFragment.class);
        waitFor("the notice at the recipient", () -> find(unread, "测试 家长会通知") != null);
    }

    // ---- rules the jobs rest on ----

    @Test
    public void tickerFallsBackToReadNoticesAndSectionsFoldToFour() throws Exception {
        Harness.loggedIn("lina");
        // The only notice added for this user is already read, and the ticker still shows it.
        addNotice("测试 已读的通知", "102", true);
        TabMainActivity main = openWorkTab();
        SwitcherView ticker = main.findViewById(R.id.tab_work_header_switcherView);
        waitFor("the read notice", () -> "测试 已读的通知".equals(((TextView) ticker.getCurrentView()).getText().toString()));

        View root = grid(main);
        waitFor("the grid", () -> find(root, "会议") != null);
        // The first section starts open, with its switch reading 收起. Folding it hides one grid
        // item, the entry 会议, and the switch then reads 更多.
        int rows = grid(main).getAdapter().getItemCount();
        assertEquals("收起", fold(root).getText().toString());
        fold(root).performClick();
        waitFor("the folded section", () -> find(root, "会议") == null);
        assertEquals(rows - 1, grid(main).getAdapter().getItemCount());
        assertEquals("更多", fold(root).getText().toString());
    }

    @Test
    public void noticeListsSplitReadMarkMineAndPage() throws Exception {
        // Only the seed's notices and this test's own, whatever other tests left in the store.
        List<Store.Notice> others = new ArrayList<>();
        // Only notices whose ids start with "n" stay in the store. The removed ones are put back
        // in the finally block, so later tests see them again.
        synchronized (server.store) {
            for (Store.Notice notice : server.store.notices) {
                if (!notice.id.startsWith("n")) {
                    others.add(notice);
                }
            }
            server.store.notices.removeAll(others);
        }
        try {
            Harness.loggedIn("lina");
            for (int i = 0; i < 10; i++) {
                // Ten read notices for this user, stamped newest, fill the first page ahead of the
                // seed's notices.
                addNotice("测试 旧通知" + i, "102", true);
            }
            NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
            View unread = page(notices, NoticeUnreadFragment.class);
            View read = page(notices, NoticeReadFragment.class);
            ListView readList = read.findViewById(R.id.unread_listView);
            BaseAdapter rows = (BaseAdapter) ((HeaderViewListAdapter) readList.getAdapter()).getWrappedAdapter();
            // The first page holds ten rows. This user has no unread notices, so the unread page
            // shows its empty view.
            waitFor("the first page", () -> rows.getCount() == 10);
            assertEquals(View.VISIBLE, unread.findViewById(R.id.linear_no_notice).getVisibility());

            ((NoticeReadFragment) fragment(notices, NoticeReadFragment.class)).onLoadMore();
            // Loading more adds three seed notices after the ten, for thirteen rows in all.
            waitFor("the second page", () -> rows.getCount() == 13);
            // Newest first: the seed's notices close the list, lina published n3 and n2 but not n1.
            assertEquals("春季运动会报名", ((NoticeInfo) rows.getItem(10)).getTitle());
            // tv_me is visible on a notice this user published and invisible on one published by
            // someone else.
            assertEquals(View.VISIBLE, rows.getView(10, null, readList).findViewById(R.id.tv_me).getVisibility());
            assertEquals("关于做好新学期开学工作的通知", ((NoticeInfo) rows.getItem(12)).getTitle());
            assertEquals(View.INVISIBLE, rows.getView(12, null, readList).findViewById(R.id.tv_me).getVisibility());
        } finally {
            synchronized (server.store) {
                server.store.notices.addAll(others);
            }
        }
    }

    @Test
    public void imagesFollowTheLastPickUpToFive() throws Exception {
        Harness.loggedIn("zhangwei");
        AnnouncementsActivity write = Robolectric.buildActivity(AnnouncementsActivity.class).setup().get();
        ((EditText) write.findViewById(R.id.notice_title)).setText("测试 图片");
        ((EditText) write.findViewById(R.id.notice_content)).setText("内容");
        // A second pick replaces the first instead of adding to it, so only two.png and three.png
        // reach the sending screen.
        pickImages(write, "one.png");
        pickImages(write, "two.png", "three.png");
        write.findViewById(R.id.tv_next).performClick();
        String attachs = Harness.nextStarted("the sending screen").getStringExtra("attachs");
        assertEquals(attachs, 2, attachs.split(",").length);
        assertTrue(attachs, attachs.contains("two.png") && attachs.contains("three.png") && !attachs.contains("one.png"));

        // After five images are picked, tapping the camera is refused with a toast saying that
        // only five images can be uploaded.
        pickImages(write, "1.png", "2.png", "3.png", "4.png", "5.png");
        write.findViewById(R.id.iv_camera).performClick();
        assertEquals("图片只能上传五张", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachCameraPhotoIsKept() throws Exception {
        Harness.loggedIn("zhangwei");
        // Prepares Harness's media store, whose files mediaFile resolves from the camera's output
        // URI below.
        Harness.mediaStore();
        AnnouncementsActivity write = Robolectric.buildActivity(AnnouncementsActivity.class).setup().get();
        ((EditText) write.findViewById(R.id.notice_title)).setText("测试 照片");
        ((EditText) write.findViewById(R.id.notice_content)).setText("内容");
        int[] colors = {0xffd02020, 0xff2050d0};
        for (int color : colors) {
            write.findViewById(R.id.iv_camera).performClick();
            Intent camera = startedForResult(write, MediaStore.ACTION_IMAGE_CAPTURE);
            android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
            photo.eraseColor(color);
            // Writes the photo to the file named by the camera intent's EXTRA_OUTPUT and then
            // returns RESULT_OK with no data, as a camera app does.
            try (FileOutputStream out = new FileOutputStream(Harness.mediaFile(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)))) {
                photo.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
            shadowOf(write).receiveResult(camera, Activity.RESULT_OK, null);
            waitUntilUploaded();
        }
        write.findViewById(R.id.tv_next).performClick();
        String[] attachs = Harness.nextStarted("the sending screen").getStringExtra("attachs").split(",");
        assertEquals(2, attachs.length);
        for (int i = 0; i < 2; i++) {
            // Each stored attachment must be near the colour of the photo taken at that position,
            // so both photos are kept, in order, and neither replaces the other.
            assertTrue(attachs[i], TabMyTest.near(TabMyTest.storedColor(server, attachs[i]), colors[i]));
        }
    }

    @Test
    public void aRecycledNoticeRowDropsTheEarlierThumb() throws Exception {
        Harness.loggedIn("lina");
        addNotice("测试 无图", "102", true);
        String id = addNotice("测试 有图", "102", true);
        synchronized (server.store) {
            // Saves a real image in the server's files and points the second notice's thumb at it;
            // the first notice keeps an empty thumb.
            String thumb = server.store.saveFile("t.png", Files.readAllBytes(image("t.png").toPath()));
            server.store.notices.stream().filter(n -> n.id.equals(id)).findFirst().get().thumb = thumb;
        }
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        ListView list = page(notices, NoticeReadFragment.class).findViewById(R.id.unread_listView);
        BaseAdapter rows = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The thumbed notice was added last, so it is newest, and the wait is for it to reach
        // position 0.
        waitFor("the notices", () -> rows.getCount() > 1 && "测试 有图".equals(((NoticeInfo) rows.getItem(0)).getTitle()));
        View row = rows.getView(0, null, list);
        ImageView icon = row.findViewById(R.id.imageView);
        waitFor("the thumb", () -> icon.getDrawable() != null);
        // Row 0's view is passed as the view to recycle for position 1. The adapter returns that
        // same view, and binding the thumbless notice must clear its image.
        assertEquals(row, rows.getView(1, row, list));
        assertNull(icon.getDrawable());
    }

    @Test
    public void publishingRefusesMissingPartsAndAUsedFormToken() throws Exception {
        Harness.loggedIn("zhangwei");
        AnnouncementsActivity write = Robolectric.buildActivity(AnnouncementsActivity.class).setup().get();
        // With an empty title, the next step is refused with a toast asking for the title. With a
        // title but no content, the toast asks for the content.
        write.findViewById(R.id.tv_next).performClick();
        waitFor("the title refusal", () -> "请输入公告标题".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) write.findViewById(R.id.notice_title)).setText("测试 被拒的公告");
        write.findViewById(R.id.tv_next).performClick();
        waitFor("the content refusal", () -> "请输入公告内容".equals(ShadowToast.getTextOfLatestToast()));

        // Starts the sending screen directly, with the extras the writing screen passes and no
        // attachments.
        Intent intent = new Intent().putExtra("title", "测试 被拒的公告").putExtra("content", "内容")
                .putExtra("author", "").putExtra("attachs", "");
        AnnouncementsDetailsActivity send = Robolectric.buildActivity(AnnouncementsDetailsActivity.class, intent).setup().get();
        // Sending is refused for each missing part, one at a time: first the recipient, then,
        // after a recipient is broadcast, the notice type.
        send.findViewById(R.id.tv_send).performClick();
        waitFor("the recipient refusal", () -> "请选择接收人".equals(ShadowToast.getTextOfLatestToast()));
        send.sendBroadcast(new Intent("choose.broadcastreceiver")
                .putExtra("contact", "{\"array\":[{\"id\":\"104\",\"name\":\"刘洋\",\"headImage\":\"\"}]}"));
        waitFor("the recipient", () -> "1人".equals(((TextView) send.findViewById(R.id.tv_people)).getText().toString()));
        send.findViewById(R.id.tv_send).performClick();
        waitFor("the type refusal", () -> "请选择公告类型".equals(ShadowToast.getTextOfLatestToast()));

        send.findViewById(R.id.linear_type).performClick();
        ListView types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.message_list_view);
        waitFor("the notice types", () -> types.getAdapter().getCount() > 0);
        types.performItemClick(types.getChildAt(0), 0, 0);
        // Once every part is filled in, a form token that the server refuses makes the send fail.
        // The toast reports the failure, the screen stays open and no notice is stored.
        SharedPreferencesUtils.setParam(send, "form_token", "used");
        send.findViewById(R.id.tv_send).performClick();
        waitFor("the server refusal", () -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(send.isFinishing());
        synchronized (server.store) {
            assertTrue(server.store.notices.stream().noneMatch(n -> n.title.equals("测试 被拒的公告")));
        }
    }

    // ---- helpers ----

    private String addNotice(String title, String userId, boolean read) {
        // Adds a notice with one receipt for the given user and returns its id. The publisher is
        // 101, except when the reader is 101, so the reader never publishes it. createTime adds
        // the current notice count to now, so notices added within the same millisecond still sort
        // in the order they were added.
        synchronized (server.store) {
            Store.Notice notice = new Store.Notice();
            notice.id = server.store.newId();
            notice.typeId = "1";
            notice.title = title;
            notice.content = title + "的内容";
            notice.author = "";
            notice.thumb = "";
            notice.attachs = "";
            notice.publisherId = "101".equals(userId) ? "102" : "101";
            notice.createTime = System.currentTimeMillis() + server.store.notices.size();
            server.store.notices.add(notice);
            Store.Receipt receipt = new Store.Receipt();
            receipt.noticeId = notice.id;
            receipt.userId = userId;
            receipt.read = read;
            server.store.receipts.add(receipt);
            return notice.id;
        }
    }

    private Store.Receipt receipt(String noticeId, String userId) {
        // Searches the receipts one by one for a given notice and user, and returns null if there
        // is none. Callers hold the store lock.
        for (Store.Receipt receipt : server.store.receipts) {
            if (receipt.noticeId.equals(noticeId) && receipt.userId.equals(userId)) {
                return receipt;
            }
        }
        return null;
    }

    private static TabMainActivity openWorkTab() {
        // Tab id "2" makes the main screen open on the work tab; the other tests rely on this.
        return Robolectric.buildActivity(TabMainActivity.class, new Intent().putExtra("id", "2")).setup().get();
    }

    /** The fold switch of the first section. */
    private static TextView fold(View grid) {
        // Finds the 日常办公 heading and looks up the fold switch within the heading's parent.
        return ((ViewGroup) find(grid, "日常办公").getParent()).findViewById(R.id.tab_item_work_retract);
    }

    private static RecyclerView grid(TabMainActivity main) {
        return main.findViewById(R.id.tab_work_x_recycle_view);
    }

    private static Fragment fragment(TabMainActivity main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static Fragment fragment(NoticeActivity notices, Class<?> type) {
        // Returns the first attached fragment of the given class; the notice screen holds one
        // fragment for each list.
        for (Fragment fragment : notices.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static View page(NoticeActivity notices, Class<?> type) {
        return fragment(notices, type).getView();
    }

    private static String formToken() {
        return SharedPreferencesUtils.getParam(RuntimeEnvironment.getApplication(), "form_token", "").toString();
    }

    /** Answers the image picker with files of those names, then waits for their upload. */
    private static void pickImages(Activity activity, String... names) throws Exception {
        // Taps the photo button, finds the Matisse picker intent by its class name, and answers it
        // with file URIs under the selection extra.
        activity.findViewById(R.id.iv_photo).performClick();
        Intent pick = startedForResult(activity, MatisseActivity.class.getName());
        ArrayList<Uri> uris = new ArrayList<>();
        for (String name : names) {
            uris.add(Uri.fromFile(image(name)));
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION, uris));
        waitUntilUploaded();
    }

    /** The next intent started for a result whose action or class is that name. */
    private static Intent startedForResult(Activity activity, String name) {
        // Takes started-for-result intents in order until one matches by action or by component
        // class. Non-matching intents are consumed as well, so later calls do not see them.
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (name.equals(next.intent.getAction()) || (next.intent.getComponent() != null
                    && name.equals(next.intent.getComponent().getClassName()))) {
                return next.intent;
            }
        }
        throw new AssertionError("nothing started for " + name);
    }

    private static void waitUntilUploaded() {
        // The upload shows a dialog, and the wait ends when no dialog exists or the latest one is
        // closed. Before any dialog has appeared, this is already true.
        waitFor("the upload", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog == null || !dialog.isShowing();
        });
    }

    /** A small PNG file in the device's external storage. */
    private static File image(String name) throws Exception {
        // Writes a blank 8 by 8 PNG under external storage and returns the file; a file that
        // already has the name is overwritten.
        File dir = new File(Environment.getExternalStorageDirectory(), "w10");
        dir.mkdirs();
        File file = new File(dir, name);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Loads the page the WebView was asked for, with its headers, as the WebView would. */
    private static String fetch(WebView webView) throws Exception {
        // Repeats the WebView's last load over a plain HTTP connection, copying the extra headers
        // that the WebView was given. The \A delimiter makes Scanner read the whole body at once
        // as UTF-8.
        ShadowWebView web = shadowOf(webView);
        HttpURLConnection connection = (HttpURLConnection) new URL(web.getLastLoadedUrl()).openConnection();
        for (Map.Entry<String, String> header : web.getLastAdditionalHttpHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        try (InputStream in = connection.getInputStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    private static void waitFor(String what, BooleanSupplier condition) {
        Harness.waitUntil(what, () -> {
            // Running the main looper for 20 ms before each check lets posted tasks and delayed UI
            // work run between polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** The row of a list or grid that holds the view. */
    private static View row(View view) {
        // Climbs parents until it reaches the direct child of a RecyclerView or AdapterView, which
        // is the row that receives the tap.
        while (!(view.getParent() instanceof RecyclerView) && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static void click(View view) {
        View row = row(view);
        // A row with its own click listener is clicked directly. A row in an AdapterView without
        // one gets an item click with its position and id, as a real tap would deliver.
        if (row.hasOnClickListeners()) {
            row.performClick();
        } else if (row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            row.performClick();
        }
    }

    private static View find(View view, String text) {
        // A depth-first search for a TextView whose text is exactly the given string. A view that
        // is not VISIBLE is skipped together with all its children, so folded or hidden entries
        // are not found.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
