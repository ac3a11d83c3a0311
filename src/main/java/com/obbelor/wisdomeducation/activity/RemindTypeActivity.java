/*
 * Shows the schedule's reminder options in a list with pull-to-refresh and load-more turned off,
 * and hands the same list back to the caller when the screen closes. The list arrives as the
 * "data" serializable extra and is bound to RemindListAdapter. It is returned as the "data" extra
 * with result code 100001, whether the user leaves by the header button, the back key or a
 * swipe-back. Choosing the message option only shows a toast saying in-app reminders are the only
 * kind supported.
 */
package com.obbelor.wisdomeducation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.adapter.RemindListAdapter;
import com.obbelor.wisdomeducation.base.BaseActivity;
import com.obbelor.wisdomeducation.bean.RemindTypeBean;
import com.obbelor.wisdomeducation.interfaces.ItemRadioGroupCheckedCallBack;
import com.obbelor.wisdomeducation.view.xlistview.XListView;

import java.util.ArrayList;

/**
 * 日程管理 提醒方式
 */
public class RemindTypeActivity extends BaseActivity
{

    private RemindListAdapter adapter;

    private XListView xListView;

    private ArrayList<RemindTypeBean> data;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_type);
        initHeaderView("提醒");
        initView();
        // init must run before getIntentData, because getIntentData calls the adapter that init
        // creates.
        init();
        getIntentData();
    }

    private void initView()
    {
        xListView = findViewById(R.id.remind_listView);
        xListView.setPullRefreshEnable(false);
        xListView.setPullLoadEnable(false);

    }

    private void init()
    {
        data = new ArrayList<RemindTypeBean>();
        adapter = new RemindListAdapter();
        xListView.setAdapter(adapter);
    }

    private void getIntentData()
    {
        // This replaces the empty list made in init, so the list bound to the adapter and the one
        // sent back in setResultData are the same object.
        data = (ArrayList<RemindTypeBean>) getIntent().getSerializableExtra("data");
        adapter.updateView(data);
        adapter.setItemRadioGroupCheckedCallBack(new ItemRadioGroupCheckedCallBack()
        {

            @Override
            public void onMsgChecked()
            {
                showToast("目前仅支持应用内提醒");
            }

            @Override
            public void onAppChecked()
            {

            }
        });
    }

    private void setResultData()
    {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putSerializable("data", data);
        intent.putExtras(b);
        setResult(100001, intent);
    }

    @Override
    public void onHeaderLeftClick()
    {
        setResultData();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            onHeaderLeftClick();
        }
        return false;
    }

    @Override
    public void onSwipeBackLayoutExecuted()
    {
        onHeaderLeftClick();
    }

}
