/*
 * Fills a list with message types, one row from item_poptype_list per MessageTypeBean, showing its
 * title.
 */
package com.obbelor.wisdomeducation.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.bean.MessageTypeBean;

import java.util.ArrayList;

/**
 * 消息类型弹窗子项
 */

public class PopwindowItemAdapter extends BaseAdapter {

    private ArrayList<MessageTypeBean> data;
    private Context ctx;

    public PopwindowItemAdapter(Context ctx, ArrayList<MessageTypeBean> data){
        this.ctx = ctx;
        this.data = data;
    }


    /**
     * Keeps the given list itself and redraws; a null list is shown as empty.
     */
    public void updateView(ArrayList<MessageTypeBean> data){
        this.data = data;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data ==null? 0:data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Only a new row is inflated and looked up; a recycled one brings its ViewHolder in the
        // tag. The null parent leaves the XML root's layout parameters unapplied.
        if(view == null){
            viewHolder = new ViewHolder();
            view = View.inflate(ctx, R.layout.item_poptype_list,null);
            viewHolder.title = view.findViewById(R.id.tv_content);
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Each row shows the bean's title.
        viewHolder.title.setText(data.get(i).getTitle());


        return view;
    }


    /**
     * Caches the one label so recycled rows skip findViewById.
     */
    class ViewHolder {

        TextView title;

    }

}
