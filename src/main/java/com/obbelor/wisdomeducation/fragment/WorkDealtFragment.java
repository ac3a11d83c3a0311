/*
 * Shows a paged list of message notices from the same notice URL, sent with an empty type and the
 * unread request code, ten rows a page, narrowed by a detail type from TypeEvent. pageIndex, type
 * and data are shared by refresh, load-more, resume and the event handler, which set the page and
 * call loadData. Its callback clears data on page 1 or appends to it otherwise, then gives it to
 * the adapter. The no-message view appears only for an empty first page, and tapping a row opens
 * its detail URL.
 */
package com.obbelor.wisdomeducation.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.activity.NoticeDetailsActivity;
import com.obbelor.wisdomeducation.adapter.FragmentMessageListAdapter;
import com.obbelor.wisdomeducation.base.BaseFragment;
import com.obbelor.wisdomeducation.bean.MessageNoticeInfo;
import com.obbelor.wisdomeducation.bean.TypeEvent;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.utils.net.HttpLoader;
import com.obbelor.wisdomeducation.utils.net.RBResponse;
import com.obbelor.wisdomeducation.view.xlistview.XListView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkDealtFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private XListView xListView;
    private FragmentMessageListAdapter adapter;
    private LinearLayout linear_no_message;

    /**
     * Page sent with each request. Set to 1 by refresh, resume and TypeEvent and raised by
     * load-more; the callback reads its value when the reply arrives.
     */
    private int pageIndex = 1;
    private ArrayList<MessageNoticeInfo> data = new ArrayList<>();
    /**
     * Detail filter sent as detailType; empty until a TypeEvent arrives.
     */
    private String type = "";


    @Override
    public View inflaterView(Bundle savedInstanceState) {
        View view = View.inflate(mContext, R.layout.fragment_daiban, null);
        xListView = view.findViewById(R.id.message_listView);
        xListView.setPullLoadEnable(true);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setListener();
        // The adapter keeps this same data list, which later responses refill in place.
        adapter = new FragmentMessageListAdapter(mContext, data);

        linear_no_message = view.findViewById(R.id.linear_no_message);
        xListView.setAdapter(adapter);
        // Initial page-1 request; onResume repeats it once xListView has been assigned.
        loadData(type);

        return view;
    }

    @Override
    public void initData() {

    }

    private void setListener() {
        xListView.setXListViewListener(this);
        xListView.setOnItemClickListener(this);
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        loadData(type);
        // Closes the refresh header right after loadData returns, before any reply is handled.
        xListView.stopRefresh();
    }

    @Override
    public void onLoadMore() {//加载更多
        // Example: with page 1 shown, a pull requests page=2 and appends its rows.
        pageIndex++;
        loadData(type);
        xListView.stopLoadMore();
    }

    private void loadData(String detailType) {
        HashMap<String, String> map = new HashMap<>();
        map.put("JTOKEN", getToken());
        // Unlike the all-messages list, type goes out empty; only detailType filters.
        map.put("type", "");
        map.put("page", String.valueOf(pageIndex));
        map.put("rows", "10");
        map.put("detailType", detailType);

        HttpLoader.post(MainUrl.URL_MESSAGE_NOTICE, map, RBResponse.class, MainUrl.MESSAGE_NOTICE_UNREAD_REQUEST_CODE, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int requestCode, RBResponse response) {
                try {
                    // An unsuccessful reply leaves data untouched; the finally block still updates
                    // the adapter.
                    if (response.isSuccess()) {
                        if (pageIndex == 1) {
                            data.clear();
                        }

                        JSONObject responObj = new JSONObject(response.getResponse());
                        JSONArray jsonArray = responObj.optJSONArray("list");
                        if (jsonArray.length() > 0) {
                            linear_no_message.setVisibility(View.GONE);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each element is read as a JSON string and converted by Gson into
                                // a MessageNoticeInfo.
                                data.add(new Gson().fromJson(jsonArray.optString(i), MessageNoticeInfo.class));
                            }
                        } else {
                            // Empty reply: the placeholder shows for page 1 only, so earlier rows
                            // stay visible on an empty later page.
                            if (pageIndex == 1) {
                                linear_no_message.setVisibility(View.VISIBLE);
                            } else {
                                linear_no_message.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Reached whether parsing succeeded, the reply failed or a JSON error was
                    // caught.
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
        // Sends the tapped notice's detail URL to NoticeDetailsActivity as the extra url.
        String url = ((MessageNoticeInfo) xListView.getAdapter().getItem(position)).getDetailUrl();
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.setClass(getActivity(), NoticeDetailsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        // Reloads from page 1 on every resume once the list view exists.
        if (xListView != null) {
            pageIndex = 1;
            loadData(type);
        }
        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEventPosting(TypeEvent event) {
        // Switching detail type restarts at page 1; runs on the posting thread under POSTING.
        pageIndex = 1;
        type = event.getType();
        loadData(type);
    }
}
