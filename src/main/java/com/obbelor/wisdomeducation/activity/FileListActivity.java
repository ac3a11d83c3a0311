/*
 * Shows a group's shared files as a paged pull-to-refresh list and opens a detail screen for a
 * tapped file. getHistoryFile posts the group id, the page number and a page size of 10. On
 * success it hands the page's entries to loadData, which fetches each sender's name and avatar
 * before adding that file's row. The pageIndex, data and files fields are shared between these
 * callbacks. pageIndex decides whether a response replaces or extends data, and files tells a
 * sender lookup whether its page is still current. Refresh, resume and load-more only set
 * pageIndex before calling getHistoryFile.
 */
package com.obbelor.wisdomeducation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.adapter.GroupFileListAdapter;
import com.obbelor.wisdomeducation.base.BaseActivity;
import com.obbelor.wisdomeducation.bean.GroupFileBean;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.utils.net.HttpLoader;
import com.obbelor.wisdomeducation.utils.net.RBResponse;
import com.obbelor.wisdomeducation.view.xlistview.XListView;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileListActivity extends BaseActivity implements XListView.IXListViewListener ,AdapterView.OnItemClickListener{

    private XListView xListView;
    private LinearLayout linearLayout;
    private LinearLayout linear_return;

    private GroupFileListAdapter adapter;
    /**
     * Page sent in the next request, starting at 1; a page-1 response replaces the rows and any
     * higher page appends to them.
     */
    private int pageIndex = 1;// 当前页数
    /**
     * Rows shown by the adapter, added one at a time in loadData and pushed to the adapter after
     * each lookup.
     */
    private ArrayList<GroupFileBean> data = new ArrayList<>();
    /** The page whose sender lookups run now, or run next once the older page's lookup is back. */
    private JSONArray files;
    /**
     * Read once from the launching intent's "groupId" extra and sent as "id" with every page
     * request.
     */
    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_list);
        initView();


    }

    private void initView() {
        xListView = findViewById(R.id.file_listView);
        linear_return = findViewById(R.id.layout_header_left);
        linear_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileListActivity.this.finish();
            }
        });

        xListView.setXListViewListener(this);
        xListView.setOnItemClickListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(true);
        linearLayout = findViewById(R.id.linear_no_message);
        Intent intent = getIntent();
        groupId = intent.getStringExtra("groupId");
        adapter = new GroupFileListAdapter(mContext, data);
        xListView.setAdapter(adapter);
        // First page request; onResume also sends one when it runs after this, since xListView is
        // set by then.
        getHistoryFile("");
    }

    @Override
    public void onRefresh() {
        // Resetting to page 1 makes the response clear data before the new rows are added.
        pageIndex = 1;
        getHistoryFile("");
        // Stops the refresh indicator right after the request is sent, not when the response
        // arrives.
        xListView.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        // Advances even if the previous page was empty; an empty page above 1 adds nothing and
        // keeps the empty notice hidden. Example: after pages 1 and 2, the next pull asks for page
        // 3.
        pageIndex = pageIndex + 1;
        getHistoryFile("");
        xListView.stopLoadMore();
    }

    @Override
    public void onResume() {
        // xListView is null only before initView has run, so this skips the reload until the views
        // exist.
        if (xListView != null) {
            pageIndex = 1;
            getHistoryFile("");
        }
        super.onResume();
    }


    private void getHistoryFile(String keyword) {
        HashMap<String, String> params = new HashMap<>();
        params.put("JTOKEN", getToken());
        params.put("id", groupId);
        params.put("page", pageIndex + "");
        params.put("rows", "10");
        params.put("key", keyword);
        HttpLoader.post(MainUrl.URL_GROUP_HISTORY_FILE, params, RBResponse.class, MainUrl.CODE_GROUP_HISTORY_FILE, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int requestCode, RBResponse response) {
                try {
                    if (response.isSuccess()) {
                        // Clearing only inside the success branch keeps the old rows on screen
                        // when a page-1 request fails.
                        if (pageIndex == 1) {
                            data.clear();
                        }
                        JSONObject jsonObject = new JSONObject(response.getResponse());
                        JSONArray jsonArray = jsonObject.optJSONArray("list");
                        if (jsonArray.length()>0){
                            linearLayout.setVisibility(View.GONE);
                            // A file is added only when its sender lookup succeeds, and a failed
                            // lookup leaves that file out. The lookups share one request code, so
                            // they run one after another, in the list's order. While an older
                            // page's lookup is in flight this first one is dropped, and that
                            // lookup's answer goes on with this page instead.
                            files = jsonArray;
                            loadData(jsonArray, 0);

                        }else {
                            if (pageIndex == 1) {
                                // The "no message" layout shows only when the first page itself is
                                // empty, not when a later page runs out.
                                linearLayout.setVisibility(View.VISIBLE);
                            } else {
                                linearLayout.setVisibility(View.GONE);
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }finally {
                    // Runs even after a parse error, so the list shows whatever data holds at that
                    // point, e.g. the just-cleared list for page 1.
                    adapter.updateView(data);

                }
            }

            @Override
            public void onGetResponseError(int requestCode, VolleyError error) {
            }
        }, false);
    }

    /**
     * Builds one row from the file entry at index and the sender's details, then goes on with the
     * next entry. The entry holds "timestamp", and its "extra" object holds the file path, name and
     * size.
     */
    private void loadData(final JSONArray list, final int index) {
        // index must be within list; callers start at 0 and advance only while index + 1 <
        // list.length().
        final JSONObject json = list.optJSONObject(index);
        String userID = json.optString("f_user");
        HashMap<String, String> params = new HashMap<>();
        params.put("JTOKEN", getToken());
        params.put("userId", userID);
        HttpLoader.post(MainUrl.URL_CONTACT_DETAILS, params, RBResponse.class, MainUrl.CODE_CONTACT_DETAILS, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int requestCode, RBResponse response) {
                // files is reassigned to each new page's array, so a reference mismatch means a
                // newer page arrived; the rest of this older page is not looked up, and the newer
                // page starts from its first entry.
                if (list != files) {
                    loadData(files, 0);
                    return;
                }
                try {
                    if (response.isSuccess()) {
                        JSONObject jsonObject = new JSONObject(response.getResponse());
                        JSONObject jRes = jsonObject.optJSONObject("user");
                        String userName = jRes.getString("userName");
                        String headImg = jRes.getString("headImg");
                        GroupFileBean fileBean = new GroupFileBean();
                        JSONObject extra = json.optJSONObject("extra");

                        fileBean.setName(userName);
                        fileBean.setHeadImage(headImg);
                        fileBean.setTimestamp(json.optString("timestamp"));
                        fileBean.setFile_path(extra.optString("file_path"));
                        fileBean.setFile_name(extra.optString("file_name"));
                        fileBean.setFile_size(extra.optString("file_size"));
                        // Rows are appended in the order of list, since the next lookup starts
                        // only after this one finishes.
                        data.add(fileBean);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    adapter.updateView(data);
                    // Continuing the chain from finally lets the remaining entries load even when
                    // one sender's details fail to parse.
                    if (index + 1 < list.length()) {
                        loadData(list, index + 1);
                    }
                }
            }

            @Override
            public void onGetResponseError(int requestCode, VolleyError error) {
                if (list != files) {
                    loadData(files, 0);
                    return;
                }
                // A failed lookup skips this entry but still moves on, so one bad sender does not
                // stop the page.
                if (index + 1 < list.length()) {
                    loadData(list, index + 1);
                }
            }
        }, false);

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The item is taken from the list view's own adapter, so the position is resolved there
        // rather than by indexing data.
        GroupFileBean fileBean = (GroupFileBean) xListView.getAdapter().getItem(i);
        Intent intent = new Intent();
        // FileDetailsActivity receives the path, name and size under these extra keys.
        intent.putExtra("fileUrl",fileBean.getFile_path());
        intent.putExtra("fileName",fileBean.getFile_name());
        intent.putExtra("fileSize",fileBean.getFile_size());
        intent.setClass(mContext,FileDetailsActivity.class);
        startActivity(intent);
    }
}
