/*
 * Shows a four-column list of approval entries fetched by one POST authenticated with the JTOKEN
 * header, beneath a header with two links to other approval screens. requestWorkData flattens the
 * response's "list" into dataArray, with each group entry tagged true followed by its "array"
 * children tagged false, and hands the result to the adapter. Pull-to-refresh repeats the request.
 * Item clicks look up dataArray by position and open AuditDetailsActivity for matching URLs.
 */
package com.obbelor.wisdomeducation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.adapter.ApprovalListAdapter;
import com.obbelor.wisdomeducation.base.BaseActivity;
import com.obbelor.wisdomeducation.bean.WorkApprovalEntity;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.interfaces.TabRecycleOnItemClick;
import com.obbelor.wisdomeducation.utils.net.HttpLoader;
import com.obbelor.wisdomeducation.utils.net.RBResponse;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkApprovalActivity extends BaseActivity implements View.OnClickListener{

    /**
     * linear_return belongs to the activity layout, while linear_approval and linear_send are
     * found in the inflated header view.
     */
    private LinearLayout linear_return,linear_approval,linear_send;//回退
    private ApprovalListAdapter approvalListAdapter;
    /**
     * Built by requestWorkData and read by position in the item click listener.
     */
    private ArrayList<WorkApprovalEntity> dataArray=new ArrayList<>();
    private XRecyclerView xRecyclerView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_approval);
        xRecyclerView=findViewById(R.id.work_x_recycle_view);
        initHeaderView();
        linear_return=findViewById(R.id.layout_left);
        registerListener();
        xRecyclerView.setRefreshProgressStyle(22);
        xRecyclerView.setLoadingMoreProgressStyle(22);
        // Four columns, scrolling vertically, not reversed.
        GridLayoutManager layerManger = new GridLayoutManager(mContext,4,GridLayoutManager.VERTICAL,false);
        xRecyclerView.setLayoutManager(layerManger);
        // Only pull-to-refresh is enabled, which is why onLoadMore is empty.
        xRecyclerView.setLoadingMoreEnabled(false);
        xRecyclerView.setPullRefreshEnabled(true);
        approvalListAdapter=new ApprovalListAdapter();
        xRecyclerView.setAdapter(approvalListAdapter);
        requestWorkData();
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                requestWorkData();
                // Called right after the request starts rather than when the response arrives, so
                // the refresh indicator closes before the data is updated.
                xRecyclerView.refreshComplete();
            }

            @Override
            public void onLoadMore() {
            }
        });
        approvalListAdapter.setTabRecycleOnItemClickListener(new TabRecycleOnItemClick() {
            @Override
            public void onItemClick(int position) {
                String url=dataArray.get(position).getUrl();
                // Only URLs containing "/open/api/h5" open the detail screen; clicks on other
                // entries do nothing.
                if(url.contains("/open/api/h5")){
                    Intent intent=new Intent();
                    intent.putExtra("approvalUrl",url);
                    intent.setClass(mContext,AuditDetailsActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onItemButtonClick(int position) {

            }

            @Override
            public void onItemClick(int position, int status) {

            }
        });
    }
    private void initHeaderView(){
        // The header is inflated with no parent and then attached to the list as a header view.
        View inflate= LayoutInflater.from(mContext).inflate(R.layout.activity_work_approval_head,null);
        linear_approval=inflate.findViewById(R.id.linear_approval);
        linear_send=inflate.findViewById(R.id.linear_send);
        linear_send.setOnClickListener(this);
        linear_approval.setOnClickListener(this);
        xRecyclerView.addHeaderView(inflate);
    }
    /**
     * 注册点击事件
     */
    private void registerListener() {
        linear_return.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Handles clicks from both the activity layout and the header view.
        switch (v.getId()){
            case R.id.layout_left:
                finish();
                break;
            case R.id.linear_approval:
                startActivity(new Intent(mContext,ActivityIApproval.class));
                break;
            case R.id.linear_send:
                startActivity(new Intent(mContext,ActivityISend.class));
                break;
        }
    }
    private void requestWorkData(){
        HashMap<String,String> headers=new HashMap<>();
        headers.put("JTOKEN",getToken());
        HttpLoader.post(MainUrl.URL_WORK_APPROVAL, headers, RBResponse.class, MainUrl.CODE_WORK_APPROVAL, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int tag, RBResponse response) {
                if(response.isSuccess()) {
                    // The list is cleared only on a successful response, so a failed refresh keeps
                    // the old entries.
                    dataArray.clear();
                    try {
                        JSONObject json = new JSONObject(response.getResponse());
                        JSONArray jsonArray = json.optJSONArray("list");
                        for (int index = 0; index < jsonArray.length(); index++) {
                            WorkApprovalEntity workApprovalEntity = new Gson().fromJson(jsonArray.optString(index), WorkApprovalEntity.class);
                            // Tags mark group rows (true) and child rows (false). For example,
                            // list [{g1, array:[c1,c2]}, {g2, array:[]}] becomes g1(true),
                            // c1(false), c2(false), g2(true).
                            workApprovalEntity.setTags(true);
                            dataArray.add(workApprovalEntity);
                            JSONArray array = jsonArray.optJSONObject(index).optJSONArray("array");
                            for (int indexChild = 0; indexChild < array.length(); indexChild++) {
                                WorkApprovalEntity workChild = new Gson().fromJson(array.optString(indexChild), WorkApprovalEntity.class);
                                workChild.setTags(false);
                                dataArray.add(workChild);
                            }
                        }
                    } catch (JSONException e) {
                        // After a parse error, the entries parsed before it stay in dataArray.
                        e.printStackTrace();
                    }finally {
                        // Runs in finally so the adapter receives whatever was built, even after a
                        // JSONException.
                        approvalListAdapter.updateView(dataArray);
                    }
                }
            }

            @Override
            public void onGetResponseError(int tag, VolleyError volleyError) {

            }
        },false);
    }

}
