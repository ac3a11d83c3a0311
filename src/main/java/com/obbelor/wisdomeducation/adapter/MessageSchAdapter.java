/*
 * Fills a list with schedule messages: each MessageSchInfo becomes one row from the
 * daiban_listview_item layout with a fixed icon and label, its title, and a nested
 * NoScrollListView showing its start and end time. Data arrives through the constructor or
 * updateView, and getView builds a fresh MessageListItemAdapter for the nested list on every bind.
 */
package com.obbelor.wisdomeducation.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.bean.MessageListItemBean;
import com.obbelor.wisdomeducation.bean.MessageSchInfo;
import com.obbelor.wisdomeducation.utils.DateUtils;
import com.obbelor.wisdomeducation.view.NoScrollListView;

import java.util.ArrayList;

/**
 * 我的消息listview adapter
 */

public class MessageSchAdapter extends BaseAdapter {

    private ArrayList<MessageSchInfo> data;
    private Context ctx;
    /**
     * Both hold only the nested list of the row bound last, since getView replaces them on every
     * call.
     */
    private MessageListItemAdapter adapter;
    private ArrayList<MessageListItemBean> itemData;

    public MessageSchAdapter(Context ctx, ArrayList<MessageSchInfo> data){
        this.ctx = ctx;
        this.data = data;
    }


    /**
     * Keeps the given list reference instead of copying it, so later changes to that list show on
     * the next redraw.
     */
    public void updateView(ArrayList<MessageSchInfo> data){
        this.data = data;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView asks for no items before data is set.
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
        // Only a freshly inflated row looks up its views; a recycled one reuses the ViewHolder
        // stored in its tag.
        if(view == null){
            viewHolder = new ViewHolder();
            view = View.inflate(ctx, R.layout.daiban_listview_item,null);
            viewHolder.icon = view.findViewById(R.id.imageView);
            viewHolder.title = view.findViewById(R.id.tv_title);
            viewHolder.type = view.findViewById(R.id.tv_type);
            viewHolder.content = view.findViewById(R.id.tv_content);
            viewHolder.isFinish = view.findViewById(R.id.tv_isFinish);
            viewHolder.listView = view.findViewById(R.id.message_list_view);
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) view.getTag();
        }

        MessageSchInfo info = data.get(i);
        viewHolder.icon.setImageResource(R.mipmap.richeng);
        viewHolder.title.setText(new String("日程"));
        viewHolder.type.setText(new String("日程"));
        viewHolder.content.setText(info.getTitle());
        // INVISIBLE rather than GONE keeps the status slot's space in the shared row layout.
        viewHolder.isFinish.setVisibility(View.INVISIBLE);

        // The nested entries are rebuilt on each bind, so a recycled row never shows the previous
        // item's times.
        itemData = new ArrayList<MessageListItemBean>();
        // Both times are boxed into Long and formatted by DateUtils.getDate.
        String dateBegin = DateUtils.getDate(new Long(info.getStartTime()));
        String dateEnd = DateUtils.getDate(new Long(info.getEndTime()));
        itemData.add(new MessageListItemBean("开始时间:",dateBegin));
        itemData.add(new MessageListItemBean("结束时间:",dateEnd));

        adapter = new MessageListItemAdapter(ctx,itemData);
        viewHolder.listView.setAdapter(adapter);
        viewHolder.listView.setAdapter(adapter);
        // The nested list is disabled so it takes no focus or touches meant for the outer row.
        viewHolder.listView.setFocusable(false);
        viewHolder.listView.setClickable(false);
        viewHolder.listView.setPressed(false);
        viewHolder.listView.setEnabled(false);

        return view;
    }


    class ViewHolder {
        ImageView icon;
        TextView title;
        TextView content;
        TextView type;
        TextView isFinish;
        NoScrollListView listView;
    }

}
