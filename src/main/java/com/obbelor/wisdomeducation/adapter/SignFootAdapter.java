/*
 * Backs a list of SignFootBean records. Each row inflates foot_listview_item and shows the sign
 * time, the address, the visit target and the remarks, with the last two after fixed labels. The
 * list comes from the constructor or from updateView, and a null list shows no rows.
 */
package com.obbelor.wisdomeducation.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.bean.SignFootBean;

import java.util.ArrayList;

public class SignFootAdapter extends BaseAdapter {

    private Context ctx;
    private ArrayList<SignFootBean> data;
    public SignFootAdapter(Context ctx, ArrayList<SignFootBean> data){
        this.ctx = ctx;
        this.data = data;
    }
    /**
     * Stores the given list reference without copying it and asks the list view to redraw every
     * row.
     */
    public void updateView(ArrayList<SignFootBean> data){
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Counting zero for a null list leaves no positions to pass to getItem or getView, which
        // read data without a null check.
        return data==null?0:data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id names a different record after updateView
        // reorders the data.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row inflates the layout and keeps its four TextViews in a ViewHolder stored as the
        // view's tag. A recycled row reads that holder back and skips the findViewById lookups.
        if(convertView==null){
            holder = new ViewHolder();
            convertView = View.inflate(ctx, R.layout.foot_listview_item, null);
            holder.date = convertView.findViewById(R.id.tv_date);
            holder.address = convertView.findViewById(R.id.tv_address);
            holder.people = convertView.findViewById(R.id.tv_people);
            holder.beizhu = convertView.findViewById(R.id.tv_beizhu);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        SignFootBean info = data.get(position);
        holder.date.setText(info.signTime);
        holder.address.setText(info.address);
        // String concatenation turns a null visit or remarks value into the text "null" after the
        // label.
        holder.people.setText("拜访对象: "+info.visit);
        holder.beizhu.setText("备注: "+info.remarks);


        return convertView;
    }

    class ViewHolder{
        TextView date,address,people,beizhu;
    }
}
