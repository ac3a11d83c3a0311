/*
 * Feeds a list with SignBean entries, one sign_timelist_item row per entry that shows the entry's
 * type as its title next to its time. Data is passed to the two-argument constructor or to
 * updateView, which swaps the reference and redraws. getCount reports zero while the list is null.
 */
package com.obbelor.wisdomeducation.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.bean.SignBean;

import java.util.ArrayList;

public class SignTimeAdapter extends BaseAdapter {

    private Context ctx;
    private ArrayList<SignBean> data;

    /**
     * With only a Context the list stays null, so the view stays empty until updateView supplies
     * entries.
     */
    public SignTimeAdapter(Context ctx){
        this.ctx = ctx;
        this.data = data;
    }

    public SignTimeAdapter(Context ctx, ArrayList<SignBean> data){
        this.ctx = ctx;
        this.data = data;
    }



    public void updateView(ArrayList<SignBean> data){
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // This null check lets the one-argument constructor produce an empty list instead of
        // failing.
        return data==null?0:data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The first use of a row view builds the holder and caches it as the tag. Later uses fetch
        // it, so each row pays for findViewById only once.
        if(convertView==null){
            holder = new ViewHolder();
            convertView = View.inflate(ctx, R.layout.sign_timelist_item, null);
            holder.time = convertView.findViewById(R.id.tv_time);
            holder.title = convertView.findViewById(R.id.tv_title);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        SignBean info = data.get(position);
        // Logs each bound entry at error level on every getView call, including calls made while
        // scrolling.
        Log.e("ls:signTime","info="+info.toString());
        holder.title.setText(info.getType());
        holder.time.setText(info.getTime());
        return convertView;
    }

    class ViewHolder{
        TextView time, title;
    }
}
