/*
 * Shows a paged list of meeting messages fetched from the meeting message endpoint and opens a
 * meeting's details when a row is tapped. inflaterView builds the list, sets this fragment as both
 * pull listener and click listener, and issues the first request. After that, refresh, resume and
 * load more each set pageIndex and then call loadData. Every reply lands in the shared data list:
 * a page-1 reply replaces its contents, later pages extend it, and the adapter is handed the list
 * after each reply.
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

/**
 * 会议通知已接收界面
 */
public class MeetingDealtFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {


    private XListView xListView;
    /**
     * Page number sent as "page". It starts at 1, refresh and resume reset it to 1, and each load
     * more raises it by one. The reply callback reads it again to decide whether to clear data.
     */
    private int pageIndex = 1;
    /**
     * Backing list shared with the adapter. In this class it is changed only inside the reply
     * callback and is pushed to the adapter through updateView.
     */
    private ArrayList<MessageMeetingInfo> data = new ArrayList<>();
    private MessageMeetingAdapter adapter;
    /**
     * Empty-state view, shown only when page 1 comes back with no items.
     */
    private LinearLayout linearLayout;

    @Override
    public View inflaterView(Bundle savedInstanceState) {
        View view = View.inflate(mContext, R.layout.fragment_daiban, null);
        xListView = view.findViewById(R.id.message_listView);
        linearLayout = view.findViewById(R.id.linear_no_message);
        xListView.setPullLoadEnable(true);
        setListener();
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
    public void initData() {

    }


    @Override
    public void onRefresh() {
        pageIndex = 1;
        loadData();
        // The refresh indicator is stopped as soon as loadData returns, without waiting for the
        // reply callback.
        xListView.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        // For example, from page 1 a pull-up sends page=2, and the reply is appended after the
        // items already shown.
        pageIndex += 1;
        loadData();
        xListView.stopLoadMore();
    }
    @Override
    public void onResume() {
        // xListView is null until inflaterView has run, so a resume before inflation does nothing.
        if (xListView != null) {
            pageIndex = 1;
            loadData();
        }
        super.onResume();
    }

    private void loadData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("JTOKEN", getToken());
        map.put("type", "");
        map.put("page", String.valueOf(pageIndex));
        // Fixed page size of 10 rows per request; type and detailType are sent empty.
        map.put("rows", 10 + "");
        map.put("detailType", "");
        HttpLoader.post(MainUrl.URL_MESSAGE_MEETING, map, RBResponse.class, MainUrl.MESSAGE_MEETING_UNREAD_REQUEST_CODE, new HttpLoader.ResponseListener<RBResponse>() {
            @Override
            public void onGetResponseError(int code, VolleyError error) {

            }

            @Override
            public void onGetResponseSuccess(int code, RBResponse rbResponse) {
                try {
                    if (rbResponse.isSuccess()) {
                        // Only a first-page reply drops the old items, so refresh and resume
                        // rebuild the list while later pages add to it.
                        if (pageIndex == 1) {
                            data.clear();
                        }
                        JSONObject object = new JSONObject(rbResponse.getResponse());
                        JSONArray jsonArray = object.optJSONArray("list");
                        if (jsonArray.length() > 0) {
                            linearLayout.setVisibility(View.GONE);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each array element is read back as a JSON string and mapped to
                                // one MessageMeetingInfo.
                                MessageMeetingInfo info = new Gson().fromJson(jsonArray.optString(i), MessageMeetingInfo.class);
                                data.add(info);
                            }
                        } else {
                            // An empty later page keeps the items already loaded and keeps the
                            // empty view hidden.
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
                    // Runs even when isSuccess is false or the JSON fails to parse, so the adapter
                    // gets the current list after every reply.
                    adapter.updateView(data);
                }
            }
        }, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read through the list view's own adapter, which is the one the click
        // position refers to.
        MessageMeetingInfo info = (MessageMeetingInfo) xListView.getAdapter().getItem(position);
        String meetingId = info.getId();
        Intent intent = new Intent();
        // The meeting id is passed to MettingDetailsActivity under the key "id".
        intent.putExtra("id", meetingId);
        intent.setClass(mContext, MettingDetailsActivity.class);
        startActivity(intent);
    }

}
