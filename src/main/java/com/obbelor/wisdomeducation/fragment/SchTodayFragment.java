/*
 * Shows a paged list of schedule messages requested with an empty type value and its own request
 * code, and opens a schedule's details when a row is tapped. inflaterView builds the list,
 * registers this fragment for pull and click events, binds the adapter to the shared data list and
 * fetches page 1. onResume fetches page 1 again whenever the list already exists. Refresh and
 * load-more set pageIndex before calling loadData, and its callback reads that same field to
 * choose between replacing and appending rows.
 */
package com.obbelor.wisdomeducation.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.activity.ScheduleDetailsActivity;
import com.obbelor.wisdomeducation.adapter.MessageSchAdapter;
import com.obbelor.wisdomeducation.base.BaseFragment;
import com.obbelor.wisdomeducation.bean.MessageSchInfo;
import com.obbelor.wisdomeducation.config.MainUrl;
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

/**
 * 今日待办
 */
public class SchTodayFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private XListView xListView;

    private MessageSchAdapter adapter;
    /**
     * Shared between the adapter and loadData's callback; emptied only when a page-1 response
     * succeeds.
     */
    private ArrayList<MessageSchInfo> data=new ArrayList<MessageSchInfo>();

    /**
     * One-based page number, read both when the request is built and again in its callback.
     */
    private int pageIndex = 1;

    private LinearLayout linearLayout;

    @Override
    public View inflaterView(Bundle savedInstanceState) {
        View view=View.inflate(mContext, R.layout.fragment_daiban, null);
        xListView = view.findViewById(R.id.message_listView);
        linearLayout = view.findViewById(R.id.linear_no_message);
        // Enables the pull-up gesture that triggers onLoadMore.
        xListView.setPullLoadEnable(true);
        setListener();
        adapter=new MessageSchAdapter(mContext,data);
        xListView.setAdapter(adapter);
        loadData();
        return view;
    }

    private void setListener() {
        xListView.setXListViewListener(this);
        xListView.setOnItemClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onRefresh() {
        pageIndex=1;
        loadData();
        xListView.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        pageIndex=pageIndex+1;
        loadData();
        xListView.stopLoadMore();
    }

    @Override
    public void onResume() {
        // xListView is null until inflaterView has run, so a resume before the view exists skips
        // the request; after that, every return to this fragment reloads from page 1 and replaces
        // the list.
        if (xListView!=null){
            pageIndex=1;
            loadData();
        }
        super.onResume();
    }

    private void loadData(){
        HashMap<String,String> map=new HashMap<String,String>();
        map.put("JTOKEN",getToken());
        map.put("type","");
        map.put("page", String.valueOf(pageIndex));
        // Ten rows per page.
        map.put("rows","10");
        map.put("detailType","");
        HttpLoader.post(MainUrl.URL_MESSAGE_PROGRAM, map, RBResponse.class, 100007, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int requestCode, RBResponse response) {
                try {
                    if (response.isSuccess()){
                        // A successful page-1 response replaces all rows; later pages are
                        // appended.
                        if (pageIndex==1){
                            data.clear();
                        }
                        JSONObject result=new JSONObject(response.getResponse());
                        JSONArray array=result.optJSONArray("list");
                        if (array.length()>0){
                            linearLayout.setVisibility(View.GONE);
                            for (int i=0;i<array.length();i++){
                                Gson gson=new Gson();
                                data.add(gson.fromJson(array.optString(i),MessageSchInfo.class));
                            }
                        }else {
                            // The placeholder shows only for an empty first page; an empty later
                            // page hides it and keeps the rows already loaded.
                            if (pageIndex==1){
                                linearLayout.setVisibility(View.VISIBLE);
                            }else {
                                linearLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }finally {
                    // Placed in finally, so the adapter receives the list even after a
                    // JSONException or an unsuccessful response.
                    adapter.updateView(data);
                }
            }

            @Override
            public void onGetResponseError(int requestCode, VolleyError volleyError) {

            }
        },false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the MessageSchInfo at the clicked position from the list's adapter and sends its
        // id as the "id" extra to ScheduleDetailsActivity.
        String scheduleId=((MessageSchInfo)(xListView.getAdapter().getItem(position))).getId();
        Intent intent=new Intent();
        intent.putExtra("id",scheduleId);
        intent.setClass(mContext,ScheduleDetailsActivity.class);
        startActivity(intent);
    }
}
