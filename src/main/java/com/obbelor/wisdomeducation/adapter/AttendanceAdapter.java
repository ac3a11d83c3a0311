/*
 * Fills a list with one row per scheduled punch of a single day: the session label from the
 * record's status, whether the row is a clock-in or a clock-out, the scheduled time from the
 * shared AttenceBean.attenceTimes, the recorded punch time and a colored result badge. The caller
 * sets the listener with setItemClickListener, then passes the day's records and its yyyy-MM-dd
 * date to updateView; getView relies on both. While binding, getView also writes that day's
 * timestamps into the static fields of AttenceStaticBean. It hides rows that cannot be punched
 * yet, and for most rows it sends a true or false flag through AttendanceCallBack.
 */
package com.obbelor.wisdomeducation.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.bean.AttenceBean;
import com.obbelor.wisdomeducation.bean.AttenceStaticBean;
import com.obbelor.wisdomeducation.interfaces.AttendanceCallBack;
import com.obbelor.wisdomeducation.utils.DateUtil;
import com.obbelor.wisdomeducation.utils.ResourceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 考勤
 */
public class AttendanceAdapter extends BaseAdapter {

    /**
     * Used only to inflate the row layout.
     */
    private Context ctx;
    private ArrayList<AttenceBean.Attence> data;
    private AttenceBean attenceBean;
    /**
     * The day being shown, as yyyy-MM-dd. It is compared with systemDate to tell today from other
     * days, and it is prefixed to each schedule time before that time is turned into a timestamp.
     */
    private String date;
    ArrayList<AttenceBean.Area> areaData;
    private AttendanceCallBack attendanceCallBackListener;
    /**
     * Today's date is formatted once, when the adapter is created, in the same pattern as date so
     * the two strings can be compared with equals; it does not change while this adapter lives.
     */
    SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
    String systemDate = sdfDate.format(new Date());

    public AttendanceAdapter(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Must be set before any row binds, because getView calls the listener without a null check.
     */
    public void setItemClickListener(AttendanceCallBack attendanceCallBackListener) {
        this.attendanceCallBackListener = attendanceCallBackListener;
    }

    /**
     * Replaces the records and the day, then redraws. The list is kept by reference, so later
     * changes to the caller's list show on the next redraw. getView labels positions 0 to 1 for
     * schedule type 0 and positions 0 to 3 for type 1.
     */
    public void updateView(AttenceBean attenceBean, ArrayList<AttenceBean.Attence> data,ArrayList<AttenceBean.Area> areaData, String date) {
        this.attenceBean = attenceBean;
        this.data = data;
        this.date = date;
        this.areaData = areaData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list, as before the first updateView, counts as empty, so getItem and getView are
        // not asked for rows.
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

    /**
     * Holds the row's five text views in the view's tag, so a reused row skips findViewById.
     */
    class ViewHolder {
        TextView status;
        TextView type;
        TextView workTime;
        TextView attenceTime;
        TextView result;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The row is inflated without a parent, so the layout params of the layout's root are
            // not applied.
            convertView = View.inflate(ctx, R.layout.attendance_list, null);
            viewHolder.status = convertView.findViewById(R.id.tv_status);
            viewHolder.type = convertView.findViewById(R.id.tv_type);
            viewHolder.workTime = convertView.findViewById(R.id.tv_worktime);
            viewHolder.attenceTime = convertView.findViewById(R.id.tv_attencetime);
            viewHolder.result = convertView.findViewById(R.id.tv_result);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The schedule is static and shared by all rows; it is not taken from the record. It must
        // be set before the list binds, and its type picks the branch below.
        AttenceBean.Times attenceTimes = AttenceBean.attenceTimes;
        AttenceBean.Attence attence = data.get(position);
        // status picks the session label: 0 all day, 1 morning, 2 afternoon. Any other value
        // leaves the text a reused row already had.
        if (attence.status.equals("0")) {
            viewHolder.status.setText("全天考勤");
        } else if (attence.status.equals("1")) {
            viewHolder.status.setText("上午");
        } else if (attence.status.equals("2")) {
            viewHolder.status.setText("下午");
        }

        // Full-day schedule. A schedule time gets ':00' appended before it is parsed, so a
        // lastTime of 18:00 becomes '<date> 18:00:00' under the yyyy-MM-dd HH:mm:ss pattern.
        if (attenceTimes.type.equals("0")) {
            AttenceStaticBean.AttenceType = 0;
            AttenceStaticBean.lastTime = Long.valueOf(DateUtil.date2TimeStamp(date + " " + attenceTimes.lastTime + ":00", "yyyy-MM-dd HH:mm:ss"));
            // Reset to visible first, because a reused row may have been hidden by an earlier
            // bind.
            convertView.setVisibility(View.VISIBLE);
            // Today and before lastTime, the clock-out row (position 1) is hidden and each row
            // reports true. Today after lastTime, every row stays visible and still reports true.
            // On any other day, each row reports false.
            if (date.equals(systemDate)) {
                if (DateUtil.getDate() < AttenceStaticBean.lastTime) {         // 当前时间小于下班时间，可打卡
                    Log.e("systemDate2222",systemDate);
                    Log.e("date2222",date);
                    attendanceCallBackListener.attendanceCallBack(true);

                     if (position == 1) {
                        convertView.setVisibility(View.GONE);
                    } else {
                        convertView.setVisibility(View.VISIBLE);
                    }

                }else{                                                        //下班时间已经过了
                    Log.e("systemDate3333",systemDate);
                    Log.e("date33333",date);
                    attendanceCallBackListener.attendanceCallBack(true);
                }

            }else {
                Log.e("systemDate1111",systemDate);
                Log.e("date1111",date);
                attendanceCallBackListener.attendanceCallBack(false);
            }
            // Labels the two full-day rows and stores the start and end timestamps in
            // AttenceStaticBean, where other code reads them.
            if (position == 0) {
                viewHolder.type.setText("上班");
                AttenceStaticBean.startTime = Long.valueOf(DateUtil.date2TimeStamp(date + " " + attenceTimes.startTime + ":00", "yyyy-MM-dd HH:mm:ss"));
                viewHolder.workTime.setText(attenceTimes.startTime);

            } else if (position == 1) {
                viewHolder.type.setText("下班");
                AttenceStaticBean.endTime = Long.valueOf(DateUtil.date2TimeStamp(date + " " + attenceTimes.endTime + ":00", "yyyy-MM-dd HH:mm:ss"));
                viewHolder.workTime.setText(attenceTimes.endTime);
            }
        } else if (attenceTimes.type.equals("1")) {//分上下午
            // Split schedule with four rows: 0 is the morning clock-in, 1 the morning clock-out, 2
            // the afternoon clock-in and 3 the afternoon clock-out. This labelling runs before the
            // visibility checks, so when row 3 binds, AttenceStaticBean.endTime already holds this
            // day's end time for the comparison further down.
            if (position == 0) {
                viewHolder.type.setText("上班");
                AttenceStaticBean.startTime = Long.valueOf(DateUtil.date2TimeStamp(date + " " + attenceTimes.startTime + ":00", "yyyy-MM-dd HH:mm:ss"));
                viewHolder.workTime.setText(attenceTimes.startTime);

            } else if (position == 1) {
                viewHolder.type.setText("下班");
                AttenceStaticBean.amEndTime = Long.valueOf(DateUtil.date2TimeStamp(date + " " + attenceTimes.amEndTime + ":00", "yyyy-MM-dd HH:mm:ss"));
                viewHolder.workTime.setText(attenceTimes.amEndTime);
            } else if (position == 2) {
                viewHolder.type.setText("上班");
                AttenceStaticBean.pmStartTime = Long.valueOf(DateUtil.date2TimeStamp(date + " " + attenceTimes.pmStartTime + ":00", "yyyy-MM-dd HH:mm"));
                viewHolder.workTime.setText(attenceTimes.pmStartTime);

            } else if (position == 3) {
                viewHolder.type.setText("下班");
                AttenceStaticBean.endTime = Long.valueOf(DateUtil.date2TimeStamp(date + " " + attenceTimes.endTime + ":00", "yyyy-MM-dd HH:mm:ss"));
                viewHolder.workTime.setText(attenceTimes.endTime);
            }

            // Here lastTime divides the day. Before it, only the morning rows can show; after it,
            // every row is visible except in the afternoon clock-out cases below.
            AttenceStaticBean.AttenceType = 1;
            AttenceStaticBean.lastTime = Long.valueOf(DateUtil.date2TimeStamp(date + " " + attenceTimes.lastTime + ":00", "yyyy-MM-dd HH:mm:ss"));
            convertView.setVisibility(View.VISIBLE);
            if (date.equals(systemDate)) {
                // The row 1 checks read records 0 and 1 from data, so the list must hold at least
                // those two. Rows 2 and 3 are hidden in this case and send no callback.
                if (DateUtil.getDate() < AttenceStaticBean.lastTime) {
                    if (position == 0) {    //上午上班
                        convertView.setVisibility(View.VISIBLE);
                        attendanceCallBackListener.attendanceCallBack(true);
                    } else if (position == 1 && data.get(0).result.equals("0")) {//上午下班，上午上班卡未打上：
                        convertView.setVisibility(View.GONE);
                        attendanceCallBackListener.attendanceCallBack(true);
                    } else if (position == 1 && !data.get(0).result.equals("0") && data.get(1).result.equals("0"))  {//上午下班，上午下班卡未打上：
                        convertView.setVisibility(View.VISIBLE);
                        attendanceCallBackListener.attendanceCallBack(true);
                    }else if (position == 1 && !data.get(1).result.equals("0"))  {//上午下班，上午下班卡已打：
                        convertView.setVisibility(View.VISIBLE);
                        attendanceCallBackListener.attendanceCallBack(false);
                    }else if (position == 2 || position == 3) {
                        convertView.setVisibility(View.GONE);
                    }
                } else {
                    // After lastTime, rows 0 and 1 match no case, keep the visibility set above
                    // and send no callback. Row 3 is hidden and reports true while the afternoon
                    // clock-in is missing and the end time has not passed. Once the end time has
                    // passed with both afternoon punches still missing, no case matches and row 3
                    // stays visible without a callback.
                    if (position == 2)  {   //显示下午上班
                        convertView.setVisibility(View.VISIBLE);
                        attendanceCallBackListener.attendanceCallBack(true);
                    } else if (position == 3 && data.get(2).result.equals("0") && DateUtil.getDate() < AttenceStaticBean.endTime) {
                        convertView.setVisibility(View.GONE);
                        attendanceCallBackListener.attendanceCallBack(true);
                    } else if (position == 3 && !data.get(2).result.equals("0") && data.get(3).result.equals("0")) {
                        //下午下班，下午下班卡未打上：
                        convertView.setVisibility(View.VISIBLE);
                        attendanceCallBackListener.attendanceCallBack(true);
                    } else if (position == 3 && !data.get(3).result.equals("0"))  {//下午下班，下午下班卡已打：
                        convertView.setVisibility(View.VISIBLE);
                        attendanceCallBackListener.attendanceCallBack(false);
                    }
                }

            } else {
                // On any day other than today, every row reports false and stays visible.
                Log.e("systemDate4444",systemDate);
                Log.e("date444444",date);
                attendanceCallBackListener.attendanceCallBack(false);
            }

            if (position == 0) {//上午上班
                viewHolder.type.setText("上班");
                AttenceStaticBean.startTime = Long.valueOf(DateUtil.date2TimeStamp(date + " " + attenceTimes.startTime + ":00", "yyyy-MM-dd HH:mm:ss"));
                viewHolder.workTime.setText(attenceTimes.startTime);

            } else if (position == 1) {//上午下班
                viewHolder.type.setText("下班");
                AttenceStaticBean.amEndTime = Long.valueOf(DateUtil.date2TimeStamp(date + " " + attenceTimes.amEndTime + ":00", "yyyy-MM-dd HH:mm:ss"));
                viewHolder.workTime.setText(attenceTimes.amEndTime);
            } else if (position == 2) {//下午上班
                viewHolder.type.setText("上班");
                AttenceStaticBean.pmStartTime = Long.valueOf(DateUtil.date2TimeStamp(date + " " + attenceTimes.pmStartTime + ":00", "yyyy-MM-dd HH:mm"));
                viewHolder.workTime.setText(attenceTimes.pmStartTime);

            } else if (position == 3) {//下午下班
                viewHolder.type.setText("下班");
                AttenceStaticBean.endTime = Long.valueOf(DateUtil.date2TimeStamp(date + " " + attenceTimes.endTime + ":00", "yyyy-MM-dd HH:mm:ss"));
                viewHolder.workTime.setText(attenceTimes.endTime);
            }

        }

        // A null or empty punch time shows as blank, so a reused row never keeps the previous
        // record's time.
        viewHolder.attenceTime.setText(TextUtils.isEmpty(attence.time) ? "" : attence.time);
        final String result = attence.result;
        // Result codes 0 (missing punch), 2 (late) and 3 (left early) share the gold badge, and 1
        // (normal) gets the blue one. Any other code leaves the badge of the reused row unchanged.
        if (TextUtils.equals("0", result)) {
            viewHolder.result.setText("缺卡");
            viewHolder.result.setBackgroundResource(R.drawable.gold_shape);
            viewHolder.result.setTextColor(ResourceUtil.getColors(R.color.color_gold));
        } else if (TextUtils.equals("1", result)) {
            viewHolder.result.setText("正常");
            viewHolder.result.setTextColor(ResourceUtil.getColors(R.color.colorBlue));
            viewHolder.result.setBackgroundResource(R.drawable.gold_blue);
        } else if (TextUtils.equals("2", result)) {
            viewHolder.result.setText("迟到");
            viewHolder.result.setBackgroundResource(R.drawable.gold_shape);
            viewHolder.result.setTextColor(ResourceUtil.getColors(R.color.color_gold));
        } else if (TextUtils.equals("3", result)) {
            viewHolder.result.setText("早退");
            viewHolder.result.setBackgroundResource(R.drawable.gold_shape);
            viewHolder.result.setTextColor(ResourceUtil.getColors(R.color.color_gold));
        }

        return convertView;
    }

}
