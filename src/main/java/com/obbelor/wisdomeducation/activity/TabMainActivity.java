package com.obbelor.wisdomeducation.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.base.BaseActivity;
import com.obbelor.wisdomeducation.fragment.TabContactFragment;
import com.obbelor.wisdomeducation.fragment.TabMessageFragment;
import com.obbelor.wisdomeducation.fragment.TabMyFragment;
import com.obbelor.wisdomeducation.fragment.TabScheduleFragment;
import com.obbelor.wisdomeducation.fragment.TabWorkTestFragment;
import com.obbelor.wisdomeducation.view.MainTabLayout;

/**
 * Main screen: five tabs, messages (0), schedule (1), work (2), contacts (3) and my (4). All five
 * pages are created at start and kept; switching tabs shows one and hides the others. The "id"
 * extra picks the tab to open with.
 */
public class TabMainActivity extends BaseActivity {

    /**
     * The running main screen, closed from the settings page on logout.
     */
    public static Activity mActivity;
    /**
     * The bottom tab bar: other screens switch tabs and set the message count through it.
     */
    public static MainTabLayout slidingTabLayout;

    private static final String[] TITLES = {"消息", "日程", "工作", "通讯录", "我的"};
    private static final int[] ICONS = {R.mipmap.gonggao, R.mipmap.richeng, R.mipmap.tab_work_icon1,
            R.mipmap.group, R.mipmap.setting};

    private Fragment[] fragments = new Fragment[TITLES.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_main);
        mActivity = this;

        slidingTabLayout = findViewById(R.id.tab_main_tabs);
        for (int i = 0; i < TITLES.length; i++) {
            slidingTabLayout.addTab(TITLES[i], ICONS[i]);
        }

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < TITLES.length; i++) {
            // After a restart the pages come back with the saved state; they are found by tag.
            fragments[i] = manager.findFragmentByTag(TITLES[i]);
            if (fragments[i] == null) {
                fragments[i] = createFragment(i);
                transaction.add(R.id.tab_main_content, fragments[i], TITLES[i]);
            }
        }
        transaction.commit();

        slidingTabLayout.setOnTabSelectListener(new MainTabLayout.OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                showFragment(position);
            }
        });
        String id = getIntent().getStringExtra("id");
        slidingTabLayout.setPositon(TextUtils.isEmpty(id) ? 0 : Integer.parseInt(id));
    }

    private Fragment createFragment(int position) {
        switch (position) {
            case 1:
                return new TabScheduleFragment();
            case 2:
                return new TabWorkTestFragment();
            case 3:
                return new TabContactFragment();
            case 4:
                return new TabMyFragment();
            default:
                return new TabMessageFragment();
        }
    }

    private void showFragment(int position) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == position) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
        }
        transaction.commit();
    }

    @Override
    public boolean isSupportSwipeBack() {
        return false;
    }
}
