/*
 * Shows a paged list of tasks requested with type "all", ten rows per page, and shows an
 * empty-state layout when the first page has nothing. pageIndex is shared by refresh (reset to 1),
 * load more (incremented) and onResume (reset and reload). loadData posts the token, type, page
 * and row count. On success, page 1 replaces the data and later pages append to it. The adapter is
 * updated after every success callback. Tapping a row opens TaskDetailsActivity with that task's
 * id.
 */
package com.obbelor.wisdomeducation.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.activity.TaskDetailsActivity;
import com.obbelor.wisdomeducation.adapter.MessageTaskAdapter;
import com.obbelor.wisdomeducation.base.BaseFragment;
import com.obbelor.wisdomeducation.bean.MessageTaskInfo;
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

public class TaskAllFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener
{

    /**
     * The page the next loadData asks for; page 1 also clears earlier rows.
     */
    private int pageIndex = 1;
    private XListView xListView;
    private MessageTaskAdapter adapter;
    private LinearLayout linearLayout;

    /**
     * Backing list given to the adapter at construction and passed again through updateView.
     */
    private ArrayList<MessageTaskInfo> data = new ArrayList<>();

    @Override
    public View inflaterView(Bundle savedInstanceState)
    {
        View view = View.inflate(mContext, R.layout.fragment_daiban, null);
        xListView = view.findViewById(R.id.message_listView);
        linearLayout = view.findViewById(R.id.linear_no_message);
        xListView.setPullLoadEnable(true);
        setListener();
        adapter = new MessageTaskAdapter(mContext,data);
        xListView.setAdapter(adapter);
        // The first load happens here, because initData is empty.
        loadData();
        return view;
    }

    @Override
    public void initData()
    {
    }

    private void setListener()
    {
        xListView.setXListViewListener(this);
        xListView.setOnItemClickListener(this);
    }


    @Override
    public void onRefresh()
    {
        pageIndex = 1;
        loadData();
        xListView.stopRefresh();
    }

    @Override
    public void onLoadMore()
    {
        // For example, after page 1 has loaded, load more requests page 2 and appends its rows.
        pageIndex += 1;
        loadData();
        xListView.stopLoadMore();
    }

    private void loadData()
    {
        final HashMap<String, String> map = new HashMap<>();
        map.put("JTOKEN", getToken());
        map.put("type", "all");
        map.put("page", String.valueOf(pageIndex));
        map.put("rows", "10");
        map.put("detailType", "");
        HttpLoader.post(MainUrl.URL_MESSAGE_TASK, map, RBResponse.class, MainUrl.MESSAGE_TASK_ALL_REQUEST_CODE, new HttpLoader.ResponseListener()
        {
            @Override
            public void onGetResponseSuccess(int code, RBResponse response)
            {

                try
                {
                    if (response.isSuccess())
                    {
                        // Only a first-page reply clears the list; later pages add to it.
                        if (pageIndex == 1)
                        {
                            data.clear();
                        }
                        String result = response.getResponse();
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray list = jsonObject.optJSONArray("list");
                        // A reply without "list" counts as an empty page.
                        if (list != null && list.length() > 0)
                        {
                            // Rows arrived, so the empty-state layout is hidden.
                            linearLayout.setVisibility(View.GONE);
                            for (int i = 0; i < list.length(); i++)
                            {
                                Gson gson = new Gson();
                                MessageTaskInfo taskInfo = gson.fromJson(list.optString(i), MessageTaskInfo.class);
                                data.add(taskInfo);
                            }
                        } else
                        {
                            // An empty first page shows the empty-state layout. An empty later
                            // page keeps it hidden because earlier rows exist.
                            if (pageIndex == 1)
                            {
                                linearLayout.setVisibility(View.VISIBLE);
                            } else
                            {
                                linearLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                } finally
                {
                    // Runs in finally, so the adapter is refreshed even when the reply failed or
                    // could not be parsed.
                    adapter.updateView(data);
                }
            }

            @Override
            public void onGetResponseError(int code, VolleyError exception)
            {

            }
        }, false);
    }

    @Override
    public void onResume()
    {
        // xListView is null until inflaterView runs. After that, every resume reloads from page 1.
        if (xListView != null )
        {
            pageIndex = 1;
            loadData();
        }
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The row is read through the list's own adapter at the clicked position and cast to
        // MessageTaskInfo. Its id goes into the "id" extra.
        String taskId = ((MessageTaskInfo) xListView.getAdapter().getItem(position)).getId();
        Intent intent = new Intent();
        intent.putExtra("id", taskId);
        intent.setClass(mContext, TaskDetailsActivity.class);
        startActivity(intent);
    }
}
