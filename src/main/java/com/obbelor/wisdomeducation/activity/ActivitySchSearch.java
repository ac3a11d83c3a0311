/*
 * Searches schedule items (programs, tasks and meetings) by title, by a chosen set of people, or
 * by both, and shows the results in a paged pull-to-refresh list. The IME search key, the filter
 * panel's confirm button and pull-down all restart at page 1 through loadData, while pull-up asks
 * for the next page. People are picked in ActivityChooseContact and come back through a broadcast,
 * which replaces imgResId and redraws the avatar row. Results go into the data list, which the
 * adapter shares, and tapping a row opens the detail screen for that item's type. The receiver
 * registered in onCreate is unregistered in onDestroy.
 */
package com.obbelor.wisdomeducation.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.adapter.SchSearchListAdapter;
import com.obbelor.wisdomeducation.base.BaseActivity;
import com.obbelor.wisdomeducation.bean.OSInfo;
import com.obbelor.wisdomeducation.bean.SearchSchBean;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.interfaces.IChooseCallBack;
import com.obbelor.wisdomeducation.receiver.ChooseReceiver;
import com.obbelor.wisdomeducation.utils.BitmapUtil;
import com.obbelor.wisdomeducation.utils.net.HttpLoader;
import com.obbelor.wisdomeducation.utils.net.RBResponse;
import com.obbelor.wisdomeducation.view.RoundImageView;
import com.obbelor.wisdomeducation.view.xlistview.XListView;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 *
 * 搜索排期、任务、会议
 */
public class ActivitySchSearch extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private TextView tv_cancle, tv_clear, tv_shure, tv_screen, tv_people_number, tv_people;
    private EditText et_search;
    private ImageView currTypeImg, detail_add_image;
    /**
     * Page sent to the server, starting at 1; every new search resets it to 1 and onLoadMore
     * raises it by one.
     */
    private int pageIndex = 1;
    private SchSearchListAdapter adapter;
    /**
     * isShow records whether the filter panel is open and drives the toggle in showTypeLayout;
     * showState picks the arrow icon, and both are always set together.
     */
    private Boolean isShow = false;
    private Boolean showState = false;
    private XListView xListView;
    private TextView halfAlpha;
    private LinearLayout typeLayout, imageLayout, linear_screen, linear_range, linear_no_sch;
    private String searchText = "";
    /**
     * People chosen in the contact picker; their user ids become the idList request parameter, and
     * this list is passed back to the picker as the current selection.
     */
    private ArrayList<OSInfo> imgResId = new ArrayList<OSInfo>();
    /**
     * Same list the adapter was built with; loadData clears it on page 1 and appends on later
     * pages.
     */
    private ArrayList<SearchSchBean> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_search);
        initViews();
        registerListener();
        // Starts with the filter panel closed, so isShow and the arrow icon begin in step.
        hideTypeLayout();
        adapter = new SchSearchListAdapter(mContext, data);
        xListView.setAdapter(adapter);
        xListView.setPullLoadEnable(true);// 允许上拉加载
        xListView.setPullRefreshEnable(true);// 允许下拉刷新
        xListView.setXListViewListener(this);
        xListView.setOnItemClickListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("choose.broadcastreceiver");
        // Receives the contact picker's result; unregistered in onDestroy.
        registerReceiver(chooseReceiver, filter);

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // A search from the keyboard uses the typed text only; the chosen people still
                    // go along, because loadData adds them itself.
                    searchText = v.getText().toString().trim();
                    if (!TextUtils.isEmpty(searchText)) {
                        hideSoftKeyboard(et_search);
                        pageIndex = 1;
                        loadData();
                    }
                    // Consumes the search action even when the text is empty, so a blank search
                    // does nothing instead of falling through to the default handling.
                    return true;
                }
                return false;
            }
        });
    }

    private void initViews() {
        xListView = findViewById(R.id.sch_search_listView);
        et_search = findViewById(R.id.search);
        et_search = findViewById(R.id.search);
        tv_cancle = findViewById(R.id.search_cancel);
        tv_shure = findViewById(R.id.tv_shure);
        tv_clear = findViewById(R.id.tv_clear);
        tv_screen = findViewById(R.id.tv_screen);
        currTypeImg = findViewById(R.id.right_img);
        linear_screen = findViewById(R.id.linear_screen);
        halfAlpha = findViewById(R.id.halfAlpha);
        typeLayout = findViewById(R.id.linear_add_layout);
        linear_range = findViewById(R.id.linear_range);
        imageLayout = findViewById(R.id.detail_image_layout);
        detail_add_image = findViewById(R.id.detail_add_image);
        tv_people = findViewById(R.id.tv_people);
        linear_no_sch = findViewById(R.id.linear_no_sch);
        tv_people_number = findViewById(R.id.tv_people_number);
    }

    private void registerListener() {
        tv_cancle.setOnClickListener(this);
        halfAlpha.setOnClickListener(this);
        linear_screen.setOnClickListener(this);
        tv_shure.setOnClickListener(this);
        tv_clear.setOnClickListener(this);
        linear_range.setOnClickListener(this);
    }

    /**
     * Works as a toggle: a second tap on the filter header closes the panel rather than opening it
     * again.
     */
    public void showTypeLayout() {
        if (isShow) {
            hideTypeLayout();
            return;
        }
        isShow = true;
        showState = true;
        setChooseImage();
        typeLayout.setVisibility(View.VISIBLE);
        tv_screen.setText("筛选条件:");
    }

    public void hideTypeLayout() {
        isShow = false;
        showState = false;
        setChooseImage();
        typeLayout.setVisibility(View.GONE);
        tv_screen.setText("筛选");
    }

    /**
     * Arrow icon follows showState: icon_down while the panel is open, icon_up while it is closed.
     */
    private void setChooseImage() {
        if (showState) {
            currTypeImg.setBackgroundResource(R.mipmap.icon_down);
        } else {
            currTypeImg.setBackgroundResource(R.mipmap.icon_up);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.search_cancel:
                hideSoftKeyboard(et_search);
                finish();
                break;
            case R.id.linear_screen:
                showTypeLayout();
                break;
            case R.id.halfAlpha:
                //点击就关闭
                hideTypeLayout();
                break;
            // Opens the picker in multi-select mode ("isSingle" is passed as the string "false")
            // and hands it the current selection; the result comes back through chooseReceiver,
            // not onActivityResult.
            case R.id.linear_range:
                Intent intent = new Intent(mContext, ActivityChooseContact.class);
                Bundle mbundle = new Bundle();
                mbundle.putSerializable("imgResId", imgResId);
                mbundle.putString("isSingle", "false");
                intent.putExtras(mbundle);
                startActivity(intent);
                break;
            // Clears the chosen people and restores the empty "add" state of the avatar row, but
            // does not search again; the list keeps its current results until the next search.
            case R.id.tv_clear:
                imgResId.clear();
                imageLayout.removeAllViews();
                imageLayout.setVisibility(View.GONE);
                detail_add_image.setVisibility(View.VISIBLE);
                tv_people.setVisibility(View.GONE);
                tv_people_number.setVisibility(View.INVISIBLE);
                break;
            // Closes the panel first, then restarts at page 1 only when a title or at least one
            // person is set.
            case R.id.tv_shure:
                hideTypeLayout();
                String title = et_search.getText().toString().trim();
                if (imgResId.size() != 0 || !TextUtils.isEmpty(title)) {
                    pageIndex = 1;
                    loadData();
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        hideSoftKeyboard(et_search);
        String title = et_search.getText().toString().trim();
        // Same rule as the confirm button: with no title and no people, nothing is requested.
        if (imgResId.size() != 0 || !TextUtils.isEmpty(title)) {
            pageIndex = 1;
            loadData();
        }
        // Called whether or not a request was sent, so the pull indicator always ends.
        xListView.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        hideSoftKeyboard(et_search);
        String title = et_search.getText().toString().trim();
        // The page is raised only when a request will really be made, so a blocked load-more
        // leaves pageIndex where it was.
        if (imgResId.size() != 0 || !TextUtils.isEmpty(title)) {
            pageIndex++;
            loadData();
        }
        xListView.stopLoadMore();
    }

    /**
     * Builds the request from the typed title, the chosen ids and pageIndex, asking for 10 rows
     * per page, and merges the reply into data.
     */
    private void loadData() {
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < imgResId.size(); i++) {
            ids.add(imgResId.get(i).getUserId());
        }
        // List.toString gives "[a, b]"; cutting the first and last characters leaves "a, b", and
        // removing the spaces below gives "a,b". An empty selection gives "[]" and therefore "".
        String result = ids.toString().substring(1, ids.toString().length() - 1);
        Map<String, String> params = new HashMap<>();
        params.put("JTOKEN", getToken());
        String title = et_search.getText().toString().trim();
        params.put("title", TextUtils.isEmpty(title) ? "" : title);
        params.put("idList", result.replace(" ", ""));
        params.put("page", String.valueOf(pageIndex));
        params.put("rows", "10");
        HttpLoader.post(MainUrl.URL_SEARCH_SCH, params, RBResponse.class, MainUrl.CODE_SEARCH_SCH, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int requestCode, RBResponse response) {
                try {
                    if (response.isSuccess()) {
                        // Page 1 replaces the old results; later pages are appended to them.
                        if (pageIndex == 1) {
                            data.clear();
                        }
                        JSONObject jsonObject = new JSONObject(response.getResponse());
                        JSONArray schedles = jsonObject.optJSONArray("programs");
                        // An empty reply shows the no-results view only on page 1; an empty later
                        // page just means there are no more items, so the view stays hidden.
                        if (schedles.length() > 0) {
                            linear_no_sch.setVisibility(View.GONE);
                            for (int i = 0; i < schedles.length(); i++) {
                                SearchSchBean bean = new Gson().fromJson(schedles.optString(i), SearchSchBean.class);
                                data.add(bean);
                            }
                        } else {
                            if (pageIndex == 1) {
                                linear_no_sch.setVisibility(View.VISIBLE);
                            } else {
                                linear_no_sch.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // In finally, so the list is redrawn even when parsing stops part way, showing
                    // whatever was added before the error.
                    adapter.updateView(data);
                }
            }

            @Override
            public void onGetResponseError(int requestCode, VolleyError error) {

            }
        }, false);
    }

    /**
     * 选择联系人
     */
    private ChooseReceiver chooseReceiver = new ChooseReceiver(new IChooseCallBack() {
        @Override
        public void onChooseReceive(Context context, Intent intent) {
            String group = intent.getStringExtra("contact");
            imgResId.clear();
            if (!TextUtils.isEmpty(group)) {
                try {
                    JSONObject jsonObject = new JSONObject(group);
                    JSONArray mJSONArray = jsonObject.optJSONArray("array");
                    for (int i = 0; i < mJSONArray.length(); i++) {
                        OSInfo info = new OSInfo();
                        JSONObject entry = mJSONArray.getJSONObject(i);
                        String id = entry.optString("id");
                        String name = entry.optString("name");
                        String headImage = entry.optString("headImage");
                        info.setHeadImg(headImage);
                        info.setUserId(id);
                        info.setUserName(name);
                        imgResId.add(info);
                    }
                    addHeadImageView(imgResId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    });

    /**
     * Shows the number of chosen people and the avatars of at most the first three of them. For
     * example, 5 people give "5人" in both labels and three avatars.
     */
    private void addHeadImageView(ArrayList<OSInfo> lists) {
        // Old avatars are removed first, so a new selection never piles up on top of the previous
        // one.
        imageLayout.removeAllViews();
        if (lists == null || lists.isEmpty())
            return;
        imageLayout.setVisibility(View.VISIBLE);
        detail_add_image.setVisibility(View.GONE);
        tv_people.setVisibility(View.VISIBLE);
        tv_people_number.setVisibility(View.VISIBLE);
        tv_people.setText(lists.size() + "人");
        tv_people_number.setText(lists.size() + "人");
        int count = 0;
        for (OSInfo object : lists) {
            if (count == 3)
                return;
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_detail_image, null);
            RoundImageView icon = view.findViewById(R.id.image_icon);
            // If the image fails to load, a drawable built from the person's name on the
            // name_backgroud image is shown instead.
            Glide.with(icon.getContext()).load(MainUrl.getImgUrl(object.getHeadImg())).error(BitmapUtil.getErrorDrawable(R.mipmap.name_backgroud, TextUtils.isEmpty(object.getUserName()) ? "" : object.getUserName())).skipMemoryCache(false).dontTransform().dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(icon);
            imageLayout.addView(view);
            count++;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the row through the list's own adapter rather than from data.
        SearchSchBean bean = (SearchSchBean) xListView.getAdapter().getItem(position);
        // The type string decides the detail screen, and each one receives the item's id as "id".
        // Any other type does nothing.
        switch (bean.getType()) {
            case "PROGRAM":
                Intent proIntent = new Intent();
                proIntent.putExtra("id", bean.getId());
                proIntent.setClass(mContext, ScheduleDetailsActivity.class);
                mContext.startActivity(proIntent);
                break;
            case "TASK":
                Intent tasIntent = new Intent();
                tasIntent.putExtra("id", bean.getId());
                tasIntent.setClass(mContext, TaskDetailsActivity.class);
                mContext.startActivity(tasIntent);
                break;
            case "MEETING":
                Intent metIntent = new Intent();
                metIntent.putExtra("id", bean.getId());
                metIntent.setClass(mContext, MettingDetailsActivity.class);
                mContext.startActivity(metIntent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(chooseReceiver);
    }
}
