/*
 * Shows the static school information layout under a "学校信息" header, and turns on swipe-back by
 * returning true from isSupportSwipeBack.
 */
package com.obbelor.wisdomeducation.activity;

import android.os.Bundle;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.base.BaseActivity;

public class SchoolInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_info);
        initHeaderView("学校信息");
    }
    @Override
    public boolean isSupportSwipeBack() {
        return true;
    }
}
