/*
 * Builds the attendance screen in two steps: onCreate sets up the tab strip and the non-swiping
 * pager, then asks the server for its time. Only a successful reply stores that time in the shared
 * static MainUrl.time and calls initPager. The pager gets its adapter, and so its pages, only at
 * that point. A network error or an unsuccessful reply leaves the pager without pages. Both pages
 * are built on demand by TabAdapter.getItem through createFragmentPage and kept in fragmentArray,
 * so each position maps to one instance for the life of the activity.
 */
package com.obbelor.wisdomeducation.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.base.BaseActivity;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.fragment.AttendanceFragment;
import com.obbelor.wisdomeducation.fragment.StatisticsFragment;
import com.obbelor.wisdomeducation.utils.net.HttpLoader;
import com.obbelor.wisdomeducation.utils.net.RBResponse;
import com.obbelor.wisdomeducation.view.NoScrollViewPager;
import com.obbelor.wisdomeducation.view.PagerSlidingTabStrip;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考勤: clock in/out (index 0) and the monthly statistics (index 1). The punch page works on the
 * server's clock, so the server time is fetched into MainUrl.time first and the pages are built
 * once it has arrived. Swiping between the pages is off because the punch page holds a map.
 */
public class AttendanceActivity extends BaseActivity {

    /**
     * The order of these titles fixes the page indices used by createFragmentPage, and their count
     * sizes fragmentArray and so the page count.
     */
    private String[] TITLES = {"打卡", "统计"};
    /**
     * Filled lazily by TabAdapter.getItem; one slot per title, null until that page is first asked
     * for.
     */
    private Fragment[] fragmentArray = null;
    private PagerSlidingTabStrip pagerSlidingTabStrip;
    private NoScrollViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        initHeaderView("考勤");
        // Must exist before any adapter is set, because getCount and getItem read this array.
        fragmentArray = new Fragment[TITLES.length];
        pagerSlidingTabStrip = findViewById(R.id.tabs);
        pagerSlidingTabStrip.setTextSize(40);
        pagerSlidingTabStrip.setTypeface(null, Typeface.NORMAL);
        pager = findViewById(R.id.pager);
        // True turns swiping off, so only the tab strip changes the page.
        pager.setNoScroll(true);
        // The pager is still empty here; pages appear only once requestTime succeeds.
        requestTime();
    }

    /**
     * Server time in milliseconds, as the "time" of the reply.
     */
    private void requestTime() {
        HashMap<String, String> params = new HashMap<>();
        params.put("JTOKEN", getToken());
        showDialog();
        // CODE_TIME comes back as requestCode in both callbacks; the reply is parsed as an
        // RBResponse whose getResponse text is JSON.
        HttpLoader.post(MainUrl.URL_PREVIEW_COMMON_URL, params, RBResponse.class, MainUrl.CODE_TIME, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int requestCode, RBResponse response) {
                closeDialog();
                try {
                    if (response.isSuccess()) {
                        // Set before initPager so the pages, created after the adapter is
                        // attached, already find the server time; optString yields an empty string
                        // if the reply has no "time".
                        MainUrl.time = new JSONObject(response.getResponse()).optString("time");
                        initPager();
                    } else {
                        // An unsuccessful reply shows the server's "message" and builds no pages.
                        showToast(new JSONObject(response.getResponse()).optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGetResponseError(int requestCode, VolleyError error) {
                closeDialog();
                showToast("获取时间失败");
            }
        }, false);
    }

    private void initPager() {
        // The adapter is attached only here, which is what delays page creation until the time is
        // known.
        pager.setAdapter(new TabAdapter(getSupportFragmentManager()));
        pagerSlidingTabStrip.setViewPager(pager);
        // A limit equal to the page count keeps both pages alive when the other tab is shown.
        pager.setOffscreenPageLimit(TITLES.length);
    }

    /**
     * Any position other than 1 yields the punch page.
     */
    protected Fragment createFragmentPage(int position) {
        if (position == 1) {
            return new StatisticsFragment();
        }
        return new AttendanceFragment();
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
            // Reuses the cached page, so asking twice for a position returns the same fragment.
            if (fragmentArray[position] == null) {
                fragmentArray[position] = createFragmentPage(position);
            }
            return fragmentArray[position];
        }

        @Override
        public int getCount() {
            // Equals TITLES.length because the array was sized from it.
            return fragmentArray.length;
        }
    }

    @Override
    public boolean isSupportSwipeBack() {
        return false;
    }
}
