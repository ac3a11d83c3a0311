/*
 * Fills a list with task messages in the same row layout: a fixed task icon and label, the task
 * title, a finished or unfinished status, and a nested NoScrollListView with the publisher and the
 * deadline. The list comes from the constructor or updateView. Each getView call reuses a recycled
 * row's ViewHolder and rebuilds the nested adapter and its two entries.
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
import com.obbelor.wisdomeducation.bean.MessageTaskInfo;
import com.obbelor.wisdomeducation.utils.DateUtils;
import com.obbelor.wisdomeducation.utils.ResourceUtil;
import com.obbelor.wisdomeducation.view.NoScrollListView;

import java.util.ArrayList;

/**
 * 我的消息listview adapter
 */

public class MessageTaskAdapter extends BaseAdapter {

    private ArrayList<MessageTaskInfo> data;
    private Context ctx;
    /**
     * Hold only the nested list of the row bound last; each getView replaces them.
     */
    private MessageListItemAdapter adapter;
    private ArrayList<MessageListItemBean> itemData;

    public MessageTaskAdapter(Context ctx, ArrayList<MessageTaskInfo> data){
        this.ctx = ctx;
        this.data = data;
    }


    /**
     * Swaps in the given list reference and redraws; a null list shows as empty through getCount.
     */
    public void updateView(ArrayList<MessageTaskInfo> data){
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
        // A recycled row already carries its ViewHolder in the tag, so only new rows run the
        // findViewById lookups.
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

        MessageTaskInfo info = data.get(i);
        viewHolder.icon.setImageResource(R.mipmap.icon_task1);
        viewHolder.title.setText(new String("任务"));
        viewHolder.type.setText(new String("任务"));
        viewHolder.content.setText(info.getTitle());

        // Only the exact string "false" marks a task unfinished; "true", "False" or any other
        // value shows as finished, and a null status throws NullPointerException. Both branches
        // set the text and both colours, so a recycled row keeps nothing from its previous item.
        if(info.getStatus().equals("false")){
            viewHolder.isFinish.setText(new String("未完成"));
            // The layout's colour, as a recycled row may carry the finished green.
            viewHolder.isFinish.setTextColor(Color.parseColor("#333333"));
            // The type label is recoloured along with the status so the two always match.
            viewHolder.type.setTextColor(Color.parseColor("#333333"));
        }else{
            viewHolder.isFinish.setText(new String("已完成"));
            viewHolder.isFinish.setTextColor(ResourceUtil.getColors(R.color.color_15bc83));
            viewHolder.type.setTextColor(ResourceUtil.getColors(R.color.color_15bc83));
        }
        itemData = new ArrayList<MessageListItemBean>();

        // Only the end time is shown; it is boxed into a Long and formatted by DateUtils.getDate.
        String dateEnd = DateUtils.getDate(new Long(info.getEndTime()));
        // The nested list shows the publisher first and the deadline second.
        itemData.add(new MessageListItemBean("发布人:",info.getCreateUser()));
        itemData.add(new MessageListItemBean("截止时间:",dateEnd));

        adapter = new MessageListItemAdapter(ctx,itemData);
        viewHolder.listView.setAdapter(adapter);
        viewHolder.listView.setAdapter(adapter);
        // Disabling the nested list keeps it from taking focus or touches meant for the outer row.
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
