/*
 * Robolectric tests that drive the app's chat screens as user 101, while a scripted UDP client
 * plays the other side against the school server's chat port. setUp boots the server through
 * Harness, logs in, empties the app's chat tables and logs in peer 102. Each test then starts the
 * app with start(), opens a chat from a profile or from the messages tab, and checks three things:
 * what the peer receives, what the screen shows, and what the xUtils database stores. Peer's
 * daemon reader acknowledges each data packet and queues every packet it parses, and receive
 * drains that queue until a matching chat message turns up. The Microphone shadow puts VOICE into
 * the recorder's output file on stop, so the voice upload has known bytes.
 */
package com.obbelor.wisdomeducation.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelor.wisdomeducation.Harness;
import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.base.BaseApplication;
import com.obbelor.wisdomeducation.bean.ChatMessageBean;
import com.obbelor.wisdomeducation.bean.MessageBean;
import com.obbelor.wisdomeducation.utils.net.HttpLoader;
import com.obbelor.wisdomeducation.widget.pulltorefresh.PullToRefreshLayout;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

import schoolserver.SchoolServer;
import schoolserver.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chat: zhangwei (101) on the app, lina (102) on a scripted IM client, both
 * through the chat server of the replacement school server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ChatTest.Microphone.class)
public class ChatTest {

    /**
     * Every recording holds exactly these bytes once Microphone.stop has run, so the voice test
     * compares both the uploaded file and the app's downloaded copy against this array.
     */
    private static final byte[] VOICE = "#!AMR\nrecorded voice".getBytes(StandardCharsets.UTF_8);

    /**
     * A new server is booted for each test. Its store is locked whenever this class reads or
     * writes it, and its baseUrl and chatPort are where download and Peer connect.
     */
    private SchoolServer server;
    /**
     * Peer logged in as 102 during setUp and closed in tearDown. Most tests talk to the app
     * through it.
     */
    private Peer lina;

    @Before
    public void setUp() throws Exception {
        // The server has to exist before Peer is built, because the Peer constructor sends its
        // login to server.store.chatPort and waits for the answer.
        server = Harness.boot();
        Harness.loggedIn("zhangwei");
        // The file test reads its download back from the external storage directory, so storage is
        // reported as mounted in every test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // xUtils keeps its database open across the tests of a JVM; a fresh install has none.
        BaseApplication.getInstance().getDbManager().delete(ChatMessageBean.class);
        // row() reads MessageBean conversation rows, and stored() reads ChatMessageBean rows.
        // Emptying both lets counts start at zero, for example the exact size 2 expected after two
        // received voices.
        BaseApplication.getInstance().getDbManager().delete(MessageBean.class);
        // The business messages other tests left for zhangwei would push the chat rows off screen.
        synchronized (server.store) {
            for (Store.FeedEntry entry : server.store.feed) {
                entry.delivered = true;
            }
        }
        // The Peer constructor returns only after a login_result packet has arrived, so every test
        // starts with 102 already logged in.
        lina = new Peer("102");
    }

    @After
    public void tearDown() throws Exception {
        // Harness.end runs first. Closing the socket afterwards makes the reader thread's blocked
        // receive throw, and the thread then returns.
        Harness.end();
        lina.close();
    }

    @Test
    public void contactProfileOpensOneToOneChatThatClosesWithoutMessages() {
        // The header shows the contact's name, and close() takes the chat all the way to destroyed
        // without any message having been sent.
        start();
        ChatActivity chat = chatWithLina();
        assertEquals("李娜", ((TextView) chat.findViewById(R.id.include_layout_header_title)).getText().toString());
        close(chat);
        assertTrue(chat.isDestroyed());
    }

    @Test
    public void groupMessageAddsGroupRowThatOpensGroupChat() throws Exception {
        // The returned group id is both the to_group value in messages and the MessageBean key
        // that row() looks up. The members are 102 and 101.
        String group = Harness.group("教研组", "102", "101");
        ActivityController<TabMainActivity> main = start();
        ChatActivity chat = groupChat(main, group, "教研组");
        assertEquals("教研组", ((TextView) chat.findViewById(R.id.include_layout_header_title)).getText().toString());
        // The text checked here is the one groupChat made peer 102 send before the chat was
        // opened.
        Harness.waitUntil("the group's message", () -> find(chat, "大家好") != null);
    }

    @Test
    public void textReachesPeerAndShowsInChatAndMessagesTab() throws Exception {
        ActivityController<TabMainActivity> main = start();
        // The main screen stays paused while the chat is open and is resumed after it closes. That
        // is the same pause and resume this class uses before reading the messages tab.
        main.pause();
        ChatActivity chat = chatWithLina();
        send(chat, "明天开会");

        // receive skips queued packets that are not a text message, such as a read notice, and
        // returns the inner chat message.
        JSONObject got = lina.receive("text");
        assertEquals("明天开会", got.getString("content"));
        assertEquals("101", got.getString("f_user"));
        assertEquals("102", got.getString("to_user"));
        // sendMessage appends the row before its message (4368) clears the input; a layout pass
        // can show the row first.
        EditText input = chat.findViewById(R.id.base_chat_edit);
        Harness.waitUntil("the sent row and the cleared input", () -> find(chat, "明天开会") != null
                && input.getText().toString().isEmpty());

        close(chat);
        main.resume();
        Harness.waitUntil("the conversation row", () -> find(main.get(), "明天开会") != null && find(main.get(), "李娜") != null);
        // The timestamp is formatted to month, day and hour, and find matches by contains. A
        // message sent at 14:05 on 03-07 therefore matches any row time containing "03-07 14".
        assertNotNull(find(main.get(), new SimpleDateFormat("MM-dd HH").format(new Date(got.getLong("timestamp")))));
    }

    @Test
    public void imageIsUploadedSentAndReceivedImageOpens() throws Exception {
        start();
        ChatActivity chat = chatWithLina();
        // A 64x48 PNG, so the image_w of 64 and image_h of 48 in the sent extra must come from the
        // picture's real size.
        File picture = picture();
        pick(chat, R.id.base_chat_pick_image, picture);

        JSONObject extra = lina.receive("image").getJSONObject("extra");
        assertEquals(64, extra.getInt("image_w"));
        assertEquals(48, extra.getInt("image_h"));
        // The uploaded file fetched back from the server must equal the picked file byte for byte.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), download(extra.getString("image_path")));

        // The peer sends back the same extra, so the received image points at the file that was
        // just uploaded.
        lina.say("101", lina.message("image", "[图片]", "101", null).put("extra", extra));
        // received() passes over rows that have a read-state view, so this finds the incoming
        // image. A non-null drawable means the picture has been loaded.
        Harness.waitUntil("the received picture", () -> received(chat, R.id.item_chat_image) != null
                && ((ImageView) received(chat, R.id.item_chat_image)).getDrawable() != null);
        received(chat, R.id.item_chat_image).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void voiceIsUploadedSentAndReceivedVoicePlays() throws Exception {
        start();
        ChatActivity chat = chatWithLina();
        // Switches the input to voice mode, which exposes the talk button used below.
        chat.findViewById(R.id.base_chat_voice_switch).performClick();
        View talk = chat.findViewById(R.id.base_chat_voice_btn);
        // Press, advance the main looper's clock by 2 seconds, then release. The recording
        // therefore lasts 2 seconds, which matches the audio_duration of 2 checked below.
        touch(talk, MotionEvent.ACTION_DOWN, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        touch(talk, MotionEvent.ACTION_UP, 10);
        // sendVoice keeps the duration that the upload's answer sends before the upload starts, so
        // this wait ends at once.
        long kept = System.currentTimeMillis() + 5000;
        // Wall-clock deadline of 5 seconds with 10 ms polls, so the test cannot hang if seconds
        // stays 0.
        while (chat.seconds == 0 && System.currentTimeMillis() < kept) {
            Thread.sleep(10);
        }

        JSONObject extra = lina.receive("audio").getJSONObject("extra");
        assertEquals(2, extra.getInt("audio_duration"));
        // Microphone wrote VOICE on stop, so the uploaded file must be exactly those bytes.
        assertArrayEquals(VOICE, download(extra.getString("audio_path")));

        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every data source reports a 2000 ms duration, so the player can prepare. The create
        // listener collects each player's shadow so the first one can be inspected.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        lina.say("101", lina.message("audio", "[语音]", "101", null).put("extra", extra));
        // A received voice shows its unread mark until it is played.
        Harness.waitUntil("the received voice", () -> received(chat, R.id.item_chat_voice_unread) != null);
        received(chat, R.id.item_chat_voice).performClick();
        // The first stored row of type 4 from 102 holds a local audio_path, the file the app
        // downloaded.
        String local = stored("102").stream().filter(m -> m.getType() == 4).findFirst().get().getAudio_path();
        assertArrayEquals(VOICE, Files.readAllBytes(new File(local).toPath()));
        // The player is fed the local copy, not the server URL.
        assertEquals(DataSource.toDataSource(local), players.get(0).getDataSource());
        Harness.waitUntil("the voice playing", () -> players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        assertNull(received(chat, R.id.item_chat_voice_unread));

        // The server has no file at this path, so the download fails. The app then shows the
        // failure toast but still stores the row with the server path.
        lina.say("101", lina.message("audio", "[语音]", "101", null)
                .put("extra", new JSONObject().put("audio_path", "/upload/none.amr").put("audio_duration", 1)));
        Harness.waitUntil("the failed download", () -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        Harness.waitUntil("the kept voice", () -> stored("102").stream().anyMatch(m -> "/upload/none.amr".equals(m.getAudio_path())));
    }

    @Test
    public void twoReceivedVoicesKeepTheirOwnClips() throws Exception {
        start();
        ChatActivity chat = chatWithLina();
        for (String clip : new String[]{"#!AMR\nfirst", "#!AMR\nsecond"}) {
            String path;
            synchronized (server.store) {
                // Both clips are saved under the same name. saveFile returns the server path that
                // each message then carries.
                path = server.store.saveFile("voice.amr", clip.getBytes(StandardCharsets.UTF_8));
            }
            lina.say("101", lina.message("audio", "[语音]", "101", null)
                    .put("extra", new JSONObject().put("audio_path", path).put("audio_duration", 1)));
        }
        // Both rows must be stored before their files are read.
        Harness.waitUntil("both voices", () -> stored("102").size() == 2);
        List<String> clips = new ArrayList<>();
        for (ChatMessageBean voice : stored("102")) {
            clips.add(new String(Files.readAllBytes(new File(voice.getAudio_path()).toPath()), StandardCharsets.UTF_8));
        }
        // Storage order is not asserted, so the contents are sorted first. Matching both distinct
        // clips proves each row points at its own file rather than both at one.
        clips.sort(null);
        assertEquals(Arrays.asList("#!AMR\nfirst", "#!AMR\nsecond"), clips);
    }

    @Test
    public void voiceWhoseDownloadFailsWithChatClosedIsKept() throws Exception {
        start();
        // No chat is open here, so only the background handling receives this voice.
        lina.say("101", lina.message("audio", "[语音]", "101", null)
                .put("extra", new JSONObject().put("audio_path", "/upload/none.amr").put("audio_duration", 1)));
        Harness.waitUntil("the stored voice", () -> stored("102").size() == 1);
        // When the download fails, the stored row keeps the server path as its audio_path.
        assertEquals("/upload/none.amr", stored("102").get(0).getAudio_path());
    }

    @Test
    public void failedImageUploadMarksTheRowForSendingAgain() throws Exception {
        start();
        ChatActivity chat = chatWithLina();
        pick(chat, R.id.base_chat_pick_image, picture());
        // The sent image is taken off the queue before the upload is reported as failed.
        lina.receive("image");
        // Calls the upload callback directly with -1 and a timeout text, just as a failed image
        // upload would. The row then gets the "!" mark.
        chat.onUploadDone(-1, "java.net.SocketTimeoutException: timeout", "image");
        Harness.waitUntil("the failed mark", () -> find(chat, "!") != null);
    }

    @Test
    public void privateChatFromTheTabShowsThatPeersUnit() throws Exception {
        ActivityController<TabMainActivity> main = start();
        lina.say("101", lina.message("text", "教务处通知", "101", null));
        // The conversation row's value changes to the peer's name once the app has resolved it.
        Harness.waitUntil("lina's name", () -> row("102") != null && "李娜".equals(row("102").getValue()));
        // A second peer, 103, gives the tab a row from another unit, so the check below shows that
        // the chat carries the tapped peer's unit.
        Peer wangfang = new Peer("103");
        try {
            wangfang.say("101", wangfang.message("text", "数学组通知", "101", null));
            Harness.waitUntil("wangfang's name", () -> row("103") != null && "王芳".equals(row("103").getValue()));
        } finally {
            wangfang.close();
        }
        main.pause().resume();
        Harness.waitUntil("the named row", () -> find(main.get(), "李娜") != null);
        clickRow(main.get(), "李娜");
        // The info extra must hold 102's name followed by her unit in parentheses, for example
        // 李娜(…-教务处).
        String info = Harness.nextStarted("the chat").getStringExtra("info");
        assertTrue(info, info.startsWith("李娜(") && info.endsWith("-教务处)"));
    }

    @Test
    public void fileIsUploadedSentAndReceivedFileDownloads() throws Exception {
        start();
        ChatActivity chat = chatWithLina();
        // A file with a non-ASCII name, so the name must survive the upload and the message
        // unchanged.
        File document = new File(RuntimeEnvironment.getApplication().getCacheDir(), "期中考试安排.txt");
        Files.write(document.toPath(), "课表内容".getBytes(StandardCharsets.UTF_8));
        pick(chat, R.id.base_chat_pick_file, document);

        JSONObject extra = lina.receive("file").getJSONObject("extra");
        assertEquals("期中考试安排.txt", extra.getString("file_name"));
        // file_size is sent as a string holding the file's length in bytes.
        assertEquals(String.valueOf(document.length()), extra.getString("file_size"));
        assertArrayEquals(Files.readAllBytes(document.toPath()), download(extra.getString("file_path")));
        Harness.waitUntil("the sent file row", () -> find(chat, "期中考试安排.txt") != null);

        // put changes the received extra in place. Only the name changes, so file_path still
        // points at the uploaded bytes.
        lina.say("101", lina.message("file", "[文件]", "101", null).put("extra", extra.put("file_name", "receipt.xls")));
        Harness.waitUntil("the received file row", () -> find(chat, "receipt.xls") != null);
        clickRow(chat, "receipt.xls");
        Activity details = Harness.launch(Harness.nextStarted("the file's page"));
        details.findViewById(R.id.tv_download).performClick();
        // The details page saves under the external storage root, using the message's file_name.
        File saved = new File(Environment.getExternalStorageDirectory(), "receipt.xls");
        // Waits until the length matches, then compares the full contents.
        Harness.waitUntil("the download", () -> saved.length() == document.length());
        assertArrayEquals(Files.readAllBytes(document.toPath()), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void liveMessagesAndReadReceipts() throws Exception {
        start();
        ChatActivity chat = chatWithLina();
        lina.say("101", lina.message("text", "在吗", "101", null));
        Harness.waitUntil("the live message", () -> find(chat, "在吗") != null);
        // Showing a live message in the open chat makes the app send a read notice back to the
        // peer.
        assertEquals("read", lina.receive("notice").getString("notice_type"));

        send(chat, "在的");
        lina.receive("text");
        // The app's own sent message is marked unread until the peer's read notice arrives.
        Harness.waitUntil("the unread mark", () -> find(chat, "未读") != null);
        // A notice whose notice_type is read replaces the unread mark with the read mark.
        lina.say("101", lina.message("notice", "[已读回执]", "101", null).put("notice_type", "read"));
        Harness.waitUntil("the read mark", () -> find(chat, "已读") != null && find(chat, "未读") == null);
    }

    @Test
    public void messageWithChatClosedIsStoredBadgedAndOpensChat() throws Exception {
        ActivityController<TabMainActivity> main = start();
        // The badge is read before the message arrives, so it must go up by exactly 1.
        int before = badge(main.get());
        lina.say("101", lina.message("text", "下午三点见", "101", null));
        Harness.waitUntil("the conversation row", () -> find(main.get(), "下午三点见") != null);
        Harness.waitUntil("the stored message", () -> stored("102").size() == 1);
        assertEquals(before + 1, badge(main.get()));

        Harness.waitUntil("the peer's name", () -> "李娜".equals(row("102").getValue()));
        main.pause().resume();
        Harness.waitUntil("the named row", () -> find(main.get(), "李娜") != null);
        clickRow(main.get(), "李娜");
        ChatActivity chat = Harness.launch(Harness.nextStarted("the chat"));
        Harness.waitUntil("the history", () -> find(chat, "下午三点见") != null);
        // Opening the chat resets the conversation's unread number to 0.
        assertEquals(0, row("102").getNumber());
    }

    @Test
    public void pullDownLoadsOlderHistory() throws Exception {
        start();
        for (int i = 1; i <= 12; i++) {
            lina.say("101", lina.message("text", "第" + i + "条", "101", null));
        }
        // All 12 messages are stored with the chat closed before the chat opens on them.
        Harness.waitUntil("12 stored messages", () -> stored("102").size() == 12);
        Harness.settle();
        ChatActivity chat = chatWithLina();
        PullToRefreshLayout pull = chat.findViewById(R.id.base_chat_pull_list);
        Harness.waitUntil("the newest page", () -> find(chat, "第12条") != null);
        // The first load shows 2 rows. One pull brings the list to all 12 stored rows, and a
        // second pull leaves it at 12 because there is nothing older.
        assertEquals(2, pull.returnMylist().getAdapter().getItemCount());

        pull(pull);
        assertEquals(12, pull.returnMylist().getAdapter().getItemCount());
        Harness.waitUntil("the older page", () -> find(chat, "第10条") != null);
        pull(pull);
        assertEquals(12, pull.returnMylist().getAdapter().getItemCount());
    }

    @Test
    public void failedImageIsSentAgain() throws Exception {
        start();
        ChatActivity chat = chatWithLina();
        File picture = picture();
        pick(chat, R.id.base_chat_pick_image, picture);
        lina.receive("image");
        // The same picture is picked twice, and the test then waits for a row carrying the failed
        // mark.
        pick(chat, R.id.base_chat_pick_image, picture);
        lina.receive("image");
        Harness.waitUntil("the failed mark", () -> find(chat, "!") != null);

        // clickRow climbs from the "!" text to its clickable row, and tapping that row sends the
        // image again.
        clickRow(chat, "!");
        lina.receive("image");
        Harness.waitUntil("the resent row", () -> find(chat, "!") == null);
        // Still 2 rows, so the resend reuses the failed row instead of adding a third.
        assertEquals(2, ((PullToRefreshLayout) chat.findViewById(R.id.base_chat_pull_list)).returnMylist().getAdapter().getItemCount());
    }

    @Test
    public void headerOpensPeerProfileAndGroupDetails() throws Exception {
        String group = Harness.group("年级组", "102", "101");
        ActivityController<TabMainActivity> main = start();
        ChatActivity chat = chatWithLina();
        // The header's right button opens the peer's profile in a one-to-one chat and
        // GroupChatDetailActivity in a group chat.
        chat.findViewById(R.id.include_layout_header_right).performClick();
        Activity profile = Harness.launch(Harness.nextStarted("lina's profile"));
        assertEquals("102", profile.getIntent().getStringExtra("userId"));
        Harness.waitUntil("lina's name", () -> find(profile, "李娜") != null);

        ChatActivity groupChat = groupChat(main, group, "年级组");
        groupChat.findViewById(R.id.include_layout_header_right).performClick();
        Activity details = Harness.launch(Harness.nextStarted("the group's details"));
        assertEquals(GroupChatDetailActivity.class, details.getClass());
        Harness.waitUntil("the group's name", () -> find(details, "年级组") != null);
    }

    @Test
    public void newGroupAndNewMembersAreAnnouncedToEveryMember() throws Exception {
        ActivityController<TabMainActivity> main = start();
        // What the chooser hands on (GroupChatTest goes through it).
        Activity create = Harness.launch(new Intent(RuntimeEnvironment.getApplication(), CreateGroupActivity.class)
                .putExtra("contact", "{\"array\":[{\"id\":\"102\",\"name\":\"李娜\"}]}"));
        ((EditText) create.findViewById(R.id.edit_create_group)).setText("语文组");
        create.findViewById(R.id.tv_create_finish).performClick();
        // receive with a text argument also checks the system message's content.
        lina.receive("system", "张伟创建了群聊“语文组”");
        main.pause().resume();
        Harness.waitUntil("the new group's row", () -> find(main.get(), "语文组") != null);
        clickRow(main.get(), "语文组");
        ChatActivity chat = Harness.launch(Harness.nextStarted("the group chat"));
        chat.findViewById(R.id.include_layout_header_right).performClick();
        Activity details = Harness.launch(Harness.nextStarted("the group's details"));
        // Two members are expected: 101 and 102.
        Harness.waitUntil("the members", () -> find(details, "2人") != null);
        details.findViewById(R.id.iv_add).performClick();
        Activity chooser = Harness.launch(Harness.nextStarted("the chooser"));
        Harness.waitUntil("the favourites", () -> find(chooser, "王芳") != null);
        clickRow(chooser, "王芳");
        chooser.findViewById(R.id.include_layout_choose_sure).performClick();
        // Peer 103 logs in only after the invite was sent, and must still receive the
        // announcement.
        Peer wangfang = new Peer("103");
        try {
            wangfang.receive("system", "张伟邀请王芳加入了群聊“语文组”");
            lina.receive("system", "张伟邀请王芳加入了群聊“语文组”");
        } finally {
            wangfang.close();
        }
    }

    @Test
    public void groupTextReachesEveryOtherMemberAndRowKeepsGroupName() throws Exception {
        String group = Harness.group("备课组", "102", "101", "103");
        Peer wangfang = new Peer("103");
        try {
            ActivityController<TabMainActivity> main = start();
            ChatActivity chat = groupChat(main, group, "备课组");
            send(chat, "周五备课");
            // Each other member gets the text marked as a group message, with to_group set to the
            // group id.
            for (Peer member : new Peer[]{lina, wangfang}) {
                JSONObject got = member.receive("text", "周五备课");
                assertEquals("group", got.getString("to_user_type"));
                assertEquals(group, got.getString("to_group"));
            }
            close(chat);
            // The group's row keeps the last message as its title and the group's name as its
            // value.
            Harness.waitUntil("the group's row", () -> "周五备课".equals(row(group).getTitle()) && "备课组".equals(row(group).getValue()));
            main.pause().resume();
            Harness.waitUntil("the named row", () -> find(main.get(), "周五备课") != null && find(main.get(), "备课组") != null);
        } finally {
            wangfang.close();
        }
    }

    @Test
    public void everyKindReceivedWithChatClosedIsStoredAndShownLater() throws Exception {
        start();
        ChatActivity sender = chatWithLina();
        // Sending an image yields a server image_path, which the received image and file below
        // reuse.
        pick(sender, R.id.base_chat_pick_image, picture());
        JSONObject image = lina.receive("image");
        close(sender);

        lina.say("101", lina.message("text", "看附件", "101", null));
        // The sent image message is turned around so it comes from 102 to 101.
        lina.say("101", image.put("f_user", "102").put("to_user", "101"));
        lina.say("101", lina.message("file", "[文件]", "101", null)
                .put("extra", new JSONObject().put("file_path", image.getJSONObject("extra").getString("image_path"))
                        .put("file_name", "附件.pdf").put("file_size", "10")));
        // Four rows for 102: the sent image, plus the text, image and file received while the chat
        // was closed.
        Harness.waitUntil("the stored messages", () -> stored("102").size() == 4);
        Harness.settle();
        ChatActivity chat = chatWithLina();
        Harness.waitUntil("the stored file", () -> find(chat, "附件.pdf") != null && find(chat, "看附件") != null);
    }

    // ---- the app ----

    /** Starts the app as a returning user: auto-login, the IM login and the main screen. */
    private ActivityController<TabMainActivity> start() {
        // WelcomeActivity is expected to start TabMainActivity next, as auto-login does for a
        // returning user.
        Harness.launch(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
        Intent main = Harness.nextStarted("the main screen");
        assertEquals(TabMainActivity.class.getName(), main.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ActivityController<TabMainActivity> controller = (ActivityController<TabMainActivity>) Harness.controllerOf(Harness.launch(main));
        // The IM login is detected by its log line. Clearing the started activities afterwards
        // makes later nextStarted calls see only screens opened by the test.
        Harness.waitUntil("the IM login", () -> ShadowLog.getLogs().stream()
                .anyMatch(log -> log.msg != null && log.msg.contains("IM服务器登录/重连成功")));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return controller;
    }

    /** Lina's profile, then its message button. */
    private ChatActivity chatWithLina() {
        Intent profile = new Intent(RuntimeEnvironment.getApplication(), ContactDetailsActivity.class);
        profile.putExtra("userId", "102");
        Activity details = Harness.launch(profile);
        // Waits for the profile to show the name before tapping its message button.
        Harness.waitUntil("lina's profile", () -> find(details, "李娜") != null);
        details.findViewById(R.id.iv_message).performClick();
        return Harness.launch(Harness.nextStarted("the chat"));
    }

    /** Leaves the screen as the back key does. */
    private void close(Activity activity) {
        activity.finish();
        // finish first, then the controller takes the activity down through pause, stop and
        // destroy.
        Harness.controllerOf(activity).pause().stop().destroy();
    }

    /** Lina's message to the group makes its row in the messages tab; a tap opens the group chat. */
    private ChatActivity groupChat(ActivityController<TabMainActivity> main, String group, String name) throws Exception {
        // The data packet's to and the message's to_user are both 102, while to_group names the
        // group. row(group) is how the test sees the app's side of it.
        lina.say("102", lina.message("text", "大家好", "102", group));
        // The tab row is keyed by the group id, and its value becomes the group's name.
        Harness.waitUntil("the group's name", () -> row(group) != null && name.equals(row(group).getValue()));
        main.pause().resume();
        Harness.waitUntil("the group's row", () -> find(main.get(), name) != null);
        clickRow(main.get(), name);
        return Harness.launch(Harness.nextStarted("the group chat"));
    }

    private static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.base_chat_edit)).setText(text);
        chat.findViewById(R.id.base_chat_send).performClick();
    }

    /** The host's picker (gallery or files) answers with the file. */
    private static void pick(ChatActivity chat, int button, File file) {
        chat.findViewById(R.id.base_chat_more).performClick();
        chat.findViewById(button).performClick();
        // Takes the picker request the button started and answers it with RESULT_OK and the file's
        // Uri.
        Intent request = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** A 64x48 photo in the gallery. */
    private static File picture() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // A solid blue 64x48 ARGB bitmap, written to the cache directory as a PNG.
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** What the file server serves at this path. */
    private byte[] download(String path) throws IOException {
        // The path from a message's extra is appended to the server's base URL.
        try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** A shown view with this id in a received row of the chat, or null. */
    private static View received(ChatActivity chat, int id) {
        RecyclerView list = ((PullToRefreshLayout) chat.findViewById(R.id.base_chat_pull_list)).returnMylist();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View view = row.findViewById(id);
            // A row with a read-state view is treated as a sent row and passed over, and only a
            // visible view counts.
            if (row.findViewById(R.id.item_chat_read_state) == null && view != null && view.getVisibility() == View.VISIBLE) {
                return view;
            }
        }
        return null;
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at x 50 and the given y, with meta state 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, 50, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Pulls the chat list down far and lets go. */
    private static void pull(PullToRefreshLayout pull) {
        // Press at y 10, move through 300 to 900 and release, a pull of 890 pixels. Idling the
        // looper then runs whatever the release posted.
        touch(pull, MotionEvent.ACTION_DOWN, 10);
        touch(pull, MotionEvent.ACTION_MOVE, 300);
        touch(pull, MotionEvent.ACTION_MOVE, 900);
        touch(pull, MotionEvent.ACTION_UP, 900);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The count on the messages tab. */
    private static int badge(TabMainActivity main) {
        // The first child of the tab bar is the messages tab, and its second child is the count
        // view. A hidden count is read as 0.
        ViewGroup tab = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tab_main_tabs)).getChildAt(0);
        TextView badge = (TextView) tab.getChildAt(1);
        return badge.getVisibility() == View.VISIBLE ? Integer.parseInt(badge.getText().toString()) : 0;
    }

    private static List<ChatMessageBean> stored(String conversation) {
        try {
            List<ChatMessageBean> rows = BaseApplication.getInstance().getDbManager().selector(ChatMessageBean.class)
                    .where("to_user", "=", conversation).findAll();
            return rows == null ? new ArrayList<ChatMessageBean>() : rows;
        } catch (Exception e) {
            // Database errors become AssertionError, so the method can be used inside waitUntil
            // lambdas.
            throw new AssertionError(e);
        }
    }

    private static MessageBean row(String key) {
        try {
            // The key is a peer's id or a group id. The result is null until the app has stored
            // that conversation.
            return BaseApplication.getInstance().getDbManager().findById(MessageBean.class, key);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static TextView find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /** A shown TextView under root whose text contains the given text. */
    private static TextView find(View root, String text) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Matches by contains and depth first, so the first TextView in tree order whose text
        // includes the given text is returned.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the list row that shows the text. */
    private static void clickRow(Activity activity, String text) {
        View view = find(activity, text);
        // Walks up from the text to the nearest ancestor with a click listener, usually the list
        // row. If no view shows the text, view is null and this line throws.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static JSONObject json(String text) {
        try {
            // JSONException becomes AssertionError, so Peer.receive can parse inside its lambda.
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    // ---- the devices ----

    /** The microphone: what the recorder was told to record is in its output file when it stops. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            // The shadow's own stop runs first, and then VOICE is written to the output path that
            // the app gave the recorder.
            super.stop();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(VOICE);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lina's IM client, scripted: a UDP socket speaking the chat server's protocol. */
    private final class Peer {
        final String userId;
        final DatagramSocket socket;
        /**
         * Every parsed packet, including login_result and acks, lands here in arrival order.
         */
        final LinkedBlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();

        Peer(String userId) throws Exception {
            this.userId = userId;
            socket = new DatagramSocket();
            Thread reader = new Thread(() -> {
                // 65507 bytes is the largest UDP payload over IPv4, so no datagram is cut short.
                byte[] buffer = new byte[65507];
                while (!socket.isClosed()) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(packet);
                        JSONObject json = new JSONObject(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                        // Each data packet is acked with its own fp and this peer's id, and is
                        // queued after the ack has been sent.
                        if ("data".equals(json.getString("type"))) {
                            send(new JSONObject().put("type", "ack").put("fp", json.getString("fp")).put("from", userId));
                        }
                        received.add(json);
                    } catch (IOException | JSONException e) {
                        // Closing the socket makes receive throw here, which ends the thread. A
                        // packet that fails to parse also ends it.
                        return;
                    }
                }
            });
            reader.setDaemon(true);
            reader.start();
            // The token sent is the user id itself.
            send(new JSONObject().put("type", "login").put("userId", userId).put("token", userId));
            // login_result stays in the queue afterwards. receive later discards it because it has
            // no content field.
            Harness.waitUntil("lina's login", () -> received.stream().anyMatch(p -> "login_result".equals(p.optString("type"))));
        }

        void send(JSONObject packet) throws IOException {
            byte[] bytes = packet.toString().getBytes(StandardCharsets.UTF_8);
            // Every packet goes to the chat port on the local machine.
            socket.send(new DatagramPacket(bytes, bytes.length, new InetSocketAddress("127.0.0.1", server.store.chatPort)));
        }

        /** A chat message as the app builds it, from this user to a user or (group set) a group. */
        JSONObject message(String type, String content, String toUser, String group) throws JSONException {
            // Each message gets a fresh finger_id and the current time as its timestamp.
            JSONObject message = new JSONObject().put("finger_id", UUID.randomUUID().toString()).put("type", type)
                    .put("content", content).put("f_user", userId).put("to_user", toUser)
                    .put("to_user_type", group == null ? "user" : "group").put("timestamp", System.currentTimeMillis());
            return group == null ? message : message.put("to_group", group);
        }

        void say(String to, JSONObject message) throws Exception {
            // The chat message travels as a string inside the data packet's content field. A fresh
            // fp lets the server's ack refer to it.
            send(new JSONObject().put("type", "data").put("from", userId).put("to", to)
                    .put("content", message.toString()).put("fp", UUID.randomUUID().toString()));
        }

        JSONObject receive(String type) {
            return receive(type, null);
        }

        /** The next received chat message of this type (and text, if given); others are passed over. */
        JSONObject receive(String type, String text) {
            // Single-element holder, so the lambda can hand back the match.
            JSONObject[] found = new JSONObject[1];
            Harness.waitUntil("a " + type + " message for " + userId, () -> {
                // poll removes each packet it inspects, so any non-matching packet checked before
                // the match is gone for good. A later receive cannot find it.
                for (JSONObject packet; (packet = received.poll()) != null; ) {
                    JSONObject content = packet.has("content") ? json(packet.optString("content")) : null;
                    if (content != null && type.equals(content.optString("type"))
                            && (text == null || text.equals(content.optString("content")))) {
                        found[0] = content;
                        return true;
                    }
                }
                return false;
            });
            // Returns the inner chat message parsed from content, not the surrounding packet.
            return found[0];
        }

        void close() {
            socket.close();
        }
    }
}
