/*
 * Shows a two-tab notice screen whose tab strip is bound to a pager; the adapter creates one
 * fragment per title on first request and caches it in fragmentArray. Tapping the header's right
 * icon opens a drop-down list of notice types, filled by a POST request whose result replaces the
 * shared data list and refreshes the list adapter. Picking an entry posts a TypeEvent carrying
 * that entry's type on the default EventBus, then dismisses the popup.
 */
package com.obbelor.wisdomeducation.activity;

import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.adapter.PopwindowItemAdapter;
import com.obbelor.wisdomeducation.base.BaseActivity;
import com.obbelor.wisdomeducation.bean.MessageTypeBean;
import com.obbelor.wisdomeducation.bean.TypeEvent;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.fragment.WorkAllFragment;
import com.obbelor.wisdomeducation.fragment.WorkDealtFragment;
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

public class WorkNoticeActivity extends BaseActivity implements View.OnClickListener, PopupWindow.OnDismissListener {

    /**
     * The length of this array sets both the tab count and the size of fragmentArray, and
     * getPageTitle reads each tab's label from it by index.
     */
    private String[] TITLES = {"待办", "全部"};
    /**
     * Holds fragments indexed by tab position; it is sized in onCreate and filled lazily by
     * TabAdapter.getItem.
     */
    private Fragment[] fragmentArray = null;
    private PagerSlidingTabStrip pagerSlidingTabStrip;
    private NoScrollViewPager pager;
    private View view;
    private LinearLayout linear;
    /**
     * The popup's adapter and loadData share this one list; after a non-empty response, index 0
     * holds a synthetic entry whose type is an empty string.
     */
    private ArrayList<MessageTypeBean> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_worknotice);
        initHeaderView("公告", true, false, R.mipmap.icon_type, "");

        // This must be allocated before the adapter is set, because getCount returns its length;
        // with two titles the pager has two pages.
        fragmentArray = new Fragment[TITLES.length];
        this.pagerSlidingTabStrip = this.findViewById(R.id.tabs);
        this.pagerSlidingTabStrip.setTextSize(40);
        this.pagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        this.pagerSlidingTabStrip.setTypeface(null, Typeface.NORMAL);
        this.pager = this.findViewById(R.id.pager);
        view = findViewById(R.id.view_xian);
        linear = findViewById(R.id.linear);

        TabAdapter adapter = new TabAdapter(getSupportFragmentManager());
        pager.setNoScroll(false);
        pager.setAdapter(adapter);
        this.pagerSlidingTabStrip.setViewPager(pager);
        // A limit of 3 exceeds the two pages, so once both fragments are created neither is torn
        // down when switching tabs.
        pager.setOffscreenPageLimit(3);
    }

    public NoScrollViewPager getPager() {
        return pager;
    }

    /**
     * Position 1 gives WorkAllFragment, while position 0 and any other index give
     * WorkDealtFragment. Each call builds a new instance; caching happens in TabAdapter.getItem.
     */
    protected Fragment createFragmentPage(int position) {
        Fragment f = null;
        switch (position) {
            case 0:
                f = new WorkDealtFragment();

                break;
            case 1:
                f = new WorkAllFragment();
                break;
            default:
                f = new WorkDealtFragment();
                break;
        }
        return f;
    }


    @Override
    public void onHeaderRightClick() {
        super.onHeaderRightClick();
        // include_header_right comes from BaseActivity and serves as the anchor the popup drops
        // down from.
        openPopupWindow(include_header_right);
    }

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
            // A fragment is built only the first time a position is requested, so repeated getItem
            // calls return the same instance.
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

    private NoScrollListView listView;
    private PopwindowItemAdapter adapter;
    private PopupWindow popupWindow;

    /**
     * A new popup is built only when none exists or the previous one is no longer showing, so a
     * tap while it is open does nothing. Each opening creates a fresh window, list view and
     * adapter, and reloads the types.
     */
    private void openPopupWindow(View view) {
        if (popupWindow == null || !popupWindow.isShowing()) {
            View popWindowView = LayoutInflater.from(this).inflate(R.layout.popwindow_shaixuan, null);
            popupWindow = new PopupWindow(popWindowView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            listView = popWindowView.findViewById(R.id.message_list_view);
            // The adapter receives the shared list, so it shows the previous entries until
            // loadData's response refreshes it.
            adapter = new PopwindowItemAdapter(mContext, data);
            listView.setAdapter(adapter);
            loadData();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position indexes the shared list; after a load, position 0 is the synthetic
                    // entry, which posts an empty type.
                    String type = data.get(position).getType();
                    EventBus.getDefault().post(new TypeEvent(type));
                    Log.d("type", type);
                    popupWindow.dismiss();

                }
            });
            // With a background drawable set, the focusable and outside-touchable settings below
            // let a touch outside the popup dismiss it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.showAsDropDown(view);
            // Registering onDismiss resets the window alpha when the popup closes, however it is
            // dismissed.
            popupWindow.setOnDismissListener(this);
            setBackgroundAlpha(1f);
        }

    }

    /**
     * Sends the user token with the fixed type NOTICE and rebuilds the type list from the
     * response's "list" array.
     */
    private void loadData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("JTOKEN", getToken());
        params.put("type", "NOTICE");
        HttpLoader.post(MainUrl.URL_SELECT_TYPE, params, RBResponse.class, MainUrl.CODE_SELECT_TYPE, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int reqId, RBResponse response) {
                try {
                    if (response.isSuccess()) {
                        // The list is cleared only on a successful response, so a failed request
                        // leaves the previous entries in place.
                        data.clear();
                        String result = response.getResponse();
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray json = jsonObject.optJSONArray("list");
                        // An empty array leaves the list empty, with no synthetic first entry;
                        // otherwise 3 server items give 4 rows.
                        if (json.length() > 0) {
                            MessageTypeBean messageTypeBean = new MessageTypeBean();
                            messageTypeBean.setType("");
                            messageTypeBean.setTitle("全部");
                            data.add(messageTypeBean);
                            for (int i = 0; i < json.length(); i++) {
                                Gson gson = new Gson();
                                // Each array element is turned back into JSON text with optString
                                // and then mapped to a bean by Gson.
                                MessageTypeBean typeBean = gson.fromJson(json.optString(i), MessageTypeBean.class);
                                data.add(typeBean);
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs whether parsing succeeded, the response was unsuccessful, or a
                    // JSONException was caught, so the list always reflects the current data.
                    adapter.updateView(data);
                }
            }

            @Override
            public void onGetResponseError(int reqId, VolleyError exception) {

            }
        }, false);

    }

    /**
     * 设置屏幕透明度
     *
     * @param alpha
     */
    public void setBackgroundAlpha(float alpha) {
        // Window alpha runs from 0 (transparent) to 1 (opaque); this class only ever passes 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onDismiss() {
        setBackgroundAlpha(1F);
    }

    @Override
    public boolean isSupportSwipeBack() {
        return true;
    }

}
