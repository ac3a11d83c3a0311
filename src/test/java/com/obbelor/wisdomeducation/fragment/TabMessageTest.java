/*
 * Robolectric tests that boot the school server harness, log in as zhangwei, and then drive
 * TabMainActivity's message list, checking rows, per-key counts and the first tab's badge. Setup
 * flags user 101's feed entries as delivered and empties the local MessageBean table, so each test
 * starts from only what it seeds. A test seeds data by saving a MessageBean locally, by posting
 * tasks over HTTP as another user, or by adding a feed entry to the store under its lock.
 */
package com.obbelor.wisdomeducation.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obbelor.wisdomeducation.Harness;
import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.activity.AuditDetailsActivity;
import com.obbelor.wisdomeducation.activity.TabMainActivity;
import com.obbelor.wisdomeducation.base.BaseApplication;
import com.obbelor.wisdomeducation.bean.MessageBean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import schoolserver.SchoolServer;
import schoolserver.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The messages tab (the server's business messages merged with the kept conversations) and opening another business message. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabMessageTest {

    private SchoolServer server;
    private ActivityController<TabMainActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = Harness.boot();
        Harness.loggedIn("zhangwei");
        // Holds the store's monitor, as every store access in this class does, while flagging each
        // feed entry of user 101 as delivered before the activity is built.
        synchronized (server.store) {
            for (Store.FeedEntry entry : server.store.feed) {
                if (entry.userId.equals("101")) {
                    entry.delivered = true;
                }
            }
        }
        // Deletes every kept conversation, so the only chats in the list are ones a test saves
        // itself.
        BaseApplication.getInstance().getDbManager().delete(MessageBean.class);
        controller = Robolectric.buildActivity(TabMainActivity.class);
    }

    @After
    public void tearDown() {
        // Lets pending work finish before the activity is torn down; the harness is ended last.
        Harness.settle();
        controller.pause().stop().destroy();
        Harness.end();
    }

    @Test
    public void showsServerGroupsWithKeptChatsCountsAndBadgeAndRefreshAsksAgain() throws Exception {
        // A kept chat of type 1 with two unread, timestamped one hour (3600000 ms) ago.
        MessageBean chat = new MessageBean();
        chat.setKey("102");
        chat.setValue("李娜");
        chat.setTitle("明天见");
        chat.setType(1);
        chat.setNumber(2);
        chat.setUserId("101");
        chat.setTimeInterval(System.currentTimeMillis() - 3600000);
        BaseApplication.getInstance().getDbManager().saveOrUpdate(chat);
        // Two tasks from lina addressed to users 101 and 103 should merge into a single TASK
        // group.
        addTask("任务一");
        addTask("任务二");

        TabMainActivity main = controller.setup().get();
        ListView list = main.findViewById(R.id.message_listView);
        Harness.waitUntil("the task row", () -> row(list, "任务二") != null);
        assertEquals("任务", text(row(list, "任务二"), R.id.item_tab_msg_text));
        // The TASK group counts both tasks and sits at list position 1. The badge reads 4, which
        // is the 2 tasks plus the chat's 2 unread.
        assertEquals(2, bean(list, "TASK").getNumber());
        assertEquals("明天见", text(row(list, "明天见"), R.id.item_tab_msg_detail));
        assertEquals("TASK", ((MessageBean) list.getItemAtPosition(1)).getKey());
        assertEquals("4", badge(main).getText().toString());

        addTask("任务三");
        ((TabMessageFragment) main.getSupportFragmentManager().findFragmentByTag("消息")).onRefresh();
        Harness.waitUntil("the new task", () -> row(list, "任务三") != null);
        assertEquals(3, bean(list, "TASK").getNumber());
        assertEquals("5", badge(main).getText().toString());
    }

    @Test
    public void otherBusinessMessageOpensItsPageAndClearsItsCount() throws Exception {
        Store.FeedEntry wages = new Store.FeedEntry();
        wages.userId = "101";
        wages.key = "WAGES";
        wages.value = "工资";
        wages.title = "三月工资已发放";
        wages.icon = "/upload/icon/wages.png";
        wages.url = "/open/api/h5/wages";
        wages.time = System.currentTimeMillis();
        synchronized (server.store) {
            server.store.feed.add(wages);
        }
        TabMainActivity main = controller.setup().get();
        ListView list = main.findViewById(R.id.message_listView);
        Harness.waitUntil("the wages row", () -> row(list, "三月工资已发放") != null);
        assertEquals("工资", text(row(list, "三月工资已发放"), R.id.item_tab_msg_text));
        // The single wages entry is the only unread item, so the badge reads 1.
        assertEquals("1", badge(main).getText().toString());

        // Clicking the row opens AuditDetailsActivity with the entry's url as approvalUrl, resets
        // the WAGES count to 0 and hides the badge.
        row(list, "三月工资已发放").performClick();
        Intent page = Harness.nextStarted("the wages page");
        assertEquals(AuditDetailsActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("/open/api/h5/wages", page.getStringExtra("approvalUrl"));
        assertEquals(0, bean(list, "WAGES").getNumber());
        assertEquals(View.GONE, badge(main).getVisibility());
    }

    /**
     * populateItems makes the shadow list create its adapter rows, so getChildAt can see them. A
     * row matches on its detail text. Returning null lets waitUntil keep polling.
     */
    private static View row(ListView list, String title) {
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(text(row, R.id.item_tab_msg_detail))) {
                return row;
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /**
     * Scans adapter items rather than child views, so a row that isn't laid out is still found.
     * Returns null when no item has the key.
     */
    private static MessageBean bean(ListView list, String key) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof MessageBean && key.equals(((MessageBean) item).getKey())) {
                return (MessageBean) item;
            }
        }
        return null;
    }

    /**
     * The badge is the second child of the first tab inside tab_main_tabs.
     */
    private static TextView badge(TabMainActivity main) {
        ViewGroup firstTab = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tab_main_tabs)).getChildAt(0);
        return (TextView) firstTab.getChildAt(1);
    }

    private void addTask(String content) throws Exception {
        // The form token is fetched first and then sent as FORM_TOKEN. The end time is one day
        // (86400000 ms) ahead.
        String form = api("lina", "/open/api/common/form/token").getString("token");
        api("lina", "/open/api/task/add", "FORM_TOKEN", form, "content", content, "idList", "101,103",
                "endTime", String.valueOf(System.currentTimeMillis() + 86400000L), "remindType", "15");
    }

    /** A call to the server as another user would make it from their phone. */
    private JSONObject api(String user, String path, String... fields) throws Exception {
        // Each call logs the user in again with the shared test password to get a fresh JTOKEN.
        String token;
        synchronized (server.store) {
            token = server.store.login(user, "123456");
        }
        StringBuilder body = new StringBuilder();
        // Fields come as name/value pairs, and only values are URL-encoded. An odd count throws on
        // fields[i + 1].
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("JTOKEN", token);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            // The "\A" delimiter reads the whole body as one token. A reply with success false
            // fails the test and prints the reply.
            JSONObject answer = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            assertEquals(answer.toString(), true, answer.getBoolean("success"));
            return answer;
        }
    }
}
