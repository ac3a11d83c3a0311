/*
 * Shows a paged list of schedule tasks, filtered by status, where the user can refresh, load more,
 * open a task's details or switch a task between done and not done. inflaterView builds the view
 * into mView, and initData wires the adapter, whose click callbacks either start
 * TaskDetailsActivity or open a confirm dialog. Every load goes through loadData, which fills the
 * shared data list according to pageIndex. pageIndex is set back to 1 before each full reload
 * (status change, refresh, resume or a finished status change) and raised by one for load-more.
 */
package com.obbelor.wisdomeducation.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.activity.TaskDetailsActivity;
import com.obbelor.wisdomeducation.adapter.SchTaskAdapter;
import com.obbelor.wisdomeducation.base.BaseSchFragment;
import com.obbelor.wisdomeducation.bean.SchTaskInfo;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.interfaces.TaskItemClickCallBack;
import com.obbelor.wisdomeducation.utils.ClickUtils;
import com.obbelor.wisdomeducation.utils.net.HttpLoader;
import com.obbelor.wisdomeducation.utils.net.RBResponse;
import com.obbelor.wisdomeducation.utils.util.CustomDialog;
import com.obbelor.wisdomeducation.view.xlistview.XListView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleTaskFragment extends BaseSchFragment implements XListView.IXListViewListener{
    private View mView;
    private XListView xListView;
    private LinearLayout linear_no_task;
    /**
     * Backing list for the adapter; positions passed to the click callbacks index into it, so it
     * must match what the adapter last received through updateView.
     */
    private ArrayList<SchTaskInfo> data=new ArrayList<SchTaskInfo>();
    private SchTaskAdapter adapter;
    /**
     * One-based page that loadData asks for next; while it is 1, a successful response replaces
     * the list instead of appending to it.
     */
    private int pageIndex=1;
    /**
     * Four labels handed to initTypeLayout together with the inflated view.
     */
    private String[] typeArray={"未完成的","已完成的","我发出的","我执行的"};


    @Override
    public View inflaterView(Bundle savedInstanceState) {
        // The inflated view is kept in mView so onDestroyView can detach it from its parent.
        mView=View.inflate(mContext, R.layout.fragment_schedule_task, null);
        initView(mView);
        initTypeLayout(mView, typeArray);
        return mView;
    }

    /**
     * 将缓存的视图从父容器中移除
     */
    @Override
    public void onDestroyView(){
        super.onDestroyView();
        ViewGroup parent =(ViewGroup)mView.getParent();
        parent.removeView(mView);
    }

    private void initView(View parent){
        linear_no_task=parent.findViewById(R.id.linear_no_message);
        xListView=parent.findViewById(R.id.task_listView);
        // Enables the pull-up gesture, so the list calls onLoadMore.
        xListView.setPullLoadEnable(true);
        xListView.setXListViewListener(this);

    }

    @Override
    public void initData() {
        adapter=new SchTaskAdapter();

        xListView.setAdapter(adapter);
        adapter.setItemClickListener(new TaskItemClickCallBack() {
            @Override
            public void imageItemClick(int position) {

                // Only a task whose isSelf is true can be toggled: a completed task opens the undo
                // dialog, an open one the finish dialog; both act on the execute id, not the task
                // id.
                boolean isFinish=data.get(position).isCompleted();
                boolean isPermiss=data.get(position).isSelf();
                final String id=data.get(position).getExecuteId();

                if(!isPermiss){
                    showToast("您不是任务执行人");
                }else {

                    if(isFinish){
                        clickDialogUnFinish(id);
                    }else {
                        clickDialogFinish(id);
                    }

                }
            }

            @Override
            public void listItemClick(int position) {

                // The guard is keyed on the list's view id, so rapid taps on different rows also
                // count as one double click.
                if(!ClickUtils.isFastDoubleClick(R.id.task_listView)){

                    Intent intent=new Intent();
                    // The details screen receives the task id, while status changes use
                    // getExecuteId.
                    intent.putExtra("id", data.get(position).getTaskId());
                    intent.setClass(mContext, TaskDetailsActivity.class);
                    startActivity(intent);

                }

            }
        });

    }

    /**
     * 任务完成确认--对话框
     */
    public void clickDialogFinish(final String id){
        // The dialog is shown before its buttons are looked up.
        final CustomDialog dialog=new CustomDialog(mContext, R.style.customDialog,R.layout.dialog_task_finish);
        dialog.show();
        TextView cancel=dialog.findViewById(R.id.cancel);
        TextView ok=dialog.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishTask reloads the list from page 1 once the change is answered.
                finishTask(MainUrl.URL_TASK_FINISH, MainUrl.CODE_TASK_FINISH,id);
                dialog.dismiss();

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 取消任务完成确认--对话框
     */
    public void clickDialogUnFinish(final String id){
        final CustomDialog dialog=new CustomDialog(mContext, R.style.customDialog,R.layout.dialog_task_unfinish);
        dialog.show();
        TextView cancel=dialog.findViewById(R.id.cancel);
        TextView ok=dialog.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same path as confirming completion, but with the unfinish URL and request code.
                finishTask(MainUrl.URL_TASK_UNFINISH, MainUrl.CODE_TASK_UNFINISH,id);
                dialog.dismiss();

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 提交任务完成状态
     */
    private void finishTask(String url,final int requestCode,final String id){
        HashMap<String, String> params=new HashMap<String, String>();
        // The server identifies the task to change by executeId.
        params.put("JTOKEN",getToken());
        params.put("executeId",id);
        HttpLoader.post(url, params, RBResponse.class, requestCode, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int requestCode, RBResponse response) {
                try {
                    // The response body is only logged; the list is reloaded from page 1 once it
                    // is back, so the reload reads the changed status.
                    if(response.isSuccess()){
                        JSONObject json=new JSONObject(response.getResponse());
                        Log.d("jsontaskfinish", json.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This reload runs even when isSuccess is false or the body fails to parse.
                pageIndex = 1;
                loadData(type);

            }
            @Override
            public void onGetResponseError(int requestCode, VolleyError error) {
            }
        });
    }
    /**
     * 加载任务列表
     */
    private void loadData(String type){
        HashMap<String, String> params=new HashMap<String, String>();
        params.put("JTOKEN",getToken());
        params.put("status",type);
        params.put("page",pageIndex+"");
        params.put("rows","10");
        HttpLoader.post(MainUrl.URL_SCH_TASK_LIST, params, RBResponse.class, MainUrl.CODE_GET_TASK_LIST, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int requestCode, RBResponse response) {
                try {
                    if(response.isSuccess()){
                        // The list is cleared only after a successful response, so a failed
                        // refresh keeps the rows already shown.
                        if(pageIndex==1){
                            data.clear();
                        }
                        JSONObject json=new JSONObject(response.getResponse());
                        JSONArray array=json.optJSONArray("tasks");
                        // An empty page 1 shows the no-task placeholder. An empty later page only
                        // means the end of the list, so the placeholder stays hidden and the
                        // loaded rows remain.
                        if(array.length()>0){
                            linear_no_task.setVisibility(View.GONE);
                            for (int i = 0; i < array.length(); i++) {
                                // Each array element is read back as a string and mapped onto
                                // SchTaskInfo by Gson.
                                data.add(new Gson().fromJson(array.optString(i),SchTaskInfo.class));
                            }
                        }else{
                            if(pageIndex==1){
                                linear_no_task.setVisibility(View.VISIBLE);
                            }else {
                                linear_no_task.setVisibility(View.GONE);
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }finally{
                    // In finally, the adapter receives the list even after a JSON error or an
                    // unsuccessful response.
                    adapter.updateView(data);
                }

            }
            @Override
            public void onGetResponseError(int requestCode, VolleyError error) {
                // A page that failed is asked for again by the next load-more.
                if(pageIndex>1){
                    // Example: load-more moves pageIndex from 2 to 3, the request fails, and
                    // pageIndex returns to 2, so the next load-more asks for page 3 again.
                    pageIndex=pageIndex-1;
                }
                showToast("请求失败");
            }
        },false);
    }

    @Override
    public void getCurrStatus(String currStatus) {
        super.getCurrStatus(currStatus);
        // The new status is passed straight to loadData, and later refreshes use the inherited
        // type.
        pageIndex=1;
        loadData(currStatus);
    }

    @Override
    public void onRefresh() {
        pageIndex=1;
        loadData(type);
        // The refresh indicator is stopped as soon as the request is sent, not when the response
        // arrives.
        xListView.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        pageIndex=pageIndex+1;
        loadData(type);
        // As with refresh, the footer stops right after sending, while loadData may still lower
        // pageIndex on failure.
        xListView.stopLoadMore();
    }

    @Override
    public void onResume() {
        // xListView is null until inflaterView has run, so the first resume before that skips the
        // load. Later resumes, such as returning from TaskDetailsActivity, reload page 1.
        if(xListView!=null){
            pageIndex=1;
            loadData(type);
        }
        super.onResume();
    }
}
