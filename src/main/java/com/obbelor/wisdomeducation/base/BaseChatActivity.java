package com.obbelor.wisdomeducation.base;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.adapter.ChatRecyclerAdapter;
import com.obbelor.wisdomeducation.bean.ChatMessageBean;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.interfaces.ChatBaseBack;
import com.obbelor.wisdomeducation.interfaces.ChatTransDataCallBack;
import com.obbelor.wisdomeducation.interfaces.MessageQosBack;
import com.obbelor.wisdomeducation.utils.SharedPreferencesUtils;
import com.obbelor.wisdomeducation.utils.event.ChatTransDataEventImpl;
import com.obbelor.wisdomeducation.utils.net.UploadUtil;
import com.obbelor.wisdomeducation.utils.util.RealPathUtils;
import com.obbelor.wisdomeducation.widget.AudioRecordButton;
import com.obbelor.wisdomeducation.widget.pulltorefresh.PullToRefreshLayout;

import net.openmob.mobileimsdk.server.protocal.Protocal;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base of the chat screen. It builds the screen (title bar, message list, input bar, more panel)
 * for the conversation given by the extras "id" (peer or group id), "isGroup" (0 group, 1 one to
 * one), "name" and "info", reads history pages from the local database, and routes the input to
 * the send hooks. While it is in front, MainUrl.isChat is true and it receives the IM events.
 */
public abstract class BaseChatActivity extends BaseActivity implements ChatTransDataCallBack, ChatBaseBack,
        MessageQosBack, UploadUtil.OnUploadProcessListener {

    private static final String TAG = "BaseChatActivity";
    private static final int REQUEST_PICK_IMAGE = 2001;
    private static final int REQUEST_PICK_FILE = 2002;

    /**
     * Rows shown, oldest first; shared with the list adapter.
     */
    protected List<ChatMessageBean> tblist = new ArrayList<>();
    /**
     * The page read by the latest loadRecords.
     */
    protected List<ChatMessageBean> pagelist = new ArrayList<>();
    protected DbManager manager;
    /**
     * Urls or paths of the images in tblist, and row index to index in imageList.
     */
    protected ArrayList<String> imageList = new ArrayList<>();
    protected HashMap<Integer, Integer> imagePosition = new HashMap<>();

    protected String myUserId;
    protected String toUserId;
    /**
     * File being sent: server path and size (from the upload answer), name and local path.
     */
    protected String file_url;
    protected String file_name;
    protected String file_size;
    protected String file_path;

    /**
     * 0 group chat, 1 one-to-one chat.
     */
    protected int isGroup;
    /**
     * History page to read next (rows from page * number), page size, rows of the latest page.
     */
    protected int page;
    protected int number = 10;
    protected int position;
    protected int listSlideHeight;
    /**
     * Height of the navigation bar, which the keyboard check takes as "no keyboard".
     */
    protected int bottomStatusHeight;
    protected boolean isDown = false;
    /**
     * Width and height of the image being sent.
     */
    protected int[] wh;

    protected View activityRootView;
    protected PullToRefreshLayout pullList;
    protected EditText mEditTextContent;
    protected AudioRecordButton voiceBtn;
    private TextView voiceSwitch;
    private View sendBtn;
    private View moreBtn;
    private View morePanel;

    private final View.OnClickListener inputClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.base_chat_send) {
                if (mEditTextContent.getText().toString().trim().length() > 0) {
                    sendMessage();
                }
            } else if (id == R.id.base_chat_voice_switch) {
                switchVoice();
            } else if (id == R.id.base_chat_more) {
                hideSoftKeyboard(mEditTextContent);
                morePanel.setVisibility(morePanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            } else if (id == R.id.base_chat_edit) {
                reset();
            } else if (id == R.id.base_chat_pick_image) {
                reset();
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            } else if (id == R.id.base_chat_pick_file) {
                reset();
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, REQUEST_PICK_FILE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_chat);
        Intent intent = getIntent();
        toUserId = intent.getStringExtra("id");
        isGroup = intent.getIntExtra("isGroup", 1);
        myUserId = SharedPreferencesUtils.getParam(this, "userId", "").toString();
        manager = BaseApplication.getInstance().getDbManager();
        int resId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resId > 0) {
            bottomStatusHeight = getResources().getDimensionPixelSize(resId);
        }
        findView();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseApplication.getInstance().getTransDataListener().setMainGUI(this);
        BaseApplication.getInstance().getChatBaseListener().setMainGUI(this, this);
        BaseApplication.getInstance().getMessageQoSListener().setMainGUI(this);
        MainUrl.isChat = true;
    }

    @Override
    protected void onPause() {
        MainUrl.isChat = false;
        super.onPause();
    }

    /**
     * Looks up the views of the screen.
     */
    protected void findView() {
        activityRootView = findViewById(R.id.base_chat_root);
        pullList = findViewById(R.id.base_chat_pull_list);
        mEditTextContent = findViewById(R.id.base_chat_edit);
        voiceBtn = findViewById(R.id.base_chat_voice_btn);
        voiceSwitch = findViewById(R.id.base_chat_voice_switch);
        sendBtn = findViewById(R.id.base_chat_send);
        moreBtn = findViewById(R.id.base_chat_more);
        morePanel = findViewById(R.id.base_chat_more_panel);
    }

    /**
     * Title bar, input listeners, pull-down for older pages, and the first (newest) page.
     */
    protected void init() {
        String name = getIntent().getStringExtra("name");
        String info = getIntent().getStringExtra("info");
        initHeaderView(TextUtils.isEmpty(info) ? name : info, false, true, 0, "详情");
        sendBtn.setOnClickListener(inputClickListener);
        voiceSwitch.setOnClickListener(inputClickListener);
        moreBtn.setOnClickListener(inputClickListener);
        mEditTextContent.setOnClickListener(inputClickListener);
        findViewById(R.id.base_chat_pick_image).setOnClickListener(inputClickListener);
        findViewById(R.id.base_chat_pick_file).setOnClickListener(inputClickListener);
        pullList.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRecords();
            }
        });
        long count = 0;
        try {
            count = manager.selector(ChatMessageBean.class).where("to_user", "=", toUserId).count();
        } catch (DbException e) {
            e.printStackTrace();
        }
        page = count > 0 ? (int) ((count - 1) / number) : 0;
        loadRecords();
    }

    @Override
    public void onHeaderRightClick() {
        doRight();
    }

    /**
     * Reads the history page `page` of this conversation into tblist.
     */
    protected abstract void loadRecords();

    /**
     * Sends the text of mEditTextContent.
     */
    protected abstract void sendMessage();

    /**
     * Sends the image at this local path.
     */
    protected abstract void sendImage(String filePath);

    /**
     * Sends the recorded voice file.
     */
    protected abstract void sendVoice(float seconds, String filePath);

    /**
     * Sends a file already uploaded to urlPath.
     */
    protected abstract void sendFile(String urlPath, String fileName, String fileSize);

    /**
     * The right action of the title bar (details of the peer or group).
     */
    protected abstract void doRight();

    /**
     * A new row of this conversation, built from the given parts and saved to the local database
     * with the current time. type: 1 text, 3 image, 5 voice, 7 file (sent rows).
     */
    public ChatMessageBean getTbub(String fingerId, int type, String content, String fromUserId, String toUserId,
                                   String imagePath, String imageUrl, int imageWidth, int imageHeight,
                                   String noticeType, String audioPath, String audioUrl,
                                   String filePath, String fileName, String fileSize,
                                   float audioDuration, int sendState, int isRead, long timestamp) {
        ChatMessageBean tbub = new ChatMessageBean();
        tbub.setFinger_id(fingerId);
        tbub.setType(type);
        tbub.setMessagetype(messageTypeOf(type));
        tbub.setContent(content);
        tbub.setF_user(fromUserId);
        tbub.setTo_user(toUserId);
        tbub.setTo_user_type(isGroup == 0 ? "group" : "user");
        tbub.setImage_path(imagePath);
        tbub.setImage_url(imageUrl);
        tbub.setImageWidth(imageWidth);
        tbub.setImageHeight(imageHeight);
        tbub.setNotice_type(noticeType);
        tbub.setAudio_path(audioPath);
        tbub.setAudio_url(audioUrl);
        tbub.setFilePath(filePath);
        tbub.setFileName(fileName);
        tbub.setFileSize(fileSize);
        tbub.setAudio_duration(audioDuration);
        tbub.setSendState(sendState);
        tbub.setRead(isRead);
        tbub.setTimestamp(timestamp);
        tbub.setTime(returnTime());
        try {
            manager.save(tbub);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return tbub;
    }

    private static String messageTypeOf(int type) {
        switch (type) {
            case ChatRecyclerAdapter.TO_USER_IMG:
                return "image";
            case ChatRecyclerAdapter.TO_USER_VOICE:
                return "audio";
            case ChatRecyclerAdapter.TO_USER_FILE:
                return "file";
            default:
                return "text";
        }
    }

    /**
     * Current local time as "yyyy-MM-dd HH:mm:ss".
     */
    public String returnTime() {
        return ChatTransDataEventImpl.returnTime();
    }

    /**
     * Width and height in pixels of the image file, read without loading the pixels.
     */
    public int[] getImageWidthHeight(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Uploads the file; the answer comes to onUploadDone with this type ("image", "voice", "file").
     */
    public void toUploadFile(String path, String type) {
        UploadUtil uploadUtil = UploadUtil.getInstance();
        uploadUtil.setOnUploadProcessListener(this);
        uploadUtil.uploadFile(path, "file", MainUrl.URL_FILE_UPLOAD, new HashMap<String, String>(), getToken(), type);
    }

    /**
     * Closes the more panel.
     */
    public void reset() {
        morePanel.setVisibility(View.GONE);
    }

    private void switchVoice() {
        reset();
        if (voiceBtn.getVisibility() == View.VISIBLE) {
            voiceBtn.setVisibility(View.GONE);
            mEditTextContent.setVisibility(View.VISIBLE);
            sendBtn.setVisibility(View.VISIBLE);
            voiceSwitch.setText("语音");
            showSoftKeyboard(mEditTextContent);
        } else {
            hideSoftKeyboard(mEditTextContent);
            mEditTextContent.setVisibility(View.GONE);
            sendBtn.setVisibility(View.GONE);
            voiceBtn.setVisibility(View.VISIBLE);
            voiceSwitch.setText("键盘");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String path = RealPathUtils.getRealPathFromUri(this, data.getData());
        if (TextUtils.isEmpty(path)) {
            showToast("文件路径未找到");
            return;
        }
        if (requestCode == REQUEST_PICK_IMAGE) {
            sendImage(path);
        } else if (requestCode == REQUEST_PICK_FILE) {
            file_path = path;
            file_name = new File(path).getName();
            toUploadFile(path, "file");
        }
    }

    @Override
    public void onLoginMessage(int codeInfo) {
        if (codeInfo != 0) {
            showToast("聊天服务器登录失败，错误码：" + codeInfo);
        }
    }

    @Override
    public void onLinkCloseMessage(int code) {
        showToast("与聊天服务器的连接已断开");
    }

    @Override
    public void messagesBeReceived(String messageId) {
        Log.d(TAG, "message received by the server: " + messageId);
    }

    @Override
    public void messagesLost(ArrayList<Protocal> lostMessages) {
        showToast(lostMessages.size() + "条消息未能送达");
    }
}
