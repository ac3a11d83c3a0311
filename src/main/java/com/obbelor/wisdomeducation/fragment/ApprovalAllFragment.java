/*
 * Shows a paged list of approval items with a text search and a type/status filter panel, all fed
 * by server posts. inflaterView builds the list, the filter grid and the list header, and initData
 * attaches the adapters and fetches the filter options once. Every query goes through loadData,
 * which sends the shared fields searchText, type, status and pageIndex and either replaces or
 * extends the data list. Search, filter confirm, filter reset, pull-to-refresh, load-more and
 * onResume only change those fields and call loadData again. Tapping a row opens
 * AuditDetailsActivity with that row's approvalUrl.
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

public class ApprovalAllFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener,
        AdapterView.OnItemClickListener {


    private XListView xListView;
    private LinearLayout linearLayout;
    private LinearLayout linear_search;
    private LinearLayout linear_screen;
    /**
     * One-based page number sent as "page". Every new query resets it to 1, and onLoadMore
     * increments it; when it is 1, loadData's response replaces data instead of appending to it.
     */
    private int pageIndex = 1;
    private ApprovalAdapter adapter;
    /**
     * The same list instance is handed to ApprovalAdapter and is then changed in place by loadData
     * and by the search action. Changes show up only once adapter.updateView is called.
     */
    private ArrayList<ApprovalInfo.Program> data = new ArrayList<>();
    /**
     * Sent as the "data" parameter. Opening or cancelling search resets it, and it is set from the
     * search box only when the keyboard's search action is pressed.
     */
    private String searchText = "";
    private TextView tv_cancle;
    private LinearLayout linear_search_title;
    private LinearLayout linear_condition;
    private ImageView iv_close;
    private EditText et_search;
    private LinearLayout linear_title;
    private TextView tv_screen;
    private LinearLayout linear_dealt_type;
    private XRecyclerView xRecyclerView;
    private ApprovalTypeAdapter approvalTypeAdapter;
    /**
     * Flat list of filter rows for the grid. Each group is a header row (tag true, title "状态" or
     * "类型") followed by its options, and each option's flag holds its header's title so the
     * confirm handler knows which field to set.
     */
    private ArrayList<ApprovalSelectBean> dataArray = new ArrayList<>();
    private TextView tv_shure;
    private TextView tv_select;
    private ImageView iv_select;
    /**
     * Starts as "0" and goes back to "0" when the condition bar is closed. Otherwise it takes the
     * type value of the checked option in the "状态" group.
     */
    private String status = "0";
    private String type = "";
    /**
     * typeTitle and statusTitle are joined into the condition bar text. Each is blank when its
     * group's "全部" option is the one chosen.
     */
    private String typeTitle="";
    private String statusTitle="";
    private View headView;
    private FrameLayout frameLayout;


    @Override
    public View inflaterView(Bundle bundle) {
        View view = View.inflate(mContext, R.layout.fragment_approval, null);
        xListView=view.findViewById(R.id.message_listView);
        xRecyclerView=view.findViewById(R.id.appropval_recycle_view);
        linearLayout=view.findViewById(R.id.linear_no_message);
        frameLayout=view.findViewById(R.id.fram_list);
        linear_dealt_type=view.findViewById(R.id.linear_dealt_type);
        tv_shure=view.findViewById(R.id.tv_shure);


        // Only the approval list pages. The filter grid has paging and refresh turned off because
        // all options arrive in a single response.
        xListView.setPullLoadEnable(true);
        GridLayoutManager mLayoutManager = new GridLayoutManager(mContext,2,GridLayoutManager.VERTICAL,false);
        xRecyclerView.setLayoutManager(mLayoutManager);
        xRecyclerView.setLoadingMoreEnabled(false);
        xRecyclerView.setPullRefreshEnabled(false);
        // The order matters here: setListener and initHeaderView use xListView, and initHeaderView
        // also registers tv_shure, which belongs to the main layout rather than the header. All of
        // these must be found first.
        setListener();
        initHeaderView();

        return view;
    }

    private void initHeaderView() {
        // The header is inflated without a parent and is then added as a list header, so the
        // search bar and condition bar scroll together with the rows.
        headView=LayoutInflater.from(mContext).inflate(R.layout.approval_fragment_head,null);

        linear_search=headView.findViewById(R.id.linear_search);
        linear_screen=headView.findViewById(R.id.linear_screen);
        linear_condition=headView.findViewById(R.id.linear_conditions);
        linear_search_title=headView.findViewById(R.id.linear_search_title);
        linear_title=headView.findViewById(R.id.linear_title);
        tv_screen=headView.findViewById(R.id.tv_screen);
        tv_select=headView.findViewById(R.id.tv_select);
        iv_close=headView.findViewById(R.id.iv_close);
        tv_cancle=headView.findViewById(R.id.search_cancel);
        et_search=headView.findViewById(R.id.search);
        iv_select=headView.findViewById(R.id.iv_select);


        linear_search.setOnClickListener(this);
        linear_screen.setOnClickListener(this);
        tv_cancle.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        tv_shure.setOnClickListener(this);
        xListView.addHeaderView(headView);

    }

    @Override
    public void initData() {
        // The adapter is built over the shared data list, so later loads only need to refresh it
        // rather than create a new one.
        adapter=new ApprovalAdapter(mContext,data);
        xListView.setAdapter(adapter);
        approvalTypeAdapter=new ApprovalTypeAdapter();
        xRecyclerView.setAdapter(approvalTypeAdapter);
        approvalTypeAdapter.setIApprovalItemClick(new IApprovalItemClick() {
            @Override
            public void onApprovalItemClick() {
            }
        });
        // Only the filter options are fetched here. The approval rows are loaded by onResume,
        // which resets the page to 1.
        loadApprovalSelect();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opening search empties the visible results and shows the no-message view until a
            // query is submitted. The editor listener is attached again on every tap and replaces
            // the previous one.
            case R.id.linear_search:
                searchText = "";
                data.clear();
                et_search.setVisibility(View.VISIBLE);
                adapter.updateView(data);
                linearLayout.setVisibility(View.VISIBLE);
                linear_search_title.setVisibility(View.VISIBLE);
                linear_condition.setVisibility(View.GONE);
                linear_title.setVisibility(View.GONE);
                et_search.setFocusable(true);
                et_search.setFocusableInTouchMode(true);
                et_search.requestFocus();
                showSoftKeyboard(et_search);
                et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Only the keyboard's search action runs a query. A blank query sends
                        // nothing, but it still consumes the action by returning true.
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
            // Cancelling keeps the current type/status filter and reloads page 1 with no search
            // text. The condition bar comes back only if a filter summary is still showing.
            case R.id.search_cancel:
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
            // Swaps the list area for the filter grid. The grid stays up until tv_shure is tapped.
            case R.id.linear_screen:
                frameLayout.setVisibility(View.GONE);
                linear_dealt_type.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_shure:
                // Scans every row. Header rows never get a flag, so they match neither group. If
                // several options in one group are checked, the last one wins. A group with
                // nothing checked keeps its previous value and title.
                for(int i=0;i<dataArray.size();i++){
                    boolean checked=dataArray.get(i).isChecked();
                    String flag=dataArray.get(i).getFlag();
                    String title=dataArray.get(i).getTitle();
                    // This local variable hides the type field, which is why the field is written
                    // through this.type below.
                    String type=dataArray.get(i).getType();
                    if(checked){
                        if(TextUtils.equals("类型",flag)){
                            this.type=type;
                            if(!title.equals("全部")){
                                typeTitle=title;
                            }else{
                                typeTitle="";
                            }
                            Log.d("approvalType",this.type);
                            Log.d("approvalType",typeTitle);
                        }else if(TextUtils.equals("状态",flag)){
                            status=type;
                            if(!title.equals("全部")){
                                statusTitle=title;
                            }else{
                                statusTitle="";
                            }
                            Log.d("approvalStatus",status);
                            Log.d("approvalStatus",statusTitle);
                        }
                    }
                }
                //将类型和状态放在条件 显示
                if(!TextUtils.isEmpty(typeTitle+statusTitle)){
                    tv_screen.setText(typeTitle+" "+statusTitle);
                    tv_select.setTextColor(ResourceUtil.getColors(R.color.colorBlue));
                    iv_select.setBackgroundResource(R.mipmap.icon_screen_blue);
                    linear_condition.setVisibility(View.VISIBLE);
                }else{
                    tv_select.setTextColor(ResourceUtil.getColors(R.color.colorBlack));
                    iv_select.setBackgroundResource(R.mipmap.icon_screen_gray);
                    tv_screen.setText("");
                    linear_condition.setVisibility(View.GONE);
                }
                // The query is sent before the list area is shown again, so the list reappears
                // while the new page 1 is loading.
                pageIndex = 1;
                loadData();
                frameLayout.setVisibility(View.VISIBLE);
                linear_dealt_type.setVisibility(View.GONE);
                break;
            // Clearing the condition bar restores the starting filter (status "0", empty type) and
            // reloads page 1. It then re-checks every "全部" option, so the grid matches the cleared
            // filter the next time it is opened.
            case R.id.iv_close:
                linear_condition.setVisibility(View.GONE);
                status="0";
                type="";
                typeTitle="";
                statusTitle="";
                tv_screen.setText("");
                tv_select.setTextColor(ResourceUtil.getColors(R.color.colorGray));
                iv_select.setBackgroundResource(R.mipmap.icon_screen_gray);
                pageIndex = 1;
                loadData();

                //设置为全部选中
                for(int i=0;i<dataArray.size();i++){
                    ApprovalSelectBean as=dataArray.get(i);
                    if( TextUtils.equals("全部",as.getTitle())){
                            as.setChecked(true);
                    }else{
                        as.setChecked(false);
                    }
                }
                approvalTypeAdapter.updateView(dataArray);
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
    public void onLoadMore() {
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
        if (xListView != null) {
            pageIndex = 1;
            loadData();
        }
        super.onResume();
    }

    /**
     * Builds dataArray with the status group first and the type group second, and checks the first
     * option of each group by default. Example: 3 statuses and 2 types give 7 rows: header, 3
     * options, header, 2 options.
     */
    private void loadApprovalSelect() {
        HashMap<String, String> params = new HashMap<>();
        params.put("JTOKEN", getToken());
        HttpLoader.post(MainUrl.URL_APPROVAL_SELECT, params, RBResponse.class, MainUrl.CODE_APPROVAL_SELECTALL, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int requestCode, RBResponse response) {
                if (response.isSuccess()) {
                    dataArray.clear();
                    try {
                        JSONObject jsonObject = new JSONObject(response.getResponse());
                        JSONArray typeArr = jsonObject.optJSONArray("typeArray");
                        JSONArray statusArr = jsonObject.optJSONArray("statusArray");

                        if (statusArr.length() > 0) {
                            ApprovalSelectBean statusHeader=new ApprovalSelectBean();
                            statusHeader.setTag(true);
                            statusHeader.setTitle("状态");
                            dataArray.add(statusHeader);
                            for (int i = 0; i < statusArr.length(); i++) {
                                // Each option is parsed separately from its JSON text with Gson,
                                // then tagged with its group's title so the confirm handler can
                                // route it.
                                ApprovalSelectBean option = new Gson().fromJson(statusArr.optString(i), ApprovalSelectBean.class);
                                option.setFlag(statusHeader.getTitle());
                                if (i == 0) {
                                    option.setChecked(true);
                                }
                                dataArray.add(option);
                            }
                        }

                        if (typeArr.length() > 0) {
                            ApprovalSelectBean typeHeader=new ApprovalSelectBean();
                            typeHeader.setTag(true);
                            typeHeader.setTitle("类型");
                            dataArray.add(typeHeader);
                            for (int i = 0; i < typeArr.length(); i++) {
                                ApprovalSelectBean option = new Gson().fromJson(typeArr.optString(i), ApprovalSelectBean.class);
                                option.setFlag(typeHeader.getTitle());
                                if (i == 0) {
                                    option.setChecked(true);
                                }
                                dataArray.add(option);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }finally {
                        // The grid is refreshed even if parsing fails part-way, so it shows
                        // whatever rows were added before the error.
                        approvalTypeAdapter.updateView(dataArray);
                    }
                }

            }

            @Override
            public void onGetResponseError(int requestCode, VolleyError error) {

            }
        }, false);

    }

    /**
     * Posts the current query state with a fixed page size of "rows" 10. The flag value "1" is
     * sent as-is.
     */
    private void loadData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("JTOKEN", getToken());
        params.put("data", searchText);
        params.put("type", type);
        params.put("status", status);
        params.put("flag", "1");
        params.put("page", String.valueOf(pageIndex));
        params.put("rows", "10");

        HttpLoader.post(MainUrl.URL_APPROVAL_INVOLVED, params, RBResponse.class, MainUrl.CODE_APPROVAL_INVOLVEDALL, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int requestCode, RBResponse response) {
                try {
                    if (response.isSuccess()) {
                        // A page-1 response clears the old rows before parsing, so a new search or
                        // filter replaces the list instead of appending to it.
                        if (pageIndex == 1)
                            data.clear();
                        JSONObject object = new JSONObject(response.getResponse());
                        JSONArray jsonArray = object.optJSONArray("list");
                        // An empty page 1 shows the no-message view. An empty later page hides
                        // that view and keeps the rows already loaded.
                        if (jsonArray.length() <= 0) {
                            if (pageIndex == 1) {
                                   linearLayout.setVisibility(View.VISIBLE);
                            } else {
                                linearLayout.setVisibility(View.GONE);
                            }
                        } else {
                            linearLayout.setVisibility(View.GONE);
                            // The whole response object is parsed again with Gson into
                            // ApprovalInfo, and its list entries are appended to the shared data
                            // list.
                            ApprovalInfo info = new Gson().fromJson(object.toString(), ApprovalInfo.class);
                            for (int i = 0; i < info.list.size(); i++) {
                                data.add(info.list.get(i));
                            }
                            Log.d("list", info.toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The adapter is refreshed on every successful callback, including a
                    // non-success response or a parse error. In those cases it simply redraws the
                    // current data.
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
        // The list's own adapter is used rather than the field, so the position, which counts
        // header rows, maps onto the right entry.
        ApprovalInfo.Program item = (ApprovalInfo.Program) xListView.getAdapter().getItem(position);
        // The header and footer rows have no item, and items without an approvalUrl have no
        // details page; both ignore taps.
        if (item == null || TextUtils.isEmpty(item.approvalUrl)){
            return;
        }else{
            // Only approvalUrl is passed to AuditDetailsActivity, under the extra key
            // "approvalUrl".
            Intent intent=new Intent();
            intent.putExtra("approvalUrl",item.approvalUrl);
            intent.setClass(mContext,AuditDetailsActivity.class);
            startActivity(intent);
        }
    }
}
