/*
 * Robolectric tests drive the group chat screens against a booted SchoolServer: creating a group
 * from the contact chooser, the details screen with rename, avatar and new members, the member
 * list sorted by initial letter, group files with preview and download, the image grid by day, and
 * leaving a group. Native graphics mode makes Bitmap.compress write real PNG bytes for avatars and
 * image messages. Groups come from Harness.group or from the screens, all named with the "测试 "
 * prefix, and the @After method deletes them together with their messages. Helpers put file and
 * image messages straight into the store. They open a loaded details screen, tick a contact in the
 * chooser, and poll while moving the main looper's clock.
 */
package com.obbelor.wisdomeducation.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obbelor.wisdomeducation.GroupImageActivity;
import com.obbelor.wisdomeducation.Harness;
import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.adapter.SortAdapter;
import com.obbelor.wisdomeducation.utils.net.HttpLoader;
import com.obbelor.wisdomeducation.view.SideBar;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import schoolserver.SchoolServer;
import schoolserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Group chats: create, details, rename, avatar, add members, members
 * list and search, files, images, leave. Groups the tests make are named
 * "测试 ..." and removed after.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupChatTest {

    /**
     * The store is read and changed only while holding its monitor.
     */
    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        // There is no login here; each test logs in as the user it needs, zhangwei or lina.
        server = Harness.boot();
    }

    /** Ends the test (the work still in flight ends within it), then removes the test groups. */
    @After
    public void endAndRemoveTestGroups() throws Exception {
        // Harness.end comes first, so no request still in flight can add to the store after the
        // cleanup.
        Harness.end();
        synchronized (server.store) {
            // A renamed test group keeps the prefix ("测试 新名"), so it is removed as well.
            server.store.groups.removeIf(g -> g.name.startsWith("测试 "));
            // Runs after the group removal, so group() returns null for every deleted group and
            // drops its messages. The fixed groups keep theirs.
            server.store.groupMessages.removeIf(m -> server.store.group(m.groupId) == null);
        }
    }

    @Test
    public void messagesTabPlusChoosesPeopleAndCreatesTheGroup() throws Exception {
        Harness.loggedIn("zhangwei");
        TabMainActivity main = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        // The contacts tab's favourites request has the chooser's code: HttpLoader would drop the
        // chooser's while that one is in flight.
        Harness.settle();
        // The plus icon opens a popup menu. Its tv_content entry starts the chooser.
        main.findViewById(R.id.msg_img_scan).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_content).performClick();
        Intent toChoose = Harness.nextStarted("the chooser");
        // "chat_group" tells the chooser to start a new group, not to add members to an existing
        // one.
        assertEquals("chat_group", toChoose.getStringExtra("isSingle"));
        ActivityChooseContact chooser = Harness.launch(toChoose);
        // The chooser opens with one person already ticked, the logged-in user.
        assertEquals("确定(1)", text(chooser, R.id.include_layout_choose_sure));
        choose(chooser, "李娜");

        Intent toCreate = Harness.nextStarted("the new group screen");
        assertEquals(CreateGroupActivity.class.getName(), toCreate.getComponent().getClassName());
        // Confirming closes the chooser and starts the new-group screen.
        assertTrue(chooser.isFinishing());
        CreateGroupActivity create = Harness.launch(toCreate);
        // The new-group screen counts both people: zhangwei and 李娜.
        assertEquals("2人", text(create, R.id.tv_people));
        ((EditText) create.findViewById(R.id.edit_create_group)).setText("测试 教研组");
        create.findViewById(R.id.tv_create_finish).performClick();
        // The screen finishes only after the server creates the group.
        waitFor("the group", create::isFinishing);
        synchronized (server.store) {
            Store.Group group = groupNamed("测试 教研组");
            assertEquals("101", group.creatorId);
            // The creator is the logged-in user "101" and is listed first among the members.
            assertEquals(Arrays.asList("101", "102"), group.members);
        }
    }

    @Test
    public void groupChatHeaderOpensItsDetails() throws Exception {
        Harness.loggedIn("zhangwei");
        String id = Harness.group("测试 年级组", "101", "102", "103");
        // isGroup 0 marks a group chat; ContactsTest sees 1 for a chat with one person.
        Intent intent = new Intent().putExtra("id", id).putExtra("isGroup", 0).putExtra("name", "测试 年级组");
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        chat.get().findViewById(R.id.include_layout_header_right).performClick();
        Intent toDetail = Harness.nextStarted("the group details");
        chat.pause();
        assertEquals(id, toDetail.getStringExtra("groupId"));
        GroupChatDetailActivity detail = Harness.launch(toDetail);
        // "3人" appears once the details request has returned, and the other fields are read only
        // after that.
        waitFor("the details", () -> "3人".equals(text(detail, R.id.tv_people)));
        assertEquals("测试 年级组", text(detail, R.id.tv_groupName));
        assertEquals("测试 年级组", text(detail, R.id.tv_group_name));
        // One avatar view for each of the three members.
        assertEquals(3, ((ViewGroup) detail.findViewById(R.id.detail_image_layout)).getChildCount());
        // The search entry has no action in the code; it opens nothing.
        detail.findViewById(R.id.tv_search).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void renameGoesToTheServerAndBackToTheDetails() throws Exception {
        Harness.loggedIn("zhangwei");
        String id = Harness.group("测试 旧名", "101", "102");
        GroupChatDetailActivity detail = details(id);
        detail.findViewById(R.id.linear_group_name).performClick();
        // The rename screen is started for a result and is found by its class name.
        Intent toModify = startedForResult(detail, ModifyGroupNameActivity.class.getName());
        ModifyGroupNameActivity modify = Harness.launch(toModify);
        // The rename screen opens with the current name filled in.
        assertEquals("测试 旧名", ((EditText) modify.findViewById(R.id.et_change_name)).getText().toString());
        ((EditText) modify.findViewById(R.id.et_change_name)).setText("测试 新名");
        modify.findViewById(R.id.tv_modify).performClick();
        waitFor("the rename", modify::isFinishing);
        synchronized (server.store) {
            assertEquals("测试 新名", server.store.group(id).name);
        }
        ShadowActivity result = shadowOf(modify);
        // Robolectric does not pass a result back by itself, so the rename screen's result code
        // and intent are handed to the details screen here, which then updates both name labels.
        shadowOf(detail).receiveResult(toModify, result.getResultCode(), result.getResultIntent());
        assertEquals("测试 新名", text(detail, R.id.tv_group_name));
        assertEquals("测试 新名", text(detail, R.id.tv_groupName));
    }

    @Test
    public void pickedPhotoBecomesTheGroupAvatar() throws Exception {
        Harness.loggedIn("zhangwei");
        String id = Harness.group("测试 头像", "101", "102");
        GroupChatDetailActivity detail = details(id);
        detail.findViewById(R.id.tv_photo).performClick();
        // tv_photo opens a popup; its tv_pick_phone entry starts an ACTION_PICK for a result.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_pick_phone).performClick();
        Intent pick = startedForResult(detail, Intent.ACTION_PICK);
        // An 8×8 PNG file stands for the picked photo, delivered as a file Uri with RESULT_OK.
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png(new File(detail.getCacheDir(), "avatar.png"), 0xff3366cc))));
        waitFor("the new image", () -> {
            synchronized (server.store) {
                // The upload is done once the group's image path ends in "/group.jpg".
                return server.store.group(id).image.endsWith("/group.jpg");
            }
        });
        synchronized (server.store) {
            // The new path names a file the store really holds, and the group's name did not
            // change.
            assertTrue(server.store.files.containsKey(server.store.group(id).image));
            assertEquals("测试 头像", server.store.group(id).name);
        }
        // The progress dialog must be closed before the test ends.
        waitFor("the dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void chosenPeopleJoinTheGroup() throws Exception {
        Harness.loggedIn("zhangwei");
        String id = Harness.group("测试 加人", "101", "102");
        GroupChatDetailActivity detail = details(id);
        detail.findViewById(R.id.iv_add).performClick();
        Intent toChoose = Harness.nextStarted("the chooser");
        // "false" asks the chooser to add members to this group rather than start a new one.
        assertEquals("false", toChoose.getStringExtra("isSingle"));
        ActivityChooseContact chooser = Harness.launch(toChoose);
        // The chooser opens with the group's two current members ticked.
        assertEquals("确定(2)", text(chooser, R.id.include_layout_choose_sure));
        choose(chooser, "王芳");
        // The details screen updates its count once the server has added the member.
        waitFor("the new member", () -> "3人".equals(text(detail, R.id.tv_people)));
        synchronized (server.store) {
            assertEquals(Arrays.asList("101", "102", "103"), server.store.group(id).members);
        }
    }

    @Test
    public void membersAreSortedByPinyinAndFilteredByNameOrInitials() throws Exception {
        Harness.loggedIn("zhangwei");
        String id = Harness.group("测试 全体", "101", "102", "103", "104");
        GroupChatDetailActivity detail = details(id);
        detail.findViewById(R.id.re_add_people).performClick();
        GroupChatContactsActivity members = Harness.launch(Harness.nextStarted("the members"));
        assertEquals("测试 全体", text(members, R.id.include_layout_header_title));
        RecyclerView list = members.findViewById(R.id.recyclerView);
        waitFor("the members", () -> list.getAdapter().getItemCount() == 4);
        // Sorted by initial letter. The letter shows only on the first row of each letter, so 刘洋
        // follows 李娜 under L without a tag.
        assertEquals(Arrays.asList("L 李娜", "刘洋", "W 王芳", "Z 张伟"), rows(list));

        EditText filter = members.findViewById(R.id.filter_edit);
        filter.setText("ly");
        // "ly" matches 刘洋's initials. Alone in the list, he is the first row of L and shows the
        // tag.
        assertEquals(Arrays.asList("L 刘洋"), rows(list));
        filter.setText("王");
        // A Chinese character filters by name.
        assertEquals(Arrays.asList("W 王芳"), rows(list));
        filter.setText("");
        assertEquals(4, rows(list).size());

        SideBar sideBar = members.findViewById(R.id.sideBar);
        // The y value is the middle of slot 25 when the bar's height is split into 27 equal slots;
        // the bar shows Z there. With a 270-pixel bar that gives 255.
        float zRow = sideBar.getHeight() * 25.5f / 27;
        long now = SystemClock.uptimeMillis();
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, zRow, 0));
        // Touching a letter shows it in the large letter overlay.
        assertEquals("Z", text(members, R.id.dialog));
        assertEquals(View.VISIBLE, members.findViewById(R.id.dialog).getVisibility());
        // Z's section starts at position 3, 张伟's row.
        assertEquals(3, ((SortAdapter) list.getAdapter()).getPositionForSection('Z'));
    }

    @Test
    public void groupFilesListOpenPreviewDownloadAndOpenWithAnotherApp() throws Exception {
        Harness.loggedIn("zhangwei");
        String id = Harness.group("测试 文件", "101", "102");
        // plan.docx is sent by 102 at time 1000 and scores.xlsx by 101 at time 2000, so
        // scores.xlsx is newer.
        String plan = sentFile(id, "102", "plan.docx", "第一周：复习", 1000L);
        sentFile(id, "101", "scores.xlsx", "张三,90", 2000L);
        GroupChatDetailActivity detail = details(id);
        detail.findViewById(R.id.tv_files).performClick();
        FileListActivity files = Harness.launch(Harness.nextStarted("the files"));
        AdapterView<?> list = files.findViewById(R.id.file_listView);
        // The count is two more than the number of files, because the list has an extra row before
        // the files and another after them.
        waitFor("both files", () -> list.getAdapter().getCount() == 2 + 2);
        // Position 1 holds the first file, the newest, sent by zhangwei.
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("scores.xlsx", ((TextView) first.findViewById(R.id.tv_fileName)).getText().toString());
        assertEquals("张伟", ((TextView) first.findViewById(R.id.contact_list_item_name)).getText().toString());
        View second = list.getAdapter().getView(2, null, list);
        assertEquals("李娜", ((TextView) second.findViewById(R.id.contact_list_item_name)).getText().toString());

        // Opens the older file, 李娜's plan.docx.
        list.performItemClick(second, 2, 2);
        Intent toDetails = Harness.nextStarted("the file details");
        // The details intent carries the stored path that sentFile returned.
        assertEquals(plan, toDetails.getStringExtra("fileUrl"));
        FileDetailsActivity file = Harness.launch(toDetails);
        assertEquals("plan.docx", text(file, R.id.tv_fileName));
        waitFor("the preview address", () -> {
            // The click is repeated on each poll until a started intent carries a document preview
            // url.
            file.findViewById(R.id.tv_browse).performClick();
            Intent preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return preview != null && preview.getStringExtra("url") != null
                    && preview.getStringExtra("url").contains("/open/api/h5/document?path=");
        });

        // The download needs external storage to be mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File local = new File(Environment.getExternalStorageDirectory(), "plan.docx");
        // Clears any file left behind by an earlier run, so exists() below proves this download.
        local.delete();
        file.findViewById(R.id.tv_download).performClick();
        waitFor("the download", () -> local.exists() && local.length() > 0 && !ShadowDialog.getLatestDialog().isShowing());
        // Once the file is on disk, the button's label changes to 查看 ("view").
        waitFor("the open label", () -> "查看".equals(text(file, R.id.tv_download)));
        assertEquals("第一周：复习", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
        // With the label changed, the same button opens the downloaded file in another app.
        file.findViewById(R.id.tv_download).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The other app gets the file through the app's FileProvider (a file Uri fails from Android 7).
        assertEquals("content", open.getData().getScheme());
        // Harness.mediaFile maps the content Uri back to the file on disk.
        assertEquals(local.getAbsolutePath(), Harness.mediaFile(open.getData()).getAbsolutePath());
        // The MIME type follows the .docx extension.
        assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document", open.getType());
    }

    @Test
    public void failedDownloadCanBeTriedAgain() throws Exception {
        Harness.loggedIn("zhangwei");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File local = new File(Environment.getExternalStorageDirectory(), "gone.docx");
        local.delete();
        // The path names no file the server holds, so the download fails.
        FileDetailsActivity file = Harness.launch(new Intent(RuntimeEnvironment.getApplication(), FileDetailsActivity.class)
                .putExtra("fileUrl", "/upload/gone/gone.docx").putExtra("fileName", "gone.docx").putExtra("fileSize", "10"));
        file.findViewById(R.id.tv_download).performClick();
        waitFor("the failure", () -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        Harness.settle();
        // After the failure the button is back to 下载 ("download"), so the download can be tried
        // again.
        assertEquals("下载", text(file, R.id.tv_download));
        // No partial file is left on storage.
        assertFalse(local.exists());
    }

    @Test
    public void refreshWhileSendersLoadListsEachFileOnce() throws Exception {
        Harness.loggedIn("zhangwei");
        String id = Harness.group("测试 刷新", "101", "102");
        for (int i = 0; i < 8; i++) {
            // The eight files alternate between two senders, with times 1000 to 1007.
            sentFile(id, i % 2 == 0 ? "101" : "102", "f" + i + ".txt", "x", 1000L + i);
        }
        FileListActivity files = Harness.launch(new Intent().setClass(RuntimeEnvironment.getApplication(), FileListActivity.class)
                .putExtra("groupId", id));
        AdapterView<?> list = files.findViewById(R.id.file_listView);
        waitFor("the first file", () -> list.getAdapter().getCount() > 2);
        // The refresh starts while the first load may still be fetching senders. The settled list
        // must not hold any file twice.
        files.onRefresh();
        Harness.settle();
        List<String> names = new ArrayList<>();
        // Starts at 1 and stops one short of the end, skipping the rows before and after the
        // files.
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_fileName)).getText().toString());
        }
        // Newest first, each of the eight files once.
        assertEquals(Arrays.asList("f7.txt", "f6.txt", "f5.txt", "f4.txt", "f3.txt", "f2.txt", "f1.txt", "f0.txt"), names);
    }

    @Test
    public void shortFileNameAndSenderWithoutAvatarShowInARecycledRow() throws Exception {
        Harness.loggedIn("zhangwei");
        String id = Harness.group("测试 短名", "101", "102");
        // "课表" has no extension. It is sent by 102, whose avatar is blanked below, and is older
        // than scores.xlsx.
        sentFile(id, "102", "课表", "x", 1000L);
        sentFile(id, "101", "scores.xlsx", "x", 2000L);
        String avatar;
        synchronized (server.store) {
            avatar = server.store.user("102").headImage;
            // 102 has no head image for this test; the finally block puts it back.
            server.store.user("102").headImage = "";
        }
        try {
            FileListActivity files = Harness.launch(new Intent().setClass(RuntimeEnvironment.getApplication(), FileListActivity.class)
                    .putExtra("groupId", id));
            AdapterView<?> list = files.findViewById(R.id.file_listView);
            waitFor("both files", () -> list.getAdapter().getCount() == 2 + 2);
            View row = list.getAdapter().getView(1, null, list);
            ImageView head = row.findViewById(R.id.contact_list_item_img);
            // Row 1, zhangwei's scores.xlsx, loads his avatar.
            waitFor("zhangwei's avatar", () -> head.getDrawable() != null);
            // The same view is reused for position 2, 李娜's file.
            assertSame(row, list.getAdapter().getView(2, row, list));
            assertEquals("课表", ((TextView) row.findViewById(R.id.tv_fileName)).getText().toString());
            // With no avatar, the sender's name shows in the text view over the image.
            assertEquals("李娜", ((TextView) row.findViewById(R.id.contact_list_item_img_text)).getText().toString());
            Harness.settle();
            // After everything settles, the recycled row shows no image: neither zhangwei's avatar
            // nor a late load for the old row ends up in it.
            assertNull(head.getDrawable());
        } finally {
            synchronized (server.store) {
                server.store.user("102").headImage = avatar;
            }
        }
    }

    @Test
    public void failedAvatarUploadKeepsTheGroupImage() throws Exception {
        Harness.loggedIn("zhangwei");
        String id = Harness.group("测试 旧图", "101", "102");
        synchronized (server.store) {
            // The group starts with an existing image path.
            server.store.group(id).image = "/upload/avatar/101.png";
        }
        GroupChatDetailActivity detail = details(id);
        // Hands the screen a failed upload directly: code -1, an error text and an empty path.
        detail.onUploadDone(-1, "java.net.SocketTimeoutException: timeout", "");
        Harness.settle();
        synchronized (server.store) {
            // A failed upload leaves the group's image path as it was.
            assertEquals("/upload/avatar/101.png", server.store.group(id).image);
        }
    }

    @Test
    public void groupImagesShowByDayInTheFourColumnGrid() throws Exception {
        Harness.loggedIn("zhangwei");
        String id = Harness.group("测试 图片", "101", "102");
        // One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
        long day = 24L * 3600 * 1000;
        long first = Store.parse("2024-03-01 09:00", "yyyy-MM-dd HH:mm");
        for (int i = 0; i < 5; i++) {
            // Images 0 and 1 go on the first day, images 2 to 4 on the next. Adding i keeps the
            // times, and so the finger_ids, distinct.
            sentImage(id, i % 2 == 0 ? "101" : "102", "p" + i + ".png", first + (i < 2 ? 0 : day) + i);
        }
        GroupChatDetailActivity detail = details(id);
        detail.findViewById(R.id.tv_picture).performClick();
        Intent toImages = Harness.nextStarted("the images");
        assertEquals(GroupImageActivity.class.getName(), toImages.getComponent().getClassName());
        GroupImageActivity images = Harness.launch(toImages);
        RecyclerView grid = images.findViewById(R.id.group_image_recycle_view);
        // the refresh header, two dates and five images
        waitFor("the images", () -> grid.getAdapter().getItemCount() == 1 + 2 + 5);
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup();
        int[] sizes = new int[8];
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = spans.getSpanSize(i);
        }
        // Headers and dates span all 4 columns; each image takes 1.
        assertTrue(Arrays.toString(sizes), Arrays.equals(new int[]{4, 4, 1, 1, 1, 4, 1, 1}, sizes));
        // Measuring and laying out the grid creates the view holders that
        // findViewHolderForAdapterPosition returns.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 2000);
        assertEquals("2024年03月02日", ((TextView) grid.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.item_title)).getText().toString());
        assertEquals("2024年03月01日", ((TextView) grid.findViewHolderForAdapterPosition(5).itemView
                .findViewById(R.id.item_title)).getText().toString());

        // Within a day the newest image comes first, so position 7 is p0, the oldest.
        grid.findViewHolderForAdapterPosition(7).itemView.performClick();
        Intent preview = Harness.nextStarted("the picture");
        assertTrue(preview.getStringExtra("url"), preview.getStringExtra("url").endsWith("/p0.png"));
    }

    @Test
    public void memberLeavesTheGroup() throws Exception {
        // lina ("102") is a plain member, not the creator, so she may leave.
        Harness.loggedIn("lina");
        String id = Harness.group("测试 退出", "101", "102", "103");
        GroupChatDetailActivity detail = details(id);
        detail.findViewById(R.id.tv_exit_group).performClick();
        waitFor("the exit", detail::isFinishing);
        synchronized (server.store) {
            // Leaving removes only her and keeps the other members in order.
            assertEquals(Arrays.asList("101", "103"), server.store.group(id).members);
        }
    }

    // ---- rules the jobs rest on ----

    @Test
    public void creatorCannotLeaveAndNamesMustNotBeEmpty() throws Exception {
        // zhangwei creates this group, so he is its creator.
        Harness.loggedIn("zhangwei");
        String id = Harness.group("测试 群主", "101", "102");
        GroupChatDetailActivity detail = details(id);
        detail.findViewById(R.id.tv_exit_group).performClick();
        // The creator gets the "you cannot leave the group chat for now" toast and the screen
        // stays open.
        assertEquals("您暂时不可退出群聊", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());

        Intent rename = new Intent().putExtra("groupId", id).putExtra("groupName", "测试 群主").putExtra("image", "");
        ModifyGroupNameActivity modify = Robolectric.buildActivity(ModifyGroupNameActivity.class, rename).setup().get();
        ((EditText) modify.findViewById(R.id.et_change_name)).setText("   ");
        modify.findViewById(R.id.tv_modify).performClick();
        waitFor("the refusal", () -> "请输入新的群名称".equals(ShadowToast.getTextOfLatestToast()));

        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
        // Creating a group with no name typed is refused, and the screen stays open.
        create.findViewById(R.id.tv_create_finish).performClick();
        waitFor("the refusal", () -> "请输入群组名称".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(create.isFinishing());

        // For a group id the server does not know, the details screen shows the server's "group
        // chat does not exist" toast.
        Robolectric.buildActivity(GroupChatDetailActivity.class,
                new Intent().putExtra("groupId", "no-such-group")).setup().get();
        waitFor("the server's refusal", () -> "群聊不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void newGroupScreenTakesANewChoiceInPlaceOfTheOldOne() throws Exception {
        Harness.loggedIn("zhangwei");
        // Hands the new-group screen three people as JSON, as an earlier chooser would.
        String contact = "{\"array\":[{\"id\":\"101\",\"name\":\"张伟\",\"headImage\":\"\"},"
                + "{\"id\":\"102\",\"name\":\"李娜\",\"headImage\":\"\"},{\"id\":\"103\",\"name\":\"王芳\",\"headImage\":\"\"}]}";
        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class,
                new Intent().putExtra("contact", contact)).setup().get();
        assertEquals("3人", text(create, R.id.tv_people));
        create.findViewById(R.id.re_add_people).performClick();
        ActivityChooseContact chooser = Harness.launch(Harness.nextStarted("the chooser"));
        // The chooser opens with all three ticked.
        assertEquals("确定(3)", text(chooser, R.id.include_layout_choose_sure));
        // 王芳 out again; 张伟 (self) stays whatever is clicked
        choose(chooser, "王芳");
        // Leaving the chooser with a new choice replaces the old one, so the count drops to 2.
        assertEquals("2人", text(create, R.id.tv_people));
        ((EditText) create.findViewById(R.id.edit_create_group)).setText("测试 两人组");
        create.findViewById(R.id.tv_create_finish).performClick();
        waitFor("the group", create::isFinishing);
        synchronized (server.store) {
            // The group is created with the new choice only.
            assertEquals(Arrays.asList("101", "102"), groupNamed("测试 两人组").members);
        }
    }

    // ---- helpers ----

    private Store.Group groupNamed(String name) {
        // Callers already hold the store's monitor. Throws when no group has the name.
        for (Store.Group group : server.store.groups) {
            if (group.name.equals(name)) {
                return group;
            }
        }
        throw new AssertionError("no group " + name);
    }

    /** A file message sent in the group, kept as the chat server keeps it; returns its path. */
    private String sentFile(String groupId, String sender, String name, String text, long time) {
        // The size is counted in UTF-8 bytes: "第一周：复习" is 6 characters of 3 bytes each, so 18.
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        JsonObject extra = new JsonObject();
        synchronized (server.store) {
            // saveFile stores the bytes and returns the path that the message points to.
            extra.addProperty("file_path", server.store.saveFile(name, data));
        }
        extra.addProperty("file_name", name);
        extra.addProperty("file_size", String.valueOf(data.length));
        // Shown as 文件 ("file") in the chat. The extra holds the path, name and size.
        keep(groupId, sender, "file", "[文件]", time, extra);
        // The returned path is what the file details screen must receive as "fileUrl".
        return extra.get("file_path").getAsString();
    }

    /** An image message sent in the group, kept as the chat server keeps it. */
    private void sentImage(String groupId, String sender, String name, long time) throws Exception {
        // The image is saved in the app's cache directory first, then its bytes are stored on the
        // server.
        File file = png(new File(RuntimeEnvironment.getApplication().getCacheDir(), name), 0xff00aa00);
        JsonObject extra = new JsonObject();
        synchronized (server.store) {
            extra.addProperty("image_path", server.store.saveFile(name, Files.readAllBytes(file.toPath())));
        }
        // The size matches the 8×8 bitmap that png writes.
        extra.addProperty("image_w", 8);
        extra.addProperty("image_h", 8);
        keep(groupId, sender, "image", "[图片]", time, extra);
    }

    /**
     * Builds the message JSON and adds it to the store's group messages under its monitor,
     * skipping the chat server.
     */
    private void keep(String groupId, String sender, String type, String content, long time, JsonObject extra) {
        JsonObject message = new JsonObject();
        // The id is the group id plus the time, so two messages with the same time in one group
        // would share an id.
        message.addProperty("finger_id", groupId + "-" + time);
        message.addProperty("type", type);
        message.addProperty("content", content);
        message.addProperty("f_user", sender);
        message.addProperty("to_user", sender);
        message.addProperty("to_user_type", "group");
        message.addProperty("to_group", groupId);
        message.addProperty("timestamp", time);
        message.add("extra", extra);
        synchronized (server.store) {
            Store.GroupMessage kept = new Store.GroupMessage();
            kept.groupId = groupId;
            kept.type = type;
            kept.content = message;
            server.store.groupMessages.add(kept);
        }
    }

    private static File png(File file, int color) throws Exception {
        // An 8×8 bitmap filled with one colour, written as PNG; PNG ignores the quality value of
        // 100.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // try-with-resources closes the stream even when writing fails.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The details screen of a group, loaded. */
    private static GroupChatDetailActivity details(String id) {
        GroupChatDetailActivity detail = Robolectric.buildActivity(GroupChatDetailActivity.class,
                new Intent().putExtra("groupId", id)).setup().get();
        // A non-empty group name is the sign that the details screen has loaded.
        waitFor("the details", () -> !text(detail, R.id.tv_group_name).isEmpty());
        return detail;
    }

    /** Ticks a favourite in the chooser and confirms. */
    private static void choose(ActivityChooseContact chooser, String name) {
        AdapterView<?> list = chooser.findViewById(R.id.lv_contact);
        // Waits until a visible text in the list matches the name, since the list fills in only
        // after its request returns.
        waitFor("the favourites", () -> find(list, name) != null);
        View row = find(list, name);
        // Walks up from the matching text to the row that is a direct child of the list, which
        // takes the click.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        row.performClick();
        // Confirms the choice.
        chooser.findViewById(R.id.include_layout_choose_sure).performClick();
        // Runs the main-looper work that the confirmation posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The member rows as "letter name" where the letter shows, else "name". */
    private static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A holder is created and bound for every position, so items that are not laid out are
            // read too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView tag = holder.itemView.findViewById(R.id.item_sort_tag);
            String name = ((TextView) holder.itemView.findViewById(R.id.item_sort_name)).getText().toString();
            // The tag is visible only on the first row of each letter.
            out.add(tag.getVisibility() == View.VISIBLE ? tag.getText() + " " + name : name);
        }
        return out;
    }

    private static Intent startedForResult(Activity activity, String name) {
        ShadowActivity.IntentForResult next;
        // Every started-for-result intent checked before the match is used up, so a second call
        // sees only later ones.
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            // Matches either the intent's action, such as ACTION_PICK, or the class name of its
            // component.
            if (name.equals(next.intent.getAction()) || (next.intent.getComponent() != null
                    && name.equals(next.intent.getComponent().getClassName()))) {
                return next.intent;
            }
        }
        throw new AssertionError("nothing started for " + name);
    }

    private static String text(Activity activity, int id) {
        // Assumes the view with this id is a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitFor(String what, BooleanSupplier condition) {
        Harness.waitUntil(what, () -> {
            // Each poll moves the main looper's clock on by 20 ms, so posted and delayed work runs
            // before the condition is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    private static View find(View view, String text) {
        // Views that are not visible, and everything under them, are skipped, so hidden text never
        // matches.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Depth-first, in child order, and the first match wins.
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
        // Returns null when no visible TextView shows exactly this text.
        return null;
    }
}
