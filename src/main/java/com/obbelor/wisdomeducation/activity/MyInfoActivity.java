/*
 * Shows and edits the signed-in user's profile. request() loads name, avatar, phone, sex, birthday
 * and address into the views. Number and sex open other screens for a result, while birthday and
 * area are picked in dialogs and saved at once through request(params), which only logs the server
 * reply. A new avatar comes from the gallery or camera and is written to hand.jpg in the external
 * storage root. It is then uploaded through UploadUtil, and onUploadDone hands the reply to
 * changeHeadImage, which saves the returned path and reloads the profile.
 */
package com.obbelor.wisdomeducation.activity;

import android.app.ProgressDialog;
import android.content.Intent;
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
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obbelor.wisdomeducation.utils.FileUtils;
import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.base.BaseActivity;
import com.obbelor.wisdomeducation.bean.AddressBean;
import com.obbelor.wisdomeducation.bean.MyInfoEntity;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.utils.BitmapUtil;
import com.obbelor.wisdomeducation.utils.DateUtils;
import com.obbelor.wisdomeducation.utils.HttpUtils;
import com.obbelor.wisdomeducation.utils.SharedPreferencesUtils;
import com.obbelor.wisdomeducation.utils.net.HttpLoader;
import com.obbelor.wisdomeducation.utils.net.RBResponse;
import com.obbelor.wisdomeducation.utils.net.UploadUtil;
import com.obbelor.wisdomeducation.view.ChangeAddressPopwindow;
import com.obbelor.wisdomeducation.view.RoundImageView;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener, PopupWindow.OnDismissListener, UploadUtil.OnUploadProcessListener {
    private TextView tv_number, tv_sex, tv_bith, tv_area;
    private LinearLayout linear_number, linear_sex, linear_icon, linear_birth, linear_area, layout_header_left;
    private TextView tv_name;
    private RoundImageView tv_photo;
    private PopupWindow popupWindow;//弹框
    private int navigationHeight;
    /**
     * Request codes for the edit screens; onActivityResult accepts the number result only with
     * result code 4 and the sex result only with result code 3.
     */
    public final static int NUMBER_REQUEST = 1;
    public final static int SEX_REQUEST = 2;
    /**
     * Latest phone number and sex code, filled by request() and by edit results, and passed to the
     * edit screens as Intent extras.
     */
    private String number;
    private String sex;

    private ProgressDialog pd;
    private Uri uritempFile;

    /**
     * Image file given to the uploader; the gallery or camera result sets it just before
     * toUploadFile runs.
     */
    private File filepath;

    /**
     * Initial selection for the area popup; registerListener gives them fixed text and value pairs
     * before any click can open it.
     */
    AddressBean province = new AddressBean();
    AddressBean city = new AddressBean();
    AddressBean area = new AddressBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
        initViews();
        registerListener();
        request();
    }

    private void initViews() {
        layout_header_left = findViewById(R.id.layout_header_left);
        linear_number = findViewById(R.id.linear_number);
        linear_sex = findViewById(R.id.linear_sex);
        linear_icon = findViewById(R.id.linear_icon);
        linear_birth = findViewById(R.id.linear_birth);
        linear_area = findViewById(R.id.linear_area);
        tv_photo = findViewById(R.id.tv_name);
        tv_name = findViewById(R.id.tv_allname);
        tv_number = findViewById(R.id.tv_number);
        tv_sex = findViewById(R.id.tv_sex);
        tv_bith = findViewById(R.id.tv_birth);
        tv_area = findViewById(R.id.tv_area);
    }

    private void registerListener() {
        linear_number.setOnClickListener(this);
        linear_sex.setOnClickListener(this);
        linear_icon.setOnClickListener(this);
        linear_birth.setOnClickListener(this);
        linear_area.setOnClickListener(this);
        layout_header_left.setOnClickListener(this);
        province.setText("安徽省");
        province.setValue("340000");
        city.setText("合肥市");
        city.setValue("340100");
        area.setText("瑶海区");
        area.setValue("340102");
    }


    /* 上传文件至Server的方法 */
    private void toUploadFile() {
        // getInstance returns a shared uploader, so the listener is set again on every upload to
        // send the callbacks to this activity.
        UploadUtil uploadUtil = UploadUtil.getInstance();
        uploadUtil.setOnUploadProcessListener(this);  //设置监听器监听上传状态
        Map<String, String> params = new HashMap<String, String>();
        params.put("", "");
        // changeHeadImage closes the dialog shown here once the upload reports it is done.
        showDialog();
        uploadUtil.uploadFile(filepath,
                "file",
                MainUrl.URL_FILE_UPLOAD,
                params, getToken(), "");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_icon:
                openPopupWindow(v);
                break;
            case R.id.linear_number:
                Intent intent = new Intent();
                intent.putExtra("number", number);
                intent.setClass(mContext, ChangeNumberActivity.class);
                startActivityForResult(intent, NUMBER_REQUEST);
                break;
            case R.id.linear_sex:
                Intent sex_intent = new Intent();
                sex_intent.putExtra("sex", sex);
                sex_intent.setClass(mContext, ChangeSexActivity.class);
                startActivityForResult(sex_intent, SEX_REQUEST);
                break;
            case R.id.linear_birth:
                showDatePickDialog(DateType.TYPE_YMD);
                break;
            case R.id.linear_area:
                ChangeAddressPopwindow mChangeAddressPopwindow = new ChangeAddressPopwindow(this);
                mChangeAddressPopwindow.setAddress( province, city, area);
                mChangeAddressPopwindow.showAtLocation(tv_area, Gravity.BOTTOM, 0, 0);
                mChangeAddressPopwindow
                        .setAddresskListener(new ChangeAddressPopwindow.OnAddressCListener() {
                            @Override
                            public void onClick(AddressBean province, AddressBean city, AddressBean area) {
                                // Only province and city are shown and saved, never the area, so
                                // choosing 安徽省 and 合肥市 sends the address 安徽省合肥市.
                                tv_area.setText(province.getText() + city.getText());
                                // The chosen names and values go into the string fields; the
                                // province, city and area objects used as the popup's starting
                                // selection are not updated.
                                provincestr = province.getText();
                                provincevla = province.getValue();
                                citystr = city.getText();
                                cityval = city.getValue();
                                HashMap<String, String> params = new HashMap<>();
                                params.put("address", province.getText() + city.getText());
                                request(params);
                            }
                        });
                break;
            case R.id.layout_header_left:
                finish();
                break;
            case R.id.tv_camera:
                getCamera();
                popupWindow.dismiss();
                break;
            case R.id.tv_pick_phone:
                getPhoto();
                popupWindow.dismiss();
                break;
            case R.id.tv_cancel:
                popupWindow.dismiss();
                break;
        }
    }

    //打开相册
    public final static int PHOTO_REQUEST = 10001;

    private void getPhoto() {
        //激活系统图库，选择一张图片
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The type restricts the picker to images; the picked Uri comes back in onActivityResult
        // under PHOTO_REQUEST.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        //开启一个带有返回值的Activity，请求码为PHOTO_REQUEST
        startActivityForResult(intent, PHOTO_REQUEST);
    }

    //打开相机
    public final static int CAMERA_REQUEST = 10002;

    private void getCamera() {
        //启动系统相机
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //指定存储路径，这里指定的是SD卡根目录下hand.jpg
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getUriForOtherApp(this,
                new File(Environment.getExternalStorageDirectory(), "hand.jpg")));
        startActivityForResult(cameraIntent, CAMERA_REQUEST);
    }

    //裁剪图片
    private void photoClip(Uri uri) {
        // Asks a crop activity for a square 150 by 150 JPEG, written to hand.jpg through
        // uritempFile and reported back under PHOTO_CLIP.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        uritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/hand.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, PHOTO_CLIP);
    }

    public static final int PHOTO_CLIP = 10003;

    /**
     * Loads the profile; every path of the callback returns null, and a failed call, an
     * unsuccessful reply or missing data leaves the views as they were.
     */
    private void request() {
        HashMap<String, String> params = new HashMap<>();
        HashMap<String, String> paramsMap = new HashMap<>();
        params.put("JTOKEN", getToken());
        paramsMap.put("null", "null");
        HttpUtils.post(MainUrl.URL_MY_MESSAGE, params, paramsMap, MyInfoEntity.class, new HttpUtils.RequestCallBack<MyInfoEntity>() {
            @Override
            public List<String> onSuccessResponse(MyInfoEntity entity) {
                Log.d("entity", entity.toString());
                if (!entity.isSuccess()) {
                    return null;
                }
                MyInfoEntity.Data data = entity.data;
                if (data == null) {
                    return null;
                }
                String detailName = data.getName();
                String detailImage = data.getHeadImage();
                number = data.getPhone();
                // An absent avatar is stored as an empty string rather than null.
                SharedPreferencesUtils.setParam(mContext, "headImage", TextUtils.isEmpty(detailImage) ? "" : detailImage);
                // If the avatar cannot load, the error image is built from the name background and
                // the user's name, or from an empty name when the name is missing.
                Glide.with(tv_photo.getContext())
                        .load(MainUrl.getImgUrl(detailImage)).error(BitmapUtil.getErrorDrawable(R.mipmap.name_backgroud, TextUtils.isEmpty(detailName) ? "" : detailName))
                        .skipMemoryCache(false)
                        .dontTransform()
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(tv_photo);
                tv_name.setText(detailName);
                tv_number.setText(number);
                sex = data.getSex();
                // Only the code "1" shows the male label; any other value, null included, shows
                // the female label.
                if (TextUtils.equals("1", sex)) {
                    tv_sex.setText("男");
                } else {
                    tv_sex.setText("女");
                }
                if (!TextUtils.isEmpty(data.getBirthday())) {
                    // The birthday text must hold a whole-number long timestamp; it is parsed as a
                    // Long and formatted by DateUtils.
                    String time = new Long(data.getBirthday()) + "";
                    long timers = new Long(time);
                    String date = DateUtils.getDaTeTime(timers);
                    tv_bith.setText(date);
                }
                if (!TextUtils.isEmpty(data.getAddress())) {
                    tv_area.setText(data.getAddress());
                }
                return null;
            }

            @Override
            public void onFailureResponse(Request request, IOException e) {
            }
        });
    }

    private void showDatePickDialog(DateType type) {
        DatePickDialog dialog = new DatePickDialog(this);
        // Years are limited by the dialog's setting of 80, and onClick passes TYPE_YMD so year,
        // month and day are picked.
        dialog.setYearLimt(80);
        dialog.setType(type);
        dialog.setOnChangeLisener(null);
        dialog.setOnSureLisener(new OnSureLisener() {
            @Override
            public void onSure(Date date) {
                // The pattern ends with a space, which stays both in the displayed text and in the
                // text given to DateUtils.getLongTime, whose result is sent as birthday.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd ");
                String formatDateStr = sdf.format(date);
                String longTime = DateUtils.getLongTime(formatDateStr);
                HashMap<String, String> params = new HashMap<>();
                params.put("birthday", longTime);
                request(params);
                // The field updates right away without waiting for the save, whose outcome is only
                // logged.
                tv_bith.setText(formatDateStr);

            }
        });
        dialog.show();
    }

    /**
     * Saves one or more profile fields and adds JTOKEN into the caller's own map. Success only
     * logs the reply and errors are ignored, so the views keep whatever was already shown.
     */
    private void request(HashMap<String, String> params) {
        params.put("JTOKEN", getToken());
        HttpLoader.post(MainUrl.URL_CHANGE_MESSAGE, params, RBResponse.class, MainUrl.CODE_CHANGE_INFO, new HttpLoader.ResponseListener<RBResponse>() {
            @Override
            public void onGetResponseSuccess(int what, RBResponse response) {
                try {
                    if (response.isSuccess()) {
                        JSONObject jsonObject = new JSONObject(response.getResponse());
                        Log.d("birthday", jsonObject.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onGetResponseError(int what, VolleyError error) {
            }
        }, false);
    }

    String provincestr;
    String provincevla;
    String citystr;
    String cityval;

    public void openPopupWindow(View v) {

        // A second tap while the sheet is showing does nothing, so this method opens at most one
        // sheet at a time.
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_icon_bottom, null);
        popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // The background, focus and outside touch together let a tap outside the sheet dismiss it,
        // which triggers onDismiss.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());//触摸弹框以外取消
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.PopupWindow);
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, navigationHeight);
        popupWindow.setOnDismissListener(this);//popup窗口关闭监听
        setOnPopupViewClick(contentView);
        // Alpha is 1 both here and in onDismiss, so the screen behind the sheet is not dimmed.
        setBackgroundAlpha(1f);
    }

    /**
     * PopupWindow对应的view的点击监听
     */
    private void setOnPopupViewClick(View contentView) {
        // The sheet items report to this activity's onClick, which handles tv_camera,
        // tv_pick_phone and tv_cancel and dismisses the sheet in each case.
        TextView photo = contentView.findViewById(R.id.tv_pick_phone);
        TextView camera = contentView.findViewById(R.id.tv_camera);
        TextView cancel = contentView.findViewById(R.id.tv_cancel);
        photo.setOnClickListener(this);
        camera.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }
    /**
     * 设置添加屏幕的背景透明度
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }
    @Override
    public void onDismiss() {
        setBackgroundAlpha(1f);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The case is chosen by request code; number and sex also need the result codes their
        // screens set (4 and 3), while the gallery case only checks that data is present.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case NUMBER_REQUEST:
                if (resultCode == 4) {
                    number = data.getStringExtra("number");
                    tv_number.setText(number);
                }
                break;
            case SEX_REQUEST:
                if (resultCode == 3) {
                    sex = data.getStringExtra("sex");
                    if (TextUtils.equals("1",sex)){
                        tv_sex.setText("男");
                    }else{
                        tv_sex.setText("女");
                    }
                }
                break;
            case PHOTO_REQUEST:
                if (data!=null){
                 // The picked image is decoded and written to hand.jpg in the external storage
                 // root, the same file the camera uses; if the write throws, the error is only
                 // printed and no upload starts.
                 Bitmap  bm = BitmapUtil.getBitmapFromUri(data.getData(),mContext);
                    try {
                        filepath = BitmapUtil.saveFile(bm, Environment.getExternalStorageDirectory().toString(), "hand.jpg");
                        toUploadFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                break;
            case CAMERA_REQUEST:
                // Success here is judged by RESULT_OK and by hand.jpg existing, since the photo is
                // read from that file and not from data.
                if (resultCode == RESULT_OK) {
                    File temp = new File(Environment.getExternalStorageDirectory() + "/hand.jpg");
                    if (temp.exists()) {
                        filepath=temp;
                        toUploadFile();
                    }
                }
                break;
        }
    }

    /**
     * What codes for upload messages; they tag Message objects and are separate from the activity
     * result codes 3 and 4.
     */
    protected static final int UPLOAD_FILE_DONE = 3;  //上传文件响应
    private static final int UPLOAD_INIT_PROCESS = 4;  //初始化进度条
    private static final int UPLOAD_IN_PROCESS = 5;   //上传中


    @Override
    public void onUploadDone(int responseCode, String message, String filetype) {
        // Called by UploadUtil when the upload ends; message goes on to changeHeadImage, which
        // reads the stored file path from it.
        Message msg = Message.obtain();
        msg.what = UPLOAD_FILE_DONE;
        msg.arg1 = responseCode;
        msg.obj = message;
        changeHeadImage(message);
    }

    private void changeHeadImage(String message) {
        String path;
        try {
            JSONObject jsonObject = new JSONObject(message);
            // The chain expects a "files" array whose first object has "path". Text that is not
            // JSON, or a reply without a file, leaves path empty.
            path = jsonObject.getJSONArray("files").getJSONObject(0).optString("path");
        } catch (JSONException e) {
            e.printStackTrace();
            path = "";
        }

        // A failed upload (empty path) saves nothing, so the avatar on the server stays.
        if (!TextUtils.isEmpty(path)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("headImage", path);
            request(params);
        }
        // The save above is only posted, not awaited; this 800 ms pause comes before the profile
        // reload that shows the avatar again. The reload and the dialog close happen even when no
        // path was found.
        try {
            Thread.sleep(800);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        request();
        closeDialog();
    }

    @Override
    public void onUploadProcess(int uploadSize) {
        // Progress callback with the size uploaded so far, placed in a Message tagged
        // UPLOAD_IN_PROCESS.
        Message msg = Message.obtain();
        msg.what = UPLOAD_IN_PROCESS;
        msg.arg1 = uploadSize;
    }

    @Override
    public void initUpload(int fileSize) {
        // Called with the total file size before sending starts, placed in a Message tagged
        // UPLOAD_INIT_PROCESS.
        Message msg = Message.obtain();
        msg.what = UPLOAD_INIT_PROCESS;
        msg.arg1 = fileSize;
    }
}
