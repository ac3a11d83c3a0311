/*
 * Shows a list of key/value beans as two-text rows. getView inflates item_message_list_item only
 * when it gets no view to reuse and stores the two text views in a holder on the view's tag, so
 * reused rows skip the lookups.
 */
package com.obbelor.wisdomeducation.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.bean.MessageListItemBean;

import java.util.ArrayList;

/**
 * Inner list of a message card: one row per label/value pair, e.g. "开始时间:" and the date.
 * The callers build a new instance for every card they bind.
 */
public class MessageListItemAdapter extends BaseAdapter {

    private Context ctx;
    private ArrayList<MessageListItemBean> data;

    public MessageListItemAdapter(Context ctx, ArrayList<MessageListItemBean> data) {
        this.ctx = ctx;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list gives no rows; getItem and getView index the list directly.
        return data == null ? 0 : data.size();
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with no parent, so the row's root layout parameters from the file are not
            // applied and the list supplies its own.
            convertView = View.inflate(ctx, R.layout.item_message_list_item, null);
            holder.key = convertView.findViewById(R.id.item_message_list_key);
            holder.value = convertView.findViewById(R.id.item_message_list_value);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MessageListItemBean item = data.get(position);
        holder.key.setText(item.getKey());
        holder.value.setText(item.getValue());
        return convertView;
    }

    class ViewHolder {
        TextView key;
        TextView value;
    }
}
