/*
 * Shows a month calendar with marked days and, below it, the programs of the selected day.
 * inflaterView builds today's date string, sets up the recycler view with an adapter over
 * dataList, and then requests both today's programs and the marked days of today's month.
 * Selecting a date repeats both requests for that date and its month, and onResume reloads the day
 * list for the last chosen date. Both requests build their URL from the server path stored in
 * shared preferences rather than from MainUrl.
 */
package com.obbelor.wisdomeducation.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.adapter.ArticleAdapter;
import com.obbelor.wisdomeducation.base.BaseFragment;
import com.obbelor.wisdomeducation.bean.DaySchInfo;
import com.obbelor.wisdomeducation.bean.RepMonthBean;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.utils.SharedPreferencesUtils;
import com.obbelor.wisdomeducation.utils.net.HttpLoader;
import com.obbelor.wisdomeducation.utils.net.RBResponse;
import com.obbelor.wisdomeducation.view.group.GroupItemDecoration;
import com.obbelor.wisdomeducation.view.group.GroupRecyclerView;
import com.android.volley.VolleyError;
import com.codbking.calendar.CalendarUtil;
import com.google.gson.Gson;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日程规划
 */
public class ScheduleSchFragment extends BaseFragment implements
        CalendarView.OnDateSelectedListener,
        CalendarView.OnYearChangeListener,
        View.OnClickListener {

    private View mView;
    private TextView mTitle;

    /**
     * The selected day, as year, month and day joined by hyphens without zero padding. It is set
     * in inflaterView and on each selection, and read by onResume.
     */
    private String date;

    private ArticleAdapter adapter;
    CalendarView mCalendarView;
    CalendarLayout mCalendarLayout;
    GroupRecyclerView mRecyclerView;

    /**
     * Refilled by each day response and emptied again right after being handed to the adapter.
     */
    private ArrayList<DaySchInfo> dataList=new ArrayList<>();

    /**
     * Scratch list of marked days: filled from one month response, given to the calendar view and
     * then cleared.
     */
    List<com.haibin.calendarview.Calendar> schemes = new ArrayList<>();

    @Override
    public View inflaterView(Bundle savedInstanceState) {
        mView=View.inflate(mContext, R.layout.activity_xiaomi, null);
        mTitle = mView.findViewById(R.id.tv_date);
        mCalendarView = mView.findViewById(R.id.calendarView);
        mCalendarLayout = mView.findViewById(R.id.calendarLayout);
        mCalendarView.setOnDateSelectedListener(this);
        mCalendarView.setOnYearChangeListener(this);
        mRecyclerView = mView.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.addItemDecoration(new GroupItemDecoration());
        // getYMD yields year, month and day at indices 0, 1 and 2, which form both the date string
        // and the month request.
        int[] ymd = CalendarUtil.getYMD(new Date());
        date = String.valueOf(ymd[0]) + "-" + String.valueOf(ymd[1]) + "-" + String.valueOf(ymd[2]);
        mRecyclerView.addItemDecoration(new GroupItemDecoration());
        adapter = new ArticleAdapter(mContext, dataList, date);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.notifyDataSetChanged();
        loadData(date);
        // The month query uses the same year and month as today's date, so today's month gets its
        // markings at start-up.
        loadMonth(ymd[0], ymd[1]);
        return mView;
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Builds a calendar entry for one marked day with the given colour and text, plus one empty
     * scheme and two labelled schemes that share a fixed colour; loadMonth calls it once per
     * listed day.
     */
    private com.haibin.calendarview.Calendar getSchemeCalendar(int year, int month, int day, int color, String text) {
        com.haibin.calendarview.Calendar calendar = new com.haibin.calendarview.Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);//如果单独标记颜色、则会使用这个颜色
        calendar.setScheme(text);
        calendar.addScheme(new com.haibin.calendarview.Calendar.Scheme());
        calendar.addScheme(0xFF008800, "假");
        calendar.addScheme(0xFF008800, "节");
        return calendar;
    }

    @Override
    public void onYearChange(int year) {
    }

    @Override
    public void onDateSelected(com.haibin.calendarview.Calendar calendar, boolean isClick) {
        // Rebuilt in the same unpadded format as in inflaterView, so the day query and the adapter
        // always see one format.
        date = String.valueOf(calendar.getYear()) + "-" + String.valueOf(calendar.getMonth()) + "-"
                + String.valueOf(calendar.getDay());
        loadData(date);
        // Reloads markings for the selected date's month, so picking a date in another month
        // updates which days are marked.
        loadMonth(calendar.getYear(), calendar.getMonth());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((ViewGroup)mView.getParent()).removeView(mView);
    }

    private void loadData(final String date){
        // The base address is read from the "server" preference on every call, so a changed
        // setting takes effect on the next request.
        String path= SharedPreferencesUtils.getParam(getActivity(),"server","").toString();
        String url=path+"/open/api/program/day";
        HashMap<String,String> map=new HashMap<String,String>();
        map.put("JTOKEN", getToken());
        map.put("day",date);
        HttpLoader.post(url, map, RBResponse.class, MainUrl.DAY_SCH_REQUEST_CODE, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int requestCode, RBResponse response) {
                try {
                    if (response.isSuccess()){
                        // Cleared before parsing so the adapter gets only the selected day's
                        // programs, never those of a previous day.
                        dataList.clear();
                        JSONObject result=new JSONObject(response.getResponse());
                        JSONArray array=result.optJSONArray("programs");
                        if (array.length()>0){
                            for (int i=0;i<array.length();i++){
                                Gson gson=new Gson();
                                DaySchInfo daySchInfo=gson.fromJson(array.optString(i),DaySchInfo.class);
                                dataList.add(daySchInfo);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }finally {
                    // Placed in finally, so the adapter is told the current date even when parsing
                    // fails or the response is unsuccessful. In those cases the list it receives
                    // is empty, because it is cleared at the end of every callback.
                    adapter.updateView(dataList,date);
                    mRecyclerView.notifyDataSetChanged();//更新存在IndexView的RecyclerView
                    // Emptied after the hand-off so the next response starts from an empty list.
                    dataList.clear();
                }
            }

            @Override
            public void onGetResponseError(int requestCode, VolleyError volleyError) {

            }
        },false);
    }

    private void loadMonth(final int year, final int month){
        // Month key as year and month joined by a hyphen without zero padding.
        String yearMonth = String.valueOf(year) + "-" +String.valueOf(month);
        String path = SharedPreferencesUtils.getParam(getActivity(),"server","").toString();
        String url = path+"/open/api/program/month";
        HashMap<String,String> map=new HashMap<String,String>();
        map.put("JTOKEN", getToken());
        map.put("month",yearMonth);
        HttpLoader.post(url, map, RBResponse.class, MainUrl.CODE_SCH_MONTH, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int requestCode, RBResponse response) {
                try {
                    if (response.isSuccess()){
                        JSONObject jsonObject = new JSONObject(response.getResponse());
                        String jsonResult = jsonObject.toString();
                        RepMonthBean repMonthBean = new Gson().fromJson(jsonResult, RepMonthBean.class);
                        List<String> list = repMonthBean.getList();
                        // Existing marks are removed before the new month's days are added, so
                        // only days from this response stay marked.
                        mCalendarView.clearSchemeDate();
                        int day;
                        for (int i = 0; i < list.size(); i++) {
                            // Takes the characters at indices 8 and 9 of each entry as the day of
                            // the month; for an entry shaped yyyy-MM-dd these are the two day
                            // digits, and parseInt throws on anything non-numeric.
                            day = Integer.parseInt(list.get(i).substring(8,10));
                            schemes.add(getSchemeCalendar(year, month, day, 0xFFEDC56D, "记"));
                        }
                        mCalendarView.setSchemeDate(schemes);
                        // Cleared after being handed to setSchemeDate so the next response does
                        // not inherit these days.
                        schemes.clear();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onGetResponseError(int requestCode, VolleyError volleyError) {

            }
        },false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-fetches the selected day's programs each time the fragment resumes, using the date
        // kept from the last selection.
        loadData(date);
    }
}
