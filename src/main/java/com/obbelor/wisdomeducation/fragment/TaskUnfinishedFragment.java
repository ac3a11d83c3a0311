/*
 * Shows in a grid the task-state entries from posted IdEvent objects whose flag is set.
 * inflaterView builds the view and subscribes to the event bus, and initData attaches the adapter.
 * Each event then appends its flagged entries to the shared list and pushes that list to the
 * adapter.
 */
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
 * 描述：任务未完成
 */

public class TaskUnfinishedFragment extends BaseFragment{

    private GridView gridView;
    private TaskIFinishStatusAdapter adapter;

    /**
     * Never cleared: each event adds to it, so it holds every flagged entry posted since the
     * fragment was created.
     */
    private ArrayList<TaskStateInfo> data = new ArrayList<>();
    @Override
    public View inflaterView(Bundle savedInstanceState) {
        View view = View.inflate(mContext, R.layout.fragment_task_finished, null);
        gridView = view.findViewById(R.id.grid_list);
        // Registered when the view is built (once, as a rebuilt view finds it registered) and
        // released in onDestroy, so events stop once the fragment is gone.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void initData() {
        adapter = new TaskIFinishStatusAdapter();

        gridView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEventPosting(IdEvent event) {
        // Relies on initData having created the adapter. POSTING mode runs this on the thread that
        // posted the event.
        for(TaskStateInfo info : event.getData()){
            if(info.isFlag()){
                data.add(info);
            }
        }
        adapter.updateView(data);
    }
}
