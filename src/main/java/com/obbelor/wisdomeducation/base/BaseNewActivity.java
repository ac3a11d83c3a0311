/*
 * Adds two server calls to the activity base, reminder options and a form token. requestRemind
 * rebuilds remindData from the "types" array and passes the first server option's value to
 * setRemindTextView. getKey then returns the key of the checked option in that list. getKey reads
 * remindData, so requestRemind must have run first or the loop throws a NullPointerException.
 * getCommonform sends the token from getToken and saves the returned "token" in shared preferences
 * under "form_token".
 */
package com.obbelor.wisdomeducation.base;

import android.text.TextUtils;

import com.obbelor.wisdomeducation.bean.RemindTypeBean;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.utils.SharedPreferencesUtils;
import com.obbelor.wisdomeducation.utils.net.HttpLoader;
import com.obbelor.wisdomeducation.utils.net.RBResponse;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新界面统一活动
 */
public class BaseNewActivity extends BaseActivity {

    /**
     * Filled by requestRemind in this order: index 0 is a "不提醒" entry with key "-1", then the
     * server types with the first one checked, then for any type other than "1" a blank entry
     * flagged showFoot.
     */
    public ArrayList<RemindTypeBean> remindData;

    /**
     * Empty hook that requestRemind calls with the value at index 1, the first server type;
     * overriding it lets a screen show that default.
     */
    public void setRemindTextView(String showValue) {
    }

    /**
     * 提醒
     */
    public void requestRemind(final String type) {
        // A new list is created on each call, so a repeated request replaces the old options
        // instead of appending to them.
        remindData = new ArrayList<RemindTypeBean>();
        Map<String, String> data = new HashMap<String, String>();
        data.put("type", type);

        HttpLoader.post(MainUrl.URL_GET_REMIND_TYPE, data, RBResponse.class,
                MainUrl.CODE__GET_REMIND_TYPE, new HttpLoader.ResponseListener() {
                    @Override
                    public void onGetResponseSuccess(int tag, RBResponse response) {
                        if (response.isSuccess()) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.getResponse());
                                JSONArray jsonArray = jsonObject.optJSONArray("types");
                                // A missing or empty "types" array leaves the list empty, so the
                                // finally block skips setRemindTextView.
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    // Placing the no-reminder option first makes every server
                                    // option start at index 1, which the finally block relies on.
                                    RemindTypeBean remindTypeBean = new RemindTypeBean();
                                    remindTypeBean.setKey("-1");
                                    remindTypeBean.setValue("不提醒");
                                    remindData.add(remindTypeBean);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        remindTypeBean = new Gson().fromJson(jsonArray.optString(i), RemindTypeBean.class);
                                        // Only the first server option starts checked, so getKey
                                        // returns its key until the selection changes.
                                        if (i == 0) {
                                            remindTypeBean.setChecked(true);
                                        }
                                        remindData.add(remindTypeBean);
                                    }
                                    // Example: type "2" with three server types gives five
                                    // entries: [不提醒, t0 (checked), t1, t2, footer]; type "1" gives
                                    // four.
                                    if (!TextUtils.equals("1", type)){
                                        remindTypeBean = new RemindTypeBean();
                                        remindTypeBean.setShowFoot(true);
                                        remindData.add(remindTypeBean);}
                                }
                            } catch (JSONException e) {
                                // A parse error can leave the list partly filled; the finally
                                // block still runs on whatever was added.
                                e.printStackTrace();
                            } finally {
                                // 没有返回提醒类型时不更新显示
                                if (remindData.size() > 1) {
                                    // Runs even after a JSONException, so one parsed server option
                                    // is enough to update the text.
                                    setRemindTextView(remindData.get(1).getValue());
                                }
                            }
                        }
                    }

                    // Network errors are ignored: remindData stays an empty list and the text is
                    // not updated.
                    @Override
                    public void onGetResponseError(int tag, VolleyError error) {
                    }
                }, false);
    }

    /**
     * Starts from a default chosen by type: 2 gives "15"; 1, 3 and any other value give "0". A
     * checked entry in remindData overrides the default; for example, type 2 with nothing checked
     * returns "15".
     */
    public String getKey(int type){
        String key = "0";
        switch (type){
            case 1:
                key="0";
                break;
            case 2:
                key="15";
                break;
            case 3:
                key="0";
                break;
        }
        // The loop does not break, so if several entries are checked, the last one's key wins.
        for (RemindTypeBean remindType : remindData) {
            if (remindType.isChecked()){
                key = remindType.getKey();
            }
        }
        return key;
    }


    /**
     * On success, stores the response's "token" field; optString stores "" when the field is
     * absent, and request errors are ignored.
     */
    public void getCommonform(){
        Map<String, String> commonformData = new HashMap<>();
        commonformData.put("JTOKEN",getToken());
        HttpLoader.post(MainUrl.URL_COMMON_FORM, commonformData, RBResponse.class, MainUrl.CODE_COMMON_FORM, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int requestCode, RBResponse response) {

                try {
                    if (response.isSuccess()) {
                        JSONObject jsonObject = new JSONObject(response.getResponse());
                        SharedPreferencesUtils.setParam(mContext, "form_token", jsonObject.optString("token"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGetResponseError(int requestCode, VolleyError error) {

            }
        }, false);
    }


}
