/*
 * Builds and sends a new task. onCreate sets a default deadline, loads the reminder options and a
 * form token, and registers chooseReceiver, because the contact chooser returns its picks by
 * broadcast rather than as an activity result. The reminder screen, by contrast, answers through
 * onActivityResult. Shared state is kept in the fields: imgResIdJoin holds the executors,
 * endTimeStamp the deadline, remindType the reminder key, and the inherited remindData the
 * reminder options. newTask reads all of them and posts a single request. After a rejected send a
 * fresh form token is fetched, so the user can send again.
 */
package com.obbelor.wisdomeducation.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.base.BaseNewActivity;
import com.obbelor.wisdomeducation.bean.OSInfo;
import com.obbelor.wisdomeducation.bean.RemindTypeBean;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.interfaces.IChooseCallBack;
import com.obbelor.wisdomeducation.receiver.ChooseReceiver;
import com.obbelor.wisdomeducation.utils.BitmapUtil;
import com.obbelor.wisdomeducation.utils.SharedPreferencesUtils;
import com.obbelor.wisdomeducation.utils.net.HttpLoader;
import com.obbelor.wisdomeducation.utils.net.RBResponse;
import com.obbelor.wisdomeducation.view.RoundImageView;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建任务: content, deadline, executors and reminder. Executors are picked in the shared contact
 * chooser; with none picked the task is given to myself. The deadline defaults to the next full
 * hour and may not be earlier than now.
 */
public class NewTaskActivity extends BaseNewActivity implements View.OnClickListener {

    private TextView tv_cancel, tv_send;
    private EditText et_new_task;
    private LinearLayout linear_end, linear_join_people, linear_remind, imageLayout;
    private TextView tv_end_date, tv_end_time, tv_join_people, remind_text;

    /**
     * Executors chosen so far, handed back to the chooser when it is opened again.
     */
    public ArrayList<OSInfo> imgResIdJoin = new ArrayList<OSInfo>();
    /**
     * Milliseconds since the epoch as text, written only by setEndTime and sent as "endTime".
     */
    private String endTimeStamp;
    /**
     * The key of the chosen reminder, sent as "remindType"; an empty string if the reminder screen
     * returns with nothing checked.
     */
    private String remindType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_task);
        initViews();
        requestRemind("2");
        // getCommonform is also called after a rejected send; newTask reads the token from the
        // "form_token" preference.
        getCommonform();
        // Default reminder until one is picked in RemindTypeActivity.
        remindType = getKey(2);

        // The action must match what the contact chooser broadcasts.
        IntentFilter filter = new IntentFilter();
        filter.addAction("choose.broadcastreceiver");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 a receiver must declare whether it is exported; not exported means
            // broadcasts from other apps cannot reach it.
            registerReceiver(chooseReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(chooseReceiver, filter);
        }
    }

    private void initViews() {
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_send = findViewById(R.id.tv_send);
        et_new_task = findViewById(R.id.et_new_task);
        linear_end = findViewById(R.id.linear_end);
        tv_end_date = findViewById(R.id.tv_end_date);
        tv_end_time = findViewById(R.id.tv_end_time);
        linear_join_people = findViewById(R.id.linear_join_people);
        imageLayout = findViewById(R.id.detail_icon_layout);
        tv_join_people = findViewById(R.id.tv_join_people);
        linear_remind = findViewById(R.id.linear_remind);
        remind_text = findViewById(R.id.tv_remind);

        tv_cancel.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        linear_end.setOnClickListener(this);
        linear_join_people.setOnClickListener(this);
        linear_remind.setOnClickListener(this);

        // Rounds up to the next full hour: at 14:25:30 the fields become 14:00:00, then 15:00:00.
        // At 23:40 the added hour rolls over to 00:00 the next day.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        setEndTime(calendar.getTime());
    }

    private void setEndTime(Date date) {
        // Keeps the sent value and the two labels in step; both formats use the device's locale
        // and time zone, e.g. "15:00" for the time label.
        endTimeStamp = String.valueOf(date.getTime());
        tv_end_date.setText(new SimpleDateFormat("yyyy年MM月dd日").format(date));
        tv_end_time.setText(new SimpleDateFormat("HH:mm").format(date));
    }

    @Override
    public void setRemindTextView(String showValue) {
        super.setRemindTextView(showValue);
        // Keeps this screen's reminder row in step with the value shown by the base class.
        remind_text.setText(showValue);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                hideSoftKeyboard(et_new_task);
                finish();
                break;
            case R.id.tv_send:
                newTask();
                break;
            case R.id.linear_end:
                showDatePickDialog();
                break;
            case R.id.linear_join_people:
                // The current picks are passed so the chooser can show them, and "false" allows
                // several people. The result arrives later through chooseReceiver, not through
                // onActivityResult.
                Intent intent = new Intent(mContext, ActivityChooseContact.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("imgResId", imgResIdJoin);
                bundle.putString("isSingle", "false");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.linear_remind:
                Intent remindIntent = new Intent(mContext, RemindTypeActivity.class);
                Bundle remindBundle = new Bundle();
                remindBundle.putSerializable("data", remindData);
                remindIntent.putExtras(remindBundle);
                // onActivityResult checks only for result code 100001, not for this request code.
                startActivityForResult(remindIntent, 10001);
                break;
        }
    }

    private void showDatePickDialog() {
        DatePickDialog dialog = new DatePickDialog(this);
        dialog.setYearLimt(10);
        dialog.setType(DateType.TYPE_YMDHM);
        dialog.setOnChangeLisener(null);
        dialog.setOnSureLisener(new OnSureLisener() {
            @Override
            public void onSure(Date date) {
                // Compared with the device clock when the choice is confirmed; a time earlier than
                // now is refused and the old deadline stays.
                if (date.getTime() < System.currentTimeMillis()) {
                    showToast("截止时间不能小于当前时间");
                } else {
                    setEndTime(date);
                }
            }
        });
        dialog.show();
    }

    private void newTask() {
        String content = et_new_task.getText().toString().trim();
        // Blank or whitespace-only content stops here, before the progress dialog appears.
        if (TextUtils.isEmpty(content)) {
            showToast("请输入任务内容");
            return;
        }
        showDialog();
        ArrayList<String> ids = new ArrayList<>();
        for (OSInfo info : imgResIdJoin) {
            ids.add(info.getUserId());
        }
        // With no executor picked, the task goes to the logged-in user's own "userId" from
        // preferences.
        if (ids.isEmpty()) {
            ids.add(SharedPreferencesUtils.getParam(mContext, "userId", "").toString());
        }
        // An empty string if no token has been stored.
        String formToken = SharedPreferencesUtils.getParam(mContext, "form_token", "").toString();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("JTOKEN", getToken());
        params.put("FORM_TOKEN", formToken);
        params.put("content", content);
        params.put("endTime", endTimeStamp);
        params.put("remindType", remindType);
        // Executor ids are joined with commas, e.g. ids u1 and u2 give "u1,u2".
        params.put("idList", TextUtils.join(",", ids));
        HttpLoader.post(MainUrl.URL_ADD_TASK, params, RBResponse.class, MainUrl.CODE__ADD_TASK, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int requestCode, RBResponse response) {
                closeDialog();
                if (response.isSuccess()) {
                    showToast("发送成功");
                    // The screen closes only after the server accepts the task.
                    finish();
                } else {
                    try {
                        showToast(new JSONObject(response.getResponse()).optString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A form token is good for one submission only.
                    getCommonform();
                }
            }

            @Override
            public void onGetResponseError(int requestCode, VolleyError error) {
                // A network error keeps the screen open and the current form token unchanged.
                closeDialog();
                showToast("发送失败");
            }
        }, false);
    }

    /**
     * The chooser returns the picked people as {"array":[{id, name, headImage}]}.
     */
    private ChooseReceiver chooseReceiver = new ChooseReceiver(new IChooseCallBack() {
        @Override
        public void onChooseReceive(Context context, Intent intent) {
            // The picks travel as JSON text in the "contact" extra.
            String info = intent.getStringExtra("contact");
            // Each broadcast replaces the previous picks; a missing or empty extra clears them
            // all.
            imgResIdJoin.clear();
            if (!TextUtils.isEmpty(info)) {
                try {
                    JSONArray array = new JSONObject(info).optJSONArray("array");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject data = array.getJSONObject(i);
                        OSInfo userInfo = new OSInfo();
                        userInfo.setUserId(data.optString("id"));
                        userInfo.setUserName(data.optString("name"));
                        userInfo.setHeadImg(data.optString("headImage"));
                        imgResIdJoin.add(userInfo);
                    }
                } catch (JSONException e) {
                    // A parse error stops the loop, and people already added before it stay in the
                    // list.
                    e.printStackTrace();
                }
            }
            // Runs even when the list ended up empty, so the row is cleared.
            showExecutors();
        }
    });

    /**
     * Up to three avatars and the number of executors.
     */
    private void showExecutors() {
        // The row is rebuilt from scratch on each call.
        imageLayout.removeAllViews();
        if (imgResIdJoin.isEmpty()) {
            tv_join_people.setText("");
            return;
        }
        // The count covers everyone while at most three avatars are drawn; five picks show "5人"
        // and three avatars.
        tv_join_people.setText(imgResIdJoin.size() + "人");
        for (int i = 0; i < imgResIdJoin.size() && i < 3; i++) {
            OSInfo person = imgResIdJoin.get(i);
            View item = LayoutInflater.from(mContext).inflate(R.layout.view_detail_image, null);
            RoundImageView icon = item.findViewById(R.id.image_icon);
            // A null name becomes an empty string for the placeholder drawn when the avatar fails
            // to load.
            String name = TextUtils.isEmpty(person.getUserName()) ? "" : person.getUserName();
            // When the image cannot be loaded, a drawable is built from the name on the
            // placeholder background instead.
            Glide.with(icon.getContext())
                    .load(MainUrl.getImgUrl(person.getHeadImg()))
                    .error(BitmapUtil.getErrorDrawable(R.mipmap.name_backgroud, name))
                    .dontAnimate()
                    .into(icon);
            imageLayout.addView(item);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The reminder screen returns the whole option list with its checked flags; data is read
        // without a null check.
        if (resultCode == 100001) {
            remindData = (ArrayList<RemindTypeBean>) data.getSerializableExtra("data");
            String key = "";
            String value = "";
            // If several options are checked, the last one wins; if none is, the key and the label
            // both end up empty.
            for (RemindTypeBean item : remindData) {
                if (item.isChecked()) {
                    key = item.getKey();
                    value = item.getValue();
                }
            }
            remindType = key;
            remind_text.setText(value);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver in onCreate; each registration is removed exactly once.
        unregisterReceiver(chooseReceiver);
    }

    @Override
    public boolean isSupportSwipeBack() {
        return false;
    }
}
