/*
 * Hosts the schedule screen: a three-page pager of schedule, task and meeting lists under a tab
 * strip, a title that follows the selected page, a search button and a create menu. inflaterView
 * builds the tabs and pager and starts the permission request; initData then hooks up the more and
 * search buttons. getPermission sets two flags from the server's answer, and showPopwindow reads
 * them each time it builds the create menu, hiding the task and meeting entries unless their flag
 * is true. The permission request runs again on every resume, so the menu follows the latest
 * answer.
 */
package com.obbelor.wisdomeducation.fragment;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.activity.ActivitySchSearch;
import com.obbelor.wisdomeducation.activity.NewMeetingActivity;
import com.obbelor.wisdomeducation.activity.NewSchActivity;
import com.obbelor.wisdomeducation.activity.NewTaskActivity;
import com.obbelor.wisdomeducation.base.BaseFragment;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.utils.net.HttpLoader;
import com.obbelor.wisdomeducation.utils.net.RBResponse;
import com.obbelor.wisdomeducation.view.NoScrollViewPager;
import com.obbelor.wisdomeducation.view.PagerSlidingTabStrip;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日程
 */

public class TabScheduleFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Tab titles; their count sets the size of fragmentArray and so the number of pages.
     */
    private String[] TITLES = new String[]{"日程", "任务", "会议"};
    /**
     * Page cache filled lazily by TabAdapter.getItem, one fragment per tab.
     */
    private Fragment fragmentArray[] = null;
    private PagerSlidingTabStrip pagerSlidingTabStrip;//顶部的导航栏
    /**
     * Static, so every instance shares one pager reference and the most recently inflated view
     * replaces it; getPager returns this field.
     */
    public static NoScrollViewPager pager;//内容页

    private PopupWindow popupWindow;
    private TextView textView;

    private ImageView imageView, search;
    /**
     * Rebound to a freshly inflated menu view on every showPopwindow call.
     */
    private TextView tv_sch, tv_task, tv_meet;
    private LinearLayout linear_parent;

    /**
     * Both flags start false and are written only by the getPermission callbacks; showPopwindow
     * reads them.
     */
    private boolean taskFlag = false;//无新建任务的权限
    private boolean meetingFlag = false;//无新建会议的权限

    @Override
    public View inflaterView(Bundle savedInstanceState) {
        View view = View.inflate(mContext, R.layout.layout_tab_fragment_schedule, null);
        textView = view.findViewById(R.id.tv_title);
        imageView = view.findViewById(R.id.iv_more);
        search = view.findViewById(R.id.search);
        linear_parent = view.findViewById(R.id.linear_parent);

        fragmentArray = new Fragment[TITLES.length];
        pagerSlidingTabStrip = view.findViewById(R.id.tabs);
        //tabs宽度设为屏幕宽度的一半
        ViewGroup.LayoutParams layoutParams = pagerSlidingTabStrip.getLayoutParams();
        // Half the display width in pixels, for example 1080 gives a 540-pixel strip.
        layoutParams.width = getScreenWidth() / 2;
        pagerSlidingTabStrip.setLayoutParams(layoutParams);
        pagerSlidingTabStrip.setTextSize(42);

        pagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the title in step with the page: 0 schedule, 1 task, anything else
                // meeting, matching TITLES and createFragmentPage.
                if (position == 0) {
                    textView.setText("日程");
                } else if (position == 1) {
                    textView.setText("任务");
                } else {
                    textView.setText("会议");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        pagerSlidingTabStrip.setTypeface(null, Typeface.NORMAL);
        pager = view.findViewById(R.id.pager);
        TabAdapter adapter = new TabAdapter(getChildFragmentManager());
        pager.setNoScroll(false);
        pager.setAdapter(adapter);
        // The strip takes its titles from the pager's adapter, so the adapter must be set on the
        // pager before this call.
        pagerSlidingTabStrip.setViewPager(pager);
        // With three pages a limit of three keeps every created page alive, so switching tabs does
        // not rebuild them.
        pager.setOffscreenPageLimit(3);
        // First permission fetch; onResume repeats it.
        getPermission();

        return view;
    }

    public int getScreenWidth() {
        WindowManager wm = getActivity().getWindowManager();
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        return point.x;

    }

    @Override
    public void initData() {
        registerListener();
    }

    public NoScrollViewPager getPager() {
        return pager;
    }

    private void registerListener() {
        imageView.setOnClickListener(this);
        search.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_more:
                // The create menu is anchored to the root layout.
                showPopwindow(linear_parent, R.layout.popwindow_sch);
                break;
            case R.id.search:
                startActivity(new Intent(mContext, ActivitySchSearch.class));
                break;
        }
    }

    private class TabAdapter extends FragmentPagerAdapter {
        TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position]; //直接获取数组里面每一项的值
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when no fragment for the position is already
            // attached to the child manager; this array additionally keeps one instance per
            // position.
            if (fragmentArray[position] == null) {
                fragmentArray[position] = createFragmentPage(position);
            }
            return fragmentArray[position];
        }

        @Override
        public int getCount() {
            // Page count follows TITLES through the array length: three.
            return fragmentArray.length;
        }
    }

    /**
     * Maps position to page: 1 task, 2 meeting, and 0 or any other value the schedule page.
     */
    public static Fragment createFragmentPage(int position) {
        if (position == 1) {
            return new ScheduleTaskFragment();
        } else if (position == 2) {
            return new ScheduleMeettingFragment();
        }
        return new ScheduleSchFragment();
    }

    /**
     * 显示新建菜单的PopupWindow
     */
    private void showPopwindow(View parent, int id) {
        // 获取自定义布局文件的视图
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // A new menu view is inflated on every call, so the visibility and listeners set below
        // reflect the flags at this moment.
        View popview = inflater.inflate(id, null);
        tv_sch = popview.findViewById(R.id.tv_sch);
        tv_task = popview.findViewById(R.id.tv_task);
        tv_meet = popview.findViewById(R.id.tv_meetting);
        // Entries without permission use GONE so they take no space in the menu.
        if (taskFlag) {
            tv_task.setVisibility(View.VISIBLE);
        } else {
            tv_task.setVisibility(View.GONE);
        }
        if (meetingFlag) {
            tv_meet.setVisibility(View.VISIBLE);
        } else {
            tv_meet.setVisibility(View.GONE);
        }

        tv_sch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dismissing before starting the activity also runs the dismiss listener, which
                // restores the window brightness.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                startActivity(new Intent(getActivity(), NewSchActivity.class));

            }
        });
        tv_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                startActivity(new Intent(getActivity(), NewTaskActivity.class));

            }
        });
        tv_meet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                startActivity(new Intent(getActivity(), NewMeetingActivity.class));

            }
        });
        // The window is built on the first call and reused afterwards. Later calls toggle it: if
        // it is showing they dismiss it, otherwise they dim the screen and show it again with the
        // view just styled by the current rights.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(popview,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 点击窗口外面则取消显示
            // 设置popupWindow弹出窗体可点击

            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            // Dims the host window to 40% opacity while the menu is up.
            lp.alpha = .4f;
            getActivity().getWindow().setAttributes(lp);
            // Outside touch, focus and a background drawable together let a tap outside the menu
            // dismiss it.
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // Runs on every dismissal, however caused, and returns alpha to fully opaque, undoing
            // the dimming done before each show.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {

                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();

                    lp.alpha = 1;//取值范围0.0f-1.0f
                    getActivity().getWindow().setAttributes(lp);
                }
            });
            // Placed at the right side of the anchor's window, offset by 50 and 100 pixels.
            popupWindow.showAtLocation(parent, Gravity.RIGHT, 50, 100);
        } else if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.alpha = .4f;
            getActivity().getWindow().setAttributes(lp);
            // Swaps in the newly inflated view so the reused window shows entries matching the
            // current flags.
            popupWindow.setContentView(popview);
            popupWindow.showAtLocation(parent, Gravity.RIGHT, 50, 100);
        }
    }

    /**
     * 获取新建任务、新建会议的权限
     */

    private void getPermission() {
        HashMap<String, String> params = new HashMap<>();
        params.put("JTOKEN", getToken());
        HttpLoader.post(MainUrl.URL_GET_RELEASE_PERMISSION, params, RBResponse.class, MainUrl.CODE_GET_RELEASE_PERMISSION, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int requestCode, RBResponse response) {
                try {
                    if (response.isSuccess()) {
                        // Reads data.task and data.meeting as strings; only the exact text true
                        // sets a flag.
                        JSONObject object = new JSONObject(response.getResponse()).optJSONObject("data");
                        String taskValue = object.optString("task");
                        String meetValue = object.optString("meeting");
                        // A successful answer only ever turns flags on: a value other than true
                        // leaves the earlier flag as it was.
                        if (TextUtils.equals("true", taskValue)) {
                            taskFlag = true;
                        }
                        if (TextUtils.equals("true", meetValue)) {
                            meetingFlag = true;
                        }
                    } else {
                        // An unsuccessful answer, like a network error below, clears both flags
                        // and so hides both entries.
                        taskFlag = false;
                        meetingFlag = false;
                    }
                } catch (JSONException e) {
                    // A parse failure leaves both flags unchanged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onGetResponseError(int requestCode, VolleyError error) {
                taskFlag = false;
                meetingFlag = false;
            }


        }, false);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the rights each time the screen resumes, before the menu can be opened again.
        getPermission();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
