/*
 * Shows unread and read notices as two swipeable tabs and opens the publish screen from the
 * header. onCreate builds the tab strip and attaches the adapter right away, so both pages are
 * created without waiting for any request. TabAdapter creates each page once through
 * createFragmentPage and caches it in fragmentArray. The "发布" text on the right of the header is
 * handled in onHeaderRightClick, which starts AnnouncementsActivity without expecting a result.
 */
package com.obbelor.wisdomeducation.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.base.BaseActivity;
import com.obbelor.wisdomeducation.fragment.NoticeReadFragment;
import com.obbelor.wisdomeducation.fragment.NoticeUnreadFragment;
import com.obbelor.wisdomeducation.view.NoScrollViewPager;
import com.obbelor.wisdomeducation.view.PagerSlidingTabStrip;

/**
 * 公告: unread (index 0) and read (index 1) notices in two tabs. The header's right text opens
 * the screen for publishing a notice.
 */
public class NoticeActivity extends BaseActivity {

    /**
     * The title order fixes the page indices: 0 for unread and 1 for read.
     */
    private String[] TITLES = {"未读", "已读"};
    private Fragment[] fragmentArray = null;
    private PagerSlidingTabStrip pagerSlidingTabStrip;
    private NoScrollViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        // The "发布" text on the right of the header is handled in onHeaderRightClick.
        initHeaderView("公告", false, true, 0, "发布");

        fragmentArray = new Fragment[TITLES.length];
        pagerSlidingTabStrip = findViewById(R.id.tabs);
        pagerSlidingTabStrip.setTextSize(40);
        pagerSlidingTabStrip.setTypeface(null, Typeface.NORMAL);
        pager = findViewById(R.id.pager);
        // Unlike the attendance and sign-in screens, swiping between the tabs stays on here.
        pager.setNoScroll(false);
        pager.setAdapter(new TabAdapter(getSupportFragmentManager()));
        pagerSlidingTabStrip.setViewPager(pager);
        // Both pages stay alive while the other tab is shown.
        pager.setOffscreenPageLimit(TITLES.length);
    }

    @Override
    public void onHeaderRightClick() {
        super.onHeaderRightClick();
        // A plain start with no result, so the lists on this screen are not reloaded from here.
        startActivity(new Intent(mContext, AnnouncementsActivity.class));
    }

    /**
     * Any position other than 1 yields the unread list.
     */
    protected Fragment createFragmentPage(int position) {
        if (position == 1) {
            return new NoticeReadFragment();
        }
        return new NoticeUnreadFragment();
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
            // Reuses the cached page, so each position maps to one fragment.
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
}
