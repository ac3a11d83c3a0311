/*
 * Browses the organization directory one unit at a time. request posts a unitId and, on success,
 * adds the returned unit to the breadcrumb path infoData and refills data with its departments
 * followed by its users. Tapping a department requests that unit, and tapping a person opens
 * ContactDetailsActivity. Breadcrumb taps and the back key cut infoData back before asking for a
 * unit again. cutInfoData holds the path from before the cut, so a failed request can restore it.
 */
package com.obbelor.wisdomeducation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.adapter.OSListAdapter;
import com.obbelor.wisdomeducation.base.BaseActivity;
import com.obbelor.wisdomeducation.bean.OSInfo;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.interfaces.OSItemClickCallBack;
import com.obbelor.wisdomeducation.utils.ResourceUtil;
import com.obbelor.wisdomeducation.utils.SharedPreferencesUtils;
import com.obbelor.wisdomeducation.utils.net.HttpLoader;
import com.obbelor.wisdomeducation.utils.net.RBResponse;
import com.obbelor.wisdomeducation.view.xlistview.XListView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组织通讯页
 */
public class OSActivity extends BaseActivity{

    private XListView xListView;
    private OSListAdapter osListAdapter;
    /**
     * Rows for the current unit, departments first and then users; the click callbacks index it by
     * the position the adapter reports.
     */
    private ArrayList<OSInfo> data;
    private EditText osEdit;
    private LinearLayout osLinear;
    /**
     * Breadcrumb path: index 0 is the local "联系人" entry without a unit id, and each successful
     * response adds one entry at the end.
     */
    private ArrayList<OSInfo> infoData;
    /**
     * The path before the back key or a breadcrumb cut it, until the request's answer comes.
     */
    private ArrayList<OSInfo> cutInfoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organizational_structure);
        // The header's right text is whatever string is stored under "title".
        initHeaderView(R.mipmap.back_icon, "通讯录", SharedPreferencesUtils.getParam(mContext, "title", "").toString());
        xListView = findViewById(R.id.os_list_view);
        // Pull-to-load and pull-to-refresh are off, so the list changes only when request replaces
        // the whole list.
        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(false);
        initHeadView();
        data = new ArrayList<>();
        osListAdapter = new OSListAdapter();
        xListView.setAdapter(osListAdapter);
        osListAdapter.setItemClickListener(new OSItemClickCallBack() {
            @Override
            public void departItemClick(int position) {
                // The tapped department's unitId becomes the next level; its response adds that
                // unit to the path.
                request(data.get(position).getUnitId());
            }

            @Override
            public void personItemClick(int position) {
                Intent intent = new Intent();
                // Sends the person's userId and favourite flag to the details screen.
                intent.putExtra("userId",data.get(position).getUserId());
                intent.putExtra("fav",data.get(position).isFav());
                Log.d("userId",data.get(position).getUserId());
                intent.setClass(mContext, ContactDetailsActivity.class);
                startActivity(intent);
            }
        });
        // An empty unitId asks for the top level; its response makes the path two entries long,
        // [联系人, top unit].
        request("");
    }

    /**
     * Puts the "联系人" entry into the path before any request, which is why the top level's path has
     * size 2.
     */
    private void initHeadView() {
        infoData = new ArrayList<>();
        OSInfo module = new OSInfo();
        module.setRootUnitName("联系人");
        infoData.add(module);
        View headView = View.inflate(mContext, R.layout.view_os_header, null);
        osEdit = headView.findViewById(R.id.os_header_search);
        osLinear = headView.findViewById(R.id.layout_os_pg);
        initHeaderListener();
        xListView.addHeaderView(headView);
    }

    private void initHeaderListener() {
        osEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search box only works as a button that opens ContactSearchActivity; nothing
                // is searched on this screen.
                startActivity(new Intent(mContext, ContactSearchActivity.class));
            }
        });
    }

    /**
     * Rebuilds the breadcrumb row from infoData after each successful response; the last entry is
     * greyed to mark the current level.
     */
    private void addOsTitleView(){
        osLinear.removeAllViews();
        for(int i = 0; i < infoData.size();i++){
            final OSInfo os = infoData.get(i);
            View itemView = LayoutInflater.from(this).inflate(R.layout.view_os_title, null);
            TextView view = itemView.findViewById(R.id.view_os_name);
            view.setText(os.getRootUnitName());
            if(i == infoData.size() - 1)
                view.setTextColor(ResourceUtil.getColor(mContext,R.color.colorGray));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The "联系人" entry closes the screen instead of requesting anything.
                    if(TextUtils.equals(os.getRootUnitName(),"联系人"))
                        finish();
                    else{
                        // Example: with path [联系人, A, B], tapping A keeps [联系人] and request(A)
                        // adds A back, giving [联系人, A]; cutInfoData keeps the old list, which
                        // refactorList leaves untouched because it builds a new one.
                        cutInfoData = infoData;
                        infoData = refactorList(infoData,os.getRootUnitId());
                        // 重新请求
                        request(os.getRootUnitId());
                    }
                }
            });
            osLinear.addView(itemView);
        }
    }

    /**
     * Returns a new list with the entries before the first one whose rootUnitId matches; if none
     * matches, it returns a copy of the whole path.
     */
    private ArrayList<OSInfo> refactorList(ArrayList<OSInfo> list,String rootUnitId){
        ArrayList<OSInfo> tempList = new ArrayList<>();
        for(OSInfo info : list){
            if(TextUtils.equals(info.getRootUnitId(),rootUnitId))
                break;
            else
                tempList.add(info);
        }
        return tempList;
    }

    private void request(String unitId) {
        final HashMap<String, String> map = new HashMap<>();
        // The token is sent as a form field named JTOKEN, next to unitId.
        map.put("JTOKEN", SharedPreferencesUtils.getParam(mContext, "token", "").toString());
        map.put("unitId",unitId);
        HttpLoader.post(MainUrl.URL_ORGANIZATIONAL_STRUCTURE, map, RBResponse.class, MainUrl.CODE_ORGANIZATIONAL_STRUCTURE, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int tag, RBResponse response) {
                if (response.isSuccess()) {
                    // The list is cleared only on a successful response; failures and errors leave
                    // the current rows in place, and the path as it was before a cut.
                    cutInfoData = null;
                    data.clear();
                    try {
                        // The unit sits under "unitList", with its name and id, a "userList" array
                        // and a department array.
                        JSONObject json = new JSONObject(response.getResponse());
                        JSONObject list = json.getJSONObject("unitList");
                        OSInfo module = new OSInfo();
                        module.setRootUnitName(list.optString("rootUnitName"));
                        module.setRootUnitId(list.optString("rootUnitId"));
                        infoData.add(module);
                        JSONArray userArray = list.optJSONArray("userList");
                        // The department array's key is not fixed: it is the string held in the
                        // unit's own "rootCode" field.
                        JSONArray departArray = list.optJSONArray(list.optString("rootCode"));
                        if (departArray != null) {
                            for (int i = 0; i < departArray.length(); i++) {
                                // Each array element is read back as a JSON string and parsed into
                                // an OSInfo, then marked as a department so the adapter can tell
                                // it from a person.
                                OSInfo info = new Gson().fromJson(departArray.optString(i), OSInfo.class);
                                info.setDepart(true);
                                data.add(info);
                            }
                        }
                        if(userArray != null){
                            for (int j = 0; j < userArray.length(); j++) {
                                OSInfo info = new Gson().fromJson(userArray.optString(j), OSInfo.class);
                                data.add(info);
                            }
                        }
                    } catch (JSONException e) {
                        // If "unitList" is missing, parsing stops before the path grows, but data
                        // is already cleared, so an empty list is shown; a failure partway leaves
                        // the rows parsed so far.
                        e.printStackTrace();
                    } finally {
                        // Runs after a JSONException as well, so the breadcrumbs and the list are
                        // redrawn from whatever state parsing reached.
                        addOsTitleView();
                        osListAdapter.updateView(data);
                    }
                } else {
                    // A reply that the server marks as unsuccessful is treated like a network
                    // error: the rows stay and only a cut path is put back.
                    restoreInfoData();
                }
            }

            @Override
            public void onGetResponseError(int tag, VolleyError error) {
                restoreInfoData();
            }
        },false);
    }

    /**
     * Puts back the path that the back key or a breadcrumb cut before its request, when that
     * request fails.
     */
    private void restoreInfoData() {
        if (cutInfoData != null) {
            infoData = cutInfoData;
            cutInfoData = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // Size 2 or less means the top level, [联系人, top unit], or no answer yet, so back
            // closes the screen.
            if(infoData.size() <= 2)
                OSActivity.this.finish();
            else {
                // Drops the current level, then the parent as well, because request re-adds the
                // parent from the response. Example: [联系人, A, B] becomes [联系人], and request(A)
                // makes it [联系人, A]. A failed request puts the path back.
                cutInfoData = new ArrayList<>(infoData);
                infoData.remove(infoData.size() - 1);
                String unitId = infoData.get(infoData.size() - 1).getRootUnitId();
                infoData.remove(infoData.size() - 1);
                request(unitId);
            }
        }
        // Returns false for every key without calling super, so deeper levels move up the path
        // instead of closing the screen.
        return false;
    }
}
