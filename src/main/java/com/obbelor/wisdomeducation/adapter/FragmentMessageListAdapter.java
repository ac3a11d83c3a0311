/*
 * Lists announcements as to-do rows. Each MessageNoticeInfo gets a fixed announcement icon and
 * heading, its type, its title and a read or unread label. A nested NoScrollListView under each
 * row shows the publisher and the publish time. For every bound row, getView builds a fresh
 * two-entry list and a new MessageListItemAdapter, then switches off interaction on the nested
 * list.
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
import com.obbelor.wisdomeducation.bean.MessageNoticeInfo;
import com.obbelor.wisdomeducation.utils.DateUtils;
import com.obbelor.wisdomeducation.utils.ResourceUtil;
import com.obbelor.wisdomeducation.view.NoScrollListView;

import java.util.ArrayList;

/**
 * 功能描述：待办事宜
 */
public class FragmentMessageListAdapter extends BaseAdapter {
    private Context ctx;
    private ArrayList<MessageNoticeInfo> data;
    /**
     * Overwritten on every getView call, as is the adapter below, so both hold only the entries of
     * the row bound most recently.
     */
    private ArrayList<MessageListItemBean> itemData;

    private MessageListItemAdapter adapter;

    public FragmentMessageListAdapter(Context ctx, ArrayList<MessageNoticeInfo> data) {
        this.ctx = ctx;
        this.data = data;
    }

    public void updateView(ArrayList<MessageNoticeInfo> data) {
        this.data = data;
        notifyDataSetChanged();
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
        View view;
        ViewHolder holder;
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
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        MessageNoticeInfo bean = data.get(position);
        holder.icon.setImageResource(R.mipmap.gonggao);
        holder.title.setText("公告");
        holder.type.setText(bean.getType());
        holder.content.setText(bean.getTitle());

        // Status "0" means unread; any other value counts as read and turns the type and status
        // text green. getStatus must not return null here.
        if (bean.getStatus().equals("0")) {
            holder.isFinish.setText("未读");//0
        } else {
            holder.isFinish.setText("已读");//1
            holder.type.setTextColor(ResourceUtil.getColors(R.color.color_15bc83));
            holder.isFinish.setTextColor(ResourceUtil.getColors(R.color.color_15bc83));
        }
        // The nested rows are label-value pairs: the publisher, then the creation time formatted
        // by DateUtils.getDate.
        itemData = new ArrayList<>();
        String time = DateUtils.getDate(new Long(bean.getCreateTime()));

        itemData.add(new MessageListItemBean("发布人:", bean.getCreateUser()));
        itemData.add(new MessageListItemBean("发布时间:", time));

        adapter = new MessageListItemAdapter(ctx, itemData);
        holder.listView.setAdapter(adapter);
        // Focus, clicks, pressed state and enabled state are all switched off on the inner list,
        // so it does not take focus or consume clicks meant for the row.
        holder.listView.setFocusable(false);
        holder.listView.setClickable(false);
        holder.listView.setPressed(false);
        holder.listView.setEnabled(false);
        return view;
    }

    class ViewHolder {
        TextView title;
        TextView type;
        TextView content;
        TextView isFinish;
        ImageView icon;
        NoScrollListView listView;
    }
}
