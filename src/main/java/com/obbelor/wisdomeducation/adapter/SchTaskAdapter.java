/*
 * Shows one row per SchTaskInfo with a status icon, an owner label, the content, a deadline line,
 * the creation time, and read and completed counts. Taps are reported through the
 * TaskItemClickCallBack set with setItemClickListener: a tap on the row calls listItemClick, and a
 * tap on the icon calls imageItemClick, both with the row position. Rows are recycled through a
 * ViewHolder in the view tag, and every field and listener is set again on each bind.
 */
package com.obbelor.wisdomeducation.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.bean.SchTaskInfo;
import com.obbelor.wisdomeducation.interfaces.TaskItemClickCallBack;
import com.obbelor.wisdomeducation.utils.DateUtils;

import java.util.ArrayList;

public class SchTaskAdapter extends BaseAdapter {

    private ArrayList<SchTaskInfo> data;
    /**
     * Must be set before a row or its icon is tapped, since both listeners call it directly.
     */
    private TaskItemClickCallBack taskItemClickCallBack;

    public void setItemClickListener(TaskItemClickCallBack taskItemClickCallBack) {
        this.taskItemClickCallBack = taskItemClickCallBack;
    }

    public void updateView(ArrayList<SchTaskInfo> data) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final View view;
        if (null == convertView) {//判断一开始加载，此时convertView为null
            holder = new ViewHolder();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.task_listview_item, parent, false);
            holder.icon = view.findViewById(R.id.btn_choose);
            holder.title = view.findViewById(R.id.tv_title);
            holder.endTime = view.findViewById(R.id.tv_end);
            holder.time = view.findViewById(R.id.tv_time);
            holder.give = view.findViewById(R.id.tv_give);
            holder.isFinish = view.findViewById(R.id.tv_finish);
            holder.isRead = view.findViewById(R.id.tv_read);
            view.setTag(holder);
        } else {
            view = convertView;   //缓存不为空的情况下，convertView加载的view对象
            holder = (ViewHolder) view.getTag();
        }

        // Both listeners are replaced on each bind so they carry the current position. The icon
        // has its own listener and takes its own taps, so those taps go to imageItemClick and not
        // listItemClick.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taskItemClickCallBack.listItemClick(position);
            }
        });
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taskItemClickCallBack.imageItemClick(position);
            }
        });
        SchTaskInfo schTaskInfo = data.get(position);

        // The finished icon shows when isCompleted is true, or when completeNum equals totalNum;
        // otherwise the gray icon shows. Example: completeNum 5 of totalNum 5 with isCompleted
        // false gives icon_finish, while 4 of 5 gives icon_gray.
        if (schTaskInfo.isCompleted()) {
            holder.icon.setBackgroundResource(R.mipmap.icon_finish);
        } else {
            if (schTaskInfo.getCompleteNum() == schTaskInfo.getTotalNum()) {
                holder.icon.setBackgroundResource(R.mipmap.icon_finish);
            } else {
                holder.icon.setBackgroundResource(R.mipmap.icon_gray);
            }
        }

        // A type of 1 gives "我分配的" (assigned by me); any other value gives "给自己的" (for myself).
        if (schTaskInfo.getType() == 1) {
            holder.give.setText("我分配的");
        } else {
            holder.give.setText("给自己的");
        }

        holder.title.setText(schTaskInfo.getContent());

        // All three parts come from endTime: the getDaTeTime2 text, the week name that dateToWeek
        // derives from the getDate1 string, and, after two spaces, getDTime followed by "截止"
        // (deadline).
        String daTeTime2 = DateUtils.getDaTeTime2(new Long(schTaskInfo.getEndTime()));
        String dTime = DateUtils.getDTime(new Long(schTaskInfo.getEndTime()));
        String week = DateUtils.dateToWeek(DateUtils.getDate1(new Long(schTaskInfo.getEndTime())));
        holder.endTime.setText(daTeTime2 + week + "  " + dTime + "截止");
        // totalNum is the denominator for both counts. Example: readNum 2, completeNum 1 and
        // totalNum 6 give "2/6已读" (read) and "1/6完成" (completed).
        holder.isRead.setText(schTaskInfo.getReadNum() + "/" + schTaskInfo.getTotalNum() + "已读");
        holder.isFinish.setText(schTaskInfo.getCompleteNum() + "/" + schTaskInfo.getTotalNum() + "完成");
        holder.time.setText(DateUtils.getDaTime(new Long(schTaskInfo.getCreateTime())));

        return view;
    }

    /**
     * Caches the row's child views in the view tag so findViewById runs only at inflation.
     */
    class ViewHolder {

        ImageView icon;
        TextView title;
        TextView endTime;
        TextView time;
        TextView give;
        TextView isFinish;
        TextView isRead;
    }
}
