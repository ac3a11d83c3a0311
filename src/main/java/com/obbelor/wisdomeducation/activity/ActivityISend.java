/*
 * Lists the approval items the user started, fetched from the server one page at a time, with a
 * search box and a filter panel in the list's header row. loadData posts the shared searchText,
 * type, status and pageIndex, then either replaces the data list (page 1) or appends to it, and
 * ApprovalAdapter shows that list. Each action that changes a criterion first resets pageIndex to
 * 1. loadApprovalSelect fills dataArray with header rows and options for the filter grid, and the
 * tv_shure button reads the checked options back into type and status. Tapping a row opens
 * AuditDetailsActivity with that row's approvalUrl.
 */
package com.obbelor.wisdomeducation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.adapter.ApprovalAdapter;
import com.obbelor.wisdomeducation.adapter.ApprovalTypeAdapter;
import com.obbelor.wisdomeducation.base.BaseActivity;
import com.obbelor.wisdomeducation.bean.ApprovalInfo;
import com.obbelor.wisdomeducation.bean.ApprovalSelectBean;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.interfaces.IApprovalItemClick;
import com.obbelor.wisdomeducation.utils.ResourceUtil;
import com.obbelor.wisdomeducation.utils.net.HttpLoader;
import com.obbelor.wisdomeducation.utils.net.RBResponse;
import com.obbelor.wisdomeducation.view.xlistview.XListView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我发起的页面
 */
public class ActivityISend extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {
    /**
     * Pull-to-refresh list whose first row is headView; its refresh and load-more callbacks come
     * back to this activity.
     */
    private XListView xListView;
    private View headView;
    private LinearLayout linear_search, linear_screen, linear_condition, linear_search_title, linear_title, layout_header_left;
    private FrameLayout frameLayout;
    private TextView tv_screen, tv_select, tv_cancle, tv_shure;
    private ImageView iv_close, iv_select;
    /**
     * linearLayout is the empty-state view shown when page 1 has no rows; linear_dealt_type holds
     * the filter grid and takes the place of frameLayout while filtering.
     */
    private LinearLayout linearLayout, linear_dealt_type;

    private EditText et_search;
    private ApprovalAdapter adapter;

    /**
     * 1-based page number sent as "page"; while it is 1, a successful response replaces the list
     * instead of appending to it.
     */
    private int pageIndex = 1;
    /**
     * Rows shown by adapter, filled by every loadData response.
     */
    private ArrayList<ApprovalInfo.Program> data = new ArrayList<>();
    /**
     * Keyword sent as "data"; empty string while no search has been submitted.
     */
    private String searchText = "";

    private XRecyclerView xRecyclerView;
    private ApprovalTypeAdapter approvalTypeAdapter;
    /**
     * Filter grid rows: a header bean (tag true) followed by its options, each option's flag
     * holding the header title so tv_shure can tell status options from type options.
     */
    private ArrayList<ApprovalSelectBean> dataArray = new ArrayList<>();
    /**
     * Current filter sent with each request; status "0" and an empty type are the defaults that
     * iv_close restores. The titles are display text for the chosen options, empty when the 全部
     * option is chosen.
     */
    private String status = "0", type = "", typeTitle = "", statusTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_i_send);
        layout_header_left = findViewById(R.id.layout_header_left);
        layout_header_left.setOnClickListener(this);
        xListView = findViewById(R.id.message_listView);
        xRecyclerView = findViewById(R.id.appropval_recycle_view);
        linearLayout = findViewById(R.id.linear_no_message);
        frameLayout = findViewById(R.id.fram_list);
        linear_dealt_type = findViewById(R.id.linear_dealt_type);
        tv_shure = findViewById(R.id.tv_shure);
        xListView.setPullLoadEnable(true);
        //创建布局管理
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2, GridLayoutManager.VERTICAL, false);
        xRecyclerView.setLayoutManager(gridLayoutManager);
        xRecyclerView.setLoadingMoreEnabled(false);
        xRecyclerView.setPullRefreshEnabled(false);
        setListener();
        // initHeaderView runs before initSelectView so the header row is added before the list's
        // adapter is set.
        searchText = "";
        initHeaderView();
        initSelectView();
    }

    /**
     * Binds the adapter to the shared data list and requests the first page, then sets up the
     * filter grid and requests its options. The item-click callback is empty; tv_shure later reads
     * isChecked from the beans in dataArray.
     */
    private void initSelectView() {
        adapter = new ApprovalAdapter(mContext, data);
        xListView.setAdapter(adapter);
        loadData();
        approvalTypeAdapter = new ApprovalTypeAdapter();
        xRecyclerView.setAdapter(approvalTypeAdapter);
        approvalTypeAdapter.setIApprovalItemClick(new IApprovalItemClick() {
            @Override
            public void onApprovalItemClick() {

            }
        });
        loadApprovalSelect();
    }

    private void initHeaderView() {
        // Inflated without a parent because XListView takes it as a header row; the search bar,
        // filter button and current-filter chip live in it.
        headView = LayoutInflater.from(mContext).inflate(R.layout.approval_fragment_head, null);
        linear_search = headView.findViewById(R.id.linear_search);
        linear_screen = headView.findViewById(R.id.linear_screen);
        linear_condition = headView.findViewById(R.id.linear_conditions);
        linear_search_title = headView.findViewById(R.id.linear_search_title);
        linear_title = headView.findViewById(R.id.linear_title);
        tv_screen = headView.findViewById(R.id.tv_screen);
        tv_select = headView.findViewById(R.id.tv_select);
        iv_close = headView.findViewById(R.id.iv_close);
        tv_cancle = headView.findViewById(R.id.search_cancel);
        et_search = headView.findViewById(R.id.search);
        iv_select = headView.findViewById(R.id.iv_select);
        linear_search.setOnClickListener(this);
        linear_screen.setOnClickListener(this);
        tv_cancle.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        // tv_shure belongs to the activity layout, not the header, but is wired here with the
        // others.
        tv_shure.setOnClickListener(this);
        xListView.addHeaderView(headView);
    }

    @Override
    public boolean isSupportSwipeBack() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_search: //搜索
                // Entering search mode empties the list and shows the empty view until a keyword
                // is submitted; searchText is cleared so the old keyword no longer applies.
                searchText = "";
                data.clear();
                adapter.updateView(data);
                linearLayout.setVisibility(View.VISIBLE);
                linear_search_title.setVisibility(View.VISIBLE);
                linear_condition.setVisibility(View.GONE);
                linear_title.setVisibility(View.GONE);
                et_search.setVisibility(View.VISIBLE);
                et_search.setFocusable(true);
                et_search.setFocusableInTouchMode(true);
                et_search.requestFocus();
                showSoftKeyboard(et_search);
                // A new listener replaces the previous one on each tap. Only the keyboard's search
                // action is handled; a blank keyword, e.g. "  " trimmed to "", closes the keyboard
                // but loads nothing, so the list stays empty.
                et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            hideSoftKeyboard(et_search);
                            searchText = v.getText().toString().trim();
                            if (!TextUtils.isEmpty(searchText)) {
                                pageIndex = 1;
                                loadData();
                            }
                            return true;
                        }
                        return false;
                    }
                });
                break;
            case R.id.search_cancel: //取消
                // Leaving search clears the keyword and reloads page 1 with the current type and
                // status; the filter chip reappears only if tv_screen still holds text.
                et_search.getText().clear();
                searchText = "";
                et_search.setVisibility(View.GONE);
                hideSoftKeyboard(et_search);
                pageIndex = 1;
                loadData();
                linear_title.setVisibility(View.VISIBLE);
                linear_search_title.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(tv_screen.getText())) {
                    linear_condition.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.linear_screen: //筛选
                // Swaps the list for the filter grid; nothing is loaded until tv_shure is pressed.
                frameLayout.setVisibility(View.GONE);
                linear_dealt_type.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_close: // 关闭筛选条件
                // Resets the filter to its defaults and reloads page 1, then checks each option
                // titled 全部 in both groups and unchecks the rest so the grid matches the reset.
                linear_condition.setVisibility(View.GONE);
                status = "0";
                type = "";
                typeTitle = "";
                statusTitle = "";
                tv_screen.setText("");
                tv_select.setTextColor(ResourceUtil.getColors(R.color.colorGray));
                iv_select.setBackgroundResource(R.mipmap.icon_screen_gray);
                pageIndex = 1;
                loadData();
                for (int i = 0; i < dataArray.size(); i++) {
                    ApprovalSelectBean approvalSelectBean = dataArray.get(i);
                    if (TextUtils.equals("全部", approvalSelectBean.getTitle())) {
                        approvalSelectBean.setChecked(true);
                    } else {
                        approvalSelectBean.setChecked(false);
                    }
                }
                approvalTypeAdapter.updateView(dataArray);
                break;
            case R.id.layout_header_left:
                hideSoftKeyboard(et_search);
                finish();
                break;
            case R.id.tv_shure: //确定
                // Scans every row; for each checked option its flag decides whether its type value
                // goes into type or status. Header rows have no flag and match neither branch. If
                // several options in one group are checked, the last in list order wins.
                for (int i = 0; i < dataArray.size(); i++) {
                    //判断被点击的选中状态
                    boolean select = dataArray.get(i).isChecked();
                    //状态类型
                    String flag = dataArray.get(i).getFlag();
                    String title = dataArray.get(i).getTitle();
                    String type = dataArray.get(i).getType();
                    if (select) {
                        if (TextUtils.equals("类型", flag)) {
                            this.type = type;
                            if (!title.equals("全部"))
                                typeTitle = title;
                            else
                                typeTitle = "";
                            Log.d("approvalType", this.type);
                            Log.d("approvalType", typeTitle);
                        } else if (TextUtils.equals("状态", flag)) {
                            this.status = type;
                            if (!title.equals("全部"))
                                statusTitle = title;
                            else
                                statusTitle = "";
                            Log.d("approvalStatus", status);
                            Log.d("approvalStatus", statusTitle);
                        }
                    }
                }
                // The chip joins the two titles with a space, e.g. typeTitle "Leave" and an empty
                // statusTitle give "Leave "; when both groups are on 全部 the joined text is empty
                // and the chip hides.
                if (!TextUtils.isEmpty(typeTitle + statusTitle)) {
                    tv_screen.setText(typeTitle + " " + statusTitle);
                    tv_select.setTextColor(ResourceUtil.getColors(R.color.colorBlue));
                    iv_select.setBackgroundResource(R.mipmap.icon_screen_blue);
                    linear_condition.setVisibility(View.VISIBLE);
                } else {
                    tv_select.setTextColor(ResourceUtil.getColors(R.color.colorBlack));
                    iv_select.setBackgroundResource(R.mipmap.icon_screen_gray);
                    tv_screen.setText("");
                    linear_condition.setVisibility(View.GONE);
                }
                // Reloads page 1 with the new filter and returns from the grid to the list.
                pageIndex = 1;
                loadData();
                frameLayout.setVisibility(View.VISIBLE);
                linear_dealt_type.setVisibility(View.GONE);
                break;
        }
    }

    //监听
    private void setListener() {
        xListView.setXListViewListener(this);
        xListView.setOnItemClickListener(this);
    }

    @Override
    public void onRefresh() {
        // Refresh always restarts at page 1; in search mode it reloads only when the box holds a
        // keyword, so an empty search view stays empty. stopRefresh is called at once, without
        // waiting for the response.
        hideSoftKeyboard(et_search);
        pageIndex = 1;
        if (linear_search_title.getVisibility() == View.GONE) {
            loadData();
        } else if (!TextUtils.isEmpty(et_search.getText().toString().trim())) {
            loadData();
        }
        xListView.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        hideSoftKeyboard(et_search);
        // The next page is requested by incrementing pageIndex; because it is no longer 1,
        // loadData appends the rows.
        pageIndex++;
        loadData();
        xListView.stopLoadMore();
    }

    @Override
    public void onResume() {
        // On first start this follows onCreate, which has already requested page 1; later resumes
        // reload page 1 with the current keyword and filter.
        if (xListView != null) {
            pageIndex = 1;
            loadData();
        }
        super.onResume();
    }

    /**
     * 加载筛选条件
     */
    private void loadApprovalSelect() {
        HashMap<String, String> map = new HashMap<>();
        map.put("JTOKEN", getToken());
        HttpLoader.post(MainUrl.URL_APPROVAL_SELECT, map, RBResponse.class, MainUrl.CODE_APPROVAL_SELECT, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int requestCode, RBResponse response) {
                // Rebuilds dataArray as a 状态 header and its status options, then a 类型 header and
                // its type options, skipping a group whose array is empty; the first option of
                // each group starts checked. Each option's flag is its header's title, which
                // tv_shure matches on. The adapter is refreshed in finally even if parsing stops
                // part way.
                if (response.isSuccess()) {
                    dataArray.clear();
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response.getResponse());
                        JSONArray typeArray = jsonObject.optJSONArray("typeArray");
                        JSONArray statusArray = jsonObject.optJSONArray("statusArray");
                        //状态
                        if (statusArray.length() > 0) {
                            ApprovalSelectBean header = new ApprovalSelectBean();
                            header.setTag(true);
                            header.setTitle("状态");
                            dataArray.add(header);
                            for (int i = 0; i < statusArray.length(); i++) {
                                ApprovalSelectBean approvalSelectBean = new Gson().fromJson(statusArray.optString(i), ApprovalSelectBean.class);
                                approvalSelectBean.setFlag(header.getTitle());
                                if (i == 0) {
                                    approvalSelectBean.setChecked(true);
                                }
                                dataArray.add(approvalSelectBean);
                            }
                        }
                        //类型
                        if (typeArray.length() > 0) {
                            ApprovalSelectBean header = new ApprovalSelectBean();
                            header.setTag(true);
                            header.setTitle("类型");
                            dataArray.add(header);
                            for (int i = 0; i < typeArray.length(); i++) {
                                ApprovalSelectBean approvalSelectBean = new Gson().fromJson(typeArray.optString(i), ApprovalSelectBean.class);
                                approvalSelectBean.setFlag(header.getTitle());
                                if (i == 0) {
                                    approvalSelectBean.setChecked(true);
                                }
                                dataArray.add(approvalSelectBean);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        approvalTypeAdapter.updateView(dataArray);
                    }
                }
            }

            // Request errors are ignored and the grid keeps what it had.
            @Override
            public void onGetResponseError(int requestCode, VolleyError error) {

            }
        }, false);
    }

    private void loadData() {
        // Each request carries the token, keyword, type, status, page and a fixed page size of 10
        // rows.
        HashMap<String, String> map = new HashMap<>();
        map.put("JTOKEN", getToken());
        map.put("data", searchText);
        map.put("type", type);
        map.put("status", status);
        map.put("page", String.valueOf(pageIndex));
        map.put("rows", "10");
        HttpLoader.post(MainUrl.URL_APPROVAL_LAUNCH, map, RBResponse.class, MainUrl.CODE_APPROVAL_LAUNCH, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int requestCode, RBResponse response) {
                try {
                    if (response.isSuccess()) {
                        // Cleared only on a successful page-1 response, so a failed reload keeps
                        // the old rows.
                        if (pageIndex == 1) {
                            data.clear();
                        }
                        JSONObject jsonObject = new JSONObject(response.getResponse());
                        JSONArray jsonArray = jsonObject.optJSONArray("list");
                        // Rows are parsed by Gson from the whole response into ApprovalInfo and
                        // appended in order. The empty view shows only when page 1 is empty; an
                        // empty later page hides it and keeps the rows already loaded.
                        if (jsonArray.length() > 0) {
                            linearLayout.setVisibility(View.GONE);
                            ApprovalInfo approvalInfo = new Gson().fromJson(jsonObject.toString(), ApprovalInfo.class);
                            for (int i = 0; i < approvalInfo.list.size(); i++) {
                                data.add(approvalInfo.list.get(i));
                            }
                            Log.d("list", approvalInfo.toString());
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
                    // Runs on every answered request, including an unsuccessful one or a JSON
                    // error, so the list always reflects data.
                    adapter.updateView(data);
                }
            }

            // Network errors are ignored; the list keeps its current rows.
            @Override
            public void onGetResponseError(int requestCode, VolleyError error) {

            }
        }, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the row through xListView.getAdapter() with the raw click position; a null item or
        // an empty approvalUrl ends here without opening anything.
        ApprovalInfo.Program program = (ApprovalInfo.Program) xListView.getAdapter().getItem(position);
        if (program == null || TextUtils.isEmpty(program.approvalUrl)) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("approvalUrl", program.approvalUrl);
        intent.setClass(mContext, AuditDetailsActivity.class);
        startActivity(intent);
    }
}
