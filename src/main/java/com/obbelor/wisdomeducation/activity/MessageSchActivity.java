/*
 * Shows the schedule screen as two tabs in a ViewPager, with today's items first and all items
 * second. TabAdapter creates each tab's fragment through createFragmentPage on first request and
 * caches it in fragmentArray. The length of fragmentArray, taken from TITLES, sets the page count.
 */
package com.obbelor.wisdomeducation.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.base.BaseActivity;
import com.obbelor.wisdomeducation.fragment.SchAllFragment;
import com.obbelor.wisdomeducation.fragment.SchTodayFragment;
import com.obbelor.wisdomeducation.view.NoScrollViewPager;
import com.obbelor.wisdomeducation.view.PagerSlidingTabStrip;

public class MessageSchActivity extends BaseActivity{
    private NoScrollViewPager pager;
    private PagerSlidingTabStrip pagerSlidingTabStrip;
    /**
     * These titles also fix the number of pages, because fragmentArray is sized from this array.
     */
    private String[] TITLES ={"今日日程","全部"};
    private Fragment[] fragmentArray = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_worknotice);
        initHeaderView("日程");
        // Must run before the adapter is set, since getCount reads this array's length.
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
        TabAdapter adapter = new TabAdapter(getSupportFragmentManager());
        pager.setNoScroll(false);
        pager.setAdapter(adapter);
        pagerSlidingTabStrip.setViewPager(pager);
        // A limit of 3 exceeds the two pages, so both stay alive once created.
        pager.setOffscreenPageLimit(3);
    }

    public NoScrollViewPager getPager() {
        return pager;
    }

    /**
     * Position 1 yields the all-items page; any other position, here only 0, yields today's page
     * to match the first title.
     */
    protected Fragment createFragmentPage(int pageNumber) {
        if(pageNumber ==1){
            return new SchAllFragment();
        }else{
            return new SchTodayFragment();
        }

    }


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
            // Caching keeps one fragment per position for this activity's lifetime, so later calls
            // skip createFragmentPage.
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

}
