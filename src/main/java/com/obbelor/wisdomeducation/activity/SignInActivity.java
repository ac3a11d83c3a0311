/*
 * Shows field sign-in and the sign-in footprints as two tabs that change only by tapping. onCreate
 * sets up the tab strip and attaches the adapter at once. TabAdapter creates each page on first
 * request through createFragmentPage and keeps it in fragmentArray. The same position therefore
 * always returns the same fragment while the activity lives.
 */
package com.obbelor.wisdomeducation.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.base.BaseActivity;
import com.obbelor.wisdomeducation.fragment.FootPrintFragment;
import com.obbelor.wisdomeducation.fragment.SignInFragment;
import com.obbelor.wisdomeducation.view.NoScrollViewPager;
import com.obbelor.wisdomeducation.view.PagerSlidingTabStrip;

/**
 * 签到: field sign-in (index 0) and my sign-in footprints (index 1). Swiping between the pages is
 * off because the sign-in page holds a map; the tabs switch them.
 */
public class SignInActivity extends BaseActivity {

    /**
     * The title order fixes the page indices: 0 for sign-in and 1 for footprints.
     */
    private String[] TITLES = {"签到", "足迹"};
    private Fragment[] fragmentArray = null;
    private PagerSlidingTabStrip pagerSlidingTabStrip;
    private NoScrollViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        initHeaderView("签到");

        // Must be sized before setAdapter, because getCount reads its length.
        fragmentArray = new Fragment[TITLES.length];
        pagerSlidingTabStrip = findViewById(R.id.tabs);
        pagerSlidingTabStrip.setTextSize(40);
        pagerSlidingTabStrip.setTypeface(null, Typeface.NORMAL);
        pager = findViewById(R.id.pager);
        // True turns swiping off, so only the tab strip changes the page.
        pager.setNoScroll(true);
        pager.setAdapter(new TabAdapter(getSupportFragmentManager()));
        pagerSlidingTabStrip.setViewPager(pager);
        // A limit equal to the page count keeps the map page alive while the footprints tab is
        // shown.
        pager.setOffscreenPageLimit(TITLES.length);
    }

    /**
     * Any position other than 1 yields the sign-in page.
     */
    protected Fragment createFragmentPage(int position) {
        if (position == 1) {
            return new FootPrintFragment();
        }
        return new SignInFragment();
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
            // Creates the page only on first request and reuses it afterwards.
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
        // Returns false, so this screen opts out of the swipe-back behaviour its base activity
        // asks about.
        return false;
    }
}
