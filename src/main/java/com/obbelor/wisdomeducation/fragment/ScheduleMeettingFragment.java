/*
 * Shows a paged list of meetings, filtered by a type chosen from a row of filter tabs, and opens
 * meeting details when a row is tapped. inflaterView builds the list and passes typeArray to
 * initTypeLayout. initData creates the adapter and its click callback, and it must run before any
 * loadData response arrives, because the response handler writes to the adapter. getCurrStatus
 * starts a new query for a chosen type at page 1, while refresh, load-more and resume reuse the
 * inherited type field. Responses replace the list on page 1 and append to it on later pages.
 */
package com.obbelor.wisdomeducation.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.activity.MettingDetailsActivity;
import com.obbelor.wisdomeducation.adapter.SchMeetingAdapter;
import com.obbelor.wisdomeducation.base.BaseSchFragment;
import com.obbelor.wisdomeducation.bean.SchMeetingInfo;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.interfaces.ITypeItemCallBack;
import com.obbelor.wisdomeducation.utils.ClickUtils;
import com.obbelor.wisdomeducation.utils.net.HttpLoader;
import com.obbelor.wisdomeducation.utils.net.RBResponse;
import com.obbelor.wisdomeducation.view.xlistview.XListView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleMeettingFragment extends BaseSchFragment implements XListView.IXListViewListener {

    private View mView;
    private SchMeetingAdapter adapter;
    private XListView xListView;
    private LinearLayout linear_no_task;
    /**
     * Rows shown by the adapter; click positions index straight into this list, so it must stay in
     * step with what the adapter was last given.
     */
    private ArrayList<SchMeetingInfo> data=new ArrayList<SchMeetingInfo>();

    /**
     * One-based page number, read both when the request is built and in its callback.
     */
    private int pageIndex=1;

    /**
     * Labels for the filter tabs, passed to initTypeLayout in this order.
     */
    private String[] typeArray = {"未结束的", "已结束的", "未参加的", "已参加的", "我发出的"};

    @Override
    public View inflaterView(Bundle savedInstanceState) {
        mView=View.inflate(mContext, R.layout.fragment_schedule_meeting,null);
        initView(mView);
        initTypeLayout(mView, typeArray);
        return mView;
    }

    private void initView(View mView){
        linear_no_task = mView.findViewById(R.id.linear_no_message);
        xListView = mView.findViewById(R.id.task_listView);
        xListView.setPullLoadEnable(true);
        xListView.setXListViewListener(this);
    }

    @Override
    public void initData() {
        adapter=new SchMeetingAdapter();
        xListView.setAdapter(adapter);
        adapter.setItemClickListener(new ITypeItemCallBack() {
            @Override
            public void typeItemClick(int position) {
                // Taps that ClickUtils judges too close to the previous one, keyed by the list's
                // id, are ignored, so details open only once per tap burst.
                if (!ClickUtils.isFastDoubleClick(R.id.task_listView)){
                    Intent intent=new Intent();
                    // The tapped row's meeting id goes to MettingDetailsActivity under the "id"
                    // extra.
                    intent.putExtra("id",data.get(position).getMeetingId());
                    intent.setClass(mContext, MettingDetailsActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // mView must still have a parent here, because the result of getParent is cast and used
        // directly.
        super.onDestroyView();
        ((ViewGroup)mView.getParent()).removeView(mView);
    }

    private void loadData(String type) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("JTOKEN", getToken());
        map.put("type", type);
        map.put("page", String.valueOf(pageIndex));
        // Ten meetings per page.
        map.put("rows", "10");

        HttpLoader.post(MainUrl.URL_SCH_MEETING_LIST, map, RBResponse.class, MainUrl.CODE__MEETING_LIST, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int requestCode, RBResponse response) {
                try {
                    if (response.isSuccess()) {
                        // Page 1 replaces the list; later pages are appended to it.
                        if (pageIndex == 1) {
                            data.clear();
                        }
                        JSONObject object = new JSONObject(response.getResponse());
                        JSONArray array = object.optJSONArray("meetings");
                        if (array.length()>0){
                            linear_no_task.setVisibility(View.GONE);
                            for (int i=0;i<array.length();i++){
                                Gson gson=new Gson();
                                data.add(gson.fromJson(array.optString(i),SchMeetingInfo.class));
                            }
                        }else {
                            // The placeholder shows only when the very first page is empty; an
                            // empty later page just ends paging and keeps the loaded rows.
                            if (pageIndex==1){
                                linear_no_task.setVisibility(View.VISIBLE);
                            }else {
                                linear_no_task.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }finally {
                    // Placed in finally, so the adapter is refreshed with the current list even
                    // when parsing fails.
                    adapter.updateView(data);
                }
            }

            @Override
            public void onGetResponseError(int requestCode, VolleyError volleyError) {

            }
        }, false);
    }

    @Override
    public void onRefresh() {
        pageIndex=1;
        // type here is the inherited field, not a parameter, so refresh repeats the last query
        // type from page 1.
        loadData(type);
        xListView.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        pageIndex=pageIndex+1;
        loadData(type);
        xListView.stopLoadMore();
    }

    @Override
    public void onResume() {
        // Skipped until initView has set xListView; afterwards every resume reloads page 1 of the
        // current type.
        if (xListView!=null){
            pageIndex=1;
            loadData(type);
        }
        super.onResume();
    }

    @Override
    public void getCurrStatus(String type) {
        super.getCurrStatus(type);
        // Resetting to page 1 makes the new type's results replace the old list rather than being
        // appended; the request uses the type passed in.
        this.pageIndex = 1;
        loadData(type);
    }
}
