/*
 * Loads one schedule entry by the "id" extra and fills a read-only detail screen with its content,
 * start and end times, reminder type and remarks. The request goes to the server address stored in
 * shared preferences, with the stored token. The success callback writes straight into the text
 * views that initViews located, so initViews must run before loadData. The header's right icon is
 * hidden on this screen.
 */
package com.obbelor.wisdomeducation.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.base.BaseActivity;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.utils.DateUtils;
import com.obbelor.wisdomeducation.utils.SharedPreferencesUtils;
import com.obbelor.wisdomeducation.utils.net.HttpLoader;
import com.obbelor.wisdomeducation.utils.net.RBResponse;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日程详情
 */
public class ScheduleDetailsActivity extends BaseActivity
{

    private ImageView iv_right;

    private TextView tv_title;

    private TextView tv_start;

    private TextView tv_end;

    private TextView tv_tixing;

    private TextView tv_beizhu;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_details);
        // A missing "id" extra gives null, which is put into the request map as is.
        String id = getIntent().getStringExtra("id");
        initViews();
        iv_right.setVisibility(View.GONE);
        loadData(id);
        initHeaderView("日程");
    }

    private void initViews()
    {
        tv_title = findViewById(R.id.tv_title);
        tv_start = findViewById(R.id.tv_start);
        tv_end = findViewById(R.id.tv_end);
        tv_tixing = findViewById(R.id.tv_tixing);
        tv_beizhu = findViewById(R.id.tv_beizhu);
        iv_right = findViewById(R.id.iv_right);
    }

    private void loadData(String id)
    {
        // Both values default to an empty string when unset, so with no stored server the URL is
        // just the relative path "/open/api/program/detail".
        String server = SharedPreferencesUtils.getParam(mContext, "server", "").toString();
        String token = SharedPreferencesUtils.getParam(mContext, "token", "").toString();
        String url = server + "/open/api/program/detail";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("JTOKEN", token);
        map.put("id", id);
        HttpLoader.post(url, map, RBResponse.class, MainUrl.SCH_DETAILS_REQUEST_CODE, new HttpLoader.ResponseListener()
        {
            @Override
            public void onGetResponseSuccess(int what, RBResponse response)
            {
                try
                {
                    // An unsuccessful response changes nothing on screen.
                    if (response.isSuccess())
                    {
                        String s = response.getResponse();
                        // A response without a "data" object leaves the views as they are.
                        JSONObject jsonObject = new JSONObject(s).optJSONObject("data");
                        if (jsonObject == null)
                        {
                            return;
                        }
                        jsonObject.optString("id");
                        String content = jsonObject.optString("content");
                        String remarks = jsonObject.optString("remarks");
                        // startTime and endTime are read as strings and converted to Long below,
                        // so they must hold whole numbers; for example "1000" becomes the Long
                        // 1000 passed to DateUtils.getDate.
                        String startTime = jsonObject.optString("startTime");
                        String endTime = jsonObject.optString("endTime");
                        String remindType = jsonObject.optString("remindType");
                        tv_title.setText(content);
                        tv_tixing.setText(remindType);
                        // The labels 开始 and 结束 prefix the formatted start and end, while
                        // remindType is shown as the raw string the server sent.
                        tv_start.setText("开始:" + DateUtils.getDate(new Long(startTime)));
                        tv_end.setText("结束:" + DateUtils.getDate(new Long(endTime)));
                        tv_beizhu.setText(remarks);

                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGetResponseError(int what, VolleyError volleyError)
            {
            }
        }, false);
    }

}
