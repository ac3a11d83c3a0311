/*
 * Loads one meeting using the id passed in the launching intent, then fills in its title, time
 * range, place, read and join counts, sender and receivers. loadData stores the meeting's taskId
 * in the public id field, and onClick later passes it to TaskCompleteDetailsActivity to open the
 * join or read detail lists. When the user has not yet joined, loadData wires the join button to a
 * confirmation dialog. Confirming calls joinMeeting, which reloads the meeting on a success reply
 * so the badge and counts refresh.
 */
package com.obbelor.wisdomeducation.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.base.BaseActivity;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.utils.DateUtils;
import com.obbelor.wisdomeducation.utils.ResourceUtil;
import com.obbelor.wisdomeducation.utils.SharedPreferencesUtils;
import com.obbelor.wisdomeducation.utils.net.HttpLoader;
import com.obbelor.wisdomeducation.utils.net.RBResponse;
import com.obbelor.wisdomeducation.utils.util.CustomDialog;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MettingDetailsActivity extends BaseActivity implements View.OnClickListener {


    private TextView tv_title;
    private TextView tv_position;
    private TextView tv_me;
    private TextView tv_time;
    private TextView tv_create_time;
    private TextView tv_read;
    private TextView tv_isJoin;
    private TextView tv_join_people;
    private TextView tv_join;
    private TextView tv_shure_join;
    private TextView tv_join_meeting;
    private RelativeLayout re_time;
    private LinearLayout layout_header_left;
    /**
     * Meeting id from the intent; joinMeeting's success path uses it again to reload.
     */
    private String meetingId;
    /**
     * Task id of the loaded meeting; it stays null until the first successful loadData and is
     * passed to the detail screens from onClick.
     */
    public String id ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_details);
        initViews();
        // Listeners are set before loadData runs, so the rows can be tapped before the meeting
        // arrives, while id is still null.
        registerListner();

        meetingId = getIntent().getStringExtra("id");
        loadData(meetingId);
    }

    /**
     * Looks up every view; must run after setContentView and before registerListner.
     */
    private void initViews(){
        re_time = findViewById(R.id.re_time);
        layout_header_left = findViewById(R.id.layout_header_left);
        tv_title = findViewById(R.id.tv_title);
        tv_position = findViewById(R.id.tv_positon);
        tv_me = findViewById(R.id.tv_me);
        tv_time = findViewById(R.id.tv_time);
        tv_create_time = findViewById(R.id.tv_create_time);
        tv_read = findViewById(R.id.tv_read);
        tv_isJoin = findViewById(R.id.tv_isjoin);
        tv_join_people = findViewById(R.id.tv_join_people);
        tv_join = findViewById(R.id.tv_join);
        tv_shure_join = findViewById(R.id.tv_shure_join);
        tv_join_meeting = findViewById(R.id.tv_join_meeting);

    }

    private void registerListner(){
        re_time.setOnClickListener(this);
        tv_read.setOnClickListener(this);
        layout_header_left.setOnClickListener(this);
        // onClick has no case for this button, so tapping it does nothing until loadData gives it
        // its own listener in the not-yet-joined state.
        tv_join_meeting.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // Only the two detail rows and the back button are handled here.
        switch (view.getId()){
            /**
             * 确认参加
             */
            case R.id.re_time:
                // Mode 2 opens the join-confirmation list for the stored task id.
                TaskCompleteDetailsActivity.launcherActivity(this,"确认参加详情",id,2);
                break;

            /**
             * 已读未读详情
             */
            case R.id.tv_read:
                // Mode 3 opens the read/unread list for the same task id.
                TaskCompleteDetailsActivity.launcherActivity(this,"已读未读详情",id,3);
                break;
            case R.id.layout_header_left:
                finish();
                break;
        }

    }

    /**
     * 确认参加
     */
    public void  clickDialogJoinMeeting(View view,final String executeId){
        // Uses the task-finish dialog layout for the join confirmation.
        final CustomDialog dialog = new CustomDialog(mContext,R.style.customDialog,R.layout.dialog_task_finish);
        dialog.show();
        TextView cancel = dialog.findViewById(R.id.cancel);
        TextView ok= dialog.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //执行加入会议的指令
                // joinMeeting reloads the meeting once the join is answered.
                joinMeeting(MainUrl.URL_MEETING_JOIN,MainUrl.CODE_MEETING_JOIN,executeId);
                // The request is sent before the progress dialog appears; both of joinMeeting's
                // callbacks close it again.
                showDialog();
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    //加入会议
    private void joinMeeting(String url, int requestCode, String executeId){

        // Body carries the token from getToken and the executor id taken from the meeting record.
        HashMap<String, String> map = new HashMap<>();
        map.put("JTOKEN",getToken());
        map.put("executeId",executeId);
        HttpLoader.post(url, map, RBResponse.class, requestCode, new HttpLoader.ResponseListener<RBResponse>() {
            @Override
            public void onGetResponseSuccess(int code, RBResponse response) {
                try{
                    if(response.isSuccess()){
                        JSONObject json= new JSONObject(response.getResponse());
                        Log.d("jsonmeetingfinish",json.toString());
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
                // Reloads on every success callback, whether or not isSuccess held or the body
                // parsed; the error callback only closes the progress dialog.
                loadData(meetingId);
                closeDialog();
            }

            @Override
            public void onGetResponseError(int code, VolleyError error) {
                closeDialog();
            }
        });
    }

    private void loadData(String id){
        // The token is read straight from shared preferences with an empty default, while
        // joinMeeting uses getToken instead.
        String token = SharedPreferencesUtils.getParam(mContext,"token","").toString();
        HashMap<String,String> map = new HashMap<>();
        map.put("JTOKEN",token);
        map.put("id",id);
        HttpLoader.post(MainUrl.URL_MEETING_DETAIL, map, RBResponse.class, MainUrl.CODE_MEETING_DETAILS, new HttpLoader.ResponseListener<RBResponse>() {
            @Override
            public void onGetResponseSuccess(int code, RBResponse response) {
                try {
                    // Non-success replies leave the screen as it was.
                    if(response.isSuccess()){
                        JSONObject json = new JSONObject(response.getResponse());
                        Log.d("task",json.toString());
                        JSONObject meeting = json.optJSONObject("meeting");
                        // The executors array supplies the receiver names shown at the bottom.
                        JSONArray array = meeting.optJSONArray("executors");
                        final String executeId =  meeting.optString("executeId");
                        String taskId = meeting.optString("taskId");
                        // Keeps the task id for the detail screens opened from onClick.
                        MettingDetailsActivity.this.id =taskId;
                        String content = meeting.optString("content");
                        String startTime = meeting.optString("startTime");
                        String endTime = meeting.optString("endTime");
                        String createTime = meeting.optString("createTime");
                        String address = meeting.optString("address");
                        int totalNum = meeting.optInt("totalNum");
                        int readNum = meeting.optInt("readNum");
                        int joinNum = meeting.optInt("joinNum");
                        meeting.optBoolean("isRead");
                        String isJoined = meeting.optString("isJoined");
                        boolean isSender= meeting.optBoolean("isSender");
                        String senderName = meeting.optString("recordUserName");
                        ArrayList<String> receiveAvatar = new ArrayList<>();
                        ArrayList<String> receiveUserName = new ArrayList<>();
                        // Collects an id and a name per executor; optString turns a missing name
                        // into an empty string.
                        for(int i=0;i<array.length();i++){
                            JSONObject object = array.optJSONObject(i);
                            receiveAvatar.add(object.optString("id"));
                            receiveUserName.add(""+object.optString("name"));

                        }
                        tv_title.setText(content);
                        // optBoolean gives false when isSender is absent, which selects the
                        // received label.
                        if(isSender){
                            tv_me.setText("我");
                        }else {
                            tv_me.setText("发给我的");
                        }



                        // Times arrive as strings and are parsed as long values before formatting.
                        String mStartTime = DateUtils.getDate1(Long.valueOf(startTime));
                        String mEndTime = DateUtils.getDate1(Long.valueOf(endTime));
                        String mStartTimeHour = DateUtils.getDate(Long.valueOf(startTime));
                        String mEndTimeHour = DateUtils.getDate(Long.valueOf(endTime));
                        String mEndClockTime = DateUtils.getDTime(Long.valueOf(endTime));

                        // When getDate1 gives the same text for start and end, the end shows only
                        // getDTime's output; otherwise both ends use getDate.
                        if(TextUtils.equals(mStartTime,mEndTime)){
                            tv_time.setText("时间:"+ mStartTimeHour+ "～"+ mEndClockTime);
                        }else {
                            tv_time.setText("时间:"+mStartTimeHour + "～" +mEndTimeHour);
                        }

                        tv_position.setText("地点:"+address);


                        String createTimeText = DateUtils.getDaTime(Long.valueOf(createTime));
                        tv_create_time.setText(createTimeText);

                        // Counts render as read over total; for example, readNum 3 and totalNum 10
                        // give 3/10 followed by the read label.
                        tv_read.setText(readNum+"/"+totalNum+"已读");

                        tv_shure_join.setText(joinNum+"/"+totalNum+"人确认参加");

                        tv_join.setText(senderName);
                        // There are three states. Empty hides both the badge and the button. false
                        // shows the gold badge and the join button. true shows the green badge and
                        // hides the button. Any other text leaves these views as they were.
                        if (isJoined==null |TextUtils.isEmpty(isJoined)){
                            tv_join_meeting.setVisibility(View.GONE);
                            tv_isJoin.setVisibility(View.GONE);
                        }else  if(TextUtils.equals("false",isJoined)){

                            tv_isJoin.setBackgroundResource(R.drawable.gold_shape);
                            tv_isJoin.setTextColor(ResourceUtil.getColors(R.color.color_fe943e));
                            tv_join_meeting.setVisibility(View.VISIBLE);
                            tv_isJoin.setText("未确认参会");
                            // executeId is captured here, so the dialog joins this exact executor
                            // record.
                            tv_join_meeting.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    clickDialogJoinMeeting(view,executeId);
                                }
                            });
                        } else if(TextUtils.equals("true",isJoined)){
                            tv_isJoin.setBackgroundResource(R.drawable.gold_green);
                            tv_isJoin.setTextColor(ResourceUtil.getColors(R.color.color_15bc83));
                            tv_join_meeting.setVisibility(View.GONE);
                            tv_isJoin.setText("已确认参会");
                        }

                        String peple= receiveUserName.toString();
                        // ArrayList.toString gives [a, b]; dropping the first and last characters
                        // leaves a, b, and an empty list gives an empty string.
                        String text = peple .substring(1,peple.length()-1);

                        tv_join_people.setText(text);

                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            // Load errors leave the views as they were.
            @Override
            public void onGetResponseError(int code, VolleyError error) {

            }
        },false);
    }


}
