/*
 * Fetches notices of type "0" from the work notice endpoint a page at a time and shows them in a
 * pull-to-refresh list, opening the notice URL in NoticeDetailsActivity on tap. pageIndex is the
 * state shared by the pull callbacks, onResume and the reply handler. Callers set it and call
 * loadData, and the handler reads it to choose between replacing and appending. The adapter wraps
 * the data list from construction, and each reply ends by passing that list to updateView.
 */
package com.obbelor.wisdomeducation.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.activity.NoticeDetailsActivity;
import com.obbelor.wisdomeducation.adapter.FragmentNoticeAdapter;
import com.obbelor.wisdomeducation.base.BaseFragment;
import com.obbelor.wisdomeducation.bean.NoticeInfo;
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

public class NoticeUnreadFragment extends BaseFragment implements XListView.IXListViewListener,
        AdapterView.OnItemClickListener {
    private XListView xListView;
    private FragmentNoticeAdapter adapter;
    private int pageIndex = 1;
    /**
     * Only the reply handler appends to this list or clears it.
     */
    private ArrayList<NoticeInfo> data = new ArrayList<>();
    /**
     * Shown for an empty first page and hidden whenever items arrive.
     */
    private LinearLayout layout;

    @Override
    public View inflaterView(Bundle savedInstanceState) {
        View view = View.inflate(mContext, R.layout.fragment_unread, null);
        xListView = view.findViewById(R.id.unread_listView);
        layout = view.findViewById(R.id.linear_no_notice);
        xListView.setPullLoadEnable(true);
        setListener();
        adapter = new FragmentNoticeAdapter(mContext, data);
        xListView.setAdapter(adapter);
        loadData();
        return view;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        loadData();
        // Stops the pull indicator right away; the list itself changes later, when the reply
        // arrives.
        xListView.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        // Moves to the next page before loading, for example from page 2 to page 3, so the reply
        // is appended.
        pageIndex += 1;
        loadData();
        xListView.stopLoadMore();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reading the item through xListView's adapter keeps it in step with the clicked position.
        NoticeInfo item = (NoticeInfo) xListView.getAdapter().getItem(position);
        Intent intent = new Intent(getActivity(), NoticeDetailsActivity.class);
        intent.putExtra("url", item.getUrl());
        startActivity(intent);
    }

    private void setListener() {
        xListView.setXListViewListener(this);
        xListView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        // No reload happens before inflation; after it, each resume starts again from page 1.
        if (xListView != null) {
            pageIndex = 1;
            loadData();
        }
        super.onResume();
    }

    private void loadData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("JTOKEN", getToken());
        map.put("rows", 10 + "");
        // Request fields are the token, 10 rows, type "0" and the current page.
        map.put("type", "0");
        map.put("page", String.valueOf(pageIndex));
        HttpLoader.post(MainUrl.URL_WORK_NOTICE, map, RBResponse.class, MainUrl.NOTICE__UNREAD_REQUEST_CODE, new HttpLoader.ResponseListener<RBResponse>() {
            @Override
            public void onGetResponseError(int code, VolleyError error) {

            }

            @Override
            public void onGetResponseSuccess(int code, RBResponse rbResponse) {
                try {
                    if (rbResponse.isSuccess()) {
                        // Clearing happens here, at reply time, so the old items stay on screen
                        // until page 1 arrives.
                        if (pageIndex == 1) {
                            data.clear();
                        }
                        JSONObject jsonObject = new JSONObject(rbResponse.getResponse());
                        JSONArray arr = jsonObject.optJSONArray("noticeArray");
                        // Items in "noticeArray" are parsed one at a time from their JSON text.
                        if (arr.length() > 0) {
                            layout.setVisibility(View.GONE);
                            for (int i = 0; i < arr.length(); i++) {
                                String s = arr.optString(i);
                                NoticeInfo info = new Gson().fromJson(s, NoticeInfo.class);
                                data.add(info);
                            }
                        } else {
                            if (pageIndex == 1) {
                                layout.setVisibility(View.VISIBLE);
                            } else {
                                // A later page with no items leaves data unchanged.
                                layout.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The adapter is updated from finally, whatever the outcome of parsing.
                    adapter.updateView(data);
                }
            }
        }, false);
    }
}
