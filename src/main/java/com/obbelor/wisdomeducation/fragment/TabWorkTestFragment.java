/*
 * Builds the work tab: a header with a banner image and a rolling notice switcher, above a
 * four-column grid of sections and their entries loaded from the server. requestData posts the
 * token, parses "appResourceList" into section entities (dataList) and per-section child lists
 * (dataMap, keyed by section id), and hands both to the adapter. Item clicks find the tapped child
 * through those two structures and route by markers in its url. Notices are fetched through the
 * Handler: unread first, then read ones once if the unread reply is empty. inflaterView must run
 * before initData, which uses the xRecyclerView it assigns.
 */
package com.obbelor.wisdomeducation.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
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
import com.obbelor.wisdomeducation.adapter.WorkEntityAdapter;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabWorkTestFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * Values sent as the notice request's "type". The unread value is always asked first; the read
     * value is asked only as the fallback.
     */
    private static final String TYPE_READ = "1";
    private static final String TYPE_UNREAD = "0";
    /**
     * Handler message codes. WHAT_UNREAD requests with fallback allowed; WHAT_READ requests with
     * fallback off, so the chain ends after at most two requests.
     */
    private static final int WHAT_UNREAD = 1;
    private static final int WHAT_READ = 2;
    private WorkEntityAdapter adapter;
    private XRecyclerView xRecyclerView;
    private RoundImageView headBanner;
    private SwitcherView switcherView;
    private TextView headMore;
    /**
     * Notices fed to the switcher; cleared and refilled by each successful notice reply.
     */
    private ArrayList<NoticeInfo> noticeData = new ArrayList<>();

    /**
     * Top-level sections in server order. A section's index here is the "parent" value the adapter
     * passes to item clicks.
     */
    private ArrayList<TabWorkEntity> dataList = new ArrayList<>();
    /**
     * Child entries of each section, keyed by the section's "id" string. It is rebuilt together
     * with dataList on every successful reply, so the two stay in step.
     */
    private Map<String, ArrayList<TabWorkEntity>> dataMap = new HashMap<>();
    private TextView tv_title;

    /**
     * The Handler is bound to the looper of the thread that creates the fragment. Fallback
     * requests issued from a response callback are therefore queued as new messages rather than
     * called directly.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case WHAT_UNREAD:
                    // noMessage true: an empty unread reply sends WHAT_READ.
                    requestNoticeData(TYPE_UNREAD, true);
                    break;

                case WHAT_READ:
                    // noMessage false: this reply is shown even when it is empty.
                    requestNoticeData(TYPE_READ, false);
                    break;
            }
        }
    };

    @Override
    public View inflaterView(Bundle savedInstanceState)
    {
        View view = View.inflate(mContext, R.layout.layout_tab_fragment_work, null);
        xRecyclerView = view.findViewById(R.id.tab_work_x_recycle_view);
        // Title from shared preferences under "title", with "" when nothing is stored.
        String title= SharedPreferencesUtils.getParam(getActivity(), "title", "").toString();
       tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText(title);
        // Called only after xRecyclerView is assigned, because initHeaderView adds the header to
        // it.
        initHeaderView();
        xRecyclerView.setRefreshProgressStyle(22);
        xRecyclerView.setLoadingMoreProgressStyle(22);
        // Four cells per row, with vertical scrolling.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 4, LinearLayoutManager.VERTICAL, false);
        xRecyclerView.setLayoutManager(layoutManager);
        // Only pull-to-refresh is enabled; there is no paging, since requestData always loads the
        // full set.
        xRecyclerView.setLoadingMoreEnabled(false);
        xRecyclerView.setPullRefreshEnabled(true);
        return view;
    }

    @Override
    public void initData()
    {
        adapter = new WorkEntityAdapter(mContext, new TabRecycleOnItemClick()
        {
            @Override
            public void onItemClick(int position, int parent)
            {
                // parent indexes dataList, that section's id selects its list in dataMap, and
                // position indexes the list. For example, parent 0 with id "12" and position 2
                // gives dataMap.get("12").get(2).
                TabWorkEntity tabWorkEntity = dataMap.get(dataList.get(parent).getId()).get(position);
                String  urlApproval=tabWorkEntity.getUrl();
               // The three substring checks run first. All other markers must equal the url
               // exactly, so "[sign]x" matches nothing. A url that matches no branch does nothing.
               if (urlApproval.contains("/open/api/h5"))
               {
                        Intent intent = new Intent();
                        // The whole url is passed on as "approvalUrl".
                        intent.putExtra("approvalUrl", urlApproval);
                        intent.setClass(getActivity(), AuditDetailsActivity.class);
                        startActivity(intent);
                   }
                   else  if(urlApproval.contains("[doc_publish_handle]")) {
                      Intent intent = new Intent();
                      intent.putExtra("title", "待办发文");
                      // Both document branches open DealtWithActivity and differ only in their
                      // "title" and "type" extras ("gw_publish" here, "gw_receiver" below).
                      intent.putExtra("type", "gw_publish");
                    intent.setClass(getActivity(), DealtWithActivity.class);
                      startActivity(intent);
                  }
               else  if(urlApproval.contains("[doc_receive_handle]")) {
                 Intent intent = new Intent();
                 intent. putExtra("title", "待办收文");
                 intent. putExtra("type", "gw_receiver");
                  intent.setClass(getActivity(), DealtWithActivity.class);
                 startActivity(intent);
             }

              else if (urlApproval.equals("[sign]"))
               {
                  Intent intent = new Intent();
                  intent.setClass(getActivity(), SignInActivity.class);
                  startActivity(intent);
              }
                   else if (urlApproval.equals("[audit]"))
                   {
                   Intent intent = new Intent();
                   intent.setClass(getActivity(), WorkApprovalActivity.class);
                   startActivity(intent);
               }
                  else  if (urlApproval.equals("[notice]"))
               {
                   Intent intent = new Intent();
                   intent.setClass(getActivity(), NoticeActivity.class);
                   startActivity(intent);

               }

                   else if (urlApproval.equals("[program]"))
                   {
                   // Switches the main tabs to index 1 through static fields, then pages
                   // TabScheduleFragment's static pager: 0 for program, 1 for task, 2 for meeting.
                   // Both static fields must already be assigned.
                   TabMainActivity.slidingTabLayout.setPositon(1);
                   TabScheduleFragment.pager.setCurrentItem(0);
               }
                   else if (urlApproval.equals("[task]"))
                   {
                   TabMainActivity.slidingTabLayout.setPositon(1);
                   TabScheduleFragment.pager.setCurrentItem(1);
               }
                   else if (urlApproval.equals("[meeting]"))
                   {
                   TabMainActivity.slidingTabLayout.setPositon(1);
                   TabScheduleFragment.pager.setCurrentItem(2);
               }
                   else if (urlApproval.equals("[check]"))
                   {
                   Intent intent = new Intent();
                   intent.setClass(getActivity(), AttendanceActivity.class);
                   startActivity(intent);
               }
            }

            @Override
            public void onItemButtonClick(int position)
            {

            }

            @Override
            public void onItemClick(int position)
            {

            }
        });
        xRecyclerView.setAdapter(adapter);
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener()
        {
            @Override
            public void onRefresh()
            {
                // A refresh reloads only the grid; the header's notices are not requested again.
                requestData();
                xRecyclerView.refreshComplete();
            }
            @Override
            public void onLoadMore()
            {
            }
        });

        // First grid load, run once the adapter is in place.
        requestData();
    }

    private void initHeaderView()
    {
        // Inflated without a parent; it becomes the list's header at the end of this method.
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.tab_layout_work_head, null);
        headBanner = headerView.findViewById(R.id.tab_work_header_banner);
        switcherView = headerView.findViewById(R.id.tab_work_header_switcherView);
        headMore = headerView.findViewById(R.id.tab_work_header_more);

        // Banner name from shared preferences, turned into an image URL by MainUrl.getImgUrl.
        // Glide keeps the source image in its disk cache.
        String banner= SharedPreferencesUtils.getParam(getActivity(), "banner", "").toString();
        Glide.with(headBanner.getContext())
                .load(MainUrl.getImgUrl(banner))
                .skipMemoryCache(false)
                .dontTransform()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(headBanner);
        headMore.setOnClickListener(this);
        // Opens the details of the notice currently shown, but only when that notice has a
        // non-empty url.
        switcherView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String url= switcherView.getCurrentItem().getUrl();
                if(!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(getActivity(), NoticeDetailsActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            }
        });

        // Starts the unread-then-read notice chain through the Handler.
        handler.sendEmptyMessage(WHAT_UNREAD);
        xRecyclerView.addHeaderView(headerView);
    }

    private void requestData()
    {
        HashMap<String, String> map = new HashMap<>();
        map.put("JTOKEN", getToken());

        HttpLoader.post(MainUrl.URL_TAB_WORK, map, RBResponse.class, MainUrl.TAB_WORK_REQUEST_CODE, new HttpLoader.ResponseListener()
        {
            @Override
            public void onGetResponseSuccess(int code, RBResponse response)
            {
                // A non-success reply leaves the previous lists and the adapter unchanged.
                if (response.isSuccess())
                {
                    // Clearing first makes a refresh replace the sections instead of appending to
                    // them.
                    dataList.clear();
                    dataMap.clear();
                    try
                    {
                        JSONObject jsonObject = new JSONObject(response.getResponse());
                        JSONArray appResourceList = jsonObject.optJSONArray("appResourceList");
                        for (int i = 0; i < appResourceList.length(); i++)
                        {
                            Gson gson = new Gson();
                            TabWorkEntity entity = gson.fromJson(appResourceList.optString(i), TabWorkEntity.class);
                            // Sections are flagged with setTags(true) and carry their own code.
                            // Children are flagged false and carry the parent's code, which lets
                            // the adapter tell section headers from cells and group them.
                            entity.setTags(true);
                            entity.setTagCode(entity.getCode());
                            dataList.add(entity);
                            JSONObject children = appResourceList.optJSONObject(i).optJSONObject("children");
                            // Children sit in an object keyed by the section's own id; a section
                            // without that object has none. A missing key throws JSONException,
                            // which ends the loop, so later sections are not parsed.
                            JSONArray child = children == null ? new JSONArray()
                                    : children.getJSONArray(appResourceList.optJSONObject(i).optString("id"));
                            // The same id used to read the children array, so click lookups by
                            // section id find this list.
                            String key = appResourceList.optJSONObject(i).optString("id");
                            ArrayList<TabWorkEntity> list = new ArrayList<>();
                            for (int j = 0; j < child.length(); j++)
                            {
                                Gson gs = new Gson();
                                TabWorkEntity childEntity = gs.fromJson(child.optString(j), TabWorkEntity.class);
                                childEntity.setTags(false);
                                childEntity.setTagCode(entity.getCode());
                                list.add(childEntity);
                            }
                            // A section without children maps to an empty list.
                            dataMap.put(key, list);
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    } finally
                    {
                        // Runs in finally, so the adapter receives whatever was parsed before any
                        // JSONException.
                        adapter.setData(dataList, dataMap);
                    }
                }
            }

            @Override
            public void onGetResponseError(int code, VolleyError exception)
            {

            }
        }, false);
    }

    @Override
    public void onClick(View v)
    {
        // Only the header's "more" view is registered with this listener.
        switch (v.getId())
        {
            case R.id.tab_work_header_more:
                startActivity(new Intent(getActivity(), NoticeActivity.class));
                break;
        }
    }

    /**
     * Requests the first page of three notices of the given type. noMessage decides whether an
     * empty reply triggers the read fallback.
     */
    private void requestNoticeData(final String type, final boolean noMessage)
    {
        HashMap<String, String> map = new HashMap<>();
        map.put("JTOKEN", getToken());
        map.put("rows", "3");
        map.put("type", type);
        map.put("page", "1");
        HttpLoader.post(MainUrl.URL_TAB_WORK_NOTICE, map, RBResponse.class, MainUrl.NOTICE_LIMIT_REQUEST_CODE, new HttpLoader.ResponseListener()
        {
            @Override
            public void onGetResponseSuccess(int code, RBResponse response)
            {
                // On a non-success reply, noticeData and the switcher keep their previous
                // contents.
                if (response.isSuccess())
                {
                    noticeData.clear();
                    try
                    {
                        JSONObject jsonObject = new JSONObject(response.getResponse());
                        JSONArray noticeArray = jsonObject.optJSONArray("noticeArray");
                        // A reply without "noticeArray" is not parsed, leaving noticeData empty.
                        if (noticeArray.length() > 0)
                        {
                            for (int i = 0; i < noticeArray.length(); i++)
                            {
                                Gson gson = new Gson();
                                noticeData.add(gson.fromJson(noticeArray.optString(i), NoticeInfo.class));
                            }
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    } finally
                    {
                        // No unread notices: fall back to the read ones once
                        if (noticeData.size() <= 0 && noMessage)
                        {
                            handler.sendEmptyMessage(WHAT_READ);
                        } else
                        {
                            // Reached when notices exist, or for the read reply even when it is
                            // empty. The switcher gets the list and starts rolling.
                            switcherView.setResource(noticeData);
                            switcherView.startRolling();
                        }
                    }
                }
            }

            @Override
            public void onGetResponseError(int code, VolleyError exception)
            {

            }
        }, false);
    }
}
