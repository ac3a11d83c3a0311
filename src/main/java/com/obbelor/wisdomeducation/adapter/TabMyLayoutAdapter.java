/*
 * Renders a fixed menu of TabMyLayoutItemBean entries. Each row from item_tab_my_layout holds an
 * icon, a name and a divider line. The list is set only in the constructor, and no method here
 * replaces it.
 */
package com.obbelor.wisdomeducation.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.bean.TabMyLayoutItemBean;

import java.util.ArrayList;

public class TabMyLayoutAdapter extends BaseAdapter {

    private Context ctx;
    private ArrayList<TabMyLayoutItemBean> data;

    public TabMyLayoutAdapter(Context ctx, ArrayList<TabMyLayoutItemBean> data){
        this.ctx = ctx;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView and getItem never index into it.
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
        // New rows cache their three child views in a tagged ViewHolder, and recycled rows reuse
        // that holder.
        if(null==convertView){
            holder = new ViewHolder();
            convertView = View.inflate(ctx, R.layout.item_tab_my_layout,null);
            holder.tabImg = convertView.findViewById(R.id.item_tab_my_img);
            holder.tabName = convertView.findViewById(R.id.item_tab_my_text);
            holder.tabLine = convertView.findViewById(R.id.item_tab_my_line);

            convertView.setTag(holder);
        }else{
            holder = ((ViewHolder) convertView.getTag());
        }
        // getImgId is passed straight to setImageResource, so it must be a drawable resource id.
        holder.tabImg.setImageResource(data.get(position).getImgId());
        holder.tabName.setText(data.get(position).getTabName());
        // Only the last row hides its divider. The else branch is needed because a recycled view
        // that last served the final row would otherwise keep its divider hidden. With 5 items,
        // positions 0 to 3 show the line and position 4 hides it.
        if(position == data.size()-1){
            holder.tabLine.setVisibility(View.GONE);
        }else{
            holder.tabLine.setVisibility(View.VISIBLE);
        }
        return convertView;
    }


    class ViewHolder{
        ImageView tabImg;
        TextView tabName, tabLine;
    }
}
