/*
 * Lists notices of type "1" from the work notice endpoint, ten per page, and opens a notice's URL
 * when a row is tapped. Inflation creates the list, the adapter and the empty view before the
 * first request is sent, so the reply callback finds them in place. Refresh, resume and load more
 * only change pageIndex and call request. Each reply either replaces or extends the data list and
 * then hands it to the adapter.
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

public class NoticeReadFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private XListView xListView;
    private FragmentNoticeAdapter adapter;
    /**
     * A value of 1 means the next reply replaces the list; any higher value means the reply is
     * appended.
     */
    private int pageIndex = 1;
    private ArrayList<NoticeInfo> data = new ArrayList<>();
    private LinearLayout layout;

    @Override
    public View inflaterView(Bundle savedInstanceState) {
        View view = View.inflate(mContext, R.layout.fragment_read, null);
        xListView = view.findViewById(R.id.unread_listView);
        layout = view.findViewById(R.id.linear_no_notice);
        xListView.setPullLoadEnable(true);
        adapter = new FragmentNoticeAdapter(mContext, data);
        xListView.setAdapter(adapter);
        setListener();
        request();
        return view;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        request();
        // stopRefresh is called right after the request is issued, not from the reply callback.
        xListView.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        pageIndex += 1;
        request();
        xListView.stopLoadMore();
    }

    @Override
    public void onResume() {
        // The guard skips the reload when the view has not been built; otherwise, coming back to
        // this screen reloads from page 1.
        if (xListView != null) {
            pageIndex = 1;
            request();
        }
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NoticeInfo item = (NoticeInfo) xListView.getAdapter().getItem(position);
        Intent intent = new Intent(getActivity(), NoticeDetailsActivity.class);
        // Only the notice's URL is passed on, under the key "url".
        intent.putExtra("url", item.getUrl());
        startActivity(intent);
    }

    private void setListener() {
        xListView.setXListViewListener(this);
        xListView.setOnItemClickListener(this);
    }

    private void request() {
        HashMap<String, String> map = new HashMap<>();
        map.put("JTOKEN", getToken());
        map.put("rows", 10 + "");
        // type "1" is the only request field that differs from the unread notice list, which sends
        // "0".
        map.put("type", "1");
        map.put("page", String.valueOf(pageIndex));
        HttpLoader.post(MainUrl.URL_WORK_NOTICE, map, RBResponse.class, MainUrl.NOTICE_READ_REQUEST_CODE, new HttpLoader.ResponseListener<RBResponse>() {
            @Override
            public void onGetResponseError(int code, VolleyError error) {

            }

            @Override
            public void onGetResponseSuccess(int code, RBResponse rbResponse) {
                try {
                    if (rbResponse.isSuccess()) {
                        // pageIndex is read when the reply arrives, not when the request was sent.
                        if (pageIndex == 1) {
                            data.clear();
                        }
                        JSONObject jsonObject = new JSONObject(rbResponse.getResponse());
                        // Notices come in the "noticeArray" field of the response body, and Gson
                        // parses each element into a NoticeInfo.
                        JSONArray arr = jsonObject.optJSONArray("noticeArray");
                        if (arr.length() > 0) {
                            layout.setVisibility(View.GONE);
                            for (int i = 0; i < arr.length(); i++) {
                                String s = arr.optString(i);
                                NoticeInfo info = new Gson().fromJson(s, NoticeInfo.class);
                                data.add(info);
                            }
                        } else {
                            // For example, an empty page 1 shows the empty view, while an empty
                            // page 3 leaves the loaded items in place and hides it.
                            if (pageIndex == 1) {
                                layout.setVisibility(View.VISIBLE);
                            } else {
                                layout.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Placed in finally so the adapter is refreshed even after a failed parse or a
                    // reply whose isSuccess is false.
                    adapter.updateView(data);
                }
            }
        }, false);
    }
}
