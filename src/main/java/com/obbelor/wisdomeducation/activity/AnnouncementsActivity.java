/*
 * Screen for writing an announcement: a title, an optional author, content, and up to five images
 * taken with the camera or chosen with the Matisse picker. Each time the image set changes, every
 * path in filePathList is uploaded through UploadUtil. The server paths from the reply are joined
 * into filePathStr. The "next" button checks the text and passes title, content, author and
 * filePathStr as "attachs" to AnnouncementsDetailsActivity. A progress dialog opens before each
 * upload and closes when the upload callback has parsed the reply.
 */
package com.obbelor.wisdomeducation.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelor.wisdomeducation.utils.FileUtils;
import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.base.BaseActivity;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.utils.net.UploadUtil;
import com.obbelor.wisdomeducation.utils.util.RealPathUtils;
import com.bumptech.glide.Glide;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 发布公告
 */
public class AnnouncementsActivity extends BaseActivity implements View.OnClickListener, UploadUtil.OnUploadProcessListener {

    private ImageView iv_camera, iv_photo;
    private EditText et_title, et_author, et_content;
    private TextView tv_cancel, tv_next;
    /**
     * PhotoPicker
     **/
    private static final int REQUEST_CODE_CHOOSE = 23;
    private GridView grids;
    private final int CAMERA_REQUEST = 8888;
    /**
     * Image URIs shown in the grid; its size also numbers the next camera file.
     */
    List<Uri> mSelected = new ArrayList<Uri>();
    /**
     * Local file paths sent on each upload, kept in step with mSelected.
     */
    List<String> filePathList = new ArrayList<String>();
    /**
     * Static reference to the latest instance, set in onCreate.
     */
    public static Activity mActivity;
    private static final int UPLOAD_IN_PROCESS = 5;
    private static final int UPLOAD_INIT_PROCESS = 4;
    protected static final int UPLOAD_FILE_DONE = 0x3;
    /**
     * Comma-separated server paths from the last upload reply; stays "" until an upload succeeds,
     * and is then sent as "attachs".
     */
    private String filePathStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcements);
        initViews();
        registerListener();
        mActivity = this;
    }

    private void initViews() {
        iv_camera = findViewById(R.id.iv_camera);
        iv_photo = findViewById(R.id.iv_photo);
        et_title = findViewById(R.id.notice_title);
        et_author = findViewById(R.id.notice_author);
        et_content = findViewById(R.id.notice_content);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_next = findViewById(R.id.tv_next);
        grids = findViewById(R.id.grids);
    }

    /**
     * 接口监听
     */
    private void registerListener() {
        iv_camera.setOnClickListener(this);
        iv_photo.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        tv_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_camera:
                getCamera();
                break;
            case R.id.iv_photo:
                getPhoto();
                break;
            case R.id.tv_cancel:
                hideSoftKeyboard(et_title);
                hideSoftKeyboard(et_author);
                hideSoftKeyboard(et_content);
                finish();
                break;
            case R.id.tv_next:
                String title = et_title.getText().toString().trim();
                String author = et_author.getText().toString().trim();
                String content = et_content.getText().toString().trim();
                // Title and content are required; author and attachments may be empty and are sent
                // as "".
                if (TextUtils.isEmpty(title)) {
                    showToast("请输入公告标题");
                    return;
                }
                if (TextUtils.isEmpty(content)) {
                    showToast("请输入公告内容");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("title", title);
                intent.putExtra("content", content);
                intent.putExtra("author", TextUtils.isEmpty(author) ? "" : author);
                intent.putExtra("attachs", TextUtils.isEmpty(filePathStr) ? "" : filePathStr);
                intent.setClass(mContext, AnnouncementsDetailsActivity.class);
                startActivity(intent);
                break;
        }
    }

    //打开系统相机拍照，照片保存到外部存储的 picture<N>.jpg
    private void getCamera() {
        // Same limit of five as maxSelectable in getPhoto.
        if (mSelected.size() < 5) {
            // Each capture writes to picture<N>.jpg on external storage, N being its place in
            // mSelected, so earlier captures are kept. onActivityResult reads that same path, so
            // the two must stay in step.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 指定开启系统相机的Action
            File file = new File(Environment.
                    getExternalStorageDirectory(), "picture" + mSelected.size() + ".jpg");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getUriForOtherApp(this, file));
            AnnouncementsActivity.this.startActivityForResult(intent, CAMERA_REQUEST);
        } else {
            showToast("图片只能上传五张");
        }
    }

    private void getPhoto() {
        // Lets the user pick up to five items, images or videos, with a counter on each; the
        // result arrives in onActivityResult under REQUEST_CODE_CHOOSE.
        Matisse.from(this)
                .choose(MimeType.ofAll())//照片视频全部显示
                .countable(true)//true显示数量false不显示数量
                .maxSelectable(5)//最大图片选择
                .gridExpectedSize(320)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .theme(R.style.Matisse_Zhihu)
                .imageEngine(new GlideEngine())//GlideEngine 或 PicassoEngine
                .forResult(REQUEST_CODE_CHOOSE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAMERA_REQUEST:
                    //调用相机拍照完成后，获取拍照保存的图片，使用的是Glide获取（也可以使用自定义的ImageLoder
                    File file = new File(Environment.
                            getExternalStorageDirectory() + "/picture" + mSelected.size() + ".jpg");
                    if (file.exists()) {
                        if (mSelected.size() < 5) {
                            Uri uri = Uri.fromFile(file);
                            if (mSelected.size() < 5) {
                                mSelected.add(uri);
                            }

                            //用于展示相册初始化的adapter
                            grids.setAdapter(new BaseAdapter() {
                                @Override
                                public int getCount() {
                                    return mSelected.size();
                                }

                                @Override
                                public Object getItem(int position) {
                                    return mSelected.get(position);
                                }

                                @Override
                                public long getItemId(int position) {
                                    return position;
                                }

                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    convertView = View.inflate(AnnouncementsActivity.this,
                                            R.layout.item, null);
                                    ImageView imageView = convertView
                                            .findViewById(R.id.img);
                                    // Each thumbnail gets pinch-to-zoom.
                                    new PhotoViewAttacher(imageView);
                                    Glide.with(AnnouncementsActivity.this)
                                            .load(mSelected.get(position))
                                            .into(imageView);
                                    return convertView;
                                }
                            });

                            filePathList.add(RealPathUtils.getRealPathFromUri(AnnouncementsActivity.this, uri));
                        }
                    }
                    // Uploads the whole filePathList again, including earlier images, so the reply
                    // can replace filePathStr as a whole.
                    toUploadFile();
                    break;
                case REQUEST_CODE_CHOOSE:
                    // Replaces the selection with the picker's result, so images taken with the
                    // camera earlier drop out of the grid and of the next upload.
                    mSelected = Matisse.obtainResult(data);
                    //用于展示相册初始化的adapter
                    grids.setAdapter(new BaseAdapter() {
                        @Override
                        public int getCount() {
                            return mSelected.size();
                        }

                        @Override
                        public Object getItem(int position) {
                            return mSelected.get(position);
                        }

                        @Override
                        public long getItemId(int position) {
                            return position;
                        }

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            // A fresh view is inflated for every cell; convertView is not reused.
                            convertView = View.inflate(AnnouncementsActivity.this,
                                    R.layout.item, null);
                            ImageView imageView = convertView
                                    .findViewById(R.id.img);
                            new PhotoViewAttacher(imageView);
                            Glide.with(AnnouncementsActivity.this)
                                    .load(mSelected.get(position))
                                    .into(imageView);
                            return convertView;
                        }
                    });
                    // filePathList follows the grid: it is refilled with the picked items' paths.
                    filePathList.clear();
                    for (int i = 0; i < mSelected.size(); i++) {
                        filePathList.add(RealPathUtils.getRealPathFromUri(AnnouncementsActivity.this, mSelected.get(i)));
                    }
                    toUploadFile();
                    break;
            }
        }
    }

    /**
     * Sends each existing file under the key "file" plus its index in filePathList. A missing file
     * is skipped but keeps its index, so keys can have gaps, such as file0 and file2.
     */
    private void toUploadFile() {
        Map<String, File> children = new HashMap<>();
        for (int i = 0; i < filePathList.size(); i++) {
            File file = new File(filePathList.get(i));
            if (file.exists()) {
                children.put("file" + i, file);
            }
        }
        UploadUtil uploadUtil = UploadUtil.getInstance();
        uploadUtil.setOnUploadProcessListener(AnnouncementsActivity.this);
        Map<String, String> params = new HashMap<>();
        params.put("", "");
        // Opens the dialog that changeHeadImage closes once the reply has been handled.
        showDialog();
        uploadUtil.UploadMapFile(children, MainUrl.URL_FILE_UPLOAD, params, getToken(), " ");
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
     * The upload reply is expected as {"files":[{"path":...}, ...]}. Every upload sends the whole
     * filePathList, so the reply's paths, joined with commas, replace filePathStr.
     */
    private void changeHeadImage(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            JSONArray filesArr = jsonObject.getJSONArray("files");
            // Cleared before the loop, so paths from an earlier upload never stay in front of the
            // new ones.
            filePathStr = "";
            for (int i = 0; i < filesArr.length(); i++) {
                JSONObject jsonObj = filesArr.optJSONObject(i);
                // Only the first path goes in without a comma. For example, paths a and b give
                // "a,b".
                if (TextUtils.isEmpty(filePathStr)) {
                    filePathStr = jsonObj.optString("path");
                } else {
                    filePathStr = filePathStr + "," + jsonObj.optString("path");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToast("图片上传失败");
        }
        // Runs after the catch, so the dialog opened in toUploadFile closes even when the reply is
        // not valid JSON or has no files.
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
    public boolean isSupportSwipeBack() {//不支持滑动返回
        return false;
    }
}
