/*
 * Shows one day's schedule entries as a single group in a GroupRecyclerAdapter, with currentDay as
 * the only group. Each row gets an icon and two time fields chosen by the entry's type 1 to 4,
 * type 4 using a half-day text and a period number instead of timestamps. Tapping a row of type 1,
 * 2 or 3 starts ScheduleDetailsActivity, TaskDetailsActivity or MettingDetailsActivity with the
 * entry id; other types do nothing.
 */
package com.obbelor.wisdomeducation.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.activity.MettingDetailsActivity;
import com.obbelor.wisdomeducation.activity.ScheduleDetailsActivity;
import com.obbelor.wisdomeducation.activity.TaskDetailsActivity;
import com.obbelor.wisdomeducation.bean.DaySchInfo;
import com.obbelor.wisdomeducation.utils.DateUtils;
import com.obbelor.wisdomeducation.view.group.GroupRecyclerAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ArticleAdapter extends GroupRecyclerAdapter<String, DaySchInfo> {
    private RequestManager mLoader;
    /**
     * Used to launch the details screens; no new-task flag is added to those intents, so it should
     * be an Activity context.
     */
    private Context context;

    public ArticleAdapter(Context context, ArrayList<DaySchInfo> list, String currentDay) {
        super(context);
        this.context = context;
        mLoader = Glide.with(context.getApplicationContext());

        // resetGroups receives one map entry holding the whole list and a group list containing
        // only currentDay.
        LinkedHashMap<String, List<DaySchInfo>> map = new LinkedHashMap<>();
        List<String> group = new ArrayList<>();
        map.put("德玛西亚", list);
        group.add(currentDay);
        resetGroups(map, group);
    }

    /**
     * Builds a fresh map and group list keyed by currentDay on every call and hands both to
     * resetGroups.
     */
    public void updateView(ArrayList<DaySchInfo> list, String currentDay) {
        LinkedHashMap<String, List<DaySchInfo>> map = new LinkedHashMap<>();
        List<String> group = new ArrayList<>();
        map.put(currentDay, list);
        group.add(currentDay);
        resetGroups(map, group);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateDefaultViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout; inflating against parent with attachToRoot false keeps
        // the parent's layout params without adding the view.
        return new ArticleAdapter.ArticleViewHolder(mInflater.inflate(R.layout.item_list_article, parent, false));
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, final DaySchInfo item, int position) {

        ArticleViewHolder vh = (ArticleViewHolder) holder;
        vh.title.setText(item.getTitle());
        String remarks = item.getRemarks();
        int type = item.getType();
        // Reset first because rows are recycled, the all-day branch hides the end time and only
        // type 1 writes the content.
        vh.endTime.setVisibility(View.VISIBLE);
        vh.content.setText("");
        if (type == 1) {
            vh.icon.setImageResource(R.mipmap.icon3);
            vh.content.setText(remarks);
            // allDay is compared as text, so only the exact string true marks an all-day entry,
            // which shows the all-day label and hides the end time.
            if (TextUtils.equals("true", item.getAllDay())) {
                vh.startTime.setText("全天");
                vh.endTime.setVisibility(View.INVISIBLE);
            } else {
                vh.startTime.setText(DateUtils.getDTime(new Long(item.getStartTime())));
                vh.endTime.setText(DateUtils.getDTime(new Long(item.getEndTime())));
            }
        } else if (type == 2) {
            // The end time goes into the first slot and the deadline label into the second.
            vh.startTime.setText(DateUtils.getDTime(new Long(item.getEndTime())));
            vh.endTime.setText("截止");
            vh.icon.setImageResource(R.mipmap.icon2);
        } else if (type == 3) {
            vh.startTime.setText(DateUtils.getDTime(new Long(item.getStartTime())));
            vh.endTime.setText(DateUtils.getDTime(new Long(item.getEndTime())));
            vh.icon.setImageResource(R.mipmap.icon1);
        } else if (type == 4) {
            //lesson 字段的值：1~7 代表课程 1 至课程 7
            String ampm = item.getAmpm();
            String lesson = item.getLesson();

            // The half-day text is shown as given, and the lesson number becomes a period label.
            vh.startTime.setText(ampm);
            vh.endTime.setText(getLesson(lesson));
            vh.icon.setImageResource(R.mipmap.icon3);

        }

        // A new listener is set on every bind; item is final, so the click uses the type and id of
        // the entry bound at that moment.
        vh.bragement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (item.getType()){
                    case 1:
                        Intent scheduleIntent = new Intent();
                        scheduleIntent.putExtra("id", item.getId());
                        scheduleIntent.setClass(context, ScheduleDetailsActivity.class);
                        context.startActivity(scheduleIntent);
                        break;
                    case 2:
                        Intent taskIntent = new Intent();
                        taskIntent.putExtra("id", item.getId());
                        taskIntent.setClass(context, TaskDetailsActivity.class);
                        context.startActivity(taskIntent);
                        break;
                    case 3:
                        Intent meetingIntent = new Intent();
                        meetingIntent.putExtra("id", item.getId());
                        meetingIntent.setClass(context, MettingDetailsActivity.class);
                        context.startActivity(meetingIntent);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Maps the strings 1 to 7 to their period label, e.g. 3 gives 第3节课; any other value gives an
     * empty string. lesson must not be null, since a switch on a null String throws
     * NullPointerException.
     */
    private String getLesson(String lesson) {
        String result="";
        switch (lesson) {
            case "1":
                result = "第1节课";
                break;
            case "2":
                result = "第2节课";
                break;
            case "3":
                result = "第3节课";
                break;
            case "4":
                result = "第4节课";
                break;
            case "5":
                result = "第5节课";
                break;
            case "6":
                result = "第6节课";
                break;
            case "7":
                result = "第7节课";
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Caches a row's child views; bragement is the container that receives the row's click
     * listener.
     */
    private static class ArticleViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title, content, startTime, endTime;
        RelativeLayout bragement;

        private ArticleViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            title = itemView.findViewById(R.id.tv_title);
            content = itemView.findViewById(R.id.tv_content);
            startTime = itemView.findViewById(R.id.tv_starttime);
            endTime = itemView.findViewById(R.id.tv_endtime);
            bragement = itemView.findViewById(R.id.bragement);
        }
    }
}
