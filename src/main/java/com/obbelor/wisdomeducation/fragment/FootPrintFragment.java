/*
 * Loads the user's sign-in records from the footprint endpoint into an XListView, appending each
 * page of entries from appSignList to the shared data list. initData attaches the adapter and
 * requests the first page. Refresh, load more and onResume only change pageIndex and call
 * loadData, whose callback clears data when pageIndex is 1 at response time.
 */
package com.obbelor.wisdomeducation.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.adapter.SignFootAdapter;
import com.obbelor.wisdomeducation.base.BaseFragment;
import com.obbelor.wisdomeducation.bean.SignFootBean;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.utils.net.ALog;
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
 * Sign-in footprint list, ten a page: pull to refresh reloads the first page, load more appends
 * the next one.
 */
public class FootPrintFragment extends BaseFragment implements XListView.IXListViewListener {
    private XListView xListView;
    private LinearLayout linearLayout;
    private int pageIndex = 1;
    private SignFootAdapter adapter;
    private ArrayList<SignFootBean> data = new ArrayList<>();

    @Override
    public View inflaterView(Bundle savedInstanceState) {
        View view = View.inflate(mContext, R.layout.fragment_read, null);
        xListView = view.findViewById(R.id.unread_listView);
        linearLayout = view.findViewById(R.id.linear_no_notice);
        // The empty view is hidden at start, and loadData never toggles it.
        linearLayout.setVisibility(View.GONE);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(true);
        xListView.setXListViewListener(this);
        return view;
    }

    @Override
    public void initData() {
        adapter = new SignFootAdapter(mContext, data);
        xListView.setAdapter(adapter);
        loadData();
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        loadData();
        // stopRefresh and stopLoadMore end the pull indicators right after the request is queued,
        // before any response.
        xListView.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        // A page with no entries still advances pageIndex, so each further load more asks for the
        // next higher page.
        pageIndex++;
        loadData();
        xListView.stopLoadMore();
    }

    @Override
    public void onResume() {
        if (xListView != null) {
            // Resets the page and reloads it, so the list holds page 1 alone and the next load
            // more asks for page 2 once.
            pageIndex = 1;
            loadData();
        }
        super.onResume();
    }

    private void loadData() {
        HashMap<String, String> maps = new HashMap<>();
        maps.put("JTOKEN", getToken());
        maps.put("page", String.valueOf(pageIndex));
        // "time" is sent empty and rows fixed at ten; page is the current pageIndex.
        maps.put("time", "");
        maps.put("rows", "10");
        HttpLoader.post(MainUrl.URL_FOOT_PRINT, maps, RBResponse.class, MainUrl.CODE_FOOT_PRINT, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int requestCode, RBResponse response) {
                try {
                    if (response.isSuccess()) {
                        if (pageIndex == 1) {
                            data.clear();
                        }
                        JSONObject jsonObject = new JSONObject(response.getResponse());
                        ALog.d(jsonObject.toString());
                        JSONArray array = jsonObject.optJSONArray("appSignList");
                        // A missing or empty appSignList adds nothing; on page 1 the list still
                        // ends up empty because it was cleared above.
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                data.add(new Gson().fromJson(array.optString(i), SignFootBean.class));
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs even on JSON errors or unsuccessful responses, redrawing whatever data
                    // holds; the error callback leaves the list unchanged.
                    adapter.updateView(data);
                }
            }

            @Override
            public void onGetResponseError(int requestCode, VolleyError error) {

            }
        }, false);
    }
}
