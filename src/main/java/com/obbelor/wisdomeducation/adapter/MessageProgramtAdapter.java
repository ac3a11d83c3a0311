/*
 * Lists approval items as to-do rows in a ListView, using the same row layout as the meeting list.
 * Each row gets an icon picked from its type name, a fixed title, the type name, the item's title
 * and its status text. It also gets a nested list built from the item's process properties as key
 * and value pairs. Recycled rows are reused through the ViewHolder in their tag, and updateView
 * swaps the list and redraws.
 */
package com.obbelor.wisdomeducation.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.bean.MessageListItemBean;
import com.obbelor.wisdomeducation.bean.MessageProgramInfo;
import com.obbelor.wisdomeducation.view.NoScrollListView;

import java.util.ArrayList;

public class MessageProgramtAdapter extends BaseAdapter {
    private Context ctx;
    private ArrayList<MessageProgramInfo.Program> data;
    /**
     * This field and itemData are replaced on every getView call, so they describe only the row
     * bound last.
     */
    private MessageListItemAdapter adapter;
    private ArrayList<MessageListItemBean> itemData;


    public MessageProgramtAdapter(Context ctx, ArrayList<MessageProgramInfo.Program> data) {
        this.ctx = ctx;
        this.data = data;
    }

    public void updateView(ArrayList<MessageProgramInfo.Program> data) {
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
        MessageProgramInfo.Program item = data.get(position);
        String typeName = item.typeName;
        // Type names are compared exactly, and five of them map to their own icons.
        if (TextUtils.equals("收文", typeName)) {
            holder.icon.setImageResource(R.mipmap.icon_receive_text);
        } else if (TextUtils.equals("发文", typeName)) {
            holder.icon.setImageResource(R.mipmap.icon_send_text);
        } else if (TextUtils.equals("出差", typeName)) {
            holder.icon.setImageResource(R.mipmap.icon_chuchai);
        } else if (TextUtils.equals("请假", typeName)) {
            holder.icon.setImageResource(R.mipmap.icon_qingjia);
        } else if (TextUtils.equals("新闻", typeName)) {
            holder.icon.setImageResource(R.mipmap.icon_news);
        }
        holder.title.setText("审批");
        holder.type.setText(item.typeName);
        holder.content.setText(item.title);
        // The status text is shown exactly as the item holds it.
        holder.isFinish.setText(item.status);
        itemData = new ArrayList<>();
        ArrayList<MessageProgramInfo.Program.ProcProps> procProps = item.procProps;
        // Each process property becomes one nested row, with a colon added to its key: key "A" and
        // value "B" give the pair "A:" and "B". An empty property list leaves the nested list
        // empty.
        for (int i = 0; i < procProps.size(); i++) {
            String key = procProps.get(i).key;
            String value = procProps.get(i).value;
            itemData.add(new MessageListItemBean(key + ":", value));
        }

        // A new adapter is made for each bind, so a recycled row never shows another item's
        // properties.
        adapter = new MessageListItemAdapter(ctx, itemData);
        holder.listView.setAdapter(adapter);
        // Turning off focus, clicks, pressed state and enabled state keeps the nested list from
        // acting as a list of its own.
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
