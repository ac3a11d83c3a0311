/*
 * Shows the user's attendance statistics for one month as an expandable list, with one group per
 * attendance type and that type's records as children. inflaterView builds the views, hooks the
 * adapter's callback and the month picker, and loads the current month. loadStatisticalData
 * fetches the summary, rebuilds data, list and maps, and fills the header from the first entry.
 * For each entry it starts a loadStatisticalDetailsData request, whose reply is stored in maps
 * under that entry's index and passed to the adapter. Replies arrive separately and in any order,
 * so groups may gain their children one at a time.
 */
package com.obbelor.wisdomeducation.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.adapter.ExpandableListAdapter;
import com.obbelor.wisdomeducation.base.BaseFragment;
import com.obbelor.wisdomeducation.bean.ArrayAttBean;
import com.obbelor.wisdomeducation.bean.AttenceItemBean;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.interfaces.StatisticsCallBack;
import com.obbelor.wisdomeducation.utils.DateUtils;
import com.obbelor.wisdomeducation.utils.StringUtils;
import com.obbelor.wisdomeducation.utils.net.ALog;
import com.obbelor.wisdomeducation.utils.net.HttpLoader;
import com.obbelor.wisdomeducation.utils.net.RBResponse;
import com.obbelor.wisdomeducation.view.RoundImageView;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsFragment extends BaseFragment {
    /**
     * Set at the end of inflaterView, so it holds the fragment whose view was built most recently.
     */
    private static StatisticsFragment instance;
    private ExpandableListView expandableListView;
    /**
     * Group rows for the adapter, each a map with keys txt, count and type, in the same order as
     * data.
     */
    private List<Map<String, String>> list = new ArrayList<>();
    private ExpandableListAdapter adapter;
    /**
     * Summary entries in server order; an entry's index is its group position and its key in maps.
     */
    private ArrayList<AttenceItemBean> data = new ArrayList<>();
    TextView tv_time;
    TextView tv_userName;
    RoundImageView tv_image;
    TextView tv_item_img_text;
    private static int lv=1;
    /**
     * Detail rows keyed by group position, one key per finished detail request; cleared when a new
     * summary succeeds.
     */
    Map<Integer,List<ArrayAttBean>> maps=new HashMap<>();

    @Override
    public View inflaterView(Bundle savedInstanceState) {
        View view = View.inflate(mContext, R.layout.fragment_statistics, null);
        expandableListView = view.findViewById(R.id.list);
        tv_time = view.findViewById(R.id.tv_time);
        tv_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickDialog(DateType.TYPE_YMD);
            }
        });
        tv_userName =  view.findViewById(R.id.tv_userName);
        tv_image =  view.findViewById(R.id.item_img);
        tv_item_img_text =  view.findViewById(R.id.item_img_text);
        adapter = new ExpandableListAdapter(getContext());
        expandableListView.setAdapter(adapter);
        adapter.setStatisticsCallBack(new StatisticsCallBack() {
            @Override
            public void statisticsOnclick(int position,String type,String month) {
                loadStatisticalDetailsData(position,type,month);
            }
        });
        // Month strings sent to the server are a four-digit year, a dash and a two-digit month,
        // the same shape the date dialog produces.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
            String date = format.format(new Date());
        // The request runs asynchronously, so setting the label after starting it does not change
        // what is shown.
        loadStatisticalData(date);
        tv_time.setText(date);
        setListener();
        instance = this;
        return view;
    }

    @Override
    public void initData() {

    }

    /**
     * Loads the summary for one month, then starts one detail request per entry and hands the new
     * group rows and month to the adapter.
     */
    private void loadStatisticalData(final String month) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("JTOKEN", getToken());
        params.put("month", month);
        HttpLoader.post(MainUrl.URL_STATISTICAL_DATA, params, RBResponse.class, MainUrl.CODE_STATISTICAL_DATA,
                new HttpLoader.ResponseListener() {
                    @Override
                    public void onGetResponseSuccess(int requestCode, RBResponse response) {
                        try {
                            if (response.isSuccess()) {
                                // All three collections are emptied before they are refilled, so
                                // rows from a previously shown month do not mix with the new one.
                                maps.clear();
                                list.clear();
                                data.clear();
                                JSONObject jsonObject = new JSONObject(response.getResponse());
                                ALog.e(jsonObject.toString());
                                JSONArray array = jsonObject.optJSONArray("attence");
                                if (array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        AttenceItemBean bean = new Gson().fromJson(array.optString(i), AttenceItemBean.class);
                                        data.add(bean);
                                        // The loop index is passed as the position, so this
                                        // entry's detail reply is stored under the same key as its
                                        // group row.
                                        loadStatisticalDetailsData(i,bean.getType(),month);
                                    }
                                }
                                if (!data.isEmpty()) {
                                    // Only the first entry supplies the header's name and picture.
                                    tv_userName.setText(data.get(0).getUserName());
                                    if (TextUtils.isEmpty(data.get(0).getHeadImg())){
                                        tv_image.setBackgroundResource(R.mipmap.name_backgroud);
                                        // With no head image, a placeholder background and a text
                                        // badge made from the user name stand in for the picture.
                                        tv_item_img_text.setText(StringUtils.getLaterFew(data.get(0).getUserName(), 2));
                                        tv_item_img_text.setVisibility(View.VISIBLE);
                                    }else {
                                        // Loads the resolved image URL, falling back to the
                                        // entry's own error drawable, with source disk caching and
                                        // no transform or animation.
                                        Glide.with(tv_image.getContext()).load(MainUrl.getImgUrl(data.get(0).getHeadImg())).error(data.get(0).getErrorDrawable())
                                                .skipMemoryCache(false).dontTransform().dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                                .into(tv_image);
                                        tv_item_img_text.setVisibility(View.GONE);
                                    }
                                }
                                // A fresh list replaces the cleared one, so the adapter receives a
                                // new list object on each load.
                                list = new ArrayList<>();
                                for (int i = 0; i < data.size(); i++) {
                                    Map<String, String> groupData = new HashMap<>();
                                    groupData.put("txt", data.get(i).getText());
                                    groupData.put("count", data.get(i).getCount());
                                    groupData.put("type", data.get(i).getType());
                                    list.add(groupData);
                                }
                                //动态拿到显示文字与 下标进行绑定  适配器
                                adapter.updateList(list,month);
                            }
                        } catch (JSONException e) {
                            // A parse error is only printed; collections cleared above stay empty
                            // or partly filled.
                            e.printStackTrace();
                        }
                    }

                    // Network errors are ignored, leaving the screen as it was.
                    @Override
                    public void onGetResponseError(int requestCode, VolleyError e) {
                    }
                }, false);
    }

    /**
     * Fetches the first page, up to 120 records, for one type and month, and stores it in maps
     * under position. Called for every summary entry and by the adapter's click callback.
     */
    public void loadStatisticalDetailsData(final int position,String type, String month) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("JTOKEN", getToken());
        params.put("type", type);
        params.put("month", month);
        params.put("rows", "120");
        params.put("page", "1");
        // lv is static and only grows, so every detail request, across all instances, gets its own
        // request code lv+110058.
        lv++;
        HttpLoader.post(MainUrl.URL_STATISTICAL_DETAILED_DATA, params, RBResponse.class, lv+MainUrl.CODE_STATISTICAL_DETAILED_DATA,
                new HttpLoader.ResponseListener() {
                    @Override
                    public void onGetResponseSuccess(int requestCode, RBResponse response) {
                        try {
                            if (response.isSuccess()) {
                                JSONObject jsonObject = new JSONObject(response.getResponse());
                                ALog.e(jsonObject.toString());
                                JSONArray array = jsonObject.optJSONArray("array");
                                List<ArrayAttBean> item=new ArrayList<>();
                                // An empty array still stores an empty list, replacing any earlier
                                // rows for that group.
                                if (array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        ArrayAttBean bean = new Gson().fromJson(array.optString(i), ArrayAttBean.class);
                                        item.add(bean);
                                    }
                                }
                                // position is captured per call, so each reply lands on its own
                                // group even when replies finish out of order.
                                maps.put(position,item);
                                // The whole map is handed over each time, not just the changed
                                // group.
                                adapter.updateMap(maps);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onGetResponseError(int requestCode, VolleyError e) {
                    }
                }, false);
    }

    /**
     * Both listeners return false, so the list's default handling applies: tapping a group toggles
     * it open or closed, and child taps are not consumed.
     */
    private void setListener() {

        //选项下标进行 监听  分类 下标进行监听获得
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            //分类 下标 item
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {

                //点击title 实现折叠菜单

                return false;
            }
        });



        //分类下面子item 下标进行监听获得
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                return false;
            }
        });
    }
    /**
     * Opens a year-month-day picker; on confirm, the picked date is cut to year and month, shown
     * in tv_time, and the summary is reloaded for that month.
     */
    private void showDatePickDialog(DateType type) {
        DatePickDialog dialog = new DatePickDialog(getContext());
        //设置上下年分限制
        dialog.setYearLimt(80);
        //设置类型
        dialog.setType(type);
        //设置消息体的显示格式，日期格式
        dialog.setMessageFormat("yyyy-MM");
        //设置选择回调
        dialog.setOnChangeLisener(null);
        //设置点击确定按钮回调
        dialog.setOnSureLisener(new OnSureLisener() {
            @Override
            public void onSure(Date date) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
                String month = format.format(date);
                tv_time.setText(month);
                loadStatisticalData(month);
            }
        });
        dialog.show();
    }

    /**
     * Posts the caller's map with the token added to the change-message endpoint and logs a
     * successful reply.
     */
    private void request(HashMap<String, String> map) {
        // The token is written into the caller's own map.
        map.put("JTOKEN", getToken());
        HttpLoader.post(MainUrl.URL_CHANGE_MESSAGE, map, RBResponse.class, MainUrl.CODE_CHANGE_INFO, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int requestCode, RBResponse response) {
                try {
                    if (response.isSuccess()) {
                        JSONObject jsonObject = new JSONObject(response.getResponse());
                        Log.d("birthday", jsonObject.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGetResponseError(int requestCode, VolleyError e) {

            }
        }, false);
    }
}
