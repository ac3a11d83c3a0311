/*
 * Collects account and password, logs in over HTTP, then fetches the user's profile and signs in
 * to the IM server. onCreate reads the file server address and logo path from shared preferences
 * and loads them as the logo with Glide. Pressing the login prompt validates the input and calls
 * requestLogin. On success it stores the credentials and token, starts getInfo and opens
 * TabMainActivity without waiting for getInfo's reply. getInfo stores the user's id, name and head
 * image and passes the id to doLoginImpl, which initializes the IM SDK and sends the UDP login.
 */
package com.obbelor.wisdomeducation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.base.BaseApplication;
import com.obbelor.wisdomeducation.base.BaseHomeActivity;
import com.obbelor.wisdomeducation.bean.LoginEntity;
import com.obbelor.wisdomeducation.bean.MyInfoEntity;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.utils.HttpUtils;
import com.obbelor.wisdomeducation.utils.SharedPreferencesUtils;
import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import net.openmob.mobileimsdk.android.core.LocalUDPDataSender;

import okhttp3.Request;

/**
 * 登录页面
 */
public class LoginActivity extends BaseHomeActivity implements View.OnClickListener {

    private EditText mAccount;
    private EditText mPassWord;
    private TextView promLogin;
    private ImageView iv_logo;
    /**
     * Read once in initViews; getImage joins them as plain strings with no separator added between
     * them.
     */
    private String file_server, logo;
    private final static String TAG = "LoginActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initViews();
        registerListener();
        getImage();
    }

    @Override
    public boolean isSupportSwipeBack() {
        return false;
    }

    private void initViews() {

        mAccount = findViewById(R.id.login_edit_account);
        mPassWord = findViewById(R.id.login_edit_pwd);

        // Masks typed characters; the account field keeps whatever input type the layout gives it.
        mPassWord.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        promLogin = findViewById(R.id.login_prom_login);
        iv_logo = findViewById(R.id.login_logo);

        file_server = SharedPreferencesUtils.getParam(mContext, "file_server", "").toString();
        logo = SharedPreferencesUtils.getParam(mContext, "logo", "").toString();
    }

    private void getImage() {

        String url = file_server + logo;
        Glide.with(LoginActivity.this)
                .load(url)
                .into(iv_logo);
    }

    private void registerListener() {

        promLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.login_prom_login:

                // Both values are trimmed, so input made only of spaces is rejected as empty, and
                // surrounding spaces are never sent or stored.
                final String account = mAccount.getText().toString().trim();
                final String pwd = mPassWord.getText().toString().trim();


                if (TextUtils.isEmpty(account)) {
                    showToast("账号不能为空");
                    return;
                }
                if (TextUtils.isEmpty(pwd)) {
                    showToast("密码不能为空");
                    return;
                }

                // The loading dialog stays up until a requestLogin callback closes it: after
                // success, after a refusal by the server, or after a network failure.
                showDialog();//等待加载框
                requestLogin(account, pwd);

                break;
        }
    }

    private void requestLogin(final String account, final String pwd) {

        // Falls back to "" when no device id has been saved, and the request is sent either way.
        String deviceId = SharedPreferencesUtils.getParam(mContext, "deviceId", "").toString();

        HashMap<String, String> params = new HashMap<>();
        params.put("username", account);
        params.put("password", pwd);
        params.put("deviceType", "ANDROID");
        params.put("deviceId", deviceId);

        HttpUtils.post(MainUrl.URL_LOGIN, params, LoginEntity.class, new HttpUtils.RequestCallBack<LoginEntity>() {
            @Override
            public List<String> onSuccessResponse(LoginEntity entity) {

                // A reply with success false is not a transport failure: it arrives here and its
                // message is shown to the user, while network errors go to onFailureResponse.
                boolean success = entity.isSuccess();

                if (success) {
                    // The token saved here is also handed straight to getInfo, which sends it as
                    // the JTOKEN header.
                    String token = entity.getToken();
                    SharedPreferencesUtils.setParam(mContext, "account", account);
                    SharedPreferencesUtils.setParam(mContext, "pwd", pwd);
                    SharedPreferencesUtils.setParam(mContext, "token", token);

                    //获取用户id
                    getInfo(token);

                    //跳转首页
                    startActivity(new Intent(mContext, TabMainActivity.class));
                    // The login screen finishes right away; the profile fetch and the IM login
                    // continue afterwards in their own callbacks.
                    finish();

                } else {
                    String message = entity.getMessage();
                    showToast(message);
                    Log.d("message", message);
                }

                closeDialog();//关闭加载框
                return null;
            }

            @Override
            public void onFailureResponse(Request request, IOException e) {
                closeDialog();//关闭加载框
                showToast("请求登录失败，请重试");
            }
        });

    }

    private void getInfo(String token) {

        HashMap<String, String> header = new HashMap<>();
        HashMap<String, String> map = new HashMap<>();
        header.put("JTOKEN", token);
        // The body carries only a literal "null" key and value; the user is identified through the
        // JTOKEN header.
        map.put("null", "null");

        HttpUtils.post(MainUrl.URL_MY_MESSAGE, header, map, MyInfoEntity.class, new HttpUtils.RequestCallBack<MyInfoEntity>() {
            @Override
            public List<String> onSuccessResponse(MyInfoEntity entity) {
                Log.d("entity", entity.toString());
                boolean success = entity.isSuccess();
                if (success) {

                    // When data is null, no profile fields are saved and the IM login is never
                    // attempted.
                    MyInfoEntity.Data data = entity.data;

                    if (data != null) {

                        String userId = data.getId();
                        String userName = data.getName();
                        String headImage = data.getHeadImage();
                        //真实用户信息
                        SharedPreferencesUtils.setParam(mContext, "userId", userId);
                        SharedPreferencesUtils.setParam(mContext, "userName", userName);
                        // A null or empty head image is saved as "", so later reads get a string
                        // rather than null.
                        SharedPreferencesUtils.setParam(mContext, "headImage", TextUtils.isEmpty(headImage) ? "" : headImage);

                        //登录IM服务器
                        doLoginImpl(userId);
                    }

                }
                return null;
            }

            @Override
            public void onFailureResponse(Request request, IOException e) {

            }
        });

    }

    private void doLoginImpl(String userId) {

        BaseApplication.getInstance().initMobileIMSDK();
        // The user id serves as both the IM login name and its password.
        new LocalUDPDataSender.SendLoginDataAsync(this, userId, userId)//需要输入登录用户的user_id和user_pwd
        {
            @Override
            protected void fireAfterSendLogin(int code) {
                // Only code 0 counts as success; any other code is just logged, with no retry and
                // no message to the user.
                if (code == 0) {
                    Log.i(TAG, "IM服务器登陆成功！");
                } else {
                    Log.i(TAG, "IM服务器登陆失败。错误码是：" + code + "！");
                }
            }
        }.execute();

    }

}
