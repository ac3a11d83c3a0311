/*
 * Sign-in submission screen: it shows the time, place and visited person passed in by the caller,
 * optionally takes and uploads a photo, and posts the sign-in with coordinates and remarks. On
 * creation it asks the server whether a photo is required and stores the answer in photoRequired,
 * which also shows or hides the camera and preview images. A taken photo is read from a fixed file
 * on external storage and compressed on a worker thread when larger than IMAGE_SIZE. It is then
 * uploaded through UploadUtil, whose onUploadDone callback stores the returned path in file_url.
 * Submitting checks photoRequired and file_url before posting, so the upload must finish before a
 * photo-required sign-in can go through.
 */
package com.obbelor.wisdomeducation.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbelor.wisdomeducation.utils.FileUtils;
import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.base.BaseActivity;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.utils.BitmapUtil;
import com.obbelor.wisdomeducation.utils.FileSaveUtil;
import com.obbelor.wisdomeducation.utils.ImageCheckoutUtil;
import com.obbelor.wisdomeducation.utils.PictureUtil;
import com.obbelor.wisdomeducation.utils.net.HttpLoader;
import com.obbelor.wisdomeducation.utils.net.RBResponse;
import com.obbelor.wisdomeducation.utils.net.UploadUtil;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignComitctivity extends BaseActivity implements
        View.OnClickListener, UploadUtil.OnUploadProcessListener {

    private TextView tv_address;

    private TextView tv_time;

    private TextView tv_people;

    private TextView tv_commit;

    private EditText et_beizhu;

    private ImageView iv_photograph;// 拍照

    private ImageView iv_upload; // 图片显示

    private double latitude; // 签到纬度

    private double longitude; // 签到经度

    private String time;

    private String address;

    private String people;

    private String remarks;

    /**
     * 1024 * 100 = 102400; a photo whose ImageCheckoutUtil.getImageSize result is above this is
     * compressed before upload, otherwise the original file is sent.
     */
    private static final int IMAGE_SIZE = 1024 * 100;

    public static final int CAMERA_REQUEST = 1002;

    /**
     * Starts true; when false, the camera button shows a permission toast instead of launching the
     * camera.
     */
    private boolean CAN_WRITE_EXTERNAL_STORAGE = true;

    private Uri ImageUri;

    private String camPicPath;

    File outputImage;

    private File mCurrentPhotoFile;

    public static final int TAKE_PHOTO = 1;

    boolean photoRequired;

    public static final int UPLOAD_FILE_DONE = 3;

    public static final int UPLOAD_INIT_PROCESS = 4;

    public static final int UPLOAD_IN_PROCESS = 5;

    ProgressDialog pd;

    // 已上传图片的地址
    public String file_url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_comitctivity);
        initViews();
        getData();
        initHeaderView("签到");

    }

    private void initViews() {
        tv_address = findViewById(R.id.tv_address);
        tv_time = findViewById(R.id.tv_time);
        tv_people = findViewById(R.id.tv_people);
        tv_commit = findViewById(R.id.tv_commit);
        et_beizhu = findViewById(R.id.edit_add_beizhu);
        tv_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });
        iv_photograph = findViewById(R.id.iv_photograph);
        iv_upload = findViewById(R.id.iv_upload);
        iv_photograph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 调用相机

                if (!CAN_WRITE_EXTERNAL_STORAGE) {
                    Toast.makeText(SignComitctivity.this,
                            "权限未开通\n请到设置中开通相册权限",
                            Toast.LENGTH_SHORT).show();
                } else {
                    getCamera();
                }
            }
        });
        // photoRequired stays false until this response arrives, so a submit pressed before then,
        // or after a failed request, skips the photo check.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("JTOKEN", getToken());
        HttpLoader.post(MainUrl.SIGN_IS_PHONE, map, RBResponse.class, MainUrl.IS_PHONE, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int what, RBResponse response) {
                if (response.isSuccess()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getResponse());
                        Log.i("jsonObject", "jsonObject=" + jsonObject.toString());
                        // getBoolean throws JSONException when isPhone is missing or not a
                        // boolean, which leaves photoRequired false and both images as the layout
                        // set them.
                        photoRequired = jsonObject.getBoolean("isPhone");
                        if (photoRequired) {
                            iv_photograph.setVisibility(View.VISIBLE);
                            iv_upload.setVisibility(View.VISIBLE);
                        } else {
                            iv_photograph.setVisibility(View.GONE);
                            iv_upload.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (!response.isSuccess()) {
                        Log.i("jsonObject", "jsonObject=" + response.toString());
                    }
                }
            }

            @Override
            public void onGetResponseError(int what, VolleyError volleyError) {

            }
        }, false);
    }

    private void getCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The URI from FileUtils.getUriForOtherApp is passed as EXTRA_OUTPUT so the camera app
        // writes the photo to signin.jpg at the external storage root, the same path
        // onActivityResult reads back.
        Uri uri = FileUtils.getUriForOtherApp(this, new File(Environment.getExternalStorageDirectory(), "signin.jpg"));
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(takePictureIntent, CAMERA_REQUEST);

    }

    private void getData() {
        Intent intent = getIntent();
        time = intent.getStringExtra("time");
        address = intent.getStringExtra("place");
        people = intent.getStringExtra("people");
        // Missing coordinates default to 0.0 and are sent as the string "0.0".
        latitude = intent.getDoubleExtra("latitude", 0.0);
        longitude = intent.getDoubleExtra("longitude", 0.0);
        tv_time.setText(time);
        tv_address.setText(address);
        tv_people.setText(people);
        Log.d("data", time + address + people);
    }

    private void loadData() {
        // A photo is demanded only when the server required one and no upload has yet set
        // file_url.
        if(photoRequired&&file_url.equals("")){
            showToast("请先拍照");
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("JTOKEN", getToken());
        // Seconds are appended to the passed-in time, so for example a time ending 08:30 is sent
        // ending 08:30:00.
        map.put("time", time + ":00");
        // A null or empty person is sent as an empty visit value rather than a null entry.
        if (people==null||people.equals("")){
            map.put("visit","");
        }else {
            map.put("visit",people);
        }

        map.put("address", address);
        map.put("images", file_url);
        map.put("latitude",latitude+"");
        map.put("longitude",longitude+"");
        // Remarks are trimmed, so whitespace-only input is sent as an empty string.
        remarks = et_beizhu.getText().toString().trim();
        map.put("remarks", TextUtils.isEmpty(remarks) ? "" : remarks);
        // 日志中不输出登录令牌
        HashMap<String, String> logMap = new HashMap<String, String>(map);
        logMap.remove("JTOKEN");
        Log.i("URL_ADD_SIGN", "map="+logMap.toString());
        // The progress dialog opened here is closed on success, on a network error, and when a
        // failure body parses.
        showDialog();
        HttpLoader.post(MainUrl.URL_ADD_SIGN, map, RBResponse.class, MainUrl.CODE_ADD_SIGN, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int what, RBResponse response) {
                // On success the screen finishes; a failure shows the server's message field.
                if (response.isSuccess()) {
                    closeDialog();
                    showToast("提交成功");
                    finish();
                } else {
                    if (!response.isSuccess()) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.getResponse());
                            String message = jsonObject.optString("message");
                            closeDialog();
                            showToast(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onGetResponseError(int what, VolleyError volleyError) {
                closeDialog();
                showToast("提交失败");
            }
        }, false);
    }

    /**
     * Only a successful capture for CAMERA_REQUEST is handled; a cancelled camera leaves the
     * previous preview and file_url unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 回调相机选择
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            File picture = new File(Environment.getExternalStorageDirectory()
                    + "/signin.jpg");
            if (picture.exists()) {
                // The preview is set from the full photo before any compression, and the file is
                // then loaded again separately to measure its size.
                Bitmap bitmap = BitmapUtil.getBitmapFromUri(Uri.fromFile(picture),mContext);
                iv_upload.setImageBitmap(bitmap);
                Bitmap yasuo = ImageCheckoutUtil.getLoacalBitmap(picture.getPath());
                int compressionSize = ImageCheckoutUtil.getImageSize(yasuo);
                // This dialog stays open until onUploadDone closes it.
                showDialog();
                if (compressionSize > IMAGE_SIZE) {
                    compressAndUpload(picture.getPath());
                } else {
                    toUploadFile(picture.getPath(), "image");
                }
            }
        }

    }

    /**
     * Compresses the photo on a new thread, applies
     * rotation, saves it as PNG to a new path, and uploads only if the save succeeded and the file
     * exists.
     */
    private void compressAndUpload(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Saving to a fresh timestamped path leaves the camera's signin.jpg untouched
                    // and uploads a separate compressed copy.
                    String savePicPath = getSavePicPath();
                    boolean status = FileSaveUtil.saveBitmap(PictureUtil.reviewPicRotate(PictureUtil.compressSizeImage(path), savePicPath),
                            savePicPath);
                    File file = new File(savePicPath);
                    if (file.exists() && status) {
                        toUploadFile(savePicPath, "image");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 获取拍照图片保存路径
     *
     * @return
     */
    private String getSavePicPath() {
        // Directory creation errors are only printed and the path is still returned; for example,
        // with currentTimeMillis at 123456 the result is image_data/123456.png under
        // FileSaveUtil.SD_CARD_PATH.
        String filePath = FileSaveUtil.SD_CARD_PATH + "image_data/";
        try {
            FileSaveUtil.createSDDirectory(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filePath + String.valueOf(System.currentTimeMillis() + ".png");
    }

    /**
     * 文件上传
     *
     * @param path
     * @param name
     */
    public void toUploadFile(String path, String name) {
        UploadUtil uploadUtil = UploadUtil.getInstance();
        // The singleton is given this activity as its listener before each upload, so upload
        // callbacks arrive at this screen.
        uploadUtil.setOnUploadProcessListener(this); //设置监听器监听上传状态
        Map<String, String> params = new HashMap<String, String>();
        params.put("", "");
        // The file goes in the multipart field "file" together with the current token.
        uploadUtil.uploadFile(path, "file", MainUrl.URL_FILE_UPLOAD, params, getToken(), "");
    }

    @Override
    public void onUploadDone(int responseCode, String message, String filetype) {
        Message msg = Message.obtain();
        msg.what = UPLOAD_FILE_DONE;
        msg.arg1 = responseCode;
        msg.obj = message;
        // file_url is updated from the upload response, then the progress dialog opened in
        // onActivityResult is closed.
        getFileInfo(message, filetype);
        Log.i("onUploadDone", "message=" + message);
        closeDialog();
    }

    /**
     * 从上传结果中取出图片地址
     */
    private void getFileInfo(String message, String filetype) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            // Takes the path of the first entry in the files array; if files is missing or empty,
            // the resulting NullPointerException is caught below and file_url keeps its previous
            // value.
            file_url = jsonObject.optJSONArray("files")
                    .optJSONObject(0).optString("path");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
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

    /**
     * Returning true lets the user leave this screen with the base class's swipe-back gesture.
     */
    @Override
    public boolean isSupportSwipeBack() {
        return true;
    }
}
