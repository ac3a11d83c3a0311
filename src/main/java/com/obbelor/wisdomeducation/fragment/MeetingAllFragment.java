/*
 * Shows all meeting messages in a paged XListView and opens a meeting's detail screen on tap. The
 * adapter is attached and page 1 requested inside inflaterView, and initData is empty. Refresh,
 * load more and onResume set pageIndex and call loadData. Its callback clears data when a page-1
 * response arrives and toggles the empty view.
 */
package com.obbelor.wisdomeducation.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.activity.MettingDetailsActivity;
import com.obbelor.wisdomeducation.adapter.MessageMeetingAdapter;
import com.obbelor.wisdomeducation.base.BaseFragment;
import com.obbelor.wisdomeducation.bean.MessageMeetingInfo;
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

public class MeetingAllFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private XListView xListView;
    private LinearLayout linearLayout;
    private int pageIndex = 1;
    private MessageMeetingAdapter adapter;
    /**
     * Backs the adapter; loadData appends each page's meetings here.
     */
    private ArrayList<MessageMeetingInfo> data = new ArrayList<>();
    @Override
    public View inflaterView(Bundle savedInstanceState) {
        View view=View.inflate(mContext, R.layout.fragment_daiban, null);
        xListView = view.findViewById(R.id.message_listView);
        linearLayout = view.findViewById(R.id.linear_no_message);
        xListView.setPullLoadEnable(true);
        setListener();
        // The adapter must exist before loadData runs, because the response callback calls
        // adapter.updateView.
        adapter = new MessageMeetingAdapter(mContext, data);
        xListView.setAdapter(adapter);
        loadData();
        return view;
    }
    private void setListener() {
        xListView.setXListViewListener(this);
        xListView.setOnItemClickListener(this);
    }
    @Override
    public void onRefresh() {
        pageIndex = 1;
        loadData();
        // The refresh indicator stops as soon as the request is queued, not when the response
        // lands.
        xListView.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        // pageIndex advances even if the last page was empty, so repeated load more keeps asking
        // for higher pages.
        pageIndex++;
        loadData();
        xListView.stopLoadMore();
    }
    @Override
    public void onResume() {
        // A resume reloads page 1 once the list view has been assigned.
        if (xListView!=null){
            pageIndex=1;
            loadData();
        }
        super.onResume();
    }
    @Override
    public void initData() {

    }
    // 获取网络数据
    private void loadData() {
        HashMap<String, String> maps = new HashMap<>();
        maps.put("JTOKEN", getToken());
        // Requests type "all" with an empty detailType, ten rows per page.
        maps.put("type", "all");
        maps.put("page", String.valueOf(pageIndex));
        maps.put("rows", "10");
        maps.put("detailType", "");
        HttpLoader.post(MainUrl.URL_MESSAGE_MEETING, maps, RBResponse.class, MainUrl.MESSAGE_MEETING_ALL_REQUEST_CODE, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int requestCode, RBResponse response) {
                try {
                    if (response.isSuccess()) {
                        // pageIndex is read at response time: page 1 replaces the rows, and later
                        // pages append.
                        if (pageIndex == 1) {
                            data.clear();
                        }
                        JSONObject jsonObject = new JSONObject(response.getResponse());
                        JSONArray array = jsonObject.optJSONArray("list");
                        // An empty page 1 shows the empty view; empty later pages hide it, since
                        // earlier rows stay listed.
                        if (array.length() > 0) {
                            linearLayout.setVisibility(View.GONE);
                            for (int i = 0; i < array.length(); i++) {
                                data.add(new Gson().fromJson(array.optString(i), MessageMeetingInfo.class));
                            }
                        } else {
                            if (pageIndex == 1) {
                                linearLayout.setVisibility(View.VISIBLE);
                            } else {
                                linearLayout.setVisibility(View.GONE);
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Redraws in finally, so also after a JSON error or an unsuccessful response;
                    // the error callback does nothing.
                    adapter.updateView(data);
                }

            }

            @Override
            public void onGetResponseError(int requestCode, VolleyError error) {

            }
        }, false);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row's meeting is taken from the list's adapter, and its id is passed to
        // MettingDetailsActivity as the "id" extra.
        MessageMeetingInfo meetingInfo = (MessageMeetingInfo) xListView.getAdapter().getItem(position);
        String meetingId = meetingInfo.getId();
        Intent intent=new Intent();
        intent.putExtra("id",meetingId);
        intent.setClass(mContext,MettingDetailsActivity.class);
        startActivity(intent);
    }
}
