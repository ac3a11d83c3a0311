/*
 * Shows the approval screen: two tabs in a ViewPager, each backed by a fragment created on first
 * use, plus a header button that opens a drop-down list of types fetched from the server. Picking
 * a type posts a TypeEvent on the default EventBus, and so does a timer that fires 300 ms after
 * creation. The activity uses these events to reach its pages instead of calling them directly.
 * Each time the popup opens, its list view and adapter are rebuilt. loadData then clears and
 * refills the shared data list before refreshing the adapter.
 */
package com.obbelor.wisdomeducation.activity;

import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.adapter.PopwindowItemAdapter;
import com.obbelor.wisdomeducation.base.BaseActivity;
import com.obbelor.wisdomeducation.bean.MessageTypeBean;
import com.obbelor.wisdomeducation.bean.TypeEvent;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.fragment.ProgramAllFragment;
import com.obbelor.wisdomeducation.fragment.ProgramDealtFragment;
import com.obbelor.wisdomeducation.utils.net.HttpLoader;
import com.obbelor.wisdomeducation.utils.net.RBResponse;
import com.obbelor.wisdomeducation.view.NoScrollListView;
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

public class MessageProgramActivity extends BaseActivity implements View.OnClickListener,PopupWindow.OnDismissListener {
    private NoScrollViewPager pager;
    private PagerSlidingTabStrip pagerSlidingTabStrip;
    private PopupWindow popupWindow;
    private NoScrollListView listView;
    private PopwindowItemAdapter adapter;
    private static final int WHAT = 1;
    /**
     * Tab titles; their count also sizes fragmentArray, so getCount and getPageTitle always agree
     * on the range of positions.
     */
    private String[] TITLES ={"待办","全部"};
    /**
     * Per-activity cache of page fragments, indexed by tab position and filled by
     * TabAdapter.getItem on first request.
     */
    private Fragment[] fragmentArray = null;
    private  View view;
    /**
     * Type list behind the popup; loadData clears and refills this one object, and the item click
     * reads from it by position.
     */
    private ArrayList<MessageTypeBean> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_worknotice);
        initHeaderView("审批", true,false,R.mipmap.icon_type,"");
        // Must run before the adapter is set, since TabAdapter.getCount reads this array's length.
        fragmentArray = new Fragment[TITLES.length];
        pagerSlidingTabStrip = findViewById(R.id.tabs);
        pagerSlidingTabStrip.setTextSize(40);
        pagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //position 页面的下标
                //positionOffset  滑动的百分比，0-1
            }

            @Override
            public void onPageSelected(int position) {
              //选中的当前的下标
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        pagerSlidingTabStrip.setTypeface(null, Typeface.NORMAL);
        pager = findViewById(R.id.pager);
        view = findViewById(R.id.view_xian);
        TabAdapter adapter = new TabAdapter(getSupportFragmentManager());
        pager.setNoScroll(false);
        pager.setAdapter(adapter);
        pagerSlidingTabStrip.setViewPager(pager);
        // With only two pages, a limit of 3 keeps both pages alive once created, so switching tabs
        // does not rebuild them.
        pager.setOffscreenPageLimit(3);
        // Posts one WHAT message, handled below 300 ms later, which sends a TypeEvent with an
        // empty type.
        handler.sendEmptyMessageDelayed(WHAT,300);
    }

    public NoScrollViewPager getPager() {
        return pager;
    }

    /**
     * Maps a position to its page: 1 gives the all-items fragment and every other position gives
     * the pending one, so with two titles position 0 pairs with the first title.
     */
    protected Fragment createFragmentPage(int pageNumber) {
        if(pageNumber ==1){
            return new ProgramAllFragment();
        }else{
            return new ProgramDealtFragment();
        }

    }
    /**
     * Acts only on WHAT; messages with any other code are ignored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == WHAT ) {
                EventBus.getDefault().post(new TypeEvent(""));
            }
        }
    };
    /**
     * Tab适配
     */
    private class TabAdapter extends FragmentPagerAdapter {
        TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Reuses the cached instance, so repeated calls for one position return the same
            // fragment for the life of this activity.
            if (fragmentArray[position] == null) {
                fragmentArray[position] = createFragmentPage(position);
            }
            return fragmentArray[position];
        }

        @Override
        public int getCount() {
            return fragmentArray.length;
        }
    }
    @Override
    public boolean isSupportSwipeBack() {
        return true;
    }

    @Override
    public void onHeaderRightClick() {
        super.onHeaderRightClick();
        // Anchors the popup under the header's right image.
        openPopupWindow(include_header_right_img);
    }

    private void openPopupWindow(View view) {
        // A second tap while the popup is open does nothing; otherwise a new popup, list and
        // adapter are built each time.
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        View shaixuanView = LayoutInflater.from(this).inflate(R.layout.popwindow_shaixuan, null);
        popupWindow = new PopupWindow(shaixuanView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        listView = shaixuanView.findViewById(R.id.message_list_view);
        adapter = new PopwindowItemAdapter(mContext,data);
        listView.setAdapter(adapter);
        // The request is asynchronous, so the list first shows whatever data already holds and is
        // refreshed when the response arrives.
        loadData();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // Position indexes data directly; with the prepended all entry, position 0 posts
               // the empty type and position 1 posts the first server type.
               String type = data.get(position).getType();
                EventBus.getDefault().post(new TypeEvent(type));
                Log.d("type",type);
                popupWindow.dismiss();
            }
        });

        // A PopupWindow closes on outside touches only when it has a background; with focusable
        // and outside-touchable also set, a tap elsewhere or Back dismisses it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        popupWindow.showAsDropDown(view);

        popupWindow.setOnDismissListener(this);
        // The window is left at full opacity here, and onDismiss also restores 1f.
        setBackgroundAlpha(1f);
    }

    private void loadData() {
        HashMap<String,String> map = new HashMap<>();
        map.put("JTOKEN",getToken());
        // Request body is the session token plus the fixed category AUDIT.
        map.put("type","AUDIT");
        HttpLoader.post(MainUrl.URL_SELECT_TYPE, map, RBResponse.class, MainUrl.CODE_SELECT_TYPE, new HttpLoader.ResponseListener<RBResponse>() {
            @Override
            public void onGetResponseSuccess(int requestCode, RBResponse response) {
                try {
                    // Only a successful response clears data; on failure the previous list stays
                    // and is still pushed to the adapter by the finally block.
                    if(response.isSuccess()){
                        data.clear();
                        JSONObject json = new JSONObject(response.getResponse());
                        JSONArray array = json.optJSONArray("list");
                        // The all entry with an empty type is added only when the server returns
                        // at least one type; for example, a list of 2 gives 3 rows, while an empty
                        // list gives none.
                        if(array.length() >0){
                            MessageTypeBean allType = new MessageTypeBean();
                            allType.setType("");
                            allType.setTitle("全部");
                            data.add(allType);
                            for(int i=0;i<array.length();i++){
                                // Each element is parsed separately from its JSON text into a
                                // MessageTypeBean.
                                MessageTypeBean bean  = new Gson().fromJson(array.optString(i),MessageTypeBean.class);
                                data.add(bean);

                            }
                        }

                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }finally {
                    // Runs on success, on failure and after a JSONException, so the adapter always
                    // receives the current contents of data.
                    adapter.updateView(data);
                }
            }

            // Network errors leave data and the open popup unchanged.
            @Override
            public void onGetResponseError(int requestCode, VolleyError error) {

            }
        },false);
    }

    /**
     * Sets the alpha of the whole window, where 1f is fully opaque.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onDismiss() {
        setBackgroundAlpha(1f);
    }
}
