/*
 * Shows one row per SchMeetingInfo with an owner label, the content, a time range, the creation
 * time, and read and confirmed-attendance counts. Rows are recycled through a ViewHolder stored in
 * the view tag. Each tap on a row is passed with its position to the ITypeItemCallBack given
 * through setItemClickListener. The list comes from updateView, and getCount returns 0 until then.
 */
package com.obbelor.wisdomeducation.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.bean.SchMeetingInfo;
import com.obbelor.wisdomeducation.interfaces.ITypeItemCallBack;
import com.obbelor.wisdomeducation.utils.DateUtils;

import java.util.ArrayList;

public class SchMeetingAdapter extends BaseAdapter {


    private ArrayList<SchMeetingInfo> data;

    /**
     * Must be set before any row is tapped, since the row listener calls it directly.
     */
    private ITypeItemCallBack iTypeItemCallBack;

    public void setItemClickListener(ITypeItemCallBack iTypeItemCallBack) {
        this.iTypeItemCallBack = iTypeItemCallBack;
    }

    public void updateView(ArrayList<SchMeetingInfo> data) {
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
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.meeting_listview_item, parent, false);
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

        // A new listener is set on every bind so that it captures the current position. Without
        // this, a recycled row would report the position it was first built for.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iTypeItemCallBack.typeItemClick(position);
            }
        });
        SchMeetingInfo schMeetingInfo = data.get(position);

        // When isSelf is true the label reads "给自己的" (for myself); otherwise it reads "我分配的"
        // (assigned by me).
        if (schMeetingInfo.isSelf()) {
            holder.give.setText("给自己的");
        } else {
            holder.give.setText("我分配的");
        }

        holder.title.setText(schMeetingInfo.getContent());
        // The getDate1 strings are only compared to tell whether start and end fall on the same
        // day. getDate supplies the start and end text that is displayed, and getDTime supplies
        // the end text used for a same-day range.
        String startDay = DateUtils.getDate1(new Long(schMeetingInfo.getStartTime()));
        String endDay = DateUtils.getDate1(new Long(schMeetingInfo.getEndTime()));

        String startDate = DateUtils.getDate(new Long(schMeetingInfo.getStartTime()));
        String endDate = DateUtils.getDate(new Long(schMeetingInfo.getEndTime()));
        String dTime = DateUtils.getDTime(new Long(schMeetingInfo.getEndTime()));
        // If both day strings match, the range is the getDate start, then ～, then only the
        // getDTime end. Otherwise both ends use getDate.
        if (TextUtils.equals(startDay, endDay)) {
            holder.endTime.setText("时间:" + startDate + "～" + dTime);
        } else {
            holder.endTime.setText("时间:" + startDate + "～" + endDate);

        }
        holder.time.setText(DateUtils.getDaTime(new Long(schMeetingInfo.getCreateTime())));

        // Counts are shown over totalNum. Example: readNum 3, joinNum 2 and totalNum 10 give
        // "3/10已读" (read) and "2/10确认参会" (confirmed attendance).
        holder.isRead.setText(schMeetingInfo.getReadNum() + "/" + schMeetingInfo.getTotalNum() + "已读");
        holder.isFinish.setText(schMeetingInfo.getJoinNum() + "/" + schMeetingInfo.getTotalNum() + "确认参会");
        return view;
    }

    /**
     * Caches the row's child views in its tag so findViewById runs only when a row is inflated.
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
