/*
 * Builds a meeting from this screen and posts it to the server. The user types content and a
 * place, picks start and end times, and chooses one recorder and some participants through a
 * contact chooser whose results come back as broadcasts. The user also picks a reminder type and
 * can attach an image, which is uploaded first and whose server path is sent with the meeting. The
 * two OSInfo lists, the two timestamp strings, remindType and path are the state shared by the
 * pickers, callbacks and newMeeting. newMeeting reads them only when the user taps send.
 */
package com.obbelor.wisdomeducation.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obbelor.wisdomeducation.utils.FileUtils;
import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.base.BaseNewActivity;
import com.obbelor.wisdomeducation.bean.OSInfo;
import com.obbelor.wisdomeducation.bean.RemindTypeBean;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.interfaces.IChooseCallBack;
import com.obbelor.wisdomeducation.receiver.ChooseReceiver;
import com.obbelor.wisdomeducation.utils.BitmapUtil;
import com.obbelor.wisdomeducation.utils.DateUtils;
import com.obbelor.wisdomeducation.utils.SharedPreferencesUtils;
import com.obbelor.wisdomeducation.utils.net.HttpLoader;
import com.obbelor.wisdomeducation.utils.net.RBResponse;
import com.obbelor.wisdomeducation.utils.net.UploadUtil;
import com.obbelor.wisdomeducation.utils.util.RealPathUtils;
import com.obbelor.wisdomeducation.view.RoundImageView;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
新建会议
 */
public class NewMeetingActivity extends BaseNewActivity implements View.OnClickListener,
        PopupWindow.OnDismissListener, UploadUtil.OnUploadProcessListener {

    private TextView title_tv_cancel, tv_next;

    private LinearLayout startTime, endTime, linear_range, linear_join_people, recorderImageLayout, joinImageLayout;

    private TextView tv_start_date, tv_start_time, tv_end_date, tv_end_time;
    private EditText et_new_meeting;
    private EditText edit_meet_place;
    private PopupWindow popupWindow;
    private LinearLayout linear_remind;//提醒方式
    private TextView remind_text;

    //短信、应用内提醒单选按钮
    private RadioButton app, msg;
    private ImageView detail_add_image, detail_add_icon;
    private TextView tv_people, tv_join_people;

    private ImageView choice_image, iv_image;

    /**
     * Recorder selection, refilled by chooseReceiver when a broadcast carries a non-empty isSingle
     * extra. newMeeting sends only element 0's user id as recorderId.
     */
    public ArrayList<OSInfo> imgResIdRecord = new ArrayList<OSInfo>();
    /**
     * Participant selection, refilled by chooseReceiver when isSingle is empty. Every element's
     * user id goes into the comma-joined idList.
     */
    public ArrayList<OSInfo> imgResIdJoin = new ArrayList<OSInfo>();
    /**
     * The timestamps hold milliseconds as strings. The picker sets them from Date.getTime(), and
     * initSystemTime sets their defaults through DateUtils. remindType is the key of the checked
     * reminder bean, first taken from getKey(3).
     */
    private String startTimeStamp, endTimeStamp, remindType;
    private RadioGroup radioGroup;

    private int navigationHeight;

    /**
     * Server-side path of the uploaded image, written by changeHeadImage. It stays "" and is sent
     * as "" when no upload has succeeded.
     */
    private String path = "";
    /**
     * Request code for the camera intent in getCamera. onActivityResult matches it to read back
     * picture.jpg.
     */
    public static final int CAMERA_REQUEST = 10008;
    /**
     * Request code passed to Matisse in getPhoto and matched in onActivityResult.
     */
    private static final int REQUEST_CODE_CHOOSE = 23;
    protected static final int UPLOAD_FILE_DONE = 3;
    private static final int UPLOAD_INIT_PROCESS = 4;
    private static final int UPLOAD_IN_PROCESS = 5;

    /**
     * File handed to UploadUtil by toUploadFile. It is set just before each upload, from the
     * gallery pick or the camera file.
     */
    private File filepath;
    List<Uri> mSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_meeting);

        // initViews must run before anything else here. It ends with initSystemTime, which writes
        // default dates and times into the TextViews it has just looked up.
        initViews();
        regislistener();
        requestRemind("3");

        getCommonform();

        // The reminder type starts as the base class's key for index 3. onActivityResult replaces
        // it when the reminder screen returns.
        remindType = getKey(3);

        // Contact choices arrive as broadcasts with this action and are handled by chooseReceiver.
        // The receiver is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("choose.broadcastreceiver");
        // From Android 13 (TIRAMISU) registerReceiver takes an export flag. RECEIVER_NOT_EXPORTED
        // limits delivery to broadcasts sent from inside this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(chooseReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(chooseReceiver, filter);
        }
    }

    //系统日期时间
    private String systemDate, systemTime;

    /**
     * Records the screen-open date and time and proposes a default meeting from the next whole
     * hour to the hour after. For example, at 14:37 the start is 15:00 and the end is 16:00, both
     * today. systemDate and systemTime stay fixed afterwards and are the lower bound the picker
     * checks against.
     */
    public void initSystemTime() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The trailing space in the pattern matters. Date and time labels are joined directly and
        // parsed by compareTime with "yyyy年MM月dd日 HH:mm".
        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy年MM月dd日 ");

        systemDate = formatter1.format(new Date());
        systemTime = new SimpleDateFormat("HH:mm").format(new Date());

        tv_start_date.setText(systemDate);
        tv_end_date.setText(systemDate);

        // Hours 22 and 23 get their own branches so the labels wrap to 00 and 01 instead of 24:00
        // or 25:00. A time past midnight is dated tomorrow.
        String tomorrow = formatter1.format(new Date(System.currentTimeMillis() + 86400000L));
        if (hour == 22){
            tv_end_date.setText(tomorrow);
            tv_start_time.setText("23:00");
            tv_end_time.setText("00:00");
            startTimeStamp = DateUtils.getTimeStamp("23", "00", "00");
            endTimeStamp = DateUtils.getTomorrowTimeStamp("00", "00", "00");
        }else if (hour == 23){
            tv_start_date.setText(tomorrow);
            tv_end_date.setText(tomorrow);
            tv_start_time.setText("00:00");
            tv_end_time.setText("01:00");
            startTimeStamp = DateUtils.getTomorrowTimeStamp("00", "00", "00");
            endTimeStamp = DateUtils.getTomorrowTimeStamp("01", "00", "00");
        }else if (hour < 22) {
            tv_start_time.setText((hour + 1) + ":00");
            tv_end_time.setText((hour + 2) + ":00");
            startTimeStamp = DateUtils.getTimeStamp((hour + 1) + "", "00", "00");
            endTimeStamp = DateUtils.getTimeStamp((hour + 2) + "", "00", "00");
        }
    }

    /**
     * Binds every view the screen uses. It finishes by calling initSystemTime, so the time labels
     * are filled before any listener can fire.
     */
    private void initViews() {
        title_tv_cancel = findViewById(R.id.title_tv_cancel);

        // The send button has id tv_send, which is the id onClick matches to call newMeeting.
        tv_next = findViewById(R.id.tv_send);

        startTime = findViewById(R.id.linear_start);
        endTime = findViewById(R.id.linear_end);

        tv_start_date = findViewById(R.id.tv_start_date);
        tv_start_time = findViewById(R.id.tv_start_time);

        tv_end_date = findViewById(R.id.tv_end_date);
        tv_end_time = findViewById(R.id.tv_end_time);

        et_new_meeting = findViewById(R.id.et_new_task);
        tv_end_time = findViewById(R.id.tv_end_time);

        edit_meet_place = findViewById(R.id.edit_meet_place);

        linear_range = findViewById(R.id.linear_range);
        linear_join_people = findViewById(R.id.linear_join_people);

        recorderImageLayout = findViewById(R.id.detail_image_layout);
        joinImageLayout = findViewById(R.id.detail_icon_layout);

        detail_add_image = findViewById(R.id.detail_add_image);

        detail_add_icon = findViewById(R.id.detail_add_icon);

        tv_people = findViewById(R.id.tv_people);
        tv_join_people = findViewById(R.id.tv_join_people);

        linear_remind = findViewById(R.id.linear_remind);
        remind_text = findViewById(R.id.tv_remind);

        app = findViewById(R.id.rb_app);
        msg = findViewById(R.id.rb_message);

        choice_image = findViewById(R.id.choice_image);
        iv_image = findViewById(R.id.iv_image);
        initSystemTime();
    }

    // 注册监听
    private void regislistener() {
        // All these views route to this activity's onClick. The popup's camera, gallery and cancel
        // buttons are wired separately in setOnPopupViewClick each time the popup opens.
        startTime.setOnClickListener(this);
        endTime.setOnClickListener(this);
        title_tv_cancel.setOnClickListener(this);
        linear_range.setOnClickListener(this);
        linear_join_people.setOnClickListener(this);

        tv_next.setOnClickListener(this);
        linear_remind.setOnClickListener(this);
        app.setOnClickListener(this);
        msg.setOnClickListener(this);
        choice_image.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One dispatcher serves the form views and the popup buttons. The popup ids are only
        // clickable while the popup is shown, so popupWindow is non-null in those cases.
        switch (v.getId()) {
            case R.id.linear_start:
                // pickType 0 edits the start time and 1 the end time. showDatePickDialog switches
                // on this value.
                showDatePickDialog(DateType.TYPE_YMDHM, 0);
                break;
            case R.id.linear_end:
                showDatePickDialog(DateType.TYPE_YMDHM, 1);
                break;
            case R.id.title_tv_cancel:
                // Both text fields are passed so the keyboard is hidden whichever one had focus
                // before the screen closes.
                hideSoftKeyboard(et_new_meeting);
                hideSoftKeyboard(edit_meet_place);
                finish();
                break;
            case R.id.linear_range://选择记录人
                // The current recorder list goes to the chooser, with isSingle "true". The
                // selection does not come back as an activity result but through the
                // "choose.broadcastreceiver" broadcast.
                Intent intent = new Intent(mContext, ActivityChooseContact.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("imgResId", imgResIdRecord);
                bundle.putString("isSingle", "true");
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            case R.id.linear_join_people://选择参会人
                // Same chooser for participants, with isSingle "false" and the current participant
                // list as the starting selection.
                Intent joinIntent = new Intent(mContext, ActivityChooseContact.class);
                Bundle joinBundle = new Bundle();
                joinBundle.putSerializable("imgResId", imgResIdJoin);
                joinBundle.putString("isSingle", "false");
                joinIntent.putExtras(joinBundle);
                startActivity(joinIntent);
                break;
            case R.id.tv_send:
                newMeeting();
                break;
            case R.id.linear_remind:
                // Sends the inherited remindData list to the reminder screen. Its answer is
                // recognised in onActivityResult by resultCode 100001, not by this request code.
                Intent remindIntent = new Intent(mContext, RemindTypeActivity.class);
                Bundle remindBundle = new Bundle();
                remindBundle.putSerializable("data", remindData);
                remindIntent.putExtras(remindBundle);
                startActivityForResult(remindIntent, 10001);
                break;
            case R.id.rb_message://短信提醒
                // Choosing SMS immediately re-checks the in-app button and unchecks SMS, so in-app
                // stays the only selectable reminder channel.
                app.setChecked(true);
                msg.setChecked(false);
                showToast("目前仅支持应用内提醒");
                break;

            //选择头像图片或者打开相机
            case R.id.choice_image:
                openPopupWindow(v);
                break;
            case R.id.tv_camera:
                // Each popup action dismisses the popup, which triggers onDismiss and resets the
                // window alpha.
                getCamera();//打开相机
                popupWindow.dismiss();
                break;
            case R.id.tv_pick_phone:
                getPhoto();//打开本地图片
                popupWindow.dismiss();
                break;
            case R.id.tv_cancel:
                popupWindow.dismiss();
                break;
        }

    }

    //显示所选人员的头像(最多3个)和人数
    private void addHeadImageView(ArrayList<OSInfo> imgResId, String isSingle) {

        // A non-empty isSingle selects the recorder row; otherwise the participant
        // row is used. Old avatars are removed before the empty check.
        if (!TextUtils.isEmpty(isSingle)) {
            recorderImageLayout.removeAllViews();
        } else {
            joinImageLayout.removeAllViews();
        }
        if (imgResId == null || imgResId.isEmpty()) {
            return;
        }
        if (!TextUtils.isEmpty(isSingle)) {//显示记录人
            recorderImageLayout.setVisibility(View.VISIBLE);
            detail_add_image.setVisibility(View.GONE);
            tv_people.setVisibility(View.VISIBLE);
            tv_people.setText(imgResId.size() + "人");
        } else {
            joinImageLayout.setVisibility(View.VISIBLE);
            detail_add_icon.setVisibility(View.GONE);
            tv_join_people.setVisibility(View.VISIBLE);
            tv_join_people.setText(imgResId.size() + "人");
        }

        // At most three avatars are added while the count label shows the full size. For example,
        // five participants give "5人" and three avatar views.
        int i = 0;
        for (OSInfo image : imgResId) {
            if (i < 3) {
                View itemView = loadImage(image);
                if (!TextUtils.isEmpty(isSingle)) {
                    recorderImageLayout.addView(itemView);
                } else {
                    joinImageLayout.addView(itemView);
                }
                i++;
            } else {
                break;
            }
        }

    }

    /**
     * Inflates one avatar item and lets Glide load the head image URL from MainUrl.getImgUrl into
     * it. If loading fails, the item shows the drawable BitmapUtil builds from the background
     * resource and the user name, or from "" when the name is empty.
     */
    private View loadImage(OSInfo image) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.view_detail_image, null);
        RoundImageView roundImageView = inflate.findViewById(R.id.image_icon);
        Glide.with(roundImageView.getContext())
                .load(MainUrl.getImgUrl(image.getHeadImg()))
                .error(BitmapUtil.getErrorDrawable(R.mipmap.name_backgroud, TextUtils.isEmpty(image.getUserName()) ? "" : image.getUserName()))
                .skipMemoryCache(false).dontTransform().dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(roundImageView);
        return inflate;
    }

    /**
     * Opens a year/month/day/hour/minute picker. The chosen date is accepted only if it keeps
     * start at or before end and is at or after the screen-open time. A rejected date leaves
     * labels and timestamps unchanged and shows a toast.
     */
    private void showDatePickDialog(final DateType type, final int pickType) {
        DatePickDialog dialog = new DatePickDialog(this);
        //设置上下年分限制
        dialog.setYearLimt(10);
        //设置类型
        dialog.setType(type);
        //设置选择回调
        dialog.setOnChangeLisener(null);
        //设置点击确定按钮回调
        dialog.setOnSureLisener(new OnSureLisener() {
            @Override
            public void onSure(final Date date) {
                switch (pickType) {
                    case 0://点击开始时间组件时回调
                        // The date is formatted with the same patterns as the labels, so the
                        // concatenated strings parse in compareTime.
                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日 ");    //DateFormat：用来格式化日期
                        String dateFormat = sdf1.format(date);   //获取String型的时间
                        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
                        String timeFormat = sdf2.format(date);
                        String end = tv_end_date.getText().toString() + tv_end_time.getText().toString();
                        // The first check is new start against the current end, and the second is
                        // screen-open time against new start. For example, with end 16:00 and open
                        // time 14:05, picking 15:30 is accepted, 16:30 fails the first check and
                        // 13:00 fails the second.
                        if (compareTime(dateFormat + timeFormat, end)) {
                            if (compareTime(systemDate + systemTime, dateFormat + timeFormat)) {
                                startTimeStamp = String.valueOf(date.getTime());
                                tv_start_date.setText(dateFormat);
                                tv_start_time.setText(timeFormat);
                            } else {
                                Toast.makeText(mActivity, "开始时间不能小于当前时间", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(mActivity, "开始时间不能大于结束时间", Toast.LENGTH_SHORT).show();
                        }

                        break;
                    case 1:// 点击结束时间组件时回调
                        SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy年MM月dd日 ");
                        String dateFormat1 = sdf3.format(date);
                        SimpleDateFormat sdf4 = new SimpleDateFormat("HH:mm");
                        String timeFormat1 = sdf4.format(date);
                        String start = tv_start_date.getText().toString() + tv_start_time.getText().toString();
                        // Mirrors the start case: the current start must not be after the new end,
                        // and the new end must not be before the screen-open time.
                        if (compareTime(start, dateFormat1 + timeFormat1)) {
                            Log.d("case1", start + "---" + dateFormat1 + timeFormat1);
                            if (compareTime(systemDate + systemTime, dateFormat1 + timeFormat1)) {
                                Log.d("case1", systemDate + systemTime + "---" + dateFormat1 + timeFormat1);
                                tv_end_date.setText(dateFormat1);
                                tv_end_time.setText(timeFormat1);
                                endTimeStamp = String.valueOf(date.getTime());
                            } else {
                                Toast.makeText(mActivity, "结束时间不能小于当前时间", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(mActivity, "结束时间不能小于开始时间", Toast.LENGTH_SHORT).show();
                        }

                        break;
                }

            }
        });
        dialog.show();
    }

    // 比较时间(结束时间不能小于开始时间)
    private boolean compareTime(String start, String end) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        Date d1;
        try {
            d1 = sdf.parse(start);

            Date d2 = sdf.parse(end);
            if (d2.getTime() < d1.getTime()) {// 结束时间不能小于开始时间
                return false;
            } else if (d2.getTime() > d1.getTime()) {

                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 添加会议
     */
    @SuppressWarnings("unchecked")
    private void newMeeting() {
        // The checks run in order, and the first empty field or empty selection shows its toast
        // and stops the send.
        String content = et_new_meeting.getText().toString().trim();
        String address = edit_meet_place.getText().toString().trim();

        if (TextUtils.isEmpty(content)) {
            showToast("请输入会议内容");
            return;
        }
        if (TextUtils.isEmpty(address)) {
            showToast("请输入会议地点");
            return;
        }

        if (imgResIdRecord == null | imgResIdRecord.isEmpty()) {
            showToast("请选择会议纪要记录人");
            return;
        }
        if (imgResIdJoin == null | imgResIdJoin.isEmpty()) {
            showToast("请选择参会人");
            return;
        }

        // The progress dialog opened here is closed in the success, server-failure and
        // network-error paths of the callback below.
        showDialog();
        // 收集参会人ID
        ArrayList<String> userId_join = new ArrayList();
        for (int i = 0; i < imgResIdJoin.size(); i++) {
            userId_join.add(imgResIdJoin.get(i).getUserId());

        }
        // 从角标 1 开始读 ,是为了避免集合 userId_join 先将 集合转转成数组字符串时，会出现[ ] 这些字符
        String userIds = userId_join.toString().substring(1, userId_join.toString().length() - 1);

        // The form token comes from shared preferences under "form_token", with "" when absent.
        // After a failed send, getCommonform is called again before the user retries.
        String formupToken = SharedPreferencesUtils.getParam(mContext, "form_token", "").toString();


        HashMap<String, String> params = new HashMap<String, String>();
        params.put("JTOKEN", getToken());
        params.put("FORM_TOKEN", formupToken);

        params.put("content", content);

        // Empty unless an image upload's response supplied a path through changeHeadImage.
        params.put("path", path);

        params.put("startTime", startTimeStamp);
        params.put("endTime", endTimeStamp);

        params.put("address", address);

        // The validation above guarantees at least one recorder. Only the first entry's id is
        // sent, and a null or empty id is sent as "".
        String recorderId = imgResIdRecord.get(0).getUserId();
        params.put("recorderId", TextUtils.isEmpty(recorderId) ? "" : recorderId);
        params.put("sendType", "1");

        params.put("remindType", remindType);
        //去掉集合拼接字符串中逗号后的空格
        params.put("idList", userIds.replace(" ", ""));

        HttpLoader.post(MainUrl.URL_ADD_MEETING, params, RBResponse.class, MainUrl.CODE__ADD_MEETING, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int requestCode, RBResponse response) {
                // On success the dialog closes, a toast is shown and the screen finishes. On
                // failure the server's "message" field is shown and the screen stays open.
                if (response.isSuccess()) {
                    closeDialog();
                    showToast("发送成功");
                    finish();
                } else if (!response.isSuccess()) {
                    try {
                        JSONObject json = new JSONObject(response.getResponse());
                        String message = json.optString("message");
                        closeDialog();
                        showToast(message);
                        getCommonform();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onGetResponseError(int requestCode, VolleyError error) {
                // A Volley transport error closes the dialog and shows a generic failure toast.
                // The form is kept, so the user can tap send again.
                closeDialog();
                showToast("发送失败");
            }
        }, false);

    }

    /**
     * Handles contact-chooser broadcasts. A non-empty isSingle extra targets the recorder list and
     * an empty one the participant list. The target list is cleared first, so each broadcast
     * replaces the selection rather than adding to it. It expects "contact" to be JSON shaped like
     * {"array":[{"id","name","headImage"}]}.
     */
    private ChooseReceiver chooseReceiver = new ChooseReceiver(new IChooseCallBack() {
        @Override
        public void onChooseReceive(Context context, Intent intent) {
            String info = intent.getStringExtra("contact");
            String isSingle = intent.getStringExtra("isSingle");

            if (!TextUtils.isEmpty(isSingle)) {
                imgResIdRecord.clear();
            } else {
                imgResIdJoin.clear();
            }

            if (!TextUtils.isEmpty(info)) {
                JSONArray array;
                try {
                    JSONObject json = new JSONObject(info);

                    array = json.optJSONArray("array");
                    for (int i = 0; i < array.length(); i++) {
                        OSInfo userInfo = new OSInfo();
                        JSONObject data = array.getJSONObject(i);
                        String id = data.optString("id");
                        String name = data.optString("name");
                        String headImage = data.optString("headImage");
                        userInfo.setHeadImg(headImage);
                        userInfo.setUserId(id);
                        userInfo.setUserName(name);

                        if (!TextUtils.isEmpty(isSingle)) {
                            imgResIdRecord.add(userInfo);
                        } else {
                            imgResIdJoin.add(userInfo);
                        }

                    }

                    // The avatar row is redrawn from the rebuilt list, passing isSingle on so
                    // addHeadImageView picks the same row.
                    if (!TextUtils.isEmpty(isSingle)) {
                        addHeadImageView(imgResIdRecord, isSingle);
                    } else {
                        addHeadImageView(imgResIdJoin, isSingle);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    });

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(chooseReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The RESULT_OK branch handles the two image sources, and both end in toUploadFile. The
        // reminder screen is recognised by its custom resultCode in the else branch.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CHOOSE:
                    // Matisse is limited to one item in getPhoto, so element 0 is the only
                    // selection. It is shown at once, resolved to a file path by RealPathUtils and
                    // uploaded.
                    mSelected = Matisse.obtainResult(data);
                    Glide.with(this).load(mSelected.get(0)).into(iv_image);
                    iv_image.setVisibility(View.VISIBLE);
                    filepath = new File(RealPathUtils.getRealPathFromUri(this, mSelected.get(0)));
                    toUploadFile();
                    break;

                case CAMERA_REQUEST:
                    // The camera writes into the fixed picture.jpg given as EXTRA_OUTPUT in
                    // getCamera. If the file is missing, nothing is uploaded or shown.
                    File f = new File(Environment.getExternalStorageDirectory() + "/picture.jpg");
                    if (f.exists()) {
                        filepath = f;
                        toUploadFile();
                        Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
                                + "/picture.jpg");
                        iv_image.setImageBitmap(bitmap);
                        iv_image.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        } else if (resultCode == 100001) {
            // 提醒方式选择返回
            remindData.clear();
            // The returned list replaces remindData. If several beans were checked, the last
            // checked one in list order supplies both key and value.
            remindData = (ArrayList<RemindTypeBean>) data.getSerializableExtra("data");
            String key = "";
            String value = "";
            for (RemindTypeBean bean : remindData) {
                if (bean.isChecked()) {
                    key = bean.getKey();
                    value = bean.getValue();
                }
            }
            remindType = key;
            remind_text.setText(value + " " + "应用内");
        }
    }


    /**
     * Base-class hook for setting the reminder label. Its text gets the same " 应用内" suffix that
     * onActivityResult adds.
     */
    @Override
    public void setRemindTextView(String textName){
        super.setRemindTextView(textName);
        remind_text.setText(textName + " 应用内");
    }

    /**
     * Posts filepath to the file-upload URL under form field "file" with the user token, through
     * the shared UploadUtil instance with this activity as listener. The progress dialog shown
     * here is closed by changeHeadImage when onUploadDone arrives.
     */
    private void toUploadFile() {
        UploadUtil uploadUtil = UploadUtil.getInstance();

        uploadUtil.setOnUploadProcessListener(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("", "");
        showDialog();
        uploadUtil.uploadFile(filepath, "file", MainUrl.URL_FILE_UPLOAD, params, getToken(),
                "");
    }

    /**
     * Shows the camera/gallery/cancel sheet at the bottom of the screen. The guard stops a second
     * popup from stacking while one is visible.
     */
    public void openPopupWindow(View v) {
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_icon_bottom, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // PopupWindow needs a background drawable for outside touches and the back key to dismiss
        // it together with setOutsideTouchable.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.PopupWindow);
        popupWindow.showAtLocation(v,
                Gravity.BOTTOM,
                0,
                navigationHeight);
        // onDismiss restores the window alpha to 1f whichever way the popup closes.
        popupWindow.setOnDismissListener(this);
        setOnPopupViewClick(view);
        setBackgroundAlpha(1f);
    }

    /**
     * The popup buttons are bound to this activity's listener, so their clicks reach the
     * tv_camera, tv_pick_phone and tv_cancel cases in onClick.
     */
    private void setOnPopupViewClick(View view) {
        TextView pick_phone = view.findViewById(R.id.tv_pick_phone);
        TextView camera = view.findViewById(R.id.tv_camera);
        TextView cancel = view.findViewById(R.id.tv_cancel);
        pick_phone.setOnClickListener(this);
        camera.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    /**
     * Sets the alpha of the whole activity window, where 1f is fully opaque and 0f fully
     * transparent.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onUploadDone(int responseCode, String message, String filetype) {
        Message msg = Message.obtain();
        msg.what = NewMeetingActivity.UPLOAD_FILE_DONE;
        msg.arg1 = responseCode;
        msg.obj = message;
        changeHeadImage(message);
    }

    /**
     * Takes the server path from files[0].path in the upload response. If the JSON cannot be
     * parsed or has no file, the previous path is kept and the dialog still closes.
     */
    private void changeHeadImage(String result) {
        try {
            JSONObject json = new JSONObject(result);

            JSONArray files = json.optJSONArray("files");
            JSONObject data = files == null ? null : files.optJSONObject(0);
            if (data != null) {
                path = data.optString("path");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        closeDialog();
    }

    @Override
    public void onUploadProcess(int uploadSize) {
        Message msg = Message.obtain();
        msg.what = NewMeetingActivity.UPLOAD_IN_PROCESS;
        msg.arg1 = uploadSize;
    }

    @Override
    public void initUpload(int fileSize) {
        Message msg = Message.obtain();
        msg.what = NewMeetingActivity.UPLOAD_INIT_PROCESS;
        msg.arg1 = fileSize;
    }

    @Override
    public void onDismiss() {
        setBackgroundAlpha(1f);
    }

    /**
     * Asks a camera app to write its photo to picture.jpg in external storage, through a Uri from
     * FileUtils.getUriForOtherApp. Each capture overwrites that file, which onActivityResult reads
     * back under CAMERA_REQUEST.
     */
    private void getCamera() {
        //启动拍照,并保存到临时文件
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getUriForOtherApp(this, new File(Environment
                .getExternalStorageDirectory(), "picture.jpg")));
        startActivityForResult(cameraIntent, NewMeetingActivity.CAMERA_REQUEST);

    }

    /**
     * Opens the Matisse picker for a single item of any MIME type it offers, in portrait, with
     * Glide thumbnails. The choice returns to onActivityResult under REQUEST_CODE_CHOOSE.
     */
    private void getPhoto() {
        Matisse.from(this)//选择动作
                //选择资源的类型
                .choose(MimeType.ofAll())
                //显示选中序号
                .countable(true)
                //设置选择的最大数量
                .maxSelectable(1)
                //设置图片大小
                .gridExpectedSize(320)
                //设置屏幕方向
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                //缩略图缩放比例
                .thumbnailScale(0.85f)
                //主题风格
                .theme(R.style.Matisse_Zhihu)
                //Glide加载方式
                .imageEngine(new GlideEngine())
                //设置requestCode( )
                .forResult(REQUEST_CODE_CHOOSE);
    }



    @Override
    public boolean isSupportSwipeBack() {
        return false;
    }

}
