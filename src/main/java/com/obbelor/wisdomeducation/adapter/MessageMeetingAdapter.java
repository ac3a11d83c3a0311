/*
 * Lists meetings as to-do rows in a ListView. Each row has a fixed meeting icon and title, the
 * meeting's title, a confirmed or unconfirmed label, and a nested list of start time, end time and
 * address. getView reuses recycled rows through the ViewHolder kept in their tag, then builds a
 * fresh three-entry list and MessageListItemAdapter for the row's nested list. updateView swaps
 * the list and redraws.
 */
package com.obbelor.wisdomeducation.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.bean.MessageListItemBean;
import com.obbelor.wisdomeducation.bean.MessageMeetingInfo;
import com.obbelor.wisdomeducation.utils.DateUtils;
import com.obbelor.wisdomeducation.utils.ResourceUtil;
import com.obbelor.wisdomeducation.view.NoScrollListView;

import java.util.ArrayList;

public class MessageMeetingAdapter extends BaseAdapter {
    private Context ctx;
    private ArrayList<MessageMeetingInfo> data;
    /**
     * This field and itemData are overwritten by every getView call, so they hold only the nested
     * list of the row bound last.
     */
    private MessageListItemAdapter adapter;
    private ArrayList<MessageListItemBean> itemData;

    /**
     * The list may be null; getCount then reports 0 rows.
     */
    public MessageMeetingAdapter(Context ctx, ArrayList<MessageMeetingInfo> data) {
        this.ctx = ctx;
        this.data = data;
    }

    public void updateView(ArrayList<MessageMeetingInfo> data) {
        this.data = data;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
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
        View view = convertView;
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(ctx, R.layout.daiban_listview_item, null);
            holder.icon = view.findViewById(R.id.imageView);
            holder.title = view.findViewById(R.id.tv_title);
            holder.type = view.findViewById(R.id.tv_type);
            holder.content = view.findViewById(R.id.tv_content);
            holder.isFinish = view.findViewById(R.id.tv_isFinish);
            holder.listView = view.findViewById(R.id.message_list_view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        MessageMeetingInfo item = data.get(position);

        holder.icon.setImageResource(R.mipmap.icon_meeting);
        holder.title.setText("会议");
        holder.type.setText("会议");
        holder.content.setText(item.getTitle());
        // Only the exact string "false" counts as unconfirmed. Any other status, "true" included,
        // shows the confirmed label in green. A null status makes equals throw
        // NullPointerException.
        if (item.getStatus().equals("false")) {
            holder.isFinish.setText("未确认参加");
            // The layout's colour, as a recycled row may carry the confirmed green.
            holder.isFinish.setTextColor(Color.parseColor("#333333"));
            holder.type.setTextColor(Color.parseColor("#333333"));
        } else {
            holder.isFinish.setText("已确认参加");
            holder.isFinish.setTextColor(ResourceUtil.getColors(R.color.color_15bc83));
            holder.type.setTextColor(ResourceUtil.getColors(R.color.color_15bc83));
        }
        // Both times are stored as strings, parsed into Long and formatted by DateUtils.getDate. A
        // non-numeric value throws NumberFormatException.
        String startTime = DateUtils.getDate(new Long(item.getStartTime()));
        String endTime = DateUtils.getDate(new Long(item.getEndTime()));
        // The nested entries are rebuilt on every bind, since a recycled row's nested list belongs
        // to another meeting. The order is always start time, end time, then address.
        itemData = new ArrayList<>();
        itemData.add(new MessageListItemBean("开始时间:", startTime));
        itemData.add(new MessageListItemBean("结束时间:", endTime));
        itemData.add(new MessageListItemBean("会议地址:", item.getAddress()));

        adapter = new MessageListItemAdapter(ctx, itemData);
        holder.listView.setAdapter(adapter);
        holder.listView.setAdapter(adapter);
        // The nested list is made non-focusable, non-clickable, unpressed and disabled, so it does
        // not take focus or clicks as a list of its own.
        holder.listView.setFocusable(false);
        holder.listView.setClickable(false);
        holder.listView.setPressed(false);
        holder.listView.setEnabled(false);
        return view;
    }


    class ViewHolder {
        ImageView icon;
        TextView title;
        TextView type;
        TextView content;
        TextView isFinish;
        NoScrollListView listView;
    }

}
