/*
 * Shows a group chat's details and lets the user rename the group, change its photo, invite
 * members, browse its files and images, or leave. On start it fetches the group detail, which
 * fills the name views, the photo, the member list `imgResId` and the `canExit` flag. A broadcast
 * from the contact chooser drives the invite flow: `userId` collects the new ids, `inviteGroup`
 * posts them, and the avatar row is rebuilt. A new photo comes from the gallery or the camera. It
 * is saved as group.jpg and uploaded through `UploadUtil`; the returned path is sent to the modify
 * endpoint, and then the detail is fetched again.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbelor.wisdomeducation.utils.FileUtils;
import com.obbelor.wisdomeducation.GroupImageActivity;
import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.base.BaseActivity;
import com.obbelor.wisdomeducation.bean.OSInfo;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.interfaces.IChooseCallBack;
import com.obbelor.wisdomeducation.receiver.ChooseReceiver;
import com.obbelor.wisdomeducation.utils.BitmapUtil;
import com.obbelor.wisdomeducation.utils.StringUtils;
import com.obbelor.wisdomeducation.utils.net.HttpLoader;
import com.obbelor.wisdomeducation.utils.net.RBResponse;
import com.obbelor.wisdomeducation.utils.net.UploadUtil;
import com.obbelor.wisdomeducation.view.RoundImageView;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the page and its popup, the dismiss listener of the photo popup,
 * and the listener for upload callbacks from `UploadUtil`.
 */
public class GroupChatDetailActivity extends BaseActivity implements View.OnClickListener, PopupWindow.OnDismissListener, UploadUtil.OnUploadProcessListener {
    /**
     * Request codes for `startActivityForResult`, kept distinct from `GROUPNAME_REQUEST` (1) so
     * that `onActivityResult` can tell the flows apart.
     */
    public static final int PHOTO_REQUEST = 10001;
    public static final int CAMERA_REQUEST = 10002;
    public static final int PHOTO_CLIP = 10003;
    /**
     * Codes written into `Message` objects by the upload callbacks.
     */
    private static final int UPLOAD_INIT_PROCESS = 4;
    private static final int UPLOAD_IN_PROCESS = 5;
    protected static final int UPLOAD_FILE_DONE = 3;
    /**
     * Vertical offset passed to `showAtLocation` when the photo popup opens.
     */
    private int navigationHeight;
    private LinearLayout layout_header_left;
    private TextView tv_name;
    private RoundImageView tv_photo;
    private RelativeLayout re_add_people;
    private TextView tv_groupName;
    private LinearLayout linear_group_name;
    private TextView tv_quit;
    private PopupWindow popupWindow;
    private String groupId;
    private String groupName;
    private File filepath;
    /**
     * Members currently shown. Each detail load replaces it, and a successful invite refills it.
     * It is also passed to the contact chooser, and `addHeadImageView` draws the first six
     * entries.
     */
    public ArrayList<OSInfo> imgResId = new ArrayList<>();
    private String image;
    private TextView tv_people;
    private ImageView iv_add;
    private TextView tv_search;
    private TextView tv_picture;
    private TextView tv_files;
    private LinearLayout imageLayout;
    /**
     * Ids of newly chosen contacts, filled by the receiver and cleared after a successful invite.
     */
    public ArrayList<String> userId = new ArrayList<>();
    /**
     * Raw "canExit" string from the detail response; it is null until the first detail load
     * succeeds.
     */
    private String canExit;
    public static final int GROUPNAME_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat_detail);
        // Views must be bound before `getGroupDetail` runs, because its response callback writes
        // into them.
        initViews();
        groupId = getIntent().getStringExtra("groupId");
        getGroupDetail(groupId);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("choose.broadcastreceiver");
        // Listens for the contact chooser's result broadcast; this registration is undone in
        // `onDestroy`, and the two must stay paired.
        registerReceiver(chooseReceiver, intentFilter);
    }

    private void initViews() {
        tv_name = findViewById(R.id.tv_groupName);
        tv_photo = findViewById(R.id.tv_photo);
        tv_groupName = findViewById(R.id.tv_group_name);
        tv_quit = findViewById(R.id.tv_exit_group);
        tv_people = findViewById(R.id.tv_people);
        linear_group_name = findViewById(R.id.linear_group_name);
        layout_header_left = findViewById(R.id.layout_header_left);
        re_add_people = findViewById(R.id.re_add_people);
        iv_add = findViewById(R.id.iv_add);
        tv_search = findViewById(R.id.tv_search);
        tv_picture = findViewById(R.id.tv_picture);
        tv_files = findViewById(R.id.tv_files);
        imageLayout = findViewById(R.id.detail_image_layout);
        linear_group_name.setOnClickListener(this);
        tv_quit.setOnClickListener(this);
        re_add_people.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        tv_picture.setOnClickListener(this);
        tv_files.setOnClickListener(this);
        tv_photo.setOnClickListener(this);
        layout_header_left.setOnClickListener(this);
    }

    private void getCamera() {
        // 拍照获取图片
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to group.jpg at the root of external storage. The
        // `CAMERA_REQUEST` branch of `onActivityResult` reads the same path back.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileUtils.getUriForOtherApp(this, new File(Environment.getExternalStorageDirectory(), "group.jpg")));
        startActivityForResult(intent, CAMERA_REQUEST);
    }

    private void getPhoto() {
        // 从相册中去获取
        Intent intent = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Limits the picker to images; the chosen item's Uri comes back in `data.getData()`.
        intent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, PHOTO_REQUEST);
    }

    /**
     * 上传图片
     */
    private void toUploadFile() {
        // The listener is set on the shared `UploadUtil` instance before uploading, so that
        // `onUploadDone` reaches this activity.
        UploadUtil uploadUtil = UploadUtil.getInstance();
        uploadUtil.setOnUploadProcessListener(this);  //设置监听器监听上传状态
        Map<String, String> params = new HashMap<>();
        params.put("", "");
        // The progress dialog stays open until `changeHeadImage` closes it after the upload
        // returns.
        showDialog();
        // Sends `filepath` as the multipart field "file" together with the user's token.
        uploadUtil.uploadFile(filepath, "file", MainUrl.URL_FILE_UPLOAD, params, getToken(), "");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_add: // 添加群聊
                Intent intent = new Intent(mContext, ActivityChooseContact.class);
                Bundle bundle = new Bundle();
                // Flags every current member with `setNoCancle(true)` before handing the list to
                // the chooser. The receiver later treats the chosen array's first
                // `imgResId.size()` entries as these members.
                for (int i = 0; i < imgResId.size(); i++) {
                    imgResId.get(i).setNoCancle(true);
                }
                bundle.putSerializable("imgResId", imgResId);
                bundle.putString("isSingle", "false");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.layout_header_left:
                finish();
                break;
            case R.id.linear_group_name: // 群聊名称
                Intent groupNameIntent = new Intent();
                groupNameIntent.putExtra("groupName", groupName);
                groupNameIntent.putExtra("groupId", groupId);
                groupNameIntent.putExtra("image", image);
                groupNameIntent.setClass(mContext, ModifyGroupNameActivity.class);
                startActivityForResult(groupNameIntent, GROUPNAME_REQUEST);
                break;
            case R.id.re_add_people: // 群聊成员
                Intent membersIntent = new Intent();
                membersIntent.putExtra("groupName", groupName);
                membersIntent.putExtra("groupId", groupId);
                membersIntent.setClass(mContext, GroupChatContactsActivity.class);
                startActivity(membersIntent);
                break;
            // The three popup buttons reach this listener through `setOnPopupViewClick`; each one
            // dismisses the popup after acting.
            case R.id.tv_pick_phone:
                getPhoto();
                popupWindow.dismiss();
                break;
            case R.id.tv_camera:
                getCamera();
                popupWindow.dismiss();
                break;
            case R.id.tv_cancel:
                popupWindow.dismiss();
                break;
            case R.id.tv_exit_group: // 退出群聊
                // `TextUtils.equals` is null-safe, so before the detail loads (`canExit` is null)
                // or for any value other than "true", exit is refused with a toast.
                if (TextUtils.equals("true", canExit)) {
                    exitGroup(groupId);
                } else {
                    showToast("您暂时不可退出群聊");
                }
                break;
            case R.id.tv_files: // 群聊文件
                Intent filesIntent = new Intent();
                filesIntent.putExtra("groupId", groupId);
                filesIntent.setClass(mContext, FileListActivity.class);
                startActivity(filesIntent);
                break;
            case R.id.tv_photo:    //更改群照片
                openPopupWindow(view);
                break;
            case R.id.tv_picture: // 图片
                Intent imagesIntent = new Intent();
                imagesIntent.putExtra("groupId", groupId);
                imagesIntent.setClass(mContext, GroupImageActivity.class);
                startActivity(imagesIntent);
                break;
        }
    }

    /**
     * 添加群成员 URL_GROUP_JOIN
     */
    private void inviteGroup(String id, final JSONArray array) {
        // Posts the comma-separated ids of new members to the join endpoint. On success, the
        // member list is rebuilt from `array`, the full chosen list passed in by the receiver.
        showDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("JTOKEN", getToken());
        params.put("id", groupId);
        // Strips spaces from the list text built by the receiver, e.g. "u4, u5" becomes "u4,u5".
        params.put("users", id.replace(" ", ""));
        HttpLoader.post(MainUrl.URL_GROUP_JOIN, params,
                RBResponse.class, MainUrl.CODE_GROUP_JOIN, new HttpLoader.ResponseListener() {
                    @Override
                    public void onGetResponseSuccess(int what, RBResponse response) {
                        // `imgResId` was cleared by the receiver, so every entry of `array`
                        // (existing members plus new ones) is added back. Here the display name is
                        // read from the "name" key, not "realName".
                        if (response.isSuccess()) {   //添加到界面
                            OSInfo gi;
                            try {
                                for (int j = 0; j < array.length(); j++) {
                                    gi = new OSInfo();
                                    JSONObject member = array.getJSONObject(j);
                                    String memberId = member.optString("id");
                                    String realName = member.optString("name");
                                    String headImage = member.optString("headImage");
                                    gi.setHeadImg(headImage);
                                    gi.setUserId(memberId);
                                    gi.setUserName(realName);
                                    imgResId.add(gi);
                                }
                                addHeadImageView(imgResId);
                                // `userId` is cleared only on success; if the JSON parsing throws,
                                // the ids and the open dialog remain.
                                userId.clear();
                                closeDialog();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            closeDialog();
                        }
                    }

                    @Override
                    public void onGetResponseError(int what, VolleyError error) {
                        closeDialog();
                    }
                });
    }

    /**
     * 获取群聊详情 URL_GROUP_DETAIL
     */
    private void getGroupDetail(String groupId) {
        // Fetches the group by id with the token and updates the whole page. Besides `onCreate`,
        // it runs again after a successful photo change, which refreshes the photo and the
        // members.
        HashMap<String, String> params = new HashMap<>();
        params.put("JTOKEN", getToken());
        params.put("id", groupId);
        HttpLoader.post(MainUrl.URL_GROUP_DETAIL, params,
                RBResponse.class, MainUrl.CODE_GROUP_DETAIL, new HttpLoader.ResponseListener() {
                    @Override
                    public void onGetResponseSuccess(int what, RBResponse response) {
                        if (response.isSuccess()) {
                            try {
                                // The response body is the group object itself, carrying "name",
                                // "image", "canExit" and a "users" array.
                                JSONObject group = new JSONObject(response.getResponse());
                                canExit = group.optString("canExit");
                                groupName = group.optString("name");
                                image = group.optString("image");
                                canExit = group.optString("canExit");
                                tv_groupName.setText(groupName);
                                tv_name.setText(groupName);
                                // Loads the group photo from the server path, showing the
                                // `create_group` drawable if loading fails.
                                Glide.with(tv_photo.getContext()).load(MainUrl.getImgUrl(image))
                                        .error(BitmapUtil.getErrorDrawable(R.mipmap.create_group, ""))
                                        .skipMemoryCache(false).dontTransform().dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .into(tv_photo);
                                JSONArray users = group.optJSONArray("users");
                                // 重新加载时替换已有成员列表
                                imgResId.clear();
                                for (int i = 0; i < users.length(); i++) {
                                    OSInfo gi = new OSInfo();
                                    JSONObject o = users.getJSONObject(i);
                                    String id = o.optString("id");
                                    // Member names here come from "realName", while the invite
                                    // flow reads "name".
                                    String realName = o.optString("realName");
                                    String headImage = o.optString("headImage");
                                    gi.setHeadImg(headImage);
                                    gi.setUserId(id);
                                    gi.setUserName(realName);
                                    imgResId.add(gi);
                                }
                                // Rebuilds the avatar row from the freshly replaced list.
                                addHeadImageView(imgResId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (!response.isSuccess()) {
                            try {
                                JSONObject object = new JSONObject(response.getResponse());
                                String s = object.optString("message");
                                showToast(s);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onGetResponseError(int what, VolleyError error) {
                        // Network-level failure shows a generic toast and leaves the page's
                        // current values as they are.
                        showToast("失败");
                    }
                }, false);
    }

    /**
     * 添加图片视图
     *
     * @param list
     */
    private void addHeadImageView(ArrayList<OSInfo> list) {
        // Clearing first stops repeated calls from stacking avatars. For an empty or null list,
        // the row is left empty, and the visibility and count text keep their previous state.
        imageLayout.removeAllViews();
        if (list == null || list.isEmpty()) {
            return;
        }

        imageLayout.setVisibility(View.VISIBLE);
        tv_people.setVisibility(View.VISIBLE);
        // The count reflects the whole list even though at most six avatars are drawn; e.g. 9
        // members give "9人" with six images.
        tv_people.setText(list.size() + "人");

        int count = 0;
        for (OSInfo member : list) {
            // Stops once six avatars are added; the `else` branch breaks out of the loop so the
            // remaining members are skipped.
            if (count < 6) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.view_detail_image, null);
                RoundImageView imageView = view.findViewById(R.id.image_icon);
                TextView tv = view.findViewById(R.id.tv_name_text1);
                // A member without a head image gets a placeholder background plus text from
                // `StringUtils.getLaterFew(name, 2)`; otherwise Glide loads the image and the text
                // is hidden.
                if (TextUtils.isEmpty(member.getHeadImg())) {
                    imageView.setBackgroundResource(R.mipmap.name_backgroud);
                    tv.setText(StringUtils.getLaterFew(member.getUserName(), 2));
                    tv.setVisibility(View.VISIBLE);
                } else {
                    // The fallback drawable is built with the member's name, or an empty string
                    // when the name is empty.
                    Glide.with(imageView.getContext()).load(MainUrl.getImgUrl(member.getHeadImg()))
                            .error(BitmapUtil.getErrorDrawable(R.mipmap.name_backgroud, TextUtils.isEmpty(member.getUserName()) ? "" : member.getUserName()))
                            .skipMemoryCache(false).dontTransform().dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(imageView);
                    tv.setVisibility(View.GONE);
                }
                imageLayout.addView(view);
                count++;
            } else {
                break;
            }
        }
    }

    /**
     * Handles the contact chooser's broadcast. The "contact" extra is a JSON object whose "array"
     * holds the chosen contacts, and an invite is sent only when that array is longer than the
     * current member list.
     */
    private ChooseReceiver chooseReceiver = new ChooseReceiver(new IChooseCallBack() {
        @Override
        public void onChooseReceive(Context context, Intent intent) {
            String contact = intent.getStringExtra("contact");
            if (!TextUtils.isEmpty(contact)) {
                try {
                    JSONObject o = new JSONObject(contact);
                    final JSONArray array = o.optJSONArray("array");
                    int memberCount = imgResId.size();
                    int chosenCount = array.length();
                    // Example: with 3 members and 5 chosen entries, indices 3 and 4 are taken as
                    // new, so `userId` becomes [u4, u5]; with 5 or fewer entries nothing happens.
                    if (chosenCount > memberCount) {
                        for (int i = memberCount; i < chosenCount; i++) {
                            JSONObject obj = array.getJSONObject(i);
                            String objectId = obj.optString("id");
                            userId.add(objectId);
                        }
                        // The list is emptied before the request; `inviteGroup`'s success path
                        // refills it from the full chosen array.
                        imgResId.clear();
                        // Cuts the brackets off `ArrayList.toString()`, e.g. "[u4, u5]" becomes
                        // "u4, u5".
                        String id = userId.toString().substring(1, userId.toString().length() - 1);
                        inviteGroup(id, array);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    });

    /**
     * 退出群聊 URL_QUIT_GROUP
     *
     * @param groupId
     */
    private void exitGroup(String groupId) {
        // Posts the token and group id to the quit endpoint. On success the activity finishes; on
        // failure the server's "message" or a generic toast is shown.
        showDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("JTOKEN", getToken());
        params.put("id", groupId);
        HttpLoader.post(MainUrl.URL_QUIT_GROUP, params,
                RBResponse.class, MainUrl.CODE_QUIT_GROUP, new HttpLoader.ResponseListener() {
                    @Override
                    public void onGetResponseSuccess(int what, RBResponse response) {
                        if (response.isSuccess()) {
                            closeDialog();
                            // Closes this screen once the server accepts the exit.
                            finish();
                        } else if (!response.isSuccess()) {
                            try {
                                JSONObject object = new JSONObject(response.getResponse());
                                String s = object.optString("message");
                                closeDialog();
                                showToast(s);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onGetResponseError(int what, VolleyError error) {
                        closeDialog();
                        showToast("退出失败");
                    }
                }, false);
    }

    public void openPopupWindow(View view) {
        // Returns early if the popup is already showing, so a second tap does not stack another
        // one.
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_icon_bottom, null);
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that outside touches can dismiss the popup along with
        // `setOutsideTouchable(true)`.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.PopupWindow);
        // Anchored to the bottom of the window, full width, with content height.
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, navigationHeight);
        popupWindow.setOnDismissListener(this);
        setOnPopupViewClick(layout);
        // Alpha 1 keeps the window fully opaque while the popup shows; `onDismiss` applies the
        // same value.
        setBackgroundAlpha(1f);
    }

    private void setOnPopupViewClick(View view) {
        // These ids must match the cases in `onClick` that open the gallery, open the camera or
        // cancel.
        TextView tv_pick_phone = view.findViewById(R.id.tv_pick_phone);
        TextView tv_camera = view.findViewById(R.id.tv_camera);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_pick_phone.setOnClickListener(this);
        tv_camera.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    public void setBackgroundAlpha(float alpha) {
        // Changes the alpha of the whole activity window, not just the popup.
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.alpha = alpha; // 0.0-1.0
        this.getWindow().setAttributes(lp);
    }

    @Override
    public void onDismiss() {
        setBackgroundAlpha(1f);
    }

    @Override
    public void onUploadDone(int responseCode, String message, String filetype) {
        Message msg = Message.obtain();
        msg.what = UPLOAD_FILE_DONE;
        msg.arg1 = responseCode;
        msg.obj = message;
        changeHeadImage(message);
    }

    /**
     * 改变头像图标
     */
    private void changeHeadImage(String message) {
        // Reads the path of the first entry in "files" and sends it as the new group image. If the
        // JSON is malformed or "files" is empty, no modify request is made. The dialog opened by
        // `toUploadFile` is closed either way.
        String info = "";
        try {
            JSONObject o = new JSONObject(message);
            JSONArray array = o.getJSONArray("files");
            JSONObject object = array.getJSONObject(0);
            info = object.optString("path");
            modifyGroupImage(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        closeDialog();
    }

    /**
     * 改变头像 URL_GROUP_MODIFY_INFO
     */
    private void modifyGroupImage(String image) {
        // Resends the current `groupName` with the new image, since the modify endpoint takes
        // both; a success triggers a detail reload to show the new photo.
        HashMap<String, String> params = new HashMap<>();
        params.put("JTOKEN", getToken());
        params.put("image", image);
        params.put("name", groupName);
        params.put("id", groupId);
        HttpLoader.post(MainUrl.URL_GROUP_MODIFY_INFO, params,
                RBResponse.class, MainUrl.CODE_GROUP_MODIFY_INFO, new HttpLoader.ResponseListener() {
                    @Override
                    public void onGetResponseSuccess(int what, RBResponse response) {
                        if (response.isSuccess()) {
                            // Refetches the group so the photo and member views reflect the
                            // server's state.
                            getGroupDetail(groupId);
                        } else if (!response.isSuccess()) {
                            try {
                                JSONObject object = new JSONObject(response.getResponse());
                                String s = object.optString("message");
                                showToast(s);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onGetResponseError(int what, VolleyError error) {
                        // Network failure only shows a toast; the photo view keeps the old image.
                        showToast("修改失败");
                    }
                }, false);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code must match the code used when the matching activity was started.
        switch (requestCode) {
            case GROUPNAME_REQUEST: {   //修改群名称
                switch (resultCode) {
                    // Only result code 4 from the rename screen updates the name; it reads the
                    // "groupName" extra from `data`.
                    case 4: {
                        groupName = data.getStringExtra("groupName");
                        tv_groupName.setText(groupName);
                        tv_name.setText(groupName);
                    }
                    break;
                }
            }
            break;
            case PHOTO_REQUEST:
                if (data != null) {
                    // The picked Uri is decoded into a bitmap, then saved to group.jpg in external
                    // storage. That is the same file the camera writes, so each new photo
                    // overwrites it.
                    Bitmap bitmap = BitmapUtil.getBitmapFromUri(data.getData(), mContext);
                    try {
                        filepath = BitmapUtil.saveFile(bitmap, Environment
                                .getExternalStorageDirectory().toString(), "group.jpg");
                        //上传文件
                        toUploadFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case CAMERA_REQUEST:
                // A cancelled capture returns here, so nothing is uploaded.
                if (resultCode != RESULT_OK) {
                    return;
                }
                File fileCamera = new File(Environment.getExternalStorageDirectory()
                        + "/group.jpg");
                // Uploads only if the camera actually produced the file at the path given in
                // `getCamera`.
                if (fileCamera.exists()) {
                    filepath = fileCamera;
                    //上传文件
                    toUploadFile();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the `registerReceiver` call in `onCreate`, so the receiver does not outlive the
        // activity.
        unregisterReceiver(chooseReceiver);
    }
}
