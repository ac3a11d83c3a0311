/*
 * Shows a two-tab pager of a task's or meeting's executors, split by each executor's flag, with
 * the count of each group in its tab title. onCreate reads id, type and title from the intent, and
 * reviseConfig uses type to choose the request URL, the request code and the two tab label
 * prefixes. It then wires the tab strip to the pager and calls request(). A successful response
 * fills dataArray, rebuilds the titles through updateTitleData and posts the list on the default
 * EventBus as an IdEvent for any subscriber.
 */
package com.obbelor.wisdomeducation.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.base.BaseActivity;
import com.obbelor.wisdomeducation.bean.IdEvent;
import com.obbelor.wisdomeducation.bean.TaskStateInfo;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.fragment.TaskFinishedFragment;
import com.obbelor.wisdomeducation.fragment.TaskUnfinishedFragment;
import com.obbelor.wisdomeducation.utils.net.HttpLoader;
import com.obbelor.wisdomeducation.utils.net.RBResponse;
import com.obbelor.wisdomeducation.view.NoScrollViewPager;
import com.obbelor.wisdomeducation.view.PagerSlidingTabStrip;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskCompleteDetailsActivity extends BaseActivity {

    /**
     * tabStrA and tabStrB are label prefixes ending in a full-width opening parenthesis;
     * updateTitleData appends a count and the closing one. All four strings here are assigned only
     * in reviseConfig.
     */
    private String id,tabStrA,tabStrB,reqUrl;
    private int type,reqCode;
    private NoScrollViewPager pager;
    private TabAdapter adapter;
    /**
     * TITLES only fixes the tab count at two; its empty strings are the visible titles until a
     * response supplies the counts.
     */
    private String[] TITLES = new String[] { "","" };
    /**
     * Holds one lazily created fragment per tab; its length is what TabAdapter reports as the page
     * count.
     */
    private Fragment[] fragmentArray = null;
    private PagerSlidingTabStrip pagerSlidingTabStrip;
    private ArrayList<String> titleArray = new ArrayList<>();
    /**
     * Every parsed executor is kept here and shared by the tab counts and the EventBus event.
     */
    private ArrayList<TaskStateInfo> dataArray = new ArrayList<>();
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_finish_details);
        Intent intent=getIntent();
        id=intent.getStringExtra("id");
        type=intent.getIntExtra("type",0);
        title=intent.getStringExtra("title");
        initHeaderView(title);
        // Must run before request(), which reads reqUrl and reqCode; a type outside 0 to 3 leaves
        // them at null and 0.
        reviseConfig();
        // Gives getPageTitle an entry for each position before any counts exist.
        for(int i=0;i<TITLES.length;i++){
            titleArray.add(TITLES[i]);
        }
        fragmentArray = new Fragment[TITLES.length];
        pagerSlidingTabStrip = this.findViewById(R.id.tabs);
        pagerSlidingTabStrip.setTextSize(40);

        pagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        pagerSlidingTabStrip.setTypeface(null, Typeface.NORMAL);

        pager = this.findViewById(R.id.pager);
        adapter = new TabAdapter(getSupportFragmentManager());

        pager.setNoScroll(false);
        pager.setAdapter(adapter);
        pagerSlidingTabStrip.setViewPager(pager);
        // With only two pages, a limit of 1 keeps both fragments alive while either is shown.
        pager.setOffscreenPageLimit(1);
        // Runs after the adapter is created because updateTitleData calls
        // adapter.notifyDataSetChanged.
        request();
    }
    public NoScrollViewPager getPager(){
        return pager;
    }
    /**
     * Position 1 gets TaskFinishedFragment and every other position gets TaskUnfinishedFragment.
     */
    protected Fragment createFragmentPage(int position) {
        if (position == 1) {
            return new TaskFinishedFragment();
        }else {
            return new TaskUnfinishedFragment();
        }
    }

    private void request(){
        HashMap<String, String> params = new HashMap<>();
        params.put("JTOKEN",getToken());
        // Types 2 and 3 are meetings, so the id goes under meetingId; types 0 and 1 send it as
        // taskId.
        if(type==2||type==3){//会议
            params.put("meetingId",id);
        }else {
            params.put("taskId",id);
        }
        HttpLoader.post(reqUrl,params, RBResponse.class,reqCode, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int requestCode, RBResponse response) {
                // On a failed response, or on a network error whose handler is empty, the tab
                // titles stay empty.
                if(response.isSuccess()){
                    try {
                        JSONObject jsonObject=new JSONObject(response.getResponse());
                        JSONObject data=jsonObject.optJSONObject("data");
                        // A missing executors array throws JSONException, which is caught below.
                        // Each element is read back as a string and mapped to TaskStateInfo by
                        // Gson.
                        JSONArray array=data.getJSONArray("executors");
                        for (int i = 0; i <array.length(); i++) {
                            String json=array.optString(i);
                            TaskStateInfo taskStateInfo=new Gson().fromJson(json,TaskStateInfo.class);
                            dataArray.add(taskStateInfo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }finally {
                        // Runs even when parsing stops part way, so the titles and the event carry
                        // whatever executors were parsed before the failure.
                        updateTitleData(dataArray);
                        EventBus.getDefault().post(new IdEvent(dataArray));
                    }
                }
            }

            @Override
            public void onGetResponseError(int requestCode, VolleyError error) {

            }
        });

    }

    private class TabAdapter extends FragmentPagerAdapter {

        TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return updatePageTitle(position);
        }

        @Override
        public Fragment getItem(int position) {
            // Each fragment is created once per position and reused on later calls.
            if(fragmentArray[position]==null){
                fragmentArray[position] = createFragmentPage(position);
            }
            return fragmentArray[position];
        }

        @Override
        public int getCount() {
            return fragmentArray.length;
        }

    }
    public  CharSequence updatePageTitle(int position) {
        return titleArray.get(position);
    }

    /**
     * Counts executors by isFlag and rebuilds exactly two titles, which keeps titleArray the same
     * size as the page count. For example, with type 0 and three executors of which two are
     * flagged, the titles become 已完成（2） and 未完成（1）.
     */
    public void updateTitleData(ArrayList<TaskStateInfo> dataArray){
        titleArray.clear();
        int flaggedCount=0;int unflaggedCount=0;
        for ( TaskStateInfo info:dataArray) {
            if(info.isFlag()){
                flaggedCount=flaggedCount+1;
            }else {
                unflaggedCount=unflaggedCount+1;
            }
        }
        titleArray.add(tabStrA+flaggedCount+"）");
        titleArray.add(tabStrB+unflaggedCount+"）");
        // Tells the adapter its data changed so the pager and its observers pick up the new
        // titles.
        adapter.notifyDataSetChanged();
    }

    private void reviseConfig(){
        // Each of the four types sets all four fields together. Type 2 pairs
        // URL_MEETING_JOIN_STATE with CODE_MEETING_FINISH_STATE.
        switch (type){
            case 0:
                reqUrl=MainUrl.URL_TASK_FINISH_STATE;
                reqCode=MainUrl.CODE_TASK_FINISH_STATE;
                tabStrA="已完成（";
                tabStrB="未完成（";
                break;
            case 1:
                reqUrl=MainUrl.URL_TASK_READ_STATE;
                reqCode=MainUrl.CODE_TASK_READ_STATE;
                tabStrA="已读（";
                tabStrB="未读（";
                break;
            case 2:
                reqUrl=MainUrl.URL_MEETING_JOIN_STATE;
                reqCode=MainUrl.CODE_MEETING_FINISH_STATE;
                tabStrA="确认参加（";
                tabStrB="未确认参加（";
                break;
            case 3:
                reqUrl=MainUrl.URL_MEETING_READ_STATE;
                reqCode=MainUrl.CODE_MEETING_READ_STATE;
                tabStrA="已读（";
                tabStrB="未读（";
                break;
        }

    }

    @Override
    public boolean isSupportSwipeBack() {
        return true;
    }

    /**
     * Packs the extras that onCreate reads; type must be 0 to 3 for reviseConfig to set a URL.
     */
    public static void launcherActivity(Activity activity,String title,String id,int type) {
        Intent intent = new Intent(activity, TaskCompleteDetailsActivity.class);
        intent.putExtra("title",title);//设置标题
        intent.putExtra("id",id);     //会议Id，任务Id
        intent.putExtra("type",type);//0-任务完成状态 1-任务阅读状态 2-会议参加状态 3-会议阅读状态
        activity.startActivity(intent);
    }
}
