/*
 * Shows one task's details and lets the current user mark it finished or unfinished. onCreate
 * reads the task id and starts loadData, whose response callback fills the views that initViews
 * binds. Tapping the status icon opens a confirm dialog. Its OK button calls finishTask with the
 * finish or unfinish URL and shows a progress dialog, and finishTask reloads the details before
 * closing that dialog. The read-count view and the completion row open TaskCompleteDetailsActivity
 * with type 1 or type 0 for the same id.
 */
package com.obbelor.wisdomeducation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.base.BaseActivity;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.utils.DateUtils;
import com.obbelor.wisdomeducation.utils.net.HttpLoader;
import com.obbelor.wisdomeducation.utils.net.RBResponse;
import com.obbelor.wisdomeducation.utils.util.CustomDialog;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务详情界面
 */
public class TaskDetailsActivity extends BaseActivity  implements View.OnClickListener{

    private RelativeLayout re_time, re_finish;
    private ImageView iv_gou;
    private TextView tv_title, tv_me, tv_people,tv_create_time, tv_end_time, tv_read, tv_finish;
    private LinearLayout linearLayout;
    /**
     * This task id from the intent is reused by every reload and passed to the detail pages.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_details);
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        // The callback writes to fields assigned in initViews, so those views must be set before
        // any response is delivered.
        loadData(id);
        initViews();
        registerListener();
    }

    private void initViews() {
        re_time = findViewById(R.id.re_time);
        iv_gou = findViewById(R.id.iv_gou);
        tv_title = findViewById(R.id.tv_1);
        tv_me = findViewById(R.id.tv_2);
        tv_create_time = findViewById(R.id.tv_3);
        tv_read = findViewById(R.id.tv_read);
        tv_end_time = findViewById(R.id.tv_endtime);
        tv_people = findViewById(R.id.tv_people);
        tv_finish = findViewById(R.id.tv_finish);
        re_finish = findViewById(R.id.re_finish);
        linearLayout = findViewById(R.id.layout_header_left);
    }

    private void registerListener() {
        re_time.setOnClickListener(this);
        tv_read.setOnClickListener(this);
        linearLayout.setOnClickListener(this);
        re_finish.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // re_time has a listener registered, but its case does nothing.
        switch (view.getId()) {
            case R.id.re_time:
                break;
            case R.id.tv_read:
                // Type 1 requests per-executor read state; type 0 below requests completion state.
                TaskCompleteDetailsActivity.launcherActivity(TaskDetailsActivity.this,"已读未读详情",id,1);
                break;
            case R.id.layout_header_left:
                finish();
                break;
            case R.id.re_finish:
                TaskCompleteDetailsActivity.launcherActivity(TaskDetailsActivity.this,"完成详情",id,0);
                break;
            default:
                break;
        }
    }

    /**
     * Confirms marking the task finished; on OK it posts the current user's executeId to the
     * finish URL.
     */
    public void clickDialogFinish(View view,String executeId) {
        final CustomDialog dialog = new CustomDialog(mContext,
                R.style.customDialog, R.layout.dialog_task_finish);
        dialog.show();
        TextView tv_cancel = dialog.findViewById(R.id.cancel);
        TextView tv_ok = dialog.findViewById(R.id.ok);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finishTask reloads the task once the change is answered.
                finishTask(MainUrl.URL_TASK_FINISH, MainUrl.CODE_TASK_FINISH,executeId);
                // The progress dialog is shown after the request is queued; finishTask hides it in
                // both its success and error callbacks.
                showDialog();
                dialog.dismiss();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Mirrors clickDialogFinish but posts to the unfinish URL, which reverts the user's
     * completion.
     */
    public void clickDialogUnFinish(View view,String executeId) {
        final CustomDialog dialog = new CustomDialog(mContext,
                R.style.customDialog, R.layout.dialog_task_unfinish);
        dialog.show();
        TextView tv_cancel = dialog.findViewById(R.id.cancel);
        TextView tv_ok = dialog.findViewById(R.id.ok);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishTask(MainUrl.URL_TASK_UNFINISH, MainUrl.CODE_TASK_UNFINISH,executeId);
                showDialog();
                dialog.dismiss();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The response body is only logged; once it is back the task is reloaded, and on an error
     * the progress dialog closes.
     */
    private void finishTask(String url,int code,String executeId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("JTOKEN", getToken());
        params.put("executeId",executeId);
        // code is the request code that HttpLoader hands back to the listener.
        HttpLoader.post(url, params, RBResponse.class,code, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int requestCode, RBResponse response) {
                try {
                    if (response.isSuccess()) {
                        JSONObject jsonObject = new JSONObject(response.getResponse());
                        Log.d("jsontaskfinish", jsonObject.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The reload also runs when isSuccess is false or parsing fails, so the icon and
                // counts always come from a fresh fetch.
                loadData(id);
                closeDialog();
            }

            @Override
            public void onGetResponseError(int requestCode, VolleyError error) {
                closeDialog();
            }
        });
    }

    /**
     * Fetches the task and redraws every field. It also installs a new icon click listener each
     * time, holding that load's isCompleted and executeId.
     */
    private void loadData(final String id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("JTOKEN", getToken());
        params.put("id", id);
        HttpLoader.post(MainUrl.URL_TASK_DETAIL, params, RBResponse.class, MainUrl.TASK_DETAIL, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int requestCode, RBResponse response) {
                try {
                    if (response.isSuccess()) {
                        JSONObject jsonObject = new JSONObject(response.getResponse());
                        Log.d("task", jsonObject.toString());
                        JSONObject task = jsonObject.optJSONObject("task");
                        JSONArray array = task.optJSONArray("executors");
                        ArrayList<String> names = new ArrayList<>();
                        // Collects each executor's name for the tv_people line.
                        ArrayList<String> idsnames = new ArrayList<>();
                        String content = task.optString("content");
                        final String executeId = task.optString("executeId");//当前登陆人的执行任务id
                        String endTime = task.optString("endTime");
                        String createTime = task.optString("createTime");
                        int totalNum = task.optInt("totalNum");
                        int readNum = task.optInt("readNum");
                        int completeNum = task.optInt("completeNum");
                        // isCompleted has three states. Empty means the user is not an executor,
                        // as the toast below says; "true" and "false" give the user's own
                        // completion.
                        final String isCompleted = task.optString("isCompleted");
                        boolean isSender = task.optBoolean("isSender");
                        boolean isRead = task.optBoolean("isRead");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.optJSONObject(i);
                            names.add(item.optString("id"));
                            String namestr = "" + item.optString("name");
                            idsnames.add(namestr);
                        }
                        tv_title.setText(content);
                        if (isSender) {
                            tv_me.setText("我分配的");
                        } else {
                            tv_me.setText("给自己的");
                        }
                        // endTime and createTime are parsed with new Long. An empty or non-numeric
                        // value throws NumberFormatException, which the JSONException handler does
                        // not catch.
                        String endDate = DateUtils.getDaTeTime2(new Long(endTime));
                        String time = DateUtils.getDTime(new Long(endTime));
                        String endWeekday = DateUtils.dateToWeek(DateUtils.getDate1(new Long(endTime)));
                        tv_end_time.setText(endDate + endWeekday + "  " + time + "截止");
                        // For example, readNum 3 and totalNum 5 give 3/5已读.
                        tv_read.setText(readNum+"/"+totalNum +"已读");
                        tv_finish.setText(completeNum+"/" + totalNum+"完成");
                        tv_create_time.setText(DateUtils.getTime(new Long(createTime)));
                        //判断任务是谁的,完成状态图标
                         if(TextUtils.isEmpty(isCompleted)){
                            if(completeNum==totalNum){
                                iv_gou.setImageResource(R.mipmap.icon_finish);
                            }else {
                                iv_gou.setImageResource(R.mipmap.r_info);
                            }
                        }else if(TextUtils.equals("false",isCompleted)){
                            iv_gou.setImageResource(R.mipmap.r_info);
                        }else if(TextUtils.equals("true",isCompleted)){
                            iv_gou.setImageResource(R.mipmap.icon_finish);
                        }
                        iv_gou.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                 // A finished user is offered the undo dialog and an unfinished
                                 // user the finish dialog; anyone else only gets the toast.
                                 if(TextUtils.isEmpty(isCompleted)){
                                     showToast("您不是任务执行人");
                                 }else if(TextUtils.equals("true",isCompleted)){
                                     clickDialogUnFinish(v,executeId);
                                 }else if(TextUtils.equals("false",isCompleted)){
                                     clickDialogFinish(v,executeId);
                                 }
                            }
                        });
                        // ArrayList.toString gives "[A, B]". The brackets are cut off and each
                        // comma becomes a space, so the result is "A  B" with two spaces. An empty
                        // list yields an empty string.
                        String namesText = idsnames.toString();
                        String result = namesText.substring(1, namesText.length() - 1);
                        tv_people.setText("执行人:" + result.replace(",", " "));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGetResponseError(int requestCode, VolleyError error) {

            }
        }, false);
    }
}
