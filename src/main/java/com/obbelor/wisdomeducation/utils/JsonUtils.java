/*
 * Reads JSON text through FileUtils.readJsonFile and turns it into beans with Gson: one method
 * builds a list from the "workList" array, the other maps the whole text to one object.
 */
package com.obbelor.wisdomeducation.utils;

import android.content.Context;

import com.obbelor.wisdomeducation.bean.HotelEntity;
import com.obbelor.wisdomeducation.bean.TabWorkBean;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    //外面传入文件名的解析方法
    public static ArrayList<TabWorkBean> analysisJsonFile(Context context, String file) {
        ArrayList<TabWorkBean> list = new ArrayList<>();
        String jsonText = FileUtils.readJsonFile(context, file);
        try {
            JSONObject json = new JSONObject(jsonText);
            JSONArray array = json.optJSONArray("workList");
            // A missing or non-array "workList" gives null, so the loop is skipped and the list
            // stays empty.
            for (int i = 0; array != null && i < array.length(); i++) {
                list.add(new Gson().fromJson(array.optString(i), TabWorkBean.class));
            }
        } catch (JSONException e) {
            // The error is only logged; the list returned keeps whatever elements were added
            // before it.
            e.printStackTrace();
        }
        return list;
    }

    public static HotelEntity analysisJsonFile1(Context context, String file) {
        String jsonText = FileUtils.readJsonFile(context, file);
        // Nothing is caught here, so a parse error from Gson reaches the caller.
        return new Gson().fromJson(jsonText, HotelEntity.class);
    }
}
