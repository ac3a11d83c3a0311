/*
 * Supplies the text rows of a LimitScrollerView, where each row inflates limit_scroller_item and
 * shows one entry's notice. setData must come first, because it provides the context and the list
 * that getView uses, and it starts the scroller.
 */
package com.obbelor.wisdomeducation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.bean.LimitEntity;
import com.obbelor.wisdomeducation.view.LimitScrollerView;

import java.util.List;

/**
 * description=自定义的跑马灯适配器
 */
public class LimitScrollAdapter implements LimitScrollerView.LimitScrollAdapter {

    private Context ctx;
    private List<LimitEntity> data;
    private LimitScrollerView limitScroll;

    public void setData(Context ctx, List<LimitEntity> data, LimitScrollerView limitScroll) {
        this.ctx = ctx;
        this.data = data;
        this.limitScroll = limitScroll;
        // Scrolling starts as soon as the data is set, so the list must be ready before this call.
        this.limitScroll.startScroll();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public View getView(int position) {
        // A new view is inflated on every call; no view is reused.
        View view = LayoutInflater.from(ctx).inflate(R.layout.limit_scroller_item, null, false);
        TextView textView = view.findViewById(R.id.tv_text);
        textView.setText(data.get(position).getNotice());
        return view;
    }
}
