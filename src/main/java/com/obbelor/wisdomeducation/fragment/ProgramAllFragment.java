/*
 * Shows approval messages of type "all" in a paged list, filtered by a detail type that a
 * TypeEvent on EventBus can change, and opens an item's approval URL on tap. The fragment
 * registers with EventBus when its view is built and unregisters in onDestroy. Building the view
 * sends no request; loads come from onResume, the pull callbacks or an event, and each one sets
 * pageIndex and passes the type field as detailType. Replies are checked with org.json for a
 * non-empty "list" and then mapped whole by Gson into MessageProgramInfo, whose list entries are
 * added to data.
 */
package com.obbelor.wisdomeducation.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.activity.AuditDetailsActivity;
import com.obbelor.wisdomeducation.adapter.MessageProgramtAdapter;
import com.obbelor.wisdomeducation.base.BaseFragment;
import com.obbelor.wisdomeducation.bean.MessageProgramInfo;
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

/**
 * 审批通知——全部界面
 */
public class ProgramAllFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private XListView xListView;
    private int pageIndex = 1;
    /**
     * Holds MessageProgramInfo.Program rows shared with MessageProgramtAdapter; page-1 replies
     * replace them and later pages append to them.
     */
    private ArrayList<MessageProgramInfo.Program> data = new ArrayList<>();
    private MessageProgramtAdapter adapter;
    private LinearLayout linearLayout;
    /**
     * Current detailType filter. It starts empty, each TypeEvent replaces it, and refresh, load
     * more and resume reuse it.
     */
    private String type = "";
    @Override
    public View inflaterView(Bundle savedInstanceState) {
        // Registration here is paired with unregister in onDestroy; a view built again for the
        // same fragment keeps the registration it has.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        View view = View.inflate(mContext, R.layout.fragment_daiban, null);
        xListView = view.findViewById(R.id.message_listView);
        linearLayout = view.findViewById(R.id.linear_no_message);
        xListView.setPullLoadEnable(true);
        setListener();
        adapter = new MessageProgramtAdapter(mContext, data);
        xListView.setAdapter(adapter);
        // No load here; the list stays empty until a resume, a pull or an event triggers loadData.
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
        // The indicator is stopped right away rather than from the reply.
        xListView.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        pageIndex += 1;
        loadData(type);
        // The current filter is kept while paging, so a filter set by an event still applies to
        // page 2.
        xListView.stopLoadMore();
    }
    @Override
    public void onResume() {
        if (xListView != null) {
            pageIndex = 1;
            // Reloads the first page with whatever filter the last event left.
            loadData(type);
        }
        super.onResume();
    }
    /**
     * The parameter shadows the type field; every caller here passes that field in.
     */
    private void loadData(String type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("JTOKEN", getToken());
        // "type" is fixed to "all" here; the filter goes in "detailType".
        map.put("type", "all");
        map.put("page", String.valueOf(pageIndex));
        map.put("rows", 10 + "");
        map.put("detailType", type);
        HttpLoader.post(MainUrl.URL_MESSAGE_AUDIT, map, RBResponse.class, 100014, new HttpLoader.ResponseListener<RBResponse>() {
            @Override
            public void onGetResponseError(int code, VolleyError error) {

            }

            @Override
            public void onGetResponseSuccess(int code, RBResponse rbResponse) {
                try {
                    if (rbResponse.isSuccess()) {
                        // Cleared at reply time, based on the pageIndex in effect then.
                        if (pageIndex == 1) {
                            data.clear();
                        }

                        JSONObject jsonObject = new JSONObject(rbResponse.getResponse());
                        // The org.json array is used only to test for items; the items themselves
                        // come from the Gson parse below.
                        JSONArray arr = jsonObject.optJSONArray("list");
                        if (arr.length() > 0) {
                            linearLayout.setVisibility(View.GONE);
                            // The whole response object is mapped at once, and rows are then read
                            // from the list field of the result.
                            MessageProgramInfo info = new Gson().fromJson(jsonObject.toString(), MessageProgramInfo.class);
                            for (int i = 0;i<info.list.size();i++){
                                data.add(info.list.get(i));
                            }
                            Log.d("list",info.toString());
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
                    // Runs on every reply, including parse failures and unsuccessful results.
                    adapter.updateView(data);
                }
            }
        }, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MessageProgramInfo.Program info = (MessageProgramInfo.Program) xListView.getAdapter().getItem(position);
        String approvalUrl = info.approvalUrl;
        Intent intent = new Intent();
        // The approval page URL is passed under the key "approvalUrl".
        intent.putExtra("approvalUrl", approvalUrl);
        intent.setClass(mContext, AuditDetailsActivity.class);
        startActivity(intent);
    }
    /**
     * POSTING delivers the event on the thread that posted it, so loadData is called from that
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEventPosting(TypeEvent typeEvent){
        // A new filter restarts at page 1, so its reply replaces the old rows.
        pageIndex = 1;
        type = typeEvent.getType();
        loadData(type);
        Log.d("evenType12",type);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, events are no longer delivered to the fragment.
        EventBus.getDefault().unregister(this);
    }
}
