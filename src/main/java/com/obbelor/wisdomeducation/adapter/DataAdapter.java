/*
 * Shows a fixed array of strings, one per row, in a single TextView; the array given to the
 * constructor is the whole data set and is not replaced afterwards.
 */
package com.obbelor.wisdomeducation.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;

public class DataAdapter extends BaseAdapter {
    private Context context;
    private String[] title;

    public DataAdapter(Context context, String[] title) {
        this.context = context;
        this.title = title;
    }

    @Override
    public int getCount() {
        // The array must be non-null; its length is the row count, so an empty array gives an
        // empty list.
        return title.length;
    }

    @Override
    public Object getItem(int position) {
        return title[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        // A row is inflated without a parent only when no recycled view is offered; otherwise its
        // cached holder is reused and only the text changes.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.layout_mess_iv_listitem, null);
            holder.title = view.findViewById(R.id.title);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        holder.title.setText(title[index]);
        return view;
    }

    class ViewHolder {
        TextView title;
    }
}
