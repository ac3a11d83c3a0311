/*
 * Shows the static about screen: it sets the about layout, puts the header title on it, and lets
 * the screen close by swipe-back through isSupportSwipeBack.
 */
package com.obbelor.wisdomeducation.activity;

import android.os.Bundle;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.base.BaseActivity;

public class AboutWeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_we);
        initHeaderView("关于我们");

    }

    @Override
    public boolean isSupportSwipeBack() {
        return true;
    }
}
