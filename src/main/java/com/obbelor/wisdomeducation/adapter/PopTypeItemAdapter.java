/*
 * Fills a list with notice types, one row from item_popwindow_list per NoticeTypeBean, showing its
 * name.
 */
package com.obbelor.wisdomeducation.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.bean.NoticeTypeBean;

import java.util.ArrayList;

/**
 * 发布公告子项
 */

public class PopTypeItemAdapter extends BaseAdapter {

    private ArrayList<NoticeTypeBean> data;
    private Context ctx;

    public PopTypeItemAdapter(Context ctx, ArrayList<NoticeTypeBean> data){
        this.ctx = ctx;
        this.data = data;
    }


    /**
     * Swaps the list reference and redraws; a null list shows as empty because getCount returns 0.
     */
    public void updateView(ArrayList<NoticeTypeBean> data){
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
        // Inflating with a null parent leaves the XML root's layout parameters unapplied; a
        // recycled row reuses the ViewHolder kept in its tag.
        if(view == null){
            viewHolder = new ViewHolder();
            view = View.inflate(ctx, R.layout.item_popwindow_list,null);
            viewHolder.title = view.findViewById(R.id.tv_type);
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.title.setText(data.get(i).getName());


        return view;
    }


    /**
     * Holds the single label so binding skips findViewById on recycled rows.
     */
    class ViewHolder {

        TextView title;

    }

}
