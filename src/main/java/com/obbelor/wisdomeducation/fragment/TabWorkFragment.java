/*
 * Builds the work tab. A header shows a banner image and a rolling strip of up to three notices,
 * and a four-column grid below it lists work entries from the server. requestWorkData flattens
 * each group and its children into dataArray, which the adapter displays and the tap listener
 * indexes by position, so both see the same list. Tapping an entry acts on its url: substring
 * matches open approval details or pending-document lists, while exact bracketed keys open other
 * screens or switch the main tab and the schedule pager. Notices load through the handler, unread
 * first and then read as a fallback.
 */
package com.obbelor.wisdomeducation.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.activity.AttendanceActivity;
import com.obbelor.wisdomeducation.activity.AuditDetailsActivity;
import com.obbelor.wisdomeducation.activity.DealtWithActivity;
import com.obbelor.wisdomeducation.activity.NoticeActivity;
import com.obbelor.wisdomeducation.activity.NoticeDetailsActivity;
import com.obbelor.wisdomeducation.activity.SignInActivity;
import com.obbelor.wisdomeducation.activity.TabMainActivity;
import com.obbelor.wisdomeducation.activity.WorkApprovalActivity;
import com.obbelor.wisdomeducation.adapter.FragmentTabWorkAdapter;
import com.obbelor.wisdomeducation.base.BaseFragment;
import com.obbelor.wisdomeducation.bean.NoticeInfo;
import com.obbelor.wisdomeducation.bean.TabWorkEntity;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.interfaces.TabRecycleOnItemClick;
import com.obbelor.wisdomeducation.utils.SharedPreferencesUtils;
import com.obbelor.wisdomeducation.utils.net.HttpLoader;
import com.obbelor.wisdomeducation.utils.net.RBResponse;
import com.obbelor.wisdomeducation.view.SwitcherView;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cbman.roundimageview.RoundImageView;
import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabWorkFragment extends BaseFragment implements View.OnClickListener {

    private XRecyclerView xRecyclerView;
    private RoundImageView headBanner;
    private SwitcherView switcherView;
    private TextView headMore,tv_title;

    /**
     * Sent as the "type" parameter of the notice request.
     */
    private static final String TYPE_UNREAD = "0";
    private static final String TYPE_READ = "1";
    /**
     * Message ids that the handler maps to the two notice request types.
     */
    private static final int WHAT_UNREAD = 1;
    private static final int WHAT_READ = 2;

    /**
     * Reused for every notice response and cleared on each successful one, so the switcher only
     * ever gets the latest result.
     */
    private ArrayList<NoticeInfo> noticeData = new ArrayList<>();
    /**
     * Flattened grid data: each group entry is followed by its children. It is cleared on each
     * successful work response, so a refresh replaces the list rather than appending to it.
     */
    private ArrayList<TabWorkEntity> dataArray = new ArrayList<>();

    private FragmentTabWorkAdapter fragmentTabWorkAdapter;

    /**
     * The unread request runs first and asks for a fallback only when it comes back empty. The
     * read request passes readIfEmpty=false, so it never posts again and the chain stops after at
     * most two requests.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case WHAT_UNREAD:
                    requestNoticeData(TYPE_UNREAD, true);
                    break;
                case WHAT_READ:
                    requestNoticeData(TYPE_READ, false);
                    break;
            }
        }
    };

    @Override
    public View inflaterView(Bundle savedInstanceState) {

        View view = View.inflate(mContext, R.layout.layout_tab_fragment_work, null);
        xRecyclerView = view.findViewById(R.id.tab_work_x_recycle_view);
        String title = SharedPreferencesUtils.getParam(getActivity(), "title", "").toString();
        tv_title=view.findViewById(R.id.tv_title);
        tv_title.setText(title);

        // Must run after xRecyclerView is assigned above, because initHeaderView ends by adding
        // the header to it.
        initHeaderView();

        xRecyclerView.setRefreshProgressStyle(22);
        xRecyclerView.setLoadingMoreProgressStyle(22);

        // Four columns; the header added in initHeaderView sits above them.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 4, GridLayoutManager.VERTICAL, false);
        xRecyclerView.setLayoutManager(layoutManager);
        // Only pull-to-refresh is enabled, so the empty onLoadMore below is not triggered by
        // scrolling.
        xRecyclerView.setLoadingMoreEnabled(false);
        xRecyclerView.setPullRefreshEnabled(true);

        return view;
    }

    @Override
    public void initData() {

        // The adapter is attached before requestWorkData, because the response callback calls
        // updateView on it.
        fragmentTabWorkAdapter = new FragmentTabWorkAdapter();
        xRecyclerView.setAdapter(fragmentTabWorkAdapter);
        requestWorkData();

        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                requestWorkData();
                // refreshComplete is called right after the request is issued, without waiting for
                // its callback.
                xRecyclerView.refreshComplete();
            }

            @Override
            public void onLoadMore() {

            }
        });

        fragmentTabWorkAdapter.setTabRecycleOnItemClickListener(new TabRecycleOnItemClick() {

            @Override
            public void onItemClick(int position) {
                // position indexes dataArray, the list last handed to the adapter. The substring
                // checks run before the exact-match checks, so a url such as "x/open/api/h5?id=1"
                // opens AuditDetailsActivity with the whole url as "approvalUrl".
                String url = dataArray.get(position).getUrl();
                if (url.contains("/open/api/h5")) {
                    Intent intent = new Intent();
                    intent.putExtra("approvalUrl", url);
                    intent.setClass(getActivity(), AuditDetailsActivity.class);
                    startActivity(intent);
                } else if (url.contains("[doc_publish_handle]")){
                Intent intent = new Intent();
                intent.putExtra("title", "待办发文");
                intent.putExtra("type", "gw_publish");
                intent.setClass(getActivity(), DealtWithActivity.class);
                startActivity(intent);
                } else if (url.contains("[doc_receive_handle]")){
                    Intent intent = new Intent();
                    intent.putExtra("title", "待办收文");
                    intent.putExtra("type", "gw_receiver");
                    intent.setClass(getActivity(), DealtWithActivity.class);
                    startActivity(intent);
                }
                else if (url.equals("[sign]")) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SignInActivity.class);
                    startActivity(intent);
                }
                else if (url.equals("[audit]")){
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), WorkApprovalActivity.class);
                    startActivity(intent);
                }
                else if (url.equals("[notice]")){
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), NoticeActivity.class);
                    startActivity(intent);
                }
                else {
                    // The schedule keys switch the main tab to index 1 and then pick a page
                    // through static fields, so TabMainActivity and TabScheduleFragment must
                    // already be set up: "[program]" selects page 0, "[task]" page 1 and
                    // "[meeting]" page 2. A url matching no key does nothing.
                    if (url.equals("[program]")){
                        TabMainActivity.slidingTabLayout.setPositon(1);
                        TabScheduleFragment.pager.setCurrentItem(0);
                    }
                    else if (url.equals("[task]")){
                        TabMainActivity.slidingTabLayout.setPositon(1);
                        TabScheduleFragment.pager.setCurrentItem(1);
                    }
                    else if (url.equals("[meeting]")){
                        TabMainActivity.slidingTabLayout.setPositon(1);
                        TabScheduleFragment.pager.setCurrentItem(2);
                    }
                    else if (url.equals("[check]")){
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), AttendanceActivity.class);
                        startActivity(intent);
                    }
                }

            }

            @Override
            public void onItemButtonClick(int position) {}

            @Override
            public void onItemClick(int position, int parentPosition) {}
        });

    }

    /**
     * 请求数据
     */
    private void requestWorkData() {

        HashMap<String, String> params = new HashMap<>();
        params.put("JTOKEN", getToken());

        HttpLoader.post(MainUrl.URL_TAB_WORK, params, RBResponse.class, MainUrl.TAB_WORK_REQUEST_CODE, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int requestCode, RBResponse response) {
                if (response.isSuccess()) {

                    // Cleared before parsing so that partial or failed parses never mix with older
                    // data.
                    dataArray.clear();

                    try {
                        JSONArray jsonArray = new JSONObject(response.getResponse()).optJSONArray("appResourceList");

                        for (int i = 0; i < jsonArray.length(); i++) {

                            // Each top-level item is a group: tags is true, and tagCode is its own
                            // code.
                            TabWorkEntity entity = new Gson().fromJson(jsonArray.optString(i), TabWorkEntity.class);
                            entity.setTags(true);
                            entity.setTagCode(entity.getCode());
                            dataArray.add(entity);

                            // Each group's children sit under "children", keyed by that group's
                            // own "id". A group without "children" has none. If that array is
                            // missing, getJSONArray throws and parsing stops. The items added so
                            // far are still shown through the finally block.
                            JSONObject children = jsonArray.optJSONObject(i).optJSONObject("children");
                            JSONArray childArray = children == null ? new JSONArray()
                                    : children.getJSONArray(jsonArray.optJSONObject(i).optString("id"));

                            for (int j = 0; j < childArray.length(); j++) {
                                TabWorkEntity childEntity = new Gson().fromJson(childArray.optString(j), TabWorkEntity.class);
                                childEntity.setTags(false);
                                // Children carry their parent's code as tagCode. For example,
                                // group code "A" with two children gives dataArray [A(true, A),
                                // c1(false, A), c2(false, A)].
                                childEntity.setTagCode(entity.getCode());
                                dataArray.add(childEntity);
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                    } finally {
                        // In finally, so the adapter is refreshed even when parsing stops early,
                        // showing whatever was added up to that point.
                        fragmentTabWorkAdapter.updateView(dataArray);
                    }

                }
            }

            // Errors are ignored, and the grid keeps its previous contents.
            @Override
            public void onGetResponseError(int requestCode, VolleyError error) {}
        }, false);

    }

    private void initHeaderView() {

        // Inflated without a parent; it is attached later through addHeaderView.
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.tab_layout_work_head, null);
        headBanner = headerView.findViewById(R.id.tab_work_header_banner);
        switcherView = headerView.findViewById(R.id.tab_work_header_switcherView);
        headMore = headerView.findViewById(R.id.tab_work_header_more);

        // The stored banner path, empty by default, is turned into a full image URL by
        // MainUrl.getImgUrl.
        String banner = SharedPreferencesUtils.getParam(getActivity(),"banner","").toString();
        Glide.with(headBanner.getContext()).load(MainUrl.getImgUrl(banner))
                .skipMemoryCache(false).dontTransform().dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(headBanner);

        // The "more" view is handled by this fragment's onClick.
        headMore.setOnClickListener(this);

        switcherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the item currently shown by the switcher; an empty url does nothing.
                String url = switcherView.getCurrentItem().getUrl();
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(getActivity(), NoticeDetailsActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            }
        });

        // Posted rather than called directly, so the unread request starts when the handler's
        // looper processes the message.
        handler.sendEmptyMessage(WHAT_UNREAD);

        xRecyclerView.addHeaderView(headerView);
    }

    @Override
    public void onClick(View v) {
        // Only the header's "more" view is routed here; it opens the full notice list.
        switch (v.getId()){
            case R.id.tab_work_header_more:
                startActivity(new Intent(getActivity(), NoticeActivity.class));
                break;
            default:
                break;
        }
    }

    private void requestNoticeData(String type, final boolean readIfEmpty) {

        HashMap<String, String> params = new HashMap<>();
        params.put("JTOKEN", getToken());
        // Only the first page of three notices is requested, which is all the switcher rolls
        // through.
        params.put("rows", "3");
        params.put("type", type);
        params.put("page", "1");

        HttpLoader.post(MainUrl.URL_TAB_WORK_NOTICE, params, RBResponse.class, MainUrl.NOTICE_LIMIT_REQUEST_CODE, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int requestCode, RBResponse response) {
                // A response that is not successful changes nothing and starts no fallback
                // request.
                if (response.isSuccess()) {
                    // Cleared before parsing, so the read-notice response replaces the empty
                    // unread result rather than appending to it.
                    noticeData.clear();

                    try {
                        JSONArray jsonArray = new JSONObject(response.getResponse()).optJSONArray("noticeArray");
                        if (jsonArray.length() > 0){
                            for (int i = 0; i < jsonArray.length(); i++) {
                                noticeData.add(new Gson().fromJson(jsonArray.optString(i), NoticeInfo.class));
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // no unread notices: fall back to the read ones
                        if (noticeData.size() <= 0 && readIfEmpty){
                            handler.sendEmptyMessage(WHAT_READ);
                        }
                        else {
                            // This branch runs when notices were found or when readIfEmpty is
                            // false. The read result is therefore always shown, even when it is
                            // empty.
                            switcherView.setResource(noticeData);
                            switcherView.startRolling();
                        }
                    }

                }
            }

            // Errors are ignored; the switcher keeps whatever it showed before, and no fallback is
            // requested.
            @Override
            public void onGetResponseError(int requestCode, VolleyError error) {}
        }, false);

    }

}
