/*
 * Lists schedule entries as rows with a type icon, a title, remark text and two time slots. The
 * constructor or updateView supplies the list. getView binds each DaySchInfo according to its
 * type, formatting times through DateUtils.getDTime and turning lesson codes into labels with
 * getLesson. Rows are recycled through a ViewHolder kept in the view tag, so every slot a type
 * writes must be rewritten or reset for each row.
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
import com.obbelor.wisdomeducation.bean.DaySchInfo;
import com.obbelor.wisdomeducation.utils.DateUtils;

import java.util.ArrayList;

/**
 * 功能描述：日程listview
 */
public class DaySchListAdapter extends BaseAdapter {
    private Context ctx;
    /**
     * May be null; getCount then reports zero.
     */
    private ArrayList<DaySchInfo> data;

    public DaySchListAdapter(Context ctx, ArrayList<DaySchInfo> data) {
        this.ctx = ctx;
        this.data = data;
    }

    /**
     * Replaces the reference and triggers a redraw; the list passed in is held directly.
     */
    public void updateView(ArrayList<DaySchInfo> data) {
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
        // Views are found once per inflated row and cached in the tag, so later binds only set
        // text and images.
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(ctx, R.layout.listview_schedule_item, null);
            holder.icon = view.findViewById(R.id.iv_icon);
            holder.title = view.findViewById(R.id.tv_title);
            holder.content = view.findViewById(R.id.tv_content);
            holder.startTime = view.findViewById(R.id.tv_starttime);
            holder.endTime = view.findViewById(R.id.tv_endtime);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        DaySchInfo bean = data.get(position);
        holder.title.setText(bean.getTitle());
        String content = bean.getRemarks();
        // The type picks what the two time slots show: 1 is a range or "全天", 2 a deadline, 3 a
        // start-end range, 4 a half-day and lesson. Only type 1 writes the content text; the
        // content and the end-time slot are reset first, as a recycled row may carry them.
        int type = bean.getType();
        holder.content.setText("");
        holder.endTime.setVisibility(View.VISIBLE);
        if (type == 1) {
            holder.icon.setImageResource(R.mipmap.icon3);
            holder.content.setText(content);
            // Only the exact string "true" marks an all-day entry; any other value, including
            // null, falls through to the start and end times. The end slot is hidden with
            // INVISIBLE rather than GONE, so it keeps its space and the row layout does not shift.
            if(TextUtils.equals("true",bean.getAllDay())){
                holder.startTime.setText("全天");
                holder.endTime.setVisibility(View.INVISIBLE);
            }else{
                holder.startTime.setText(DateUtils.getDTime(new Long(bean.getStartTime())));
                holder.endTime.setText(DateUtils.getDTime(new Long(bean.getEndTime())));
            }

        } else if (type == 2) {
            // A deadline has only an end time, so that time goes in the first slot and the second
            // slot carries the label "截止".
            holder.startTime.setText(DateUtils.getDTime(new Long(bean.getEndTime())));
            holder.endTime.setText("截止");
            holder.icon.setImageResource(R.mipmap.icon2);
        } else if (type == 3) {
            holder.startTime.setText(DateUtils.getDTime(new Long(bean.getStartTime())));
            holder.endTime.setText(DateUtils.getDTime(new Long(bean.getEndTime())));
            holder.icon.setImageResource(R.mipmap.icon1);
        } else if (type == 4) {
            // The half-day value is shown as stored, and the lesson code becomes a label; for
            // example, "5" gives "第5节课".
            String ampm = bean.getAmpm();
            String lesson = bean.getLesson();
            holder.startTime.setText(ampm);
            holder.endTime.setText(getLesson(lesson));
            holder.icon.setImageResource(R.mipmap.icon3);
        }


        return view;
    }

    /**
     * Maps lesson codes "1" to "7" to their labels. Any other code yields an empty string, so the
     * slot is blanked rather than left with an old value.
     */
    private String getLesson(String lesson) {
        String text = "";
        switch (lesson) {
            case "1":
                text = "第1节课";
                break;
            case "2":
                text = "第2节课";
                break;
            case "3":
                text = "第3节课";
                break;
            case "4":
                text = "第4节课";
                break;
            case "5":
                text = "第5节课";
                break;
            case "6":
                text = "第6节课";
                break;
            case "7":
                text = "第7节课";
                break;
            default:
                break;
        }
        return text;
    }

    /**
     * Holds the five views of one row, so findViewById runs only when the row is first inflated.
     */
    class ViewHolder {
        TextView title;
        TextView content;
        TextView startTime;
        TextView endTime;
        ImageView icon;
    }
}
