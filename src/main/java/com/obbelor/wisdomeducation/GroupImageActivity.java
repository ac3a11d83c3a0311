/*
 * Shows a group's history images in a four-column grid with date headings. onCreate reads the
 * group id from the intent, starts the history request, then builds the grid and its adapter.
 * getHistoryImage posts the page request, and its success callback appends rows to the shared data
 * list. The callback adds a heading row whenever the day changes and then the image row, and
 * pushes the whole list to the adapter. Tapping an item opens ActivityPreview with that item's
 * image URL and date.
 */
package com.obbelor.wisdomeducation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.widget.LinearLayout;

import com.obbelor.wisdomeducation.activity.ActivityPreview;
import com.obbelor.wisdomeducation.adapter.GroupImageAdapter;
import com.obbelor.wisdomeducation.base.BaseActivity;
import com.obbelor.wisdomeducation.bean.GroupImageBean;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.interfaces.TabRecycleOnItemClick;
import com.obbelor.wisdomeducation.utils.DateUtils;
import com.obbelor.wisdomeducation.utils.net.HttpLoader;
import com.obbelor.wisdomeducation.utils.net.RBResponse;
import com.android.volley.VolleyError;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupImageActivity extends BaseActivity {
    private XRecyclerView xRecyclerView;
    private GroupImageAdapter adapter;

    private LinearLayout linearLayout;
    /**
     * The page number sent with each request; only page 1 is requested here, since load-more is
     * turned off.
     */
    private int pageIndex = 1;
    /**
     * Holds heading rows (tag true, time only) and image rows (time and image path) in display
     * order; every response appends to it and nothing clears it.
     */
    private ArrayList<GroupImageBean> data = new ArrayList<>();
    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_image);
        groupId = getIntent().getStringExtra("groupId");
        getHistoryImage("");
        xRecyclerView = findViewById(R.id.group_image_recycle_view);
        xRecyclerView.setRefreshProgressStyle(22);
        xRecyclerView.setLoadingMoreProgressStyle(22);
        // Four columns per row, scrolling vertically.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 4, GridLayoutManager.VERTICAL, false);
        xRecyclerView.setLayoutManager(gridLayoutManager);
        xRecyclerView.setLoadingMoreEnabled(false);
        adapter = new GroupImageAdapter();
        adapter.setTabRecycleOnItemClickListener(new TabRecycleOnItemClick() {
            @Override
            public void onItemButtonClick(int position) {
            }

            @Override
            public void onItemClick(int position) {
                // 预览大图
                Intent intent = new Intent(mContext, ActivityPreview.class);
                // The stored image path goes through MainUrl.getImgUrl to build the full address,
                // and the row's date becomes the preview title.
                intent.putExtra("url", MainUrl.getImgUrl(adapter.getItem(position).image));
                intent.putExtra("title", adapter.getItem(position).time);
                startActivity(intent);
            }

            @Override
            public void onItemClick(int one, int two) {
            }
        });
        xRecyclerView.setAdapter(adapter);
    }

    /**
     * Posts the token, group id, page, a page size of 20 and the search key under request code
     * 100072; on a success response it parses the "list" array and updates the adapter.
     */
    private void getHistoryImage(String key) {
        HashMap<String, String> parms = new HashMap<>();
        parms.put("JTOKEN", getToken());
        parms.put("id", groupId);
        parms.put("page", pageIndex + "");
        parms.put("rows", "20");
        parms.put("key", key);
        HttpLoader.post(MainUrl.URL_GROUP_HISTORY_IMAGE, parms, RBResponse.class, 100072, new HttpLoader.ResponseListener() {

            @Override
            public void onGetResponseSuccess(int requestCode, final RBResponse response) {
                try {
                    if (response.isSuccess()) {
                        int item = pageIndex;
                        JSONObject jsonObject = new JSONObject(response.getResponse());
                        JSONArray jsonArray = jsonObject.optJSONArray("list");
                        // An empty list adds no rows, but the adapter is still refreshed with the
                        // current data.
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject imageJson = jsonArray.optJSONObject(i);
                                JSONObject extra = imageJson.optJSONObject("extra");
                                long timestamp = imageJson.optLong("timestamp");
                                String date = DateUtils.getImageDate(timestamp);
                                // 新的一天先加日期标题，再加图片
                                if (data.isEmpty() || !date.equals(data.get(data.size() - 1).time)) {
                                    GroupImageBean title = new GroupImageBean();
                                    title.time = date;
                                    title.tag = true;
                                    data.add(title);
                                }
                                GroupImageBean image = new GroupImageBean();
                                image.time = date;
                                // The image path sits in the nested "extra" object, not on the
                                // item itself.
                                image.image = extra.optString("image_path");
                                data.add(image);
                            }
                        }
                        // The adapter always gets the full accumulated list, not only this page.
                        adapter.updateView(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGetResponseError(int requestCode, VolleyError error) {
            }
        }, false);
    }
}
