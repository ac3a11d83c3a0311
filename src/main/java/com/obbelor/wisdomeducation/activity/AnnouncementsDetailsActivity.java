/*
 * Lets the user finish publishing an announcement whose title, content, author and attachments
 * arrive as intent extras. On create it fetches a form token and stores it in shared preferences.
 * It also registers a receiver for the recipients picked in ActivityChooseContact; that receiver
 * fills imgResId and draws up to three avatars. A type popup loads notice types into the shared
 * data list, and picking one sets typeId. An optional thumbnail from the gallery or camera is
 * written to notice.jpg, uploaded through UploadUtil, and the returned server path is kept in
 * path. publish() checks recipients and type, then posts everything with the stored form token.
 */
package com.obbelor.wisdomeducation.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obbelor.wisdomeducation.utils.FileUtils;
import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.adapter.PopTypeItemAdapter;
import com.obbelor.wisdomeducation.base.BaseActivity;
import com.obbelor.wisdomeducation.bean.NoticeTypeBean;
import com.obbelor.wisdomeducation.bean.OSInfo;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.interfaces.IChooseCallBack;
import com.obbelor.wisdomeducation.receiver.ChooseReceiver;
import com.obbelor.wisdomeducation.utils.BitmapUtil;
import com.obbelor.wisdomeducation.utils.SharedPreferencesUtils;
import com.obbelor.wisdomeducation.utils.StringUtils;
import com.obbelor.wisdomeducation.utils.net.HttpLoader;
import com.obbelor.wisdomeducation.utils.net.RBResponse;
import com.obbelor.wisdomeducation.utils.net.UploadUtil;
import com.obbelor.wisdomeducation.view.NoScrollListView;
import com.obbelor.wisdomeducation.view.RoundImageView;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance listens to clicks from its own views and from both popups' content views,
 * dispatching by view id, and receives the upload callbacks for the thumbnail.
 */
public class AnnouncementsDetailsActivity extends BaseActivity implements View.OnClickListener, PopupWindow.OnDismissListener, UploadUtil.OnUploadProcessListener {
    private LinearLayout layout;
    private LinearLayout layout_type;
    private NoScrollListView listView;
    private PopupWindow popupWindow;
    private PopupWindow photoPopupWindow;
    private TextView tvcancle;
    private PopTypeItemAdapter adapter;
    private ImageView iv_add;
    private LinearLayout linear_return;
    private TextView tv_send;
    private ImageView detail_add_image;
    /**
     * Request codes that onActivityResult matches to tell a gallery pick from a camera capture.
     */
    public static final int PHOTO_REQUEST = 1001;// 相册
    public static final int CAMERA_REQUEST = 1002;// 相机
    private TextView tv_people;
    private String title;
    private String content;
    private String author;
    /**
     * Replaced in onCreate by the "attachs" extra, so it holds null when the launching intent
     * lacks that extra.
     */
    private String attachs = "";
    private TextView tv_type;
    /**
     * Bottom offset for both popups. It is private and never assigned in this class, so it keeps
     * its default 0.
     */
    private int navigationHeight;
    private LinearLayout imageLayout;
    /**
     * Set only by a tap in the type popup. publish() refuses to send while it is empty.
     */
    private String typeId;
    /**
     * File handed to toUploadFile(). It is assigned in onActivityResult just before each upload
     * starts.
     */
    private File filepath;
    /**
     * 上传状态消息类型
     */
    private static final int UPLOAD_INIT_PROCESS = 6;
    protected static final int UPLOAD_FILE_DONE = 7;
    private static final int UPLOAD_IN_PROCESS = 8;
    /**
     * One list shared with PopTypeItemAdapter. loadData() clears and refills it in place, and item
     * clicks index into it, so list rows and positions stay aligned.
     */
    private ArrayList<NoticeTypeBean> data = new ArrayList<>();
    /**
     * Current recipients. They are passed to the contact chooser so it sees the previous
     * selection. The list is rebuilt on each broadcast, and its user ids become the "users"
     * parameter.
     */
    public ArrayList<OSInfo> imgResId = new ArrayList<>();
    /**
     * Server path of the uploaded thumbnail. It stays "" until an upload reply is parsed and is
     * sent as "thumb".
     */
    private String path = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcements_details);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        content = intent.getStringExtra("content");
        author = intent.getStringExtra("author");
        attachs = intent.getStringExtra("attachs");
        initViews();
        registerListenr();
        // Requested at startup so form_token is usually stored before the user presses send.
        // publish() reads whatever value is stored at that moment.
        getCommonform();
        iv_add.setVisibility(View.VISIBLE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("choose.broadcastreceiver");
        // The selection from ActivityChooseContact comes back through this broadcast, not through
        // onActivityResult. The registration is paired with unregisterReceiver in onDestroy.
        registerReceiver(chooseReceiver, intentFilter);
    }

    /**
     * 初始化View
     */
    private void initViews() {
        layout = findViewById(R.id.linear_range);
        imageLayout = findViewById(R.id.detail_image_layout);
        detail_add_image = findViewById(R.id.detail_add_image);
        layout_type = findViewById(R.id.linear_type);
        tv_people = findViewById(R.id.tv_people);
        tv_type = findViewById(R.id.tv_type);
        iv_add = findViewById(R.id.add_photo);
        linear_return = findViewById(R.id.include_layout_header_left);
        tv_send = findViewById(R.id.tv_send);
    }

    /**
     * 注册监听
     */
    private void registerListenr() {
        layout.setOnClickListener(this);
        tv_people.setOnClickListener(this);
        tv_people.setOnClickListener(this);
        layout_type.setOnClickListener(this);
        linear_return.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        iv_add.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The ids tvcancel, tv_pick_phone, tv_camera and tv_cancel belong to views inflated inside
        // the popups, which use this listener too.
        switch (v.getId()) {
            case R.id.linear_range:
                // Starts the chooser with the current selection and the "isSingle" flag set to
                // "false". The result arrives later through chooseReceiver.
                Intent intent = new Intent(mContext, ActivityChooseContact.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("imgResId", imgResId);
                bundle.putString("isSingle", "false");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.linear_type:
                // The popup must be opened first because it creates the adapter that loadData()'s
                // callback refreshes. The type list is fetched again every time the row is tapped.
                openPopupWindow(v);
                loadData();
                break;
            case R.id.tvcancel:
                popupWindow.dismiss();
                break;
            case R.id.include_layout_header_left:
                finish();
                break;
            case R.id.tv_send:
                publish();
                break;
            case R.id.add_photo:
                openPopupWindowPhoto(v);
                break;
            case R.id.tv_pick_phone:
                // The picker is started first and the sheet is then closed. Both camera and
                // gallery results are handled in onActivityResult.
                getPhoto();
                photoPopupWindow.dismiss();
                break;
            case R.id.tv_camera:
                getCamera();
                photoPopupWindow.dismiss();
                break;
            case R.id.tv_cancel:
                photoPopupWindow.dismiss();
                break;
        }
    }

    /**
     * 从相册获取图片
     */
    private void getPhoto() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Restricts the picker to images. The chosen Uri comes back under PHOTO_REQUEST.
        photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(photoPickerIntent, PHOTO_REQUEST);
    }

    /**
     * 从照相机获取图片
     */
    private void getCamera() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

        // The camera writes the full image to notice.jpg in the external storage root through a
        // Uri from FileUtils. The CAMERA_REQUEST branch reads back the same path, and a gallery
        // pick also saves over that file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getUriForOtherApp(this, new File(Environment.getExternalStorageDirectory(), "notice.jpg")));

        startActivityForResult(intent, CAMERA_REQUEST);
    }

    // 设置监听
    private void setOnPopupViewClick(View view) {
        // Wires the three buttons of the inflated photo sheet to this activity's onClick.
        TextView tv_pick_phone = view.findViewById(R.id.tv_pick_phone);
        TextView tv_camera = view.findViewById(R.id.tv_camera);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_pick_phone.setOnClickListener(this);
        tv_camera.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    /**
     * 打开选择图片的弹窗
     *
     * @param view
     */
    public void openPopupWindowPhoto(View view) {
        // Returns early while the sheet is showing, so repeated taps do not stack windows;
        // otherwise a fresh window is built on every open.
        if (photoPopupWindow != null && photoPopupWindow.isShowing()) {
            return;
        }
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_icon_bottom, null);
        photoPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The background drawable, focusable and outside-touchable together let a touch outside or
        // Back close the window.
        photoPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        photoPopupWindow.setFocusable(true);
        photoPopupWindow.setOutsideTouchable(true);
        photoPopupWindow.setAnimationStyle(R.style.PopupWindow);
        photoPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, navigationHeight);
        // The dismiss listener restores the window alpha when the sheet closes.
        photoPopupWindow.setOnDismissListener(this);
        setOnPopupViewClick(contentView);
        setBackgroundAlpha(1f);
    }

    /**
     * Posts the session token and stores the reply's "token" field under form_token. Error replies
     * are ignored, so any previously stored value remains.
     */
    private void getCommonform() {
        HashMap<String, String> map = new HashMap<>();
        map.put("JTOKEN", getToken());
        HttpLoader.post(MainUrl.URL_COMMON_FORM, map, RBResponse.class, MainUrl.CODE_COMMON_FORM, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int requestCode, RBResponse response) {
                try {
                    // A non-success reply or a JSON error leaves the stored form_token untouched.
                    if (response.isSuccess()) {
                        JSONObject jsonObject = new JSONObject(response.getResponse());
                        String formToken = jsonObject.optString("token");
                        SharedPreferencesUtils.setParam(mContext, "form_token", formToken);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGetResponseError(int requestCode, VolleyError error) {

            }
        }, false);

    }

    //网络获取公告类型
    private void loadData() {
        // Fetches notice types and refreshes the popup's adapter with them.
        final HashMap<String, String> map = new HashMap<>();
        map.put("JTOKEN", getToken());
        HttpLoader.post(MainUrl.URL_SELECT_NOTICE_TYPE, map, RBResponse.class, MainUrl.CODE_NOTICE_TYPE, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int requestCode, RBResponse response) {
                try {
                    if (response.isSuccess()) {
                        // Cleared only after a success reply, so a failed request keeps the
                        // previously loaded types.
                        data.clear();
                        JSONObject jsonObject = new JSONObject(response.getResponse());
                        JSONArray array = jsonObject.optJSONArray("noticeTypeList");
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                // Each array element is taken back as a JSON string and parsed by
                                // Gson into a NoticeTypeBean.
                                NoticeTypeBean bean = new Gson().fromJson(array.optString(i), NoticeTypeBean.class);
                                data.add(bean);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs in finally, so even after a parse error the adapter shows whatever
                    // beans were added before it.
                    adapter.updateView(data);
                }
            }

            @Override
            public void onGetResponseError(int requestCode, VolleyError error) {

            }
        }, false);
    }

    /**
     * 打开popupWindow
     *
     * @param view
     */
    // 创建PopupWindow对象，指定宽度和高度
    private void openPopupWindow(View view) {
        // Ignores the tap while the type popup is already showing.
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_send_notice_type, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        listView = contentView.findViewById(R.id.message_list_view);
        tvcancle = contentView.findViewById(R.id.tvcancel);
        tvcancle.setOnClickListener(this);
        // A new adapter is built over the shared data list each time the popup is created.
        adapter = new PopTypeItemAdapter(mContext, data);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter displays, so the chosen name and id
                // come from one bean.
                typeId = data.get(position).getId();
                tv_type.setText(data.get(position).getName());
                popupWindow.dismiss();
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.PopupWindow);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, navigationHeight);
        popupWindow.setOnDismissListener(this);
        // Alpha 1 keeps the activity window fully opaque while the popup shows.
        setBackgroundAlpha(1f);
    }

    /**
     * 设置窗口背景透明度
     *
     * @param bgAlpha
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // The alpha applies to the whole activity window; values run from 0 (invisible) to 1
        // (opaque).
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0~1.0
        getWindow().setAttributes(lp);
    }

    /**
     * 当popupwindow关闭的时候改变背景
     */
    @Override
    public void onDismiss() {
        setBackgroundAlpha(1f); // 恢复背景透明度
    }

    /**
     * Receives the chooser's "contact" extra as JSON shaped like
     * {"array":[{"id":"7","name":"A","headImage":""}]}. That example yields one OSInfo with id
     * "7", name "A" and an empty head image.
     */
    private ChooseReceiver chooseReceiver = new ChooseReceiver(new IChooseCallBack() {
        @Override
        public void onChooseReceive(Context context, Intent intent) {
            //通过intent获取数据
            String contact = intent.getStringExtra("contact");
            // The old selection is dropped before parsing, but avatars are redrawn only when the
            // extra is non-empty and parses, so an empty extra leaves the list empty while the row
            // keeps its old avatars.
            imgResId.clear();
            if (!TextUtils.isEmpty(contact)) {
                try {
                    JSONObject jsonObject = new JSONObject(contact);
                    JSONArray array = jsonObject.optJSONArray("array");
                    for (int i = 0; i < array.length(); i++) {
                        OSInfo ocInfo = new OSInfo();
                        JSONObject userJson = array.getJSONObject(i);
                        String id = userJson.optString("id");
                        String name = userJson.optString("name");
                        String image = userJson.optString("headImage");
                        ocInfo.setHeadImg(image);
                        ocInfo.setUserId(id);
                        ocInfo.setUserName(name);
                        imgResId.add(ocInfo);
                    }
                    addHeadImageView(imgResId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    });

    /**
     * Rebuilds the avatar row from scratch. An empty or null list leaves the row empty and returns
     * before the count label is touched.
     */
    private void addHeadImageView(ArrayList<OSInfo> data) {
        imageLayout.removeAllViews();
        if (data == null || data.isEmpty()) {
            return;
        }
        imageLayout.setVisibility(View.VISIBLE);
        detail_add_image.setVisibility(View.GONE);
        //显示人数
        tv_people.setVisibility(View.VISIBLE);
        // The label counts every recipient even though at most three avatars are drawn. With five
        // recipients it shows "5人" and the first three avatars.
        tv_people.setText(data.size() + "人");
        int count = 0;
        for (OSInfo item : data) {
            if (count < 3) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.view_detail_image, null);
                RoundImageView imageIcon = view.findViewById(R.id.image_icon);
                TextView tvName = view.findViewById(R.id.tv_name_text1);
                // Without a head image, a placeholder background is shown with text from
                // StringUtils.getLaterFew(name, 2). Otherwise the image loads and the text is
                // hidden.
                if (TextUtils.isEmpty(item.getHeadImg())) {
                    imageIcon.setBackgroundResource(R.mipmap.name_backgroud);
                    tvName.setText(StringUtils.getLaterFew(item.getUserName(), 2));
                    tvName.setVisibility(View.VISIBLE);
                } else {
                    // The error drawable is built from the user name, or "" when the name is
                    // empty. DiskCacheStrategy.SOURCE caches the originally fetched data.
                    Glide.with(imageIcon.getContext()).load(MainUrl.getImgUrl(item.getHeadImg()))
                            .error(BitmapUtil.getErrorDrawable(R.mipmap.name_backgroud, TextUtils.isEmpty(item.getUserName()) ? "" : item.getUserName()))
                            .skipMemoryCache(false).dontTransform().dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageIcon);
                    tvName.setVisibility(View.GONE);
                }
                imageLayout.addView(view);
                count++;
            } else {
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate so the receiver does not outlive the
        // activity.
        unregisterReceiver(chooseReceiver);
    }

    /**
     * Sends the announcement once recipients and a type are chosen. The thumbnail is optional.
     */
    private void publish() {
        //传参
        if (imgResId == null | imgResId.isEmpty()) {
            showToast("请选择接收人");
            return;
        }
        if (TextUtils.isEmpty(typeId)) {
            showToast("请选择公告类型");
            return;
        }
        // The loading dialog opens only after validation passes. Success, failure and network
        // error each close it.
        showDialog();
        ArrayList<String> arrayList = new ArrayList<>();
        for (int i = 0; i < imgResId.size(); i++) {
            String userId = imgResId.get(i).getUserId();
            arrayList.add(userId);
        }
        // Strips the brackets from the list's toString. Ids 3 and 12 give "[3, 12]", then "3, 12",
        // and the space removal below turns that into "3,12".
        String users = arrayList.toString().substring(1, arrayList.toString().length() - 1);
        // This is the form token saved by getCommonform(). It is "" if that request has not
        // succeeded yet.
        String token = SharedPreferencesUtils.getParam(mContext, "form_token", "").toString();
        Log.d("arraylist", imgResId.toString());
        HashMap<String, String> map = new HashMap<>();
        map.put("JTOKEN", getToken());
        map.put("FORM_TOKEN", token);
        map.put("title", title);
        map.put("content", content);
        map.put("author", author);
        map.put("users", users.replace(" ", ""));
        map.put("attachs", attachs);
        // Empty when no upload reply has been parsed, for example when the upload is still running
        // or no image was chosen.
        map.put("thumb", TextUtils.isEmpty(path) ? "" : path);
        map.put("typeId", typeId);
        HttpLoader.post(MainUrl.URL_ADD_NOTICE, map, RBResponse.class, MainUrl.CODE_ADD_NOTICE, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int requestCode, RBResponse response) {
                if (response.isSuccess()) {
                    closeDialog();
                    showToast("发送成功");
                    finish();
                    // After a successful send, the announcement screen behind is closed through
                    // its static mActivity reference as well as this one.
                    AnnouncementsActivity.mActivity.finish();
                } else {
                    closeDialog();
                    showToast("发送失败");
                }
            }

            @Override
            public void onGetResponseError(int requestCode, VolleyError error) {
                closeDialog();
                showToast("发送失败");
            }
        });
    }

    //上传图片
    private void toUploadFile() {
        // Uses the shared UploadUtil instance and sets this activity as its listener before every
        // upload.
        UploadUtil uploadUtil = UploadUtil.getInstance();
        uploadUtil.setOnUploadProcessListener(this);  //设置监听器监听上传状态

        Map<String, String> params = new HashMap<>();
        params.put("", "");
        showDialog();
        // Sends filepath in the form field "file" with the session token. The loading dialog
        // opened here is closed in changeHeadImage() when the upload reports done.
        uploadUtil.uploadFile(filepath, "file", MainUrl.URL_FILE_UPLOAD, params, getToken(), "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PHOTO_REQUEST:
                // The gallery branch checks only for a returned Intent. The picked Uri is decoded,
                // saved as notice.jpg, uploaded, and previewed on the add button.
                if (data != null) {
                    Uri uri = data.getData();
                    Bitmap bitmap = BitmapUtil.getBitmapFromUri(uri, mContext);
                    try {
                        filepath = BitmapUtil.saveFile(bitmap, Environment.getExternalStorageDirectory().toString(), "notice.jpg");
                        //上传图片
                        toUploadFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The preview is set even when saving threw, in which case no upload was
                    // started.
                    iv_add.setImageBitmap(bitmap);

                }
                break;
            case CAMERA_REQUEST:
                // Nothing comes back in the Intent because the camera wrote straight to
                // notice.jpg, so success is judged by resultCode and the file's presence.
                if (resultCode == RESULT_OK) {
                    File file = new File(Environment.getExternalStorageDirectory() + "/notice.jpg");
                    if (file.exists()) {
                        Uri uri = Uri.fromFile(file);
                        filepath = file;
                        //上传图片
                        toUploadFile();
                        // The upload starts before the preview is decoded, so the dialog is
                        // already showing while the bitmap loads.
                        Bitmap bitmap = BitmapUtil.getBitmapFromUri(uri, mContext);
                        iv_add.setImageBitmap(bitmap);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onUploadDone(int responseCode, String message, String filetype) {
        Message msg = Message.obtain();
        msg.what = UPLOAD_FILE_DONE;
        msg.arg1 = responseCode;
        msg.obj = message;
        // The server reply text is passed on to changeHeadImage(), which extracts the uploaded
        // file's path.
        changeHeadImage(message);
    }

    /**
     * Expects a reply like {"files":[{"path":"..."}]} and keeps the first entry's path. On a JSON
     * error the previous path stays, and the dialog is closed either way.
     */
    private void changeHeadImage(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            JSONArray jsonArray = jsonObject.getJSONArray("files");
            JSONObject object = jsonArray.getJSONObject(0);
            path = object.optString("path");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        closeDialog();

    }

    @Override
    public void onUploadProcess(int uploadSize) {
        Message msg = Message.obtain();
        msg.what = UPLOAD_IN_PROCESS;
        msg.arg1 = uploadSize;
    }

    @Override
    public void initUpload(int fileSize) {
        Message msg = Message.obtain();
        msg.what = UPLOAD_INIT_PROCESS;
        msg.arg1 = fileSize;
    }

    @Override
    public boolean isSupportSwipeBack() {
        return true;
    }
}
