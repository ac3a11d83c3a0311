/*
 * Shows two tabbed pages, a to-do list and an all list, under a header whose title comes from the
 * intent. The type extra is stored and, 300 ms after onCreate, posted on the default EventBus as a
 * TypeEvent. That event is how the pages receive the type; it is not passed in fragment arguments.
 * The pager adapter creates fragments on first request and caches them in fragmentArray, one slot
 * per title.
 */
package com.obbelor.wisdomeducation.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.base.BaseActivity;
import com.obbelor.wisdomeducation.bean.TypeEvent;
import com.obbelor.wisdomeducation.fragment.ProgramAllFragment;
import com.obbelor.wisdomeducation.fragment.ProgramDealtFragment;
import com.obbelor.wisdomeducation.view.NoScrollViewPager;
import com.obbelor.wisdomeducation.view.PagerSlidingTabStrip;

import org.greenrobot.eventbus.EventBus;

public class DealtWithActivity extends BaseActivity {
    /**
     * One slot per tab, filled the first time the adapter asks for that position and reused after
     * that.
     */
    private Fragment fragmentArray[] = null;
    private String[] TITLES = {"待办", "全部"};
    private NoScrollViewPager pager;
    private PagerSlidingTabStrip pagerSlidingTabStrip;
    private String type;
    private static final int WHAT = 1;

    /**
     * Posts the stored type when the delayed message arrives on the handler's thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT) {
                EventBus.getDefault().post(new TypeEvent(type));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealt_with);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        type = intent.getStringExtra("type");
        initHeaderView(title);
        // Sized from TITLES, so getCount and the tab titles always agree.
        fragmentArray = new Fragment[TITLES.length];
        pagerSlidingTabStrip = findViewById(R.id.tabs);
        pagerSlidingTabStrip.setTextSize(40);
        pagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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
        pagerSlidingTabStrip.setTypeface(null, Typeface.NORMAL);

        pager = findViewById(R.id.pager);
        TabAdapter adapter = new TabAdapter(getSupportFragmentManager());

        pager.setNoScroll(false);
        pager.setAdapter(adapter);
        pagerSlidingTabStrip.setViewPager(pager);
        // A limit of 3 is more than the two pages, so both pages stay alive once created.
        pager.setOffscreenPageLimit(3);

        // Notify the fragments of the type once they are attached
        handler.sendEmptyMessageDelayed(WHAT, 300);
    }

    public NoScrollViewPager getPager() {
        return pager;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Index 1 gives the all page; any other index, including 0, gives the to-do page.
     */
    protected Fragment createFragmentPage(int index) {
        Fragment fragment;
        switch (index) {
            case 1:// 全部
                fragment = new ProgramAllFragment();
                break;
            default:
                fragment = new ProgramDealtFragment();
                break;
        }
        return fragment;
    }

    @Override
    public boolean isSupportSwipeBack() {
        return true;
    }

    private class TabAdapter extends FragmentPagerAdapter {
        TabAdapter(FragmentManager fm) {
            super(fm);
        }

        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Reuses the cached fragment so each tab is created once per activity.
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
