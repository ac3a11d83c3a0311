/*
 * Settings screen whose rows clear the cache, open the about page, change the server address, or
 * log out. The last two both go through a confirmation dialog into loginOut, which calls the
 * logout endpoint with the current token. Only on success does loginOut wipe the stored account
 * data, open the next screen, send a UDP logout via doLogout, and finish both this activity and
 * the main tab activity. The tag passed to loginOut picks the outcome: 0 returns to the login
 * screen, and any other value also wipes the stored server configuration and opens ZXIngActivity.
 */
package com.obbelor.wisdomeducation.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.base.BaseActivity;
import com.obbelor.wisdomeducation.base.BaseApplication;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.utils.SharedPreferencesUtils;
import com.obbelor.wisdomeducation.utils.net.HttpLoader;
import com.obbelor.wisdomeducation.utils.net.RBResponse;
import com.obbelor.wisdomeducation.utils.util.CustomDialog;
import com.android.volley.VolleyError;

import java.util.HashMap;

import net.openmob.mobileimsdk.android.core.LocalUDPDataSender;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener
{
    private static final String TAG = SettingActivity.class.getSimpleName();

    private TextView tv_clear;

    private TextView tv_we;

    private TextView tv_config;

    private TextView tv_exit;

    private LinearLayout layout_header_left;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViews();
        registerListener();
    }

    private void initViews()
    {
        tv_clear = findViewById(R.id.tv_clear);
        tv_we = findViewById(R.id.tv_we);
        tv_config = findViewById(R.id.tv_config);
        tv_exit = findViewById(R.id.tv_exit);
        layout_header_left = findViewById(R.id.layout_header_left);
    }

    private void registerListener()
    {
        tv_clear.setOnClickListener(this);
        tv_we.setOnClickListener(this);
        tv_config.setOnClickListener(this);
        tv_exit.setOnClickListener(this);

        // The header's back area is handled in onClick here as well as through onHeaderLeftClick;
        // both paths just finish.
        layout_header_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.layout_header_left:
                finish();
                break;
            case R.id.tv_clear:
                // The progress dialog is shown, held for one second by sleeping on the current
                // thread, then closed before the success toast.
                showDialog();
                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                closeDialog();
                showToast("清除缓存成功!");
                break;
            case R.id.tv_we:
                Intent intent = new Intent(mContext, AboutWeActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_config:
                openDialogConfig(v);
                break;
            case R.id.tv_exit:
                clickDialogIos(v);
                break;
        }

    }

    /**
     * 退出提示
     * 
     * @param view
     */
    public void clickDialogIos(View view)
    {
        // The dialog layout must contain views with ids cancel and ok, since both are looked up
        // and given listeners right after show.
        final CustomDialog dialog = new CustomDialog(mContext, R.style.customDialog, R.layout.dialog_exitt);
        dialog.show();

        TextView cancel = dialog.findViewById(R.id.cancel);
        TextView ok = dialog.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // Tag 0 means a plain logout that ends on the login screen; the dialog is
                // dismissed at once while the request result arrives later through the listener.
                loginOut(0);
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {

                dialog.dismiss();
            }
        });
    }

    private void loginOut(final int tag)
    {
        HashMap<String, String> map = new HashMap<String, String>();
        // Stored preferences are cleared only in the success callback, so a failed or unreachable
        // logout request leaves the user's saved session in place.
        map.put("JTOKEN", getToken());
        HttpLoader.post(MainUrl.URL_LOGIN_OUT, map, RBResponse.class, MainUrl.CODE_LOGIN_OUT, new HttpLoader.ResponseListener()
        {
            @Override
            public void onGetResponseSuccess(int what, RBResponse response)
            {
                if (response.isSuccess())
                {
                    // These six keys hold the user identity and session; they are cleared for both
                    // tags.
                    SharedPreferencesUtils.clearData(mContext, "account", "");
                    SharedPreferencesUtils.clearData(mContext, "pwd", "");
                    SharedPreferencesUtils.clearData(mContext, "userId", "");
                    SharedPreferencesUtils.clearData(mContext, "userName", "");
                    SharedPreferencesUtils.clearData(mContext, "headImage", "");
                    SharedPreferencesUtils.clearData(mContext, "token", "");
                    if (tag == 0)
                    {// 如果是退出登录 就跳转到登录界面 否则跳转到二维码界面
                        startActivity(new Intent(mContext, LoginActivity.class));
                    }
                    else
                    {
                        // Only the server-change path also clears the server addresses and the
                        // desc, banner, logo, title and readylogin values, so ZXIngActivity starts
                        // with none of that configuration saved.
                        SharedPreferencesUtils.clearData(mContext, "file_server", "");
                        SharedPreferencesUtils.clearData(mContext, "desc", "");
                        SharedPreferencesUtils.clearData(mContext, "banner", "");
                        SharedPreferencesUtils.clearData(mContext, "server", "");
                        SharedPreferencesUtils.clearData(mContext, "logo", "");
                        SharedPreferencesUtils.clearData(mContext, "config_server", "");
                        SharedPreferencesUtils.clearData(mContext, "title", "");
                        SharedPreferencesUtils.clearData(mContext, "readylogin", "");
                        startActivity(new Intent(mContext, ZXIngActivity.class));
                    }

                    // doLogout runs after the next screen is started; TabMainActivity.mActivity is
                    // a static reference that must be non-null here, or this line throws.
                    doLogout();
                    SettingActivity.this.finish();
                    TabMainActivity.mActivity.finish();
                }
                else
                {
                    try
                    {
                        // When the body parses, its message field is toasted; the raw response
                        // text is then toasted as well, so the user may see two toasts.
                        String s = response.getResponse();
                        JSONObject jsonObject = new JSONObject(s);
                        String message = jsonObject.optString("message");
                        showToast(message);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    showToast(response.getResponse());
                }

            }

            @Override
            public void onGetResponseError(int arg0, VolleyError arg1)
            {

            }
        });
    }

    /**
     * 修改地址 提示
     * 
     * @param view
     */
    public void openDialogConfig(View view)
    {
        final CustomDialog dialog = new CustomDialog(mContext, R.style.customDialog, R.layout.dialog_config);
        dialog.show();

        TextView cancel = dialog.findViewById(R.id.cancel);
        TextView ok = dialog.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // Tag 1 selects the server-change path of loginOut.
                dialog.dismiss();
                loginOut(1);

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onHeaderLeftClick()
    {
        finish();
    }

    /**
     * 登出
     */
    private void doLogout()
    {
        // sendLoginout is a network send, so it runs in doInBackground, and its result code comes
        // back to onPostExecute on the main thread.
        new AsyncTask<Object, Integer, Integer>()
        {
            @Override
            protected Integer doInBackground(Object... params)
            {
                // -1 stays as the code when sendLoginout throws, which makes onPostExecute report
                // a failure.
                int code = -1;
                try
                {
                    code = LocalUDPDataSender.getInstance(SettingActivity.this).sendLoginout();
                }
                catch (Exception e)
                {
                    Log.w(TAG, e);
                }
                // The application's init flag is reset whether or not the send succeeded.
                BaseApplication.getInstance().resetInitFlag();
                return code;
            }

            @Override
            protected void onPostExecute(Integer code)
            {
                if (code == 0)
                {
                    Log.d(SettingActivity.class.getSimpleName(), "注销登陆请求已完成！");
                }
                else
                {
                    // The application context is used because loginOut calls finish on this
                    // activity right after starting the task.
                    Toast.makeText(getApplicationContext(), "注销登陆请求发送失败。错误码是：" + code + "！", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }
}
