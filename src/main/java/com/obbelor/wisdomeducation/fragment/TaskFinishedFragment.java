package com.obbelor.wisdomeducation.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.adapter.TaskIFinishStatusAdapter;
import com.obbelor.wisdomeducation.base.BaseFragment;
import com.obbelor.wisdomeducation.bean.IdEvent;
import com.obbelor.wisdomeducation.bean.TaskStateInfo;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 已完成
 */
public class TaskFinishedFragment extends BaseFragment
{
    private GridView gridView;
    private ArrayList<TaskStateInfo> data = new ArrayList<>();
    private TaskIFinishStatusAdapter adapter;

    @Override
    public View inflaterView(Bundle savedInstanceState)
    {
        View view = View.inflate(mContext, R.layout.fragment_task_finished, null);
        gridView = view.findViewById(R.id.grid_list);
        // Registered here and unregistered in onDestroy; a view rebuilt while the fragment lives
        // finds it registered. POSTING delivers on the sender's thread, so events must be posted
        // from the main thread for the adapter update.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void initData()
    {
        adapter = new TaskIFinishStatusAdapter();
        gridView.setAdapter(adapter);
    }


    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEventPosting(IdEvent event)
    {
        // Only entries whose flag is false are kept. data is never cleared, so each event adds to
        // what earlier events stored.
        for (TaskStateInfo info : event.getData())
        {
            if (!info.isFlag())
            {
                data.add(info);
            }
        }
        adapter.updateView(data);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
