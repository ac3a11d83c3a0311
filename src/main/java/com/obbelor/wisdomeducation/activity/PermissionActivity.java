/*
 * Shows the activity_permission layout and has no behaviour of its own.
 */
package com.obbelor.wisdomeducation.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.obbelor.wisdomeducation.R;

/**
 * 权限设置页
 */
public class PermissionActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
    }
}
