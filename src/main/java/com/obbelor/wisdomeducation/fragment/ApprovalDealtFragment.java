/*
 * Lists approvals the user has dealt with in a paged XListView, with a search bar and a type
 * filter inside a list header. inflaterView binds the views and the header. initData attaches both
 * adapters and fetches the filter options. loadData then fetches pages of ten into the shared data
 * list, using the current searchText, type and pageIndex. Search, refresh, load more, filter
 * confirm and onResume each set pageIndex before calling loadData, whose callback clears data only
 * when pageIndex is 1 at the moment the response arrives. While the filter picker is open it
 * replaces the list frame, and loadApprovalSelect fills it from dataArray.
 */
package com.obbelor.wisdomeducation.fragment;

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
import com.obbelor.wisdomeducation.activity.AuditDetailsActivity;
import com.obbelor.wisdomeducation.adapter.ApprovalAdapter;
import com.obbelor.wisdomeducation.adapter.ApprovalTypeAdapter;
import com.obbelor.wisdomeducation.base.BaseFragment;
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

public class ApprovalDealtFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private XListView xListView;
    private XRecyclerView xRecyclerView;
    private LinearLayout linearLayout;
    private LinearLayout linear_title;
    private LinearLayout linear_search_title;
    private TextView tv_cancle;
    private ImageView iv_close;
    /**
     * One-based page number sent as "page"; reset to 1 for every fresh query and incremented by
     * load more.
     */
    private int pageIndex = 1;
    private ApprovalAdapter adapter;
    /**
     * Rows shown by adapter; loadData appends to it and clears it when a page-1 response arrives,
     * and opening search empties it at once.
     */
    private ArrayList<ApprovalInfo.Program> data = new ArrayList<>();
    private EditText et_search;
    /**
     * Sent as "data" in loadData; an empty string means no search filter.
     */
    private String searchText = "";
    private LinearLayout linear_search;
    private LinearLayout linear_screen;
    private View headView;
    private TextView tv_screen;
    private ImageView iv_select;
    private FrameLayout frameLayout;
    private LinearLayout linear_condition;
    /**
     * Filter options shown in the picker: a group header titled 类型 followed by the type options
     * from the server, each carrying the checked state that tv_shure reads on confirm.
     */
    private ArrayList<ApprovalSelectBean> dataArray = new ArrayList<>();
    private ApprovalTypeAdapter approvalTypeAdapter;
    private TextView tv_shure;
    private LinearLayout linear_dealt_type;
    /**
     * Value sent as "type" in loadData; set from the checked option on confirm and emptied by
     * iv_close.
     */
    private String type = "";
    /**
     * Label of the chosen type for the condition bar; left empty when the option titled 全部 is
     * chosen.
     */
    private String typeTitle="";
    /**
     * Joined after typeTitle in the condition bar text on confirm, and reset by iv_close.
     */
    private String statusTitle="";
    private TextView tv_select;

    @Override
    public View inflaterView(Bundle savedInstanceState) {
        View view = View.inflate(mContext, R.layout.fragment_approval, null);
        xListView = view.findViewById(R.id.message_listView);
        xRecyclerView = view.findViewById(R.id.appropval_recycle_view);
        linearLayout = view.findViewById(R.id.linear_no_message);
        frameLayout = view.findViewById(R.id.fram_list);
        linear_dealt_type = view.findViewById(R.id.linear_dealt_type);
        tv_shure = view.findViewById(R.id.tv_shure);
        xListView.setPullLoadEnable(true);
        //	1.设置列表显示的样式
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2, GridLayoutManager.VERTICAL, false);
        xRecyclerView.setLayoutManager(gridLayoutManager);
        // The filter options sit two per row; the recycler's own load more and pull refresh are
        // off because the option list is fetched once in initData.
        xRecyclerView.setLoadingMoreEnabled(false);
        xRecyclerView.setPullRefreshEnabled(false);
        setListener();
        // Must run after xListView and tv_shure are found, since it adds the header to xListView
        // and sets tv_shure's click listener; tv_shure lives in the main layout, not in the
        // header.
        initHeaderView();
        return view;
    }

    private void initHeaderView() {
        // The header is inflated without a parent and added to xListView as its first row, so
        // positions passed to onItemClick count it.
        headView = LayoutInflater.from(mContext).inflate(R.layout.approval_fragment_head, null);
        linear_search = headView.findViewById(R.id.linear_search);
        linear_screen = headView.findViewById(R.id.linear_screen);
        linear_condition = headView.findViewById(R.id.linear_conditions);
        linear_search_title = headView.findViewById(R.id.linear_search_title);
        linear_title = headView.findViewById(R.id.linear_title);
        tv_screen = headView.findViewById(R.id.tv_screen);
        tv_select=headView.findViewById(R.id.tv_select);
        iv_close = headView.findViewById(R.id.iv_close);
        tv_cancle = headView.findViewById(R.id.search_cancel);
        et_search = headView.findViewById(R.id.search);
        iv_select = headView.findViewById(R.id.iv_select);
        linear_search.setOnClickListener(this);
        linear_screen.setOnClickListener(this);
        tv_cancle.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        tv_shure.setOnClickListener(this);
        xListView.addHeaderView(headView);
    }

    @Override
    public void initData() {
        // The adapter is built over the same data list that loadData fills, so updateView after
        // each response redraws from it.
        adapter = new ApprovalAdapter(mContext, data);
        xListView.setAdapter(adapter);
        approvalTypeAdapter = new ApprovalTypeAdapter();
        xRecyclerView.setAdapter(approvalTypeAdapter);
        // The item click callback does nothing; the picked type is read from dataArray only when
        // tv_shure is pressed.
        approvalTypeAdapter.setIApprovalItemClick(new IApprovalItemClick() {
            @Override
            public void onApprovalItemClick() {
            }
        });
        // No list page is requested here; onResume, search, refresh and filter confirm do that.
        loadApprovalSelect();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_search:
                // Opening search empties the list and shows the empty view at once, so old rows
                // never show under a new query; nothing is fetched until the keyboard's search
                // action.
                data.clear();
                adapter.updateView(data);
                linearLayout.setVisibility(View.VISIBLE);
                linear_search_title.setVisibility(View.VISIBLE);
                linear_condition.setVisibility(View.GONE);
                linear_title.setVisibility(View.GONE);
                et_search.setVisibility(View.VISIBLE);
                searchText = "";
                et_search.setFocusable(true);
                et_search.setFocusableInTouchMode(true);
                et_search.requestFocus();
                showSoftKeyboard(et_search);
                // Installed again on each tap of linear_search, replacing any earlier listener.
                // The search action trims the text and loads page 1 only when it is non-empty, so
                // submitting blanks just hides the keyboard; returning true consumes the action.
                et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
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
            case R.id.search_cancel:
                // Cancel drops the query and reloads page 1 with searchText empty, so the list
                // goes back to results filtered by type only.
                et_search.getText().clear();
                searchText = "";
                et_search.setVisibility(View.GONE);
                hideSoftKeyboard(et_search);
                pageIndex = 1;
                loadData();
                linear_title.setVisibility(View.VISIBLE);
                linear_search_title.setVisibility(View.GONE);
                // The condition bar comes back only if a filter label is still set in tv_screen.
                if (!TextUtils.isEmpty(tv_screen.getText())) {
                    linear_condition.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.linear_screen:
                // The picker replaces the list frame until tv_shure is pressed; nothing is loaded
                // here.
                frameLayout.setVisibility(View.GONE);
                linear_dealt_type.setVisibility(View.VISIBLE);

                break;
            case R.id.iv_close:
                // Clearing the filter empties type and both titles and reloads page 1 unfiltered.
                // It then checks only the option titled 全部, so the picker matches the cleared
                // state.
                linear_condition.setVisibility(View.GONE);
                type = "";
                typeTitle = "";
                statusTitle = "";
                tv_screen.setText("");
                tv_select.setTextColor(ResourceUtil.getColors(R.color.colorGray));
                iv_select.setBackgroundResource(R.mipmap.icon_screen_gray);
                pageIndex = 1;
                loadData();
                for (int i = 0; i < dataArray.size(); i++) {
                    ApprovalSelectBean bean = dataArray.get(i);
                    if (TextUtils.equals("全部", bean.getTitle())) {
                        bean.setChecked(true);
                    } else {
                        bean.setChecked(false);
                    }
                }
                approvalTypeAdapter.updateView(dataArray);
                break;
            case R.id.tv_shure:
                // Takes the checked option whose flag is 类型; if several are checked, the last one
                // in the list wins. The group header bean gets no flag in loadApprovalSelect, so
                // it does not match on that. Example: a checked option titled X with type "2"
                // gives type "2", typeTitle "X" and condition text "X " while statusTitle is
                // empty.
                for (int i = 0; i < dataArray.size(); i++) {
                    boolean checked = dataArray.get(i).isChecked();
                    String flag = dataArray.get(i).getFlag();
                    String title = dataArray.get(i).getTitle();
                    String optionType = dataArray.get(i).getType();
                    if (checked && TextUtils.equals("类型", flag)) {
                        type = optionType;
                        if(!title.equals("全部")){
                            typeTitle=title;
                        }else{
                            typeTitle="";
                        }
                        Log.d("approvalType",type);
                        Log.d("approvalType",typeTitle);
                    }
                }
                // With 全部 chosen and statusTitle empty, the joined titles are empty. The indicator
                // then turns black and gray and the condition bar hides, while type still carries
                // that option's type value.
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
                // The query is reloaded from page 1 before the list frame is shown again and the
                // picker hidden.
                pageIndex = 1;
                loadData();
                frameLayout.setVisibility(View.VISIBLE);
                linear_dealt_type.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private void setListener() {
        xListView.setXListViewListener(this);
        xListView.setOnItemClickListener(this);
    }

    @Override
    public void onRefresh() {
        // While the search bar is visible, refresh reloads only if the box holds text, so an empty
        // search keeps the empty list. stopRefresh runs right after the request is queued, not
        // when the response arrives.
        hideSoftKeyboard(et_search);
        pageIndex = 1;
        if (linear_search_title.getVisibility() == View.GONE) {
            loadData();
        } else {
            if (!TextUtils.isEmpty(et_search.getText().toString().trim())) {
                loadData();
            }
        }
        xListView.stopRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        hideSoftKeyboard(et_search);
    }

    @Override
    public void onLoadMore() {
        // Load more follows the same rule as refresh: during a search with an empty box, pageIndex
        // is left unchanged and nothing is requested.
        hideSoftKeyboard(et_search);
        if (linear_search_title.getVisibility() == View.GONE) {
            pageIndex++;
            loadData();
        } else {
            if (!TextUtils.isEmpty(et_search.getText().toString().trim())) {
                pageIndex++;
                loadData();
            }
        }
        xListView.stopLoadMore();
    }

    @Override
    public void onResume() {
        // Each resume reloads page 1 once the list view has been assigned, so returning from the
        // detail screen shows fresh rows.
        if (xListView != null) {
            pageIndex = 1;
            loadData();
        }
        super.onResume();
    }

    private void loadApprovalSelect(){
        // Builds dataArray from the server's typeArray: first a header bean tagged true and titled
        // 类型, then each option parsed with Gson and flagged 类型, with the first option checked by
        // default. An unsuccessful response leaves dataArray and the picker untouched.
        HashMap<String, String> maps = new HashMap<>();
        maps.put("JTOKEN", getToken());

        HttpLoader.post(MainUrl.URL_APPROVAL_SELECT,maps,RBResponse.class,
                MainUrl.CODE_APPROVAL_SELECT, new HttpLoader.ResponseListener() {
                    @Override
                    public void onGetResponseSuccess(int requestCode, RBResponse response) {
                        if (response.isSuccess()){
                            dataArray.clear();
                            try {
                                JSONObject object = new JSONObject(response.getResponse());
                                JSONArray array = object.optJSONArray("typeArray");
                                object.optJSONArray("statusArray");
                                // An empty typeArray adds nothing, leaving dataArray cleared.
                                if (array.length()>0){
                                    ApprovalSelectBean bean = new ApprovalSelectBean();
                                    bean.setTag(true);
                                    bean.setTitle("类型");
                                    dataArray.add(bean);
                                    for (int i = 0; i < array.length(); i++) {
                                        ApprovalSelectBean approvalSelectBean = new Gson().fromJson(array.optString(i), ApprovalSelectBean.class);
                                        approvalSelectBean.setFlag(bean.getTitle());
                                        if (i==0){
                                            approvalSelectBean.setChecked(true);
                                        }
                                        dataArray.add(approvalSelectBean);
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                // Runs even after a JSON error, so the picker shows whatever
                                // options were added before it.
                                approvalTypeAdapter.updateView(dataArray);
                            }
                        }
                    }

                    @Override
                    public void onGetResponseError(int requestCode, VolleyError error) {

                    }
                },false);
    }
    // 获取网络数据
    private void loadData() {
        // Sends the search text as "data", the filter as "type", fixed status and flag of "0", and
        // ten rows a page. Example: the second load more after a fresh query sends page 3 with
        // rows 10.
        HashMap<String, String> maps = new HashMap<>();
        maps.put("JTOKEN", getToken());
        maps.put("data", searchText);
        maps.put("type",type);
        maps.put("status", "0");
        maps.put("flag", "0");
        maps.put("page", String.valueOf(pageIndex));
        maps.put("rows", "10");

        HttpLoader.post(MainUrl.URL_APPROVAL_INVOLVED, maps, RBResponse.class, MainUrl.CODE_APPROVAL_INVOLVED, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int requestCode, RBResponse response) {
                try {
                    if (response.isSuccess()) {
                        // pageIndex is read when the response arrives, so page 1 replaces the list
                        // and any later page appends to it.
                        if (pageIndex == 1) {
                            data.clear();
                        }
                        JSONObject jsonObject = new JSONObject(response.getResponse());
                        JSONArray array = jsonObject.optJSONArray("list");
                        // An empty page 1 shows the empty view; an empty later page hides it,
                        // since earlier rows are still listed.
                        if (array.length() > 0) {
                            linearLayout.setVisibility(View.GONE);
                            // The whole response object is parsed into ApprovalInfo, and each
                            // entry of its list is appended to data.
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
                    // Runs in finally, so the adapter redraws also after a JSON error or an
                    // unsuccessful response; the error callback does nothing and leaves the list
                    // as it was.
                    adapter.updateView(data);
                }

            }

            @Override
            public void onGetResponseError(int requestCode, VolleyError error) {

            }
        }, false);
    }

    //    点击跳转详情
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ApprovalInfo.Program item = (ApprovalInfo.Program) xListView.getAdapter().getItem(position);
        // Header and footer rows (no item) and rows without an approvalUrl do not open a detail
        // screen.
        if (item == null || TextUtils.isEmpty(item.approvalUrl)) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("approvalUrl", item.approvalUrl);
        intent.setClass(mContext, AuditDetailsActivity.class);
        startActivity(intent);
    }
}
