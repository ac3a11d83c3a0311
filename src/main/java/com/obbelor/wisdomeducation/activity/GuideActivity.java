/*
 * Shows a swipeable first-run guide of five full-screen images, with a start button on the last
 * page that leads into ZXIngActivity. onCreate builds the pager through initViewPager and
 * registers this activity as its page listener so onPageSelected can toggle the start button. It
 * also records in shared preferences that the guide has been shown. Pressing start opens a dialog
 * whose two buttons both launch ZXIngActivity and finish the guide; only the positive button also
 * opens this app's system settings page.
 */
package com.obbelor.wisdomeducation.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.adapter.GuidePageAdapter;
import com.obbelor.wisdomeducation.base.BaseHomeActivity;
import com.obbelor.wisdomeducation.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 */
public class GuideActivity extends BaseHomeActivity implements ViewPager.OnPageChangeListener {

    private ViewPager vp;
    /**
     * Drawable ids of the guide pages in display order; its length also decides which page counts
     * as the last one in onPageSelected.
     */
    private int imageIdArray[];
    /**
     * One ImageView per entry of imageIdArray, in the same order, handed to GuidePageAdapter.
     */
    private List<View> viewList;
    private TextView tv_start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        tv_start = findViewById(R.id.tv_start);

        initViewPager();

        // Stored as soon as the guide is created rather than when start is pressed, so leaving
        // early still records the value "1".
        SharedPreferencesUtils.setParam(mContext,"flag","1");//1:不是第一次使用
        tv_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogSetting();
            }
        });

    }

    private void showDialogSetting() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Not cancelable, so a back press or a touch outside does not dismiss it; the user must
        // pick a button, and both leave the guide.
        builder.setTitle("提示")
                .setIcon(R.mipmap.app_icon)
                .setMessage("请点开设置进入APP设置-通知-设置横幅和锁屏显示，锁屏时才能收到推送")
                .setCancelable(false)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // ZXIngActivity is started before the settings screen, so settings opens
                        // on top of it and returning from settings lands there; finish drops the
                        // guide from the back stack.
                        startActivity(new Intent(mContext,ZXIngActivity.class));
                        setNotification();
                        finish();

                    }
                });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startActivity(new Intent(mContext,ZXIngActivity.class));
                finish();
            }
        });

        builder.create().show();

    }

    /**
     * Builds an intent for the system's per-app details screen of this package;
     * FLAG_ACTIVITY_NEW_TASK lets it start in its own task.
     */
    private void setNotification() {
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The branches split at API level 9. Gingerbread and later use the
        // APPLICATION_DETAILS_SETTINGS action with a package URI. Froyo and below name the
        // Settings app's InstalledAppDetails class directly and pass the package as an extra.
        // Together the two conditions cover every level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(localIntent);
    }

    private void initViewPager() {
        vp = findViewById(R.id.guide_vp);
        //引导页图片资源
        imageIdArray = new int[]{R.mipmap.guide1, R.mipmap.guide2, R.mipmap.guide3, R.mipmap.guide4,R.mipmap.guide5};
        viewList = new ArrayList<>();
        // One params object is shared by all pages; each image fills the pager in both directions.
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        ImageView iv;
        for (int anImageIdArray : imageIdArray) {
            iv = new ImageView(this);
            iv.setLayoutParams(mParams);
            // Applied as a background, so each picture is stretched to the view's bounds instead
            // of keeping its aspect ratio.
            iv.setBackgroundResource(anImageIdArray);
            viewList.add(iv);

        }
        vp.setAdapter(new GuidePageAdapter(viewList));
        vp.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        // With five images the start button shows only at position 4; swiping back to an earlier
        // page hides it again.
        if (position == imageIdArray.length - 1) {
            tv_start.setVisibility(View.VISIBLE);
        } else {
            tv_start.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
