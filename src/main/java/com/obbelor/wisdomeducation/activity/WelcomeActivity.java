/*
 * Splash screen that waits one second, checks a fixed set of runtime permissions, and then sends
 * the user to the right screen. When every permission is granted, it stores the push device id and
 * routes by saved preferences: GuideActivity if "flag" is empty, an automatic network login if
 * "account" and "pwd" are both saved, otherwise ZXIngActivity or LoginActivity depending on
 * "readylogin". A successful login saves the token and opens TabMainActivity. In parallel it
 * fetches the profile through getInfo, which then starts the IM login in doLoginImpl. If
 * permissions are missing on API 23+, they are requested, and onRequestPermissionsResult continues
 * through login() or the settings dialog.
 */
package com.obbelor.wisdomeducation.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.base.BaseActivity;
import com.obbelor.wisdomeducation.base.BaseApplication;
import com.obbelor.wisdomeducation.bean.LoginEntity;
import com.obbelor.wisdomeducation.bean.MyInfoEntity;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.utils.HttpUtils;
import com.obbelor.wisdomeducation.utils.SharedPreferencesUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.openmob.mobileimsdk.android.core.LocalUDPDataSender;

import okhttp3.Request;

public class WelcomeActivity extends BaseActivity {
    private static final String TAG = WelcomeActivity.class.getSimpleName();
    /**
     * Matched in onRequestPermissionsResult so that results of any other permission request are
     * ignored.
     */
    private static final int MY_PERMISSION_REQUEST_CODE = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acticity_welcome);
        // java.util.Timer runs the task once, 1000 ms after scheduling, on the timer's own thread
        // rather than the main thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                //动态获取权限

                    if(checkPermissionAllGranted(new String[] {
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.VIBRATE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CALL_PHONE,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.RECORD_AUDIO

                    } )){
                        // Stored before routing because requestLogin reads "deviceId" back from
                        // preferences instead of taking it as an argument.
                        SharedPreferencesUtils.setParam(mContext,"deviceId", getPushDeviceId());
                        // The "" default means a missing "flag" key counts as empty, so the guide
                        // is shown.
                        if(TextUtils.isEmpty(SharedPreferencesUtils.getParam(mContext,"flag","").toString())){
                            startActivity(new Intent(mContext, GuideActivity.class));
                            finish();

                        }else {
                            // All three keys default to "", so an absent preference behaves the
                            // same as an empty one.
                            String account= SharedPreferencesUtils.getParam(mContext,"account","").toString();
                            String pwd=SharedPreferencesUtils.getParam(mContext,"pwd","").toString();
                            String readyLogin = SharedPreferencesUtils.getParam(mContext,"readylogin","").toString();
                            Log.d("tagg", readyLogin);
                            // Both account and pwd are needed to log in automatically; with either
                            // one empty, "readylogin" alone decides between ZXIngActivity (empty)
                            // and LoginActivity (non-empty).
                            if(!TextUtils.isEmpty(account)&&!TextUtils.isEmpty(pwd)){
                                //请求网络登录
                                requestLogin(account,pwd);

                            }else{
                                if(TextUtils.isEmpty(readyLogin)) {
                                    startActivity(new Intent(mContext, ZXIngActivity.class));
                                    finish();
                                }else {
                                    startActivity(new Intent(mContext, LoginActivity.class));
                                    finish();
                                }
                            }
                        }

                    }else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                        // The outcome arrives in onRequestPermissionsResult under
                        // MY_PERMISSION_REQUEST_CODE; below API 23 this branch is skipped and no
                        // routing happens here.
                        ActivityCompat.requestPermissions((Activity) mContext, new String[] {
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.VIBRATE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CALL_PHONE,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.RECORD_AUDIO
                        }, MY_PERMISSION_REQUEST_CODE);
                    }

            }
        },1000);
    }

    /**
     * 请求登录
     */
    private void requestLogin(final String account, final String pwd){
        // Reads the id stored earlier by onCreate or login(); it is "" if nothing was stored.
        String deviceId= SharedPreferencesUtils.getParam(mContext,"deviceId","").toString();
        HashMap<String,String> params=new HashMap<>();
        params.put("username",account);
        params.put("password",pwd);
        params.put("deviceType","ANDROID");
        params.put("deviceId",deviceId);
        // The form fields are posted and the reply is parsed into LoginEntity; every outcome ends
        // by finishing this activity.
        HttpUtils.post(MainUrl.URL_LOGIN, params, LoginEntity.class, new HttpUtils.RequestCallBack<LoginEntity>() {
            @Override
            public List<String> onSuccessResponse(LoginEntity loginEntity) {
                // On success the credentials are re-saved, so the next launch takes the
                // automatic-login path again.
                if (loginEntity.isSuccess()) {
                    String token=loginEntity.getToken();
                    SharedPreferencesUtils.setParam(mContext,"account", account);
                    SharedPreferencesUtils.setParam(mContext,"pwd", pwd);
                    SharedPreferencesUtils.setParam(mContext,"token",token);
                    // getInfo is asynchronous, so TabMainActivity starts without waiting for the
                    // profile or the IM login.
                    getInfo(token);

                    Intent it = new Intent(mContext,TabMainActivity.class);
                    Log.d("qqqqq", "zhixingle1");
                    Log.d("qqqqq", "zhixingle2");

                    // Forwards the "id" extra this activity was launched with; when it is missing
                    // or empty, "0" is sent instead.
                    it.putExtra("id", TextUtils.isEmpty(getIntent().getStringExtra("id"))?"0":getIntent().getStringExtra("id"));
                    startActivity(it);
                    finish();
                }else {
                    // A rejected login shows the server's message and falls back to the manual
                    // LoginActivity, leaving the saved credentials as they were.
                    String message=loginEntity.getMessage();
                    showToast(message);
                    startActivity(new Intent(mContext, LoginActivity.class));
                    finish();
                    Log.d("message", message);

                }
                return null;
            }

            @Override
            public void onFailureResponse(Request request, IOException e) {
                // A network failure also falls back to LoginActivity, and no message is shown.
                startActivity(new Intent(mContext, LoginActivity.class));
                finish();
            }
        });
    }

    private void getInfo(String token) {
        HashMap<String,String> headers=new HashMap<>();
        HashMap<String,String> params=new HashMap<>();

        // The token from the login response authenticates the profile request through the JTOKEN
        // header.
        headers.put("JTOKEN",token);
        params.put("null", "null");

        HttpUtils.post(MainUrl.URL_MY_MESSAGE, headers, params, MyInfoEntity.class, new HttpUtils.RequestCallBack<MyInfoEntity>() {
            @Override
            public List<String> onSuccessResponse(MyInfoEntity entity) {
                Log.d("entity", entity.toString());
                // Profile fields are stored and the IM login is started only when the reply is
                // successful and carries data; otherwise nothing changes.
                if (entity.isSuccess()) {
                    if (entity.data!=null){
                        MyInfoEntity.Data data = entity.data;
                        String id = data.getId();
                        String name = data.getName();
                        String headImage = data.getHeadImage();
                        SharedPreferencesUtils.setParam(mContext,"userId",id);
                        SharedPreferencesUtils.setParam(mContext,"userName",name);
                        // A null or empty headImage is stored as "" so that later reads get a
                        // string.
                        SharedPreferencesUtils.setParam(mContext,"headImage",TextUtils.isEmpty(headImage) ? "" : headImage);

                        // The profile id becomes the IM identity.
                        doLoginImpl(id);
                    }

                }
                return null;
            }

            @Override
            public void onFailureResponse(Request request, IOException e) {

            }
        });
    }

    private void doLoginImpl(String id) {
        // Runs before every IM login attempt made from this screen.
        BaseApplication.getInstance().resetInitFlag();
        // The same user id is passed as both arguments of the asynchronous UDP login sender.
        new LocalUDPDataSender.
                SendLoginDataAsync(this, id, id){
            @Override
            protected void fireAfterSendLogin(int errorCode) {
                // An errorCode of 0 means the IM login succeeded; any other code is only logged.
                if (errorCode == 0) {
                    Log.i(TAG, "IM服务器登录成功！");
                } else {
                    Log.i(TAG, "IM服务器登录成功失败。错误码是：" + errorCode + "！");
                }
            }
        }.execute();
    }

    /**
     * 检查用户是否已经授予了权限
     * 如果用户之前拒绝过权限申请，会返回false
     */
    private boolean checkPermissionAllGranted(String[] permissions) {
        // Stops at the first permission that is not granted; an empty array returns true.
        for(String permission:permissions){
            if(ContextCompat.checkSelfPermission(this,permission)!= PackageManager.PERMISSION_GRANTED){
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are ignored.
        if(requestCode==MY_PERMISSION_REQUEST_CODE){
            boolean isAllGranted=true;
            // Any single denial clears isAllGranted. An empty grantResults array (for example, a
            // cancelled request) leaves it true, so login() runs.
            for(int grantResult:grantResults){
                if(grantResult!=PackageManager.PERMISSION_GRANTED){
                    isAllGranted=false;
                    break;
                }
                Toast.makeText(this,"相关使用权限被拒绝，有关功能无法使用",Toast.LENGTH_LONG);
            }
            // If everything is granted, routing continues; otherwise a dialog offers the app's
            // settings page.
            if(isAllGranted){
                login();
            }else {
                openAppDetails();
            }
        }
    }

    /**
     * Follows the same routing as the granted branch in onCreate, but reads "flag" before it
     * stores the device id.
     */
    private void login() {
        String flag = SharedPreferencesUtils.getParam(mContext, "flag", "").toString();
        SharedPreferencesUtils.setParam(mContext, "deviceId", getPushDeviceId());
        if (TextUtils.isEmpty(flag)) {
            startActivity(new Intent(mContext, GuideActivity.class));
            finish();
        } else {
            String account = SharedPreferencesUtils.getParam(mContext, "account", "").toString();
            String pwd = SharedPreferencesUtils.getParam(mContext, "pwd", "").toString();
            String readyLogin = SharedPreferencesUtils.getParam(mContext, "readylogin", "").toString();
            Log.d("zxing", "zxing");
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
                //请求网络登录
                requestLogin(account, pwd);

            } else {
                if (TextUtils.isEmpty(readyLogin)) {
                    startActivity(new Intent(mContext, ZXIngActivity.class));
                    finish();
                } else {
                    startActivity(new Intent(mContext, LoginActivity.class));
                    finish();
                }

            }
        }
    }


    /*
   设置阿里云的设备ID获取方式
    */
    public  String getPushDeviceId(){
        // The id comes from the cloud push service; callers save it under "deviceId" for
        // requestLogin to read.
        String deviceID = PushServiceFactory.getCloudPushService().getDeviceId();
        Log.d("deviceID", deviceID);
        return deviceID;

    }

    /**
     * 打开应用设置页面
     */
    private void openAppDetails() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("易职教需要获取手机权限，请到 “应用信息 -> 权限” 中授予！");
        builder.setPositiveButton("去手动授权", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                // Opens this app's own details page in system settings, addressed by a "package:"
                // URI built from getPackageName.
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" +getPackageName()));
                // These flags start settings as a separate task that stays out of history and the
                // recents list.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);

                // login() runs right after settings opens, without waiting for the user to return,
                // so routing goes on whether or not permissions were granted.
                login();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            // Cancelling also continues routing without the permissions.
            login();
            }
        });
        builder.show();
    }

}
