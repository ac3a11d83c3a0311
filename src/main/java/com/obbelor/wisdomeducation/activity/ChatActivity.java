/*
 * Runs a one-to-one or group chat screen on top of BaseChatActivity: it pages stored messages from
 * the local xUtils database into tblist and appends outgoing and incoming text, image, voice, file
 * and system messages to it. Outgoing messages are built as JSON and handed to MobileIMSDK's
 * LocalUDPDataSender. Incoming ones reach onTransBuffer through the listener registered in init();
 * each receive path switches to the UI thread, appends the message when it belongs to the open
 * conversation, saves it, and posts a code to SendMessageHandler, which redraws and scrolls.
 * Images and voice are uploaded first with toUploadFile, and the UDP message is sent only from
 * getFileInfo once onUploadDone returns the server reply; a failed reply marks the row instead.
 * Throughout, isGroup == 0 takes the group branch and isGroup == 1 the one-to-one branch.
 */
package com.obbelor.wisdomeducation.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.obbelor.wisdomeducation.adapter.ChatRecyclerAdapter;
import com.obbelor.wisdomeducation.animator.SlideInOutBottomItemAnimator;
import com.obbelor.wisdomeducation.base.BaseApplication;
import com.obbelor.wisdomeducation.base.BaseChatActivity;
import com.obbelor.wisdomeducation.bean.ChatMessageBean;
import com.obbelor.wisdomeducation.bean.MessageBean;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.fragment.TabMessageFragment;
import com.obbelor.wisdomeducation.interfaces.ChatTransDataCallBack;
import com.obbelor.wisdomeducation.utils.KeyBoardUtils;
import com.obbelor.wisdomeducation.utils.SharedPreferencesUtils;
import com.obbelor.wisdomeducation.utils.net.HttpLoader;
import com.obbelor.wisdomeducation.utils.net.RBResponse;
import com.obbelor.wisdomeducation.utils.net.UploadUtil;
import com.obbelor.wisdomeducation.utils.util.LogUtils;
import com.obbelor.wisdomeducation.widget.AudioRecordButton;
import com.obbelor.wisdomeducation.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.obbelor.wisdomeducation.widget.pulltorefresh.WrapContentLinearLayoutManager;
import com.obbelor.wisdomeducation.widget.pulltorefresh.base.PullToRefreshView;
import com.android.volley.VolleyError;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.openmob.mobileimsdk.android.core.LocalUDPDataSender;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * 聊天页面
 */
public class ChatActivity extends BaseChatActivity implements
        View.OnClickListener, ChatTransDataCallBack, UploadUtil.OnUploadProcessListener {

    private static final String TAG = "ChatActivity";

    /**
     * Adapter over tblist, created in init(). The send and receive paths mutate tblist directly,
     * and the adapter's isPicRefresh flag is set before each redraw the handler triggers.
     */
    private ChatRecyclerAdapter tbAdapter;
    /**
     * The RecyclerView inside pullList, taken in findView(); init() and the handler use it, so
     * findView() must have run before either.
     */
    private PullToRefreshRecyclerView myList;

    /**
     * Created in init() and emptied of pending messages in onDestroy(); every code it handles is
     * posted from this class.
     */
    private SendMessageHandler sendMessageHandler;
    private WrapContentLinearLayoutManager wcLinearLayoutManger;

    String content = "";
    /**
     * Cycles 0, 1, 2 across consecutive sendImage calls and selects a different sendState argument
     * for the new row on each step; step 2 sets it to -1, and the increment that follows brings it
     * back to 0.
     */
    int imageSendStep = 0;
    /**
     * Duration of the latest recorded voice, kept so getFileInfo can put it in the audio message
     * after the upload returns.
     */
    float seconds = 0.0F;
    /**
     * Local path of the latest recorded voice; markNotSent matches it against row audio paths to
     * find the row to flag.
     */
    String voiceFilePath = "";

    /**
     * Holds the activity only weakly, so queued messages do not keep a finished activity in
     * memory. The no-argument Handler binds to the Looper of the thread that builds it in init().
     * The send and receive paths below change tblist on the main thread, then post here.
     */
    static class SendMessageHandler extends Handler {

        WeakReference<ChatActivity> mActivity;

        SendMessageHandler(ChatActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the activity has been collected, get() returns null and the message is dropped
            // without touching any view.
            final ChatActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {

                    // Posted by loadRecords after a page of older rows has been put in front of
                    // tblist; position is the size of that page, so with 20 loaded rows the list
                    // scrolls to index 19, the newest of the loaded rows, and isDown is cleared.
                    case 273:
                        activity.pullList.refreshComplete();
                        activity.tbAdapter.notifyDataSetChanged();
                        activity.myList.smoothScrollToPosition(activity.position - 1);
                        activity.isDown = false;
                        break;
                    // A received message was appended to tblist. Shows it and scrolls to the end.
                    // The list is redrawn whole: the row was appended earlier, and a layout pass or
                    // another append may have come in between.
                    case 4369:
                        activity.tbAdapter.isPicRefresh = true;
                        activity.tbAdapter.notifyDataSetChanged();
                        activity.myList.smoothScrollToPosition(activity.tbAdapter.getItemCount() - 1);
                        break;
                    // An outgoing message was appended to tblist (redrawn whole, as above). Also
                    // clears the input box.
                    case 4368:
                        activity.mEditTextContent.setText("");
                        activity.tbAdapter.isPicRefresh = true;
                        activity.tbAdapter.notifyDataSetChanged();
                        activity.myList.smoothScrollToPosition(activity.tbAdapter.getItemCount() - 1);
                        break;
                    case 17:
                        //更新图片数据
                        activity.tbAdapter.isPicRefresh = true;
                        activity.tbAdapter.notifyDataSetChanged();
                        // Guards the empty list: with zero items getItemCount() - 1 is -1, so the
                        // scroll target stays 0.
                        int position = 0;
                        if (activity.tbAdapter.getItemCount() - 1 >= 0) {
                            position = activity.tbAdapter.getItemCount() - 1;
                        }

                        activity.myList.smoothScrollToPosition(position);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only delegates; the view and record setup runs through the base class hooks findView(),
        // init() and loadRecords() below.
        super.onCreate(savedInstanceState);
    }

    /**
     * 发送信息
     */
    private void doSendMessage(ChatMessageBean tbub) {

        JSONObject msgObject = new JSONObject();
        String msg = tbub.getContent();
        // The UDP target id handed to SendCommonDataAsync; in the group branch it is this user's
        // own id, in the one-to-one branch the bean's recipient.
        String friendId = null;
        String fromUserId = tbub.getF_user();

        //发送端生成并用于唯一标识此条消息
        String uuid = UUID.randomUUID().toString().replaceAll("-", "");
        Log.e("uuid", uuid);

        // A JSONException only prints its trace, so the message goes out with whatever fields were
        // put before the failure.
        try {
            msgObject.put("finger_id", uuid);
            msgObject.put("type", "text");
            msgObject.put("content", msg);
            msgObject.put("f_user", fromUserId);
            // Group branch: to_user carries this user's id and to_group the conversation id in
            // toUserId.
            if (isGroup == 0) {
                msgObject.put("to_user", myUserId);
                msgObject.put("to_user_type", "group");
                msgObject.put("to_group", toUserId);
                friendId = myUserId;
            } else {
                msgObject.put("to_user", toUserId);
                msgObject.put("to_user_type", "user");
                friendId = tbub.getTo_user();
            }
            // The bean's own timestamp is reused, so the row in tblist, the JSON message and the
            // stored summary all carry the same time.
            msgObject.put("timestamp", tbub.getTimestamp());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String object = msgObject.toString();
        Log.e("Object", object);
        // 仅在用户输入了内容时才允许继续
        if (msg.length() > 0 && friendId.length() > 0) {
            // The conversation summary is stored before the UDP send, so it is written even when
            // the send later fails. Its time is the message timestamp, as in the other send paths.
            saveMessage(ChatActivity.this, tbub.getTo_user(), tbub.getContent(), tbub.getTimestamp());
            // SendCommonDataAsync does the UDP send in the background, and onPostExecute receives
            // its result code on the UI thread: 0 is logged as success, any other code is toasted
            // and written to the log file with LogUtils.
            new LocalUDPDataSender.SendCommonDataAsync(this, object, friendId) {
                @Override
                protected void onPostExecute(Integer code) {
                    if (code == 0) {
                        Log.d(ChatActivity.class.getSimpleName(), "数据已成功发出！");
                    } else {
                        Toast.makeText(getApplicationContext(), "数据发送失败。错误码是" + code + "!", Toast.LENGTH_SHORT).show();
                        LogUtils.write("数据发送失败。错误码是" + code + "!", getApplicationContext());
                    }
                }
            }.execute();
        } else {
            // Reached when the text or the target id is empty; it only logs both lengths and sends
            // nothing.
            Log.e(ChatActivity.class.getSimpleName(), "msg.len=" + tbub.getContent().length() + ",friendId.len=" + tbub.getTo_user().length());
        }
    }

    /**
     * Sends an image message once the upload has finished. getFileInfo passes the server path as
     * imgPath, and the width and height come from wh, which sendImage measured before the upload
     * started.
     */
    private void doSendimage(String imgPath) {
        JSONObject msgObject = new JSONObject();
        JSONObject extraObject = new JSONObject();
        String friendId = null;
        //发送端生成并用于唯一标识此条消息
        String uuid = UUID.randomUUID().toString().replaceAll("-", "");
        // Taken when the upload finishes, so this time is later than the one on the local row that
        // sendImage created.
        long timeCtamp = System.currentTimeMillis();
        Log.e("uuid", uuid);

        try {
            extraObject.put("image_path", imgPath);
            extraObject.put("image_w", wh[0]);
            extraObject.put("image_h", wh[1]);
            msgObject.put("finger_id", uuid);
            msgObject.put("type", "image");
            msgObject.put("content", "[图片]");
            msgObject.put("f_user", myUserId);
            if (isGroup == 0) {
                friendId = myUserId;
                msgObject.put("to_user", myUserId);
                msgObject.put("to_user_type", "group");
                msgObject.put("to_group", toUserId);

            } else {
                friendId = toUserId;
                msgObject.put("to_user", toUserId);
                msgObject.put("to_user_type", "user");
            }
            msgObject.put("timestamp", timeCtamp);
            msgObject.put("extra", extraObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String object = msgObject.toString();
        Log.e("Object", object);
        if (friendId.length() > 0 && object.length() > 0) {
            // The conversation summary is keyed by toUserId and titled with the image placeholder
            // text, before the UDP send runs.
            saveMessage(ChatActivity.this, toUserId, "[图片]", timeCtamp);
            new LocalUDPDataSender.SendCommonDataAsync(this, object, friendId) {
                @Override
                protected void onPostExecute(Integer code) {
                    if (code == 0) {
                        Log.d(ChatActivity.class.getSimpleName(), "2数据已成功发出！");
                    } else {
                        Toast.makeText(getApplicationContext(), "数据发送失败。错误码是" + code + "!", Toast.LENGTH_SHORT).show();
                    }
                }
            }.execute();
        }
    }
    /**
     * 发送声音
     */
    private void doSendVoice(String audio_path, float audio_duration) {

        // Sends a voice message after its upload: the extra holds the server path from getFileInfo
        // and the duration in seconds, as the float recorded by AudioRecordButton.
        JSONObject msgObject = new JSONObject();
        JSONObject extraObject = new JSONObject();

        long timeCtamp = System.currentTimeMillis();

        String friendId = null;

        //发送端生成并用于唯一标识此条消息
        String uuid = UUID.randomUUID().toString().replaceAll("-", "");
        Log.e("uuid", uuid);

        try {
            extraObject.put("audio_path", audio_path);
            extraObject.put("audio_duration", audio_duration);
            msgObject.put("finger_id", uuid);
            msgObject.put("type", "audio");
            msgObject.put("content", "[语音]");
            msgObject.put("f_user", myUserId);
            if (isGroup == 0) {
                friendId = myUserId;
                msgObject.put("to_user", myUserId);
                msgObject.put("to_user_type", "group");
                msgObject.put("to_group", toUserId);
            } else {
                friendId = toUserId;
                msgObject.put("to_user", toUserId);
                msgObject.put("to_user_type", "user");
            }
            msgObject.put("timestamp", timeCtamp);
            msgObject.put("extra", extraObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String object = msgObject.toString();
        Log.e("doSendVoice","doSendVoice:" + object);
        if (audio_path.length() > 0 && audio_path.length() > 0) {
            // Saves the summary under toUserId with the voice placeholder title before the UDP
            // send.
            saveMessage(ChatActivity.this, toUserId, "[语音]", timeCtamp);
            new LocalUDPDataSender.SendCommonDataAsync(this, object, friendId) {
                @Override
                protected void onPostExecute(Integer code) {
                    if (code == 0) {
                        Log.d(ChatActivity.class.getSimpleName(), "数据已成功发出！");
                    } else {
                        Toast.makeText(getApplicationContext(), "数据发送失败。错误码是" + code + "!", Toast.LENGTH_SHORT).show();
                    }
                }
            }.execute();
        }
    }

    /**
     * 发送文件
     */
    private void doSendFile(String receiverId) {

        // The extra reads the shared fields file_url, file_name and file_size; getFileInfo sets
        // file_url and file_size from the upload reply before this runs.
        JSONObject msgObject = new JSONObject();
        JSONObject extraObject = new JSONObject();
        long timeCtamp = System.currentTimeMillis();
        String friendId = null;
        //发送端生成并用于唯一标识此条消息
        String uuid = UUID.randomUUID().toString().replaceAll("-", "");
        Log.e("uuid", uuid);

        try {
            extraObject.put("file_path", file_url);
            extraObject.put("file_name", file_name);
            extraObject.put("file_size", file_size);
            msgObject.put("finger_id", uuid);
            msgObject.put("type", "file");
            msgObject.put("content", "[文件]");
            msgObject.put("f_user", myUserId);
            if (isGroup == 0) {
                friendId = myUserId;
                msgObject.put("to_user", myUserId);
                msgObject.put("to_user_type", "group");
                msgObject.put("to_group", toUserId);
            } else {
                // One-to-one branch: the target is the receiverId argument, which sendFile passes
                // as toUserId.
                friendId = receiverId;
                msgObject.put("to_user", friendId);
                msgObject.put("to_user_type", "user");
            }
            msgObject.put("timestamp", timeCtamp);
            msgObject.put("extra", extraObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String object = msgObject.toString();
        Log.e("doSendFile", object);
        // Sends only when the target id and the uploaded file path are both non-empty; otherwise
        // nothing is saved or sent.
        if (friendId.length() > 0 && file_url.length() > 0) {
            saveMessage(ChatActivity.this, toUserId, "[文件]", timeCtamp);
            new LocalUDPDataSender.SendCommonDataAsync(this, object, friendId) {
                @Override
                protected void onPostExecute(Integer code) {
                    if (code == 0) {
                        Log.d(ChatActivity.class.getSimpleName(), "2数据已成功发出！");
                    } else {
                        Toast.makeText(getApplicationContext(), "数据发送失败。错误码是" + code + "!", Toast.LENGTH_SHORT).show();
                    }
                }
            }.execute();
        }
    }

    @Override
    protected void findView() {
        super.findView();
        pullList.setSlideView(new PullToRefreshView(this)
                .getSlideView(1));
        // myList must be set here, because init(), loadRecords() and SendMessageHandler all
        // dereference it.
        myList = pullList.returnMylist();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onDestroy() {

        // Tells TabMessageFragment which conversation was left before the list is torn down.
        TabMessageFragment.update(toUserId);
        tblist.clear();
        tbAdapter.notifyDataSetChanged();
        // Detaching the adapter leaves the RecyclerView with nothing to lay out after the rows are
        // cleared.
        myList.setAdapter(null);
        // Drops codes still queued for the handler, so no redraw or scroll is run after this
        // point.
        sendMessageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 发送已读回执
     */
    private void doSendNotice() {
        // Builds a read receipt of type notice; unlike the other send paths it saves no
        // conversation summary and has no extra object.
        JSONObject msgObject = new JSONObject();

        String friendId = null;

        long timeCtamp = System.currentTimeMillis();

        //发送端生成并用于唯一标识此条消息
        String uuid = UUID.randomUUID().toString().replaceAll("-", "");
        Log.e("uuid", uuid);

        try {
            msgObject.put("finger_id", uuid);
            msgObject.put("type", "notice");
            msgObject.put("notice_type", "read");
            msgObject.put("content", "[已读回执\u05b4]");
            msgObject.put("f_user", myUserId);
            if (isGroup == 0) {
                friendId = myUserId;
                msgObject.put("to_user", myUserId);
                msgObject.put("to_user_type", "group");
                msgObject.put("to_group", toUserId);
            } else {
                friendId = toUserId;
                msgObject.put("to_user", toUserId);
                msgObject.put("to_user_type", "user");
            }
            msgObject.put("timestamp", timeCtamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String object = msgObject.toString();
        Log.e("doSendNotice", object);
        // Only the target id is checked, because the receipt carries no user content.
        if (friendId.length() > 0) {
            new LocalUDPDataSender.SendCommonDataAsync(this, object, friendId) {
                @Override
                protected void onPostExecute(Integer code) {
                    Toast.makeText(getApplicationContext(), "\ufffd\u0476\ufffd\ufffd\ufffd\u05b4\ufffd\u0477\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT);
                }
            }.execute();
        }
    }

    @Override
    protected void onResume() {
        // Read receipts are sent only in one-to-one chats, and only when at least one message of
        // this conversation is stored locally; each resume sends a new one.
        if (isGroup == 1) {

            try {
                // Selects every stored row whose to_user equals the open conversation id, without
                // paging.
                List<ChatMessageBean> notices = manager.selector(ChatMessageBean.class).where("to_user", "=", toUserId).findAll();

                if (notices != null && !notices.isEmpty()) {
                    doSendNotice();
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        super.onResume();
    }

    @Override
    protected void init() {

        // Registers this activity as the receiver of incoming data, which is how onTransBuffer
        // gets called.
        BaseApplication.getInstance().getTransDataListener().setMainGUI(this);

        // The adapter shares tblist itself, so every add or remove on tblist is what the next
        // redraw shows.
        tbAdapter =
                new ChatRecyclerAdapter(
                        this, tblist, isGroup);

        wcLinearLayoutManger =
                new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        myList.setLayoutManager(wcLinearLayoutManger);
        myList.setItemAnimator(new SlideInOutBottomItemAnimator(myList));
        myList.setAdapter(tbAdapter);
        // Built after the adapter and list are wired, since every code it handles redraws
        // tbAdapter and scrolls myList.
        sendMessageHandler = new SendMessageHandler(this);

        tbAdapter.isPicRefresh = true;
        tbAdapter.notifyDataSetChanged();

        // Tapping the error mark resends the row's content through the normal send method and then
        // removes the old row. sendVoice and sendImage append on the UI thread at once, since
        // runOnUiThread runs directly there, so the new row sits at the end and position still
        // points at the old one.
        tbAdapter.setSendErrorListener(new ChatRecyclerAdapter.SendErrorListener() {

            @Override
            public void onClick(int position) {
                ChatMessageBean tbub = tblist.get(position);
                // Text rows match none of these branches and are only redrawn.
                if (tbub.getType() == ChatRecyclerAdapter.TO_USER_VOICE) {
                    sendVoice(tbub.getAudio_duration(), tbub.getAudio_path());
                    tblist.remove(position);
                } else if (tbub.getType() == ChatRecyclerAdapter.TO_USER_IMG) {
                    sendImage(tbub.getImage_path());
                    tblist.remove(position);

                } else if (tbub.getType() == ChatRecyclerAdapter.TO_USER_FILE) {
                    sendFile(tbub.getFilePath(), tbub.getFileName(), tbub.getFileSize());
                    tblist.remove(position);
                }
                tbAdapter.notifyDataSetChanged();
            }
        });

        tbAdapter.setVoiceIsReadListener(new ChatRecyclerAdapter.VoiceIsRead() {

            @Override
            public void voiceOnClick(int position) {

                // unReadPosition stores row indexes as strings, so a voice row at index 5 matches
                // the entry "5"; the first match is removed once the row is played.
                for (int i = 0; i < tbAdapter.unReadPosition.size(); i++) {
                    if (tbAdapter.unReadPosition.get(i).equals(position + "")) {
                        tbAdapter.unReadPosition.remove(i);
                        break;
                    }
                }
            }
        });

        // A finished recording goes straight into sendVoice with its duration and file path;
        // starting a new recording stops any voice the adapter is playing.
        voiceBtn.setAudioFinishRecorderListener(new AudioRecordButton.AudioFinishRecorderListener() {

            @Override
            public void onFinished(float seconds, String filePath) {
                sendVoice(seconds, filePath);
            }

            @Override
            public void onStart() {
                tbAdapter.stopPlayVoice();
            }
        });

        myList.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView view, int scrollState) {
                // Idle: pending adapter handler work is cancelled, GIF playback is turned off and
                // the list is redrawn with isPicRefresh false. Dragging does the same
                // cancellation, sets isPicRefresh true, calls reset() and hides the keyboard.
                switch (scrollState) {
                    case RecyclerView.SCROLL_STATE_IDLE:       //停止滚动
                        tbAdapter.handler.removeCallbacksAndMessages(null);
                        tbAdapter.setIsGif(false);
                        tbAdapter.isPicRefresh = false;
                        tbAdapter.notifyDataSetChanged();
                        break;

                    case RecyclerView.SCROLL_STATE_DRAGGING:    //滚动做动
                        tbAdapter.handler.removeCallbacksAndMessages(null);
                        tbAdapter.setIsGif(false);
                        tbAdapter.isPicRefresh = true;
                        reset();
                        KeyBoardUtils.hideKeyBoard(ChatActivity.this, mEditTextContent);
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
            }
        });
        // Installed on the activity root, and pullList is the view whose content it shifts when
        // the keyboard covers the screen.
        controlKeyboardLayout(activityRootView, pullList);
        super.init();
    }

    /**
     * On every global layout pass it measures how much of the window is hidden (the keyboard) and
     * scrolls the content of scrollToView up by that amount, less any free space below the
     * messages, so the latest messages stay above the keyboard. The shift is also stored in
     * listSlideHeight.
     */
    private void controlKeyboardLayout(
            final View root, final View scrollToView) {

        root.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    // One Rect is reused across layout passes; getWindowVisibleDisplayFrame
                    // overwrites it each time.
                    private Rect r = new Rect();

                    @Override
                    public void onGlobalLayout() {
                        // 获取root在窗体的可视区域
                        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                        // 获取root在窗体的不可视区域高度(被其他View遮挡的区域高度)
                        int rootInvisibleHeight = getWindow().getDecorView().getRootView().getHeight() - r.bottom;
                        // height stays 0 while the layout manager is missing, so the else branch
                        // below sets listSlideHeight to 0 and nothing is shifted.
                        int height = 0;
                        if (wcLinearLayoutManger != null) {
                            height = wcLinearLayoutManger.getRecyclerHeight();
                        }

                        //键盘未弹出
                        if (rootInvisibleHeight == 0 || rootInvisibleHeight == bottomStatusHeight) {
                            // A hidden height equal to bottomStatusHeight is treated the same as
                            // no keyboard, so that strip alone never shifts the list.
                            scrollToView.scrollTo(0, 0);
                        } else if (rootInvisibleHeight < height) {
                            // Reached when the hidden height is smaller than the height reported
                            // by getRecyclerHeight().
                            int totalHeight = 0;
                            if (wcLinearLayoutManger == null) {
                                totalHeight = 0;
                            } else {
                                totalHeight = wcLinearLayoutManger.getHeight();
                            }

                            if (height < totalHeight) {
                                // Free space below the rows absorbs part of the keyboard. With
                                // hidden height 800, height 1200 and totalHeight 1500, the gap is
                                // 300, so the content moves up by 500.
                                rootInvisibleHeight = rootInvisibleHeight - (totalHeight - height);
                                listSlideHeight = rootInvisibleHeight;
                                //将root整体内容向上平移(root的实际高度不变)
                                scrollToView.scrollTo(0, listSlideHeight);
                            } else {
                                listSlideHeight = rootInvisibleHeight;
                                //将root整体内容向上平移(root的实际高度不变)
                                scrollToView.scrollTo(0, listSlideHeight);
                            }
                        } else {
                            // When the hidden height is not below height, listSlideHeight is reset
                            // and the current scroll is left as it is.
                            listSlideHeight = 0;
                        }
                    }
                });
    }

    @Override
    protected void loadRecords() {
        //从本地读取
        isDown = true;
        // The previous page is cleared in place before the query assigns a fresh list.
        if (pagelist != null)
            pagelist.clear();
        try {
            // Reads one page of this conversation ordered by id: with number 10 and page 2 it
            // skips 20 rows and returns rows 20 to 29.
            pagelist = manager.selector(ChatMessageBean.class).where
                    ("to_user", "=", toUserId).orderBy("id").limit(number).offset(page * number).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        // position is the number of rows loaded, 0 when the query failed or returned nothing; case
        // 273 in the handler scrolls relative to it.
        position = pagelist != null && pagelist.size() != 0 ? pagelist.size() : 0;
        if (position != 0) {
            // The loaded page goes in front of the rows already shown, so older messages end up
            // above the newer ones.
            pagelist.addAll(tblist);
            tblist.clear();
            tblist.addAll(pagelist);
            // The image index is rebuilt from scratch because prepending shifts every row index.
            if (imageList != null)
                imageList.clear();
            if (imagePosition != null) {
                imagePosition.clear();
            }

            int j = 0;
            // Rows whose type is 2 or 3 contribute their image URL. imagePosition maps the row
            // index to the image's index in imageList: image rows at 1 and 4 give {1=0, 4=1}.
            for (int i = 0; i < tblist.size(); i++) {
                ChatMessageBean bean = tblist.get(i);
                int type = bean.getType();
                if (type == 2 || type == 3) {
                    imageList.add(MainUrl.getImgUrl(bean.getImage_path()));
                    imagePosition.put(i, j);
                    j++;
                }
            }
            tbAdapter.setImageList(imageList);
            tbAdapter.setImagePosition(imagePosition);
            sendMessageHandler.sendEmptyMessage(273);
            // At page 0 there is nothing older, so refreshing stops and the pull view is hidden;
            // otherwise page goes down by one so the next pull loads the page before it.
            if (page == 0) {
                pullList.refreshComplete();
                pullList.setPullGone();
            } else {
                page = page - 1;
            }
        } else {
            // An empty result at page 0 ends the pull the same way; an empty page above 0 leaves
            // page unchanged.
            if (page == 0) {
                pullList.refreshComplete();
                pullList.setPullGone();
            }
        }

    }

    @Override
    public void onTransBuffer(final ChatMessageBean tbub) {
        // Dispatches on the message type; text, image and audio also send a read receipt while
        // MainUrl.isChat is set and the chat is one-to-one.
        String messagetype = tbub.getMessagetype();
        if (messagetype.equals("text")) {
            //接收的文本消息
            receriveMsgText(tbub);
            if (MainUrl.isChat && isGroup == 1) {
                doSendNotice();
            }

        } else if (messagetype.equals("image")) {
            //接收的图片消息
            receriveImageText(tbub);
            if (MainUrl.isChat && isGroup == 1) {
                doSendNotice();
            }
        } else if (messagetype.equals("audio")) {

            // Audio is downloaded on a worker thread and shown once the local file exists. The row
            // then plays from the local path. A failed download keeps the message with its remote
            // path.
            new Thread() {
                public void run() {
                    try {
                        // The file is named after the message's finger_id. When storage is not
                        // mounted getFileFromServer returns null, the exists() call throws, and
                        // the catch below shows the message with its remote path.
                        File file = getFileFromServer(MainUrl.getImgUrl(tbub.getAudio_path()), tbub.getFinger_id());
                        //先下载再显示列表
                        if (file.exists()) {
                            receriveVoiceText(tbub, file.getPath());
                            if (MainUrl.isChat && isGroup == 1) {
                                doSendNotice();
                            }
                        }
                    } catch (Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_LONG).show();
                            }
                        });
                        // receriveVoiceText posts its work to the UI thread itself, so calling it
                        // from this worker thread is allowed.
                        receriveVoiceText(tbub, tbub.getAudio_path());
                        e.printStackTrace();
                    }

                }
            }.start();
        } else if (messagetype.equals("file")) {
            receriveFile(tbub);
        } else if (messagetype.equals("system")) {
            receiveSystemMsg(tbub);
        } else if (messagetype.equals("notice") || tbub.getNotice_type().equals("read")) {
            //接收回执
            Log.e("Object", tbub.toString());
            // A read receipt marks every stored row of this conversation as read, saves them back
            // in one saveOrUpdate, then marks every row in tblist and redraws.
            try {
                List<ChatMessageBean> notices = manager.selector(ChatMessageBean.class).where("to_user", "=", toUserId).findAll();
                for (int i = 0; i < notices.size(); i++) {
                    ChatMessageBean bean = notices.get(i);
                    bean.setRead(1);
                    notices.set(i, bean);
                }

                manager.saveOrUpdate(notices);

                for (int i = 0; i < tblist.size(); i++) {
                    ChatMessageBean bean = tblist.get(i);
                    bean.setRead(1);
                    tblist.set(i, bean);
                }

                tbAdapter.notifyDataSetChanged();

            } catch (DbException e) {
                e.printStackTrace();
            }
        }


    }

    @Override
    protected void sendMessage() {

        // Runs on the UI thread so reading the input box and appending to tblist happen there;
        // doSendMessage runs first, so the summary is saved and the UDP send started before the
        // row is shown.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String text = mEditTextContent.getText().toString();
                long currentTimeMillis = System.currentTimeMillis();
                ChatMessageBean tbub = getTbub(null, ChatRecyclerAdapter.TO_USER_MSG, text, myUserId, toUserId, null, null, 0, 0, null, null, null, null, null, null, 0, 1, 0,currentTimeMillis);
                doSendMessage(tbub);

                // The row is appended here and code 4368 then clears the input box, redraws and
                // scrolls to the end.
                tblist.add(tbub);
                sendMessageHandler.sendEmptyMessage(4368);

            }
        });

    }

    private void receriveMsgText(final ChatMessageBean tbub) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Incoming rows get their display time from returnTime() when they arrive, not
                // from the sender's timestamp.
                String time = returnTime();
                tbub.setTime(time);
                tbub.setType(ChatRecyclerAdapter.FROM_USER_MSG);
                // Group branch: messages whose sender is this user are ignored. The others are
                // shown only when their to_user matches the open conversation, but are saved
                // whether shown or not.
                if (isGroup == 0) {
                    if (!tbub.getF_user().equals(myUserId)) {
                        if (tbub.getTo_user().equals(toUserId)) {
                            tblist.add(tbub);
                            sendMessageHandler.sendEmptyMessage(4369);
                        }

                        try {
                            manager.save(tbub);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // One-to-one branch: messages whose to_user equals this user's id are ignored;
                    // the rest are shown only when to_user matches toUserId and are saved in
                    // either case.
                    if (!tbub.getTo_user().equals(myUserId)) {
                        Log.e("Object", toUserId);
                        if (tbub.getTo_user().equals(toUserId)) {
                            tblist.add(tbub);
                            sendMessageHandler.sendEmptyMessage(4369);
                        }

                        try {
                            manager.save(tbub);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

    }

    private void receiveSystemMsg(final ChatMessageBean tbub) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String time = returnTime();
                tbub.setTime(time);
                tbub.setType(ChatRecyclerAdapter.SYSTEM_MSG);
                // A system message is shown when it belongs to this conversation and was not sent
                // by this user, but it is saved in every case, even when not shown.
                if (tbub.getTo_user().equals(toUserId) && !tbub.getF_user().equals(myUserId)) {
                    tblist.add(tbub);
                    sendMessageHandler.sendEmptyMessage(4369);
                }

                try {
                    manager.save(tbub);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void receriveFile(final ChatMessageBean tbub) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String time = returnTime();
                tbub.setTime(time);
                tbub.setType(ChatRecyclerAdapter.FROM_USER_FILE);

                // Same filtering as receriveMsgText: the sender check in group chats and the
                // to_user check in one-to-one chats decide what is ignored, and only matches for
                // toUserId are shown.
                if (isGroup == 0) {
                    if (!tbub.getF_user().equals(myUserId)) {
                        if (tbub.getTo_user().equals(toUserId)) {
                            tblist.add(tbub);
                            sendMessageHandler.sendEmptyMessage(4369);
                        }

                        try {
                            manager.save(tbub);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (!tbub.getTo_user().equals(myUserId)) {
                        Log.e("Object", toUserId);
                        if (tbub.getTo_user().equals(toUserId)) {
                            tblist.add(tbub);
                            sendMessageHandler.sendEmptyMessage(4369);
                        }

                        try {
                            manager.save(tbub);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

    }

    @Override
    protected void sendFile(final String fileUrlPath, final String fileName, final String fileSize) {
        // The row is built on a new thread that prepares its own Looper, posts the append to the
        // UI thread, then stays in Looper.loop().
        new Thread(new Runnable() {

            @Override
            public void run() {
                Looper.prepare();
                long currentTimeMillis = System.currentTimeMillis();
                final ChatMessageBean tbub = getTbub(null, ChatRecyclerAdapter.TO_USER_FILE, null, myUserId, toUserId, null, null, 0, 0, null, null, null, fileUrlPath, fileName, fileSize, 0, 1, 0,currentTimeMillis);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tblist.add(tbub);
                        sendMessageHandler.sendEmptyMessage(4368);
                    }
                });
                Looper.loop();
            }
        }).start();

        // Runs on the caller's thread right away, so the UDP send can start before the row has
        // been appended on the UI thread.
        doSendFile(toUserId);
    }

    @Override
    protected void sendImage(final String fileUrlPath) {
        // Measured before the row is added, because the row and the later image message both read
        // wh.
        wh = getImageWidthHeight(fileUrlPath);

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                long currentTimeMillis = System.currentTimeMillis();

                // The three steps differ only in the sendState argument given to getTbub; the
                // cycle repeats every three images.
                if (imageSendStep == 0) {
                    ChatMessageBean tbub = getTbub(null, ChatRecyclerAdapter.TO_USER_IMG, null, myUserId, toUserId, fileUrlPath, null, wh[0], wh[1], null, null, null, null, null, null, 0, 0, 0,currentTimeMillis);
                    tblist.add(tbub);

                } else if (imageSendStep == 1) {
                    ChatMessageBean tbub = getTbub(null, ChatRecyclerAdapter.TO_USER_IMG, null, myUserId, toUserId, fileUrlPath, null, wh[0], wh[1], null, null, null, null, null, null, 0, 2, 0,currentTimeMillis);
                    tblist.add(tbub);

                } else if (imageSendStep == 2) {
                    ChatMessageBean tbub = getTbub(null, ChatRecyclerAdapter.TO_USER_IMG, null, myUserId, toUserId, fileUrlPath, null, wh[0], wh[1], null, null, null, null, null, null, 0, 1, 0,currentTimeMillis);
                    tblist.add(tbub);
                    imageSendStep = -1;
                }

                // Sent images are indexed by their local path, while received ones go through
                // MainUrl.getImgUrl. The new row is the last one in tblist, so its index maps to
                // the last image index.
                imageList.add(tblist.get(tblist.size() - 1).getImage_path());
                imagePosition.put(tblist.size() - 1, imageList.size() - 1);

                sendMessageHandler.sendEmptyMessage(4368);

                imageSendStep++;
            }
        });

        // The upload starts right after the row is added. Its result arrives through
        // onUploadDone.
        file_path = fileUrlPath;
        toUploadFile(fileUrlPath, "image");
    }

    private void receriveImageText(final ChatMessageBean tbub) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String time = returnTime();
                tbub.setTime(time);
                tbub.setType(ChatRecyclerAdapter.FROM_USER_IMG);

                if (isGroup == 0) {
                    if (!tbub.getF_user().equals(myUserId)) {
                        if (tbub.getTo_user().equals(toUserId)) {
                            tblist.add(tbub);
                            // The received image URL is appended to imageList, and the row index
                            // maps to it: when tblist grows to 8 rows and imageList to 3, entry
                            // 7=2 is added.
                            imageList.add(MainUrl.getImgUrl(tblist.get(tblist
                                    .size() - 1).getImage_path()));
                            imagePosition.put(tblist.size() - 1,
                                    imageList.size() - 1);
                            sendMessageHandler.sendEmptyMessage(4369);
                        }

                        try {
                            manager.save(tbub);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (!tbub.getTo_user().equals(myUserId)) {
                        Log.e("Object", toUserId);
                        if (tbub.getTo_user().equals(toUserId)) {
                            tblist.add(tbub);
                            imageList.add(MainUrl.getImgUrl(tblist.get(tblist
                                    .size() - 1).getImage_path()));
                            imagePosition.put(tblist.size() - 1,
                                    imageList.size() - 1);

                            sendMessageHandler.sendEmptyMessage(4369);
                        }

                        try {
                            manager.save(tbub);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

    }

    @Override
    protected void sendVoice(final float seconds, final String filePath) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                long currentTimeMillis = System.currentTimeMillis();
                ChatMessageBean tbub = getTbub(null, ChatRecyclerAdapter.TO_USER_VOICE, null, myUserId, toUserId, null, null, 0, 0, null, filePath, null, null, null, null, seconds, 0, 0,currentTimeMillis);
                tblist.add(tbub);

                sendMessageHandler.sendEmptyMessage(4368);
                // Stored for getFileInfo and markNotSent, which read them after the upload
                // returns; each new recording overwrites them.
                ChatActivity.this.seconds = seconds;
                ChatActivity.this.voiceFilePath = filePath;

            }
        });

        // The upload starts from the calling thread; its reply arrives through onUploadDone and
        // ends in doSendVoice.
        toUploadFile(filePath, "voice");
    }

    private void receriveVoiceText(final ChatMessageBean tbub, final String filePath) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String time = returnTime();
                tbub.setTime(time);
                // filePath is the downloaded local file, or the remote path when the download
                // failed.
                tbub.setAudio_path(filePath);
                // Records tblist.size() before the append, which is the index the new row takes:
                // with 12 rows the entry is "12".
                tbAdapter.unReadPosition.add(tblist.size() + "");

                tbub.setType(ChatRecyclerAdapter.FROM_USER_VOICE);

                if (isGroup == 0) {
                    if (!tbub.getF_user().equals(myUserId)) {
                        if (tbub.getTo_user().equals(toUserId)) {
                            tblist.add(tbub);

                            sendMessageHandler.sendEmptyMessage(4369);
                        }

                        try {
                            manager.save(tbub);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (!tbub.getTo_user().equals(myUserId)) {
                        Log.e("Object", toUserId);
                        if (tbub.getTo_user().equals(toUserId)) {
                            tblist.add(tbub);
                            sendMessageHandler.sendEmptyMessage(4369);
                        }

                        try {
                            manager.save(tbub);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

    }

    @Override
    public void onUploadDone(int responseCode, String message, String filetype) {
        Message msg = Message.obtain();
        msg.what = 3;
        msg.arg1 = responseCode;
        msg.obj = message;

        Log.i("onUploadDone", "message=" + message);
        // Only the reply text and the file type reach getFileInfo, which decides what to send.
        getFileInfo(message,filetype);
    }

    private void getFileInfo(String message,String type) {

        try {
            JSONObject object = new JSONObject(message);

            // Expects {"files":[{"path":...,"size":...}]} and reads only the first entry. Without
            // "files", or after a failed upload, the catches end the call: nothing is sent and the
            // image or voice row is marked as not sent.
            JSONArray array = object.optJSONArray("files");
            JSONObject filesObj = array.optJSONObject(0);
            // Stored in shared fields because doSendFile reads file_url and file_size rather than
            // taking them as arguments.
            file_url = filesObj.optString("path");
            file_size = filesObj.optString("size");

            // A file reply goes through sendFile, which appends the row and calls doSendFile;
            // image and voice replies only send, since their rows were added before the upload.
            if (TextUtils.equals("file",type)){
                sendFile(file_url, file_name, file_size);
            } else if (TextUtils.equals("image",type)){
				doSendimage(file_url);
            } else if(TextUtils.equals("voice",type)) {
                // Uses the duration kept from sendVoice, as the reply carries only path and size.
                doSendVoice(file_url,seconds);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            markNotSent(type);
        } catch (Exception e) {
            e.printStackTrace();
            markNotSent(type);
        }
    }

    /**
     * Shows the error mark on the newest row of the image or voice whose upload failed, so a tap
     * sends it again.
     */
    private void markNotSent(String type) {
        // Scans from the end, so when the same path appears more than once only the newest
        // matching row is flagged.
        for (int i = tblist.size() - 1; i >= 0; i--) {
            ChatMessageBean bean = tblist.get(i);
            if ((TextUtils.equals("image", type) && bean.getType() == ChatRecyclerAdapter.TO_USER_IMG && TextUtils.equals(file_path, bean.getImage_path()))
                    || (TextUtils.equals("voice", type) && bean.getType() == ChatRecyclerAdapter.TO_USER_VOICE && TextUtils.equals(voiceFilePath, bean.getAudio_path()))) {
                bean.setSendState(2);
                tbAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Encodes the string to UTF-8 and decodes it back, so a well-formed string comes back equal; a
     * lone surrogate is replaced during encoding. Returns null only if UTF-8 were unsupported.
     */
    public static String toUtf8(String str) {
        String result = null;
        try {
            result = new String(str.getBytes("UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onUploadProcess(int uploadSize) {
        Message msg = Message.obtain();
        msg.what = 5;
        msg.arg1 = uploadSize;
    }

    @Override
    public void initUpload(int fileSize) {
        Message msg = Message.obtain();
        msg.what = 4;
        msg.arg1 = fileSize;
    }

    /**
     * 下载文件
     */
    public File getFileFromServer(String path, String fileName) throws Exception {
        Log.e("Object", path);
        // 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Only the connect timeout is set to 5000 ms; reads use the connection's default.
            conn.setConnectTimeout(5000);
            InputStream is = conn.getInputStream();
            long m = System.currentTimeMillis();
            // Every download goes to the root of external storage as fileName + "1"; the caller
            // passes the message's finger_id, so each voice keeps its own file.
            File file = new File(Environment.getExternalStorageDirectory(),
                    fileName + "1");
            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024];
            int len;
            // Copies in 1 KB chunks until read returns -1, then closes the output and both input
            // streams.
            while ((len = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.close();
            bis.close();
            is.close();
            return file;
        } else {
            return null;
        }

    }

    /**
     * Writes the conversation summary shown in the message list: key is the conversation id, type
     * 0 for a group and 1 for a peer, with the title and time of the latest message and the user
     * id from preferences.
     */
    private void saveMessage(Context context, String key, String title, Long timeInterval) {
        String userId = SharedPreferencesUtils.getParam(context, "userId", "").toString();
        MessageBean bean = new MessageBean();
        DbManager dbManager = BaseApplication.getInstance().getDbManager();
        bean.setKey(key);
        if (isGroup == 0) {
            bean.setType(0);
        } else {
            bean.setType(1);
        }
        // loadData only starts an HTTP request; it fills in name and avatar on this same bean
        // later and saves it again, so the saveOrUpdate below usually runs first with those fields
        // unset.
        loadData(context, key, bean);

        bean.setNumber(0);
        bean.setTimeInterval(timeInterval);
        bean.setTitle(title);
        bean.setUserId(userId);
        Log.d("bean", bean.toString());
        try {
            dbManager.saveOrUpdate(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void loadData(Context context, String key, final MessageBean bean) {
        String jToken = SharedPreferencesUtils.getParam(context, "token", "").toString();
        HashMap<String, String> map = new HashMap<>();
        map.put("JTOKEN", jToken);
        // The request parameter is "id" for a group and "userId" for a peer, both carrying the
        // conversation key.
        map.put(isGroup == 0 ? "id" : "userId", key);
        final DbManager manager = BaseApplication.getInstance().getDbManager();

        // A group's name and image come from its detail (request code 100069), a peer's from the
        // contact detail (100022). Failed lookups are ignored, so the summary keeps no name or avatar.
        HttpLoader.post(isGroup == 0 ? MainUrl.URL_GROUP_DETAIL : MainUrl.URL_CONTACT_DETAILS, map, RBResponse.class, isGroup == 0 ? MainUrl.CODE_GROUP_DETAIL : MainUrl.CODE_CONTACT_DETAILS, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int requestCode, RBResponse response) {
                try {
                    if (response.isSuccess()) {
                        JSONObject object = new JSONObject(response.getResponse());
                        // A group reply holds name and image at the top level; a contact reply
                        // nests userName and headImg under "user".
                        JSONObject userObj = isGroup == 0 ? object : object.optJSONObject("user");
                        // getString throws when a field is missing, so the catch below skips the
                        // second save and the summary keeps what saveMessage stored.
                        String name = userObj.getString(isGroup == 0 ? "name" : "userName");
                        String value = userObj.getString(isGroup == 0 ? "image" : "headImg");
                        bean.setValue(name);
                        bean.setInterfaceUrl(value);
                        manager.saveOrUpdate(bean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGetResponseError(int requestCode, VolleyError error) {

            }
        }, false);
    }


    @Override
    protected void doRight() {
        // Opens the group detail screen with groupId in a group chat, or the contact detail screen
        // with userId in a one-to-one chat, both set to toUserId.
        if (isGroup == 0) {
            Intent intent = new Intent();
            intent.putExtra("groupId", toUserId);
            intent.setClass(this, GroupChatDetailActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.putExtra("userId", toUserId);
            intent.setClass(this, ContactDetailsActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onErrorResponse(int errorCode, String errorMsg) {
        // Server error replies are only written to the log file with LogUtils; nothing is shown to
        // the user.
        LogUtils.write("【DEBUG_UI】收到服务端错误消息，errorCode=" + errorCode + ", errorMsg=" + errorMsg, this);
    }
}
