/*
 * Reads a QR code, either live from the camera view or from a gallery image, Base64-decodes its
 * text into a URL, and posts the device id and type to that URL if it contains "open/api/config".
 * The returned configuration is checked field by field. A valid one is saved to shared preferences
 * and MsgConfirmActivity is started; any rejection shows a toast and restarts spotting. The camera
 * starts in onStart and stops in onStop, and spotting restarts in onResume. The static mActivity
 * holds the latest instance, which the toasts, dialogs and permission callbacks use.
 */
package com.obbelor.wisdomeducation.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.base.BaseActivity;
import com.obbelor.wisdomeducation.bean.ConfigEntity;
import com.obbelor.wisdomeducation.qrcode.QRCodeDecoder;
import com.obbelor.wisdomeducation.qrcode.QRCodeView;
import com.obbelor.wisdomeducation.qrcode.ZXingView;
import com.obbelor.wisdomeducation.utils.ActionUtils;
import com.obbelor.wisdomeducation.utils.Base64Util;
import com.obbelor.wisdomeducation.utils.HttpUtils;
import com.obbelor.wisdomeducation.utils.SharedPreferencesUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

/**
 *  zxing
 */

public class ZXIngActivity extends BaseActivity implements QRCodeView.Delegate {
    private ZXingView zXingView;
    private QRCodeView mQRCodeView;
    private TextView album;
    /**
     * This code is sent with the gallery pick and must match in onActivityResult for the image to
     * be decoded.
     */
    private static final int REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY = 666;


    /**
     * Static reference assigned in onCreate, so it points at the most recently created instance.
     */
    public static Activity mActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zxing);
        mActivity = this;
        initViews();
        setListener();
        setData();
    }

    private void initViews(){
        zXingView = findViewById(R.id.zxingview);
        album = findViewById(R.id.zxing_album);
    }

    private void setListener(){
        // The delegate receives both scan results and camera-open failures through the callbacks
        // below.
        zXingView.setDelegate(this);
        album.setOnClickListener(this);
    }

    private void setData(){
        zXingView.startSpotAndShowRect();
    }


    private String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.VIBRATE, Manifest.permission.ACCESS_FINE_LOCATION};

    @Override
    public void onScanQRCodeSuccess(String result) {
        // A 200 ms vibration confirms the scan before the decoded text is sent through the same
        // path as gallery images.
        vibrate();
        request(result);
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // If the camera cannot be opened, the screen simply closes.
        finish();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    protected void onStart() {
        super.onStart();
        zXingView.startCamera();
        // Spotting restarts with the frame shown each time the activity becomes visible.
        setData();
    }

    @Override
    protected void onStop() {
        // The camera is released before the superclass stop runs.
        zXingView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        zXingView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zxing_album:
                Intent intentqrcode = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intentqrcode, REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY);
                break;


        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY) {
            if (data != null) {
                String picturePath = "";
                Uri selectedImage = data.getData();
                // picturePath stays empty if the query returns no cursor or no rows;
                // getColumnIndexOrThrow throws if the DATA column is absent.
                Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        picturePath = cursor.getString(columnIndex);
                    }
                }

                if (TextUtils.isEmpty(picturePath)) {
                    Toast.makeText(mActivity, "图片路径未找到", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Decoding runs synchronously on this thread; a null result means no QR code was
                // found, which shows a dialog instead of a request.
                String result = QRCodeDecoder.syncDecodeQRCode(picturePath);
                if (result != null) {
                    request(result);
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle("提示")
                            .setMessage("图片中未识别到二维码")
                            .setPositiveButton("知道了", null).show();
                }
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1000 handles the camera permission: a denial shows a dialog whose button
        // closes the activity. Code 1001 handles the file permission: a denial shows a notice, and
        // a grant opens the gallery through ActionUtils with code 1000.
        if (grantResults.length > 0 && requestCode == 1000) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                new AlertDialog.Builder(mActivity).setTitle("提示").setMessage("请在系统设置中为App开启摄像头权限后重试").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        mActivity.finish();
                    }
                }).show();
            }
        } else if (grantResults.length > 0 && requestCode == 1001) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                new AlertDialog.Builder(mActivity).setTitle("提示").setMessage("请在系统设置中为App中开启文件权限后重试").setPositiveButton("确定", null).show();
            } else {
                ActionUtils.startActivityForGallery(mActivity, 1000);
            }
        }
    }

    /**
     * Validates the scanned text and turns it into a configuration request; every rejection path
     * resumes spotting so the user can scan again.
     */
    private void request(String result){
        byte[] decode = Base64Util.decode(result);
        // A null decode result shows the error toast and restarts spotting without any network
        // call.
        if (decode == null|| TextUtils.isEmpty(decode.toString())) {
            showToast("二维码错误，请联系管理员获取正确二维码");
            zXingView.startSpot();
            return;
        }
        // The decoded bytes are read with the platform default charset.
        String urlcode = new String(decode);
        // The URL must be non-empty and contain "open/api/config"; otherwise the else branch shows
        // an error toast.
        if (!TextUtils.isEmpty(urlcode) && urlcode.contains("open/api/config")) {
            HashMap<String, String> params = new HashMap<>();
            // Reads the stored device id, with an empty string as the default when none has been
            // saved.
            Object deviceId = SharedPreferencesUtils.getParam(mContext, "deviceId", "");
            params.put("deviceType","ANDROID");
            params.put("deviceId",deviceId.toString());
            Log.d("urlcode",urlcode);
            HttpUtils.post(urlcode, params, ConfigEntity.class, new HttpUtils.RequestCallBack<ConfigEntity>() {
                @Override
                public List<String> onSuccessResponse(ConfigEntity data) {
                    // Spotting restarts as soon as any response arrives, before the fields are
                    // checked.
                    zXingView.startSpot();
                    Log.d("entity", data.toString());
                    if(data.isSuccess()){
                        ConfigEntity.DataClass config_data = data.data;
                        String title = config_data.getTitle();
                        String banner = config_data.getBanner();
                        String logo = config_data.getLogo();
                        String server =  config_data.getServer();
                        String file_server = config_data.getFile_server();
                        if (title.length() < 1) {
                            showToast("单位名称配置错误,请联系管理员");
                            return null;
                        } else if (logo.length() < 2) {
                            showToast("单位LOGO配置错误,请联系管理员");
                            return null;
                        } else if (banner.length() < 2) {
                            showToast("工作轮播图配置错误,请联系管理员");
                            return null;
                        } else if (!server.contains("http://")) {
                            showToast("服务器地址配置错误,请联系管理员");
                            return null;
                        }else if (!file_server.contains("http://")) {
                            showToast("文件地址配置错误,请联系管理员");
                            return null;
                        }
                        // Only a configuration that passes every check reaches here; spotting
                        // stops, seven keys are saved, and the confirm screen opens.
                        zXingView.stopSpotAndHiddenRect();
                        SharedPreferencesUtils.setParam(mContext,"file_server",file_server);
                        SharedPreferencesUtils.setParam(mContext,"desc",config_data.getDesc());
                        SharedPreferencesUtils.setParam(mContext,"banner",banner);
                        SharedPreferencesUtils.setParam(mContext,"server",server);
                        SharedPreferencesUtils.setParam(mContext,"logo",logo);
                        SharedPreferencesUtils.setParam(mContext,"config_server",config_data.getConfig_server());
                        SharedPreferencesUtils.setParam(mContext,"title",title);
                        Log.d("config_data",config_data.toString());
                        startActivity(new Intent(mContext,MsgConfirmActivity.class));
                    }
                    Log.d("error111","erroe");
                    // The callback returns null on every path.
                    return null;
                }

                @Override
                public void onFailureResponse(Request request, IOException e) {
                    Log.d("faile","fails");
                    showToast("网络错误");
                    zXingView.startSpot();
                }
            });
        }else {
            showToast("二维码错误，请联系管理员获取正确二维码");
            zXingView.startSpot();
        }
    }

    @Override
    protected void onResume() {
        // Spotting with the frame is restarted each time the activity resumes.
        zXingView.startSpotAndShowRect();
        super.onResume();
    }
}
