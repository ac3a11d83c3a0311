/*
 * Shows approvals in two tabs that share one view pager. The tab titles come from TITLES, and
 * fragmentArray has one slot per title. TabAdapter builds each fragment the first time it is asked
 * for, through createFragmentPage, and caches it in that slot. The tab strip is bound to the pager
 * after the adapter is set.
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
import com.obbelor.wisdomeducation.fragment.ApprovalAllFragment;
import com.obbelor.wisdomeducation.fragment.ApprovalDealtFragment;
import com.obbelor.wisdomeducation.view.NoScrollViewPager;
import com.obbelor.wisdomeducation.view.PagerSlidingTabStrip;

public class ActivityIApproval extends BaseActivity {
    /**
     * The number of titles sets the page count, because fragmentArray is sized from it.
     */
    private String[] TITLES = new String[] { "待我审批的", "我已审批的" };
    private PagerSlidingTabStrip pagerSlidingTabStrip;
    private NoScrollViewPager pager;
    /**
     * Must be sized in onCreate before the adapter is set, because getCount reads its length.
     */
    private Fragment[] fragmentArray = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_worknotice);
        initHeaderView("我审批的");
        fragmentArray = new Fragment[TITLES.length];
        pagerSlidingTabStrip = findViewById(R.id.tabs);
        pagerSlidingTabStrip.setTextSize(40);
        pagerSlidingTabStrip
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                    }

                    @Override
                    public void onPageSelected(int arg0) {
                    }
                });
        pagerSlidingTabStrip.setTypeface(null, Typeface.NORMAL);
        pager = findViewById(R.id.pager);
        TabAdapter adapter = new TabAdapter(getSupportFragmentManager());
        pager.setNoScroll(false);
        pager.setAdapter(adapter);

        pagerSlidingTabStrip.setViewPager(pager);
        // A limit of 3 is more than the two pages, so neither fragment is destroyed when off
        // screen.
        pager.setOffscreenPageLimit(3);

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
        public int getCount() {
            return fragmentArray.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Builds each page once and returns the same instance after that, so a page keeps its
            // state while the pager is alive.
            if (fragmentArray[position] == null) {
                fragmentArray[position] = createFragmentPage(position);
            }
            return fragmentArray[position];
        }
    }

    public NoScrollViewPager getPager() {
        return pager;
    }


    /**
     * Position 1 gets ApprovalAllFragment, and every other position, including tab 0, gets
     * ApprovalDealtFragment.
     */
    protected Fragment createFragmentPage(int position) {
        if (position == 1) {
            return new ApprovalAllFragment();
        } else {
            return new ApprovalDealtFragment();
        }

    }

    @Override
    public boolean isSupportSwipeBack() {
        return true;
    }


}
