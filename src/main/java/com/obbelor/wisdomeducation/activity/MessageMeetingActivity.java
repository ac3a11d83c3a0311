/*
 * Shows meeting lists in two tabs, one for pending items and one for all items, inside a pager
 * linked to a PagerSlidingTabStrip. fragmentArray is allocated to the length of TITLES before the
 * adapter is attached, because TabAdapter reports that length as its page count. TabAdapter
 * creates and caches each fragment on first request, and createFragmentPage maps a tab index to
 * its fragment class.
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
import com.obbelor.wisdomeducation.fragment.MeetingAllFragment;
import com.obbelor.wisdomeducation.fragment.MeetingDealtFragment;
import com.obbelor.wisdomeducation.view.NoScrollViewPager;
import com.obbelor.wisdomeducation.view.PagerSlidingTabStrip;

/**
 * 会议
 */
public class MessageMeetingActivity extends BaseActivity {

    private NoScrollViewPager pager;
    private PagerSlidingTabStrip pagerSlidingTabStrip;
    /**
     * Index 0 is the pending tab and index 1 is the all tab; createFragmentPage relies on this
     * same order.
     */
    private String[] TITLES = {"待办", "全部"};
    /**
     * One slot per title, filled lazily by TabAdapter.getItem and reused afterwards.
     */
    private Fragment fragmentArray[] = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_worknotice);
        initHeaderView("会议");

        fragmentArray = new Fragment[TITLES.length];

        pagerSlidingTabStrip = findViewById(R.id.tabs);
        pagerSlidingTabStrip.setTextSize(40);
        // Every callback is empty, so page changes cause no action here.
        pagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        pagerSlidingTabStrip.setTypeface(null, Typeface.NORMAL);

        pager = findViewById(R.id.pager);

        TabAdapter tabAdapter = new TabAdapter(getSupportFragmentManager());

        pager.setNoScroll(false);
        pager.setAdapter(tabAdapter);
        pagerSlidingTabStrip.setViewPager(pager);

        // With only two pages, a limit of 3 keeps both fragments alive once created.
        pager.setOffscreenPageLimit(3);
    }

    @Override
    public boolean isSupportSwipeBack() {
        return true;
    }

    public NoScrollViewPager getPager() {
        return pager;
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
            // A fragment is built only the first time its position is requested; later calls
            // return the cached instance.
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


    protected Fragment createFragmentPage(int position) {

        // Index 1 ("全部") gets MeetingAllFragment; index 0 ("待办") and any other index get
        // MeetingDealtFragment.
        if (position == 1) {
            MeetingAllFragment meetingAllFragment = new MeetingAllFragment();
            return meetingAllFragment;
        } else {
            MeetingDealtFragment meetingDealtFragment = new MeetingDealtFragment();
            return meetingDealtFragment;
        }
    }
}
