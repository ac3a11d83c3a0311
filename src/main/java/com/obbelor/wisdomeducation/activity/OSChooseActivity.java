/*
 * Organization directory picker for choosing people. It walks units the same way as the plain
 * directory: request adds the returned unit to the breadcrumb path and lists its departments
 * before its users, and breadcrumb taps or the back key cut the path and request again, with
 * cutInfoData restoring it on failure. Tapping a person updates the selection list imgResId of
 * BaseChooseActivity according to the isSingle mode, then refreshes the count and the chosen view.
 * Leaving through the "联系人" breadcrumb or the back key at the top level first sets the
 * single-choice result.
 */
package com.obbelor.wisdomeducation.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.adapter.OSChooseListAdapter;
import com.obbelor.wisdomeducation.base.BaseChooseActivity;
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
 * 组织通讯录选择器
 */
public class OSChooseActivity extends BaseChooseActivity {

    private XListView xListView;
    private OSChooseListAdapter osListAdapter;
    /**
     * Rows for the current unit, departments first and then users; filled only by successful
     * responses.
     */
    private ArrayList<OSInfo> data;
    private EditText osEdit;
    private LinearLayout osLinear;
    /**
     * Breadcrumb path starting with the local "联系人" entry; each successful response adds one unit
     * at the end.
     */
    private ArrayList<OSInfo> infoData;
    /**
     * The path before the back key or a breadcrumb cut it, until the request's answer comes.
     */
    private ArrayList<OSInfo> cutInfoData;
    /**
     * Static reference to the most recently created instance, set in onCreate.
     */
    public static Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organizational_choose);
        initHeaderView(R.mipmap.back_icon, "通讯录", SharedPreferencesUtils.getParam(mContext, "title", "").toString());
        // Hands the launching intent to the base class's chosen-people view before the list is set
        // up.
        showChooseView(getIntent());
        xListView = findViewById(R.id.os_list_view);
        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(false);
        initHeadView();
        mActivity = this;
        data = new ArrayList<>();
        // The adapter gets the same isSingle mode string that decides how taps change the
        // selection.
        osListAdapter = new OSChooseListAdapter(isSingle);
        xListView.setAdapter(osListAdapter);
        osListAdapter.setItemClickListener(new OSItemClickCallBack() {
            @Override
            public void departItemClick(int position) {
                request(data.get(position).getUnitId());
            }

            @Override
            public void personItemClick(int position) {
                // The person is taken from the adapter rather than from data, so its checked state
                // is the one the adapter holds.
                OSInfo info = (OSInfo) osListAdapter.getItem(position);
                // People marked isNoCancle ignore taps and the selection stays as it is.
                if(info.isNoCancle())
                    return;
                if (TextUtils.equals("true",isSingle)) {
                    // Single mode: the selection is emptied and then holds only the tapped person.
                    imgResId.clear();
                    imgResId.add(info);
                } else if (TextUtils.equals("false",isSingle) || TextUtils.equals("chat_group",isSingle)) {
                    // Multiple mode ("false" or "chat_group"): a checked person is added and an
                    // unchecked one removed; any other mode leaves the selection as it is but
                    // still refreshes the views.
                    if (info.isChecked())
                        imgResId.add(info);
                    else
                        removeInfo(info);
                }
                updateChooseNum();
                updateChooseView();
            }
        });
        request("");
    }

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
                Intent intent = new Intent(mContext, ContactChooseSearchActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("isSingle",isSingle);
                intent.putExtras(bundle);
                // Opens the search screen with request code 10002 and hands it the same isSingle
                // mode.
                startActivityForResult(intent,10002);
            }
        });
    }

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
                    if(TextUtils.equals(os.getRootUnitName(),"联系人")) {
                        // Sets the single-mode result before closing through the "联系人" entry, as
                        // the back key does at the top level.
                        setSingleResult();
                        finish();
                    }
                    else{
                        // The old path is kept while refactorList builds the shorter one; example:
                        // [联系人, A, B] and tapping B gives [联系人, A], and request(B) makes it [联系人,
                        // A, B] again.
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
     * Returns the entries before the first one whose rootUnitId matches, or a copy of the whole
     * path if none matches.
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
        // The token comes from the base class's getToken.
        map.put("JTOKEN", getToken());
        map.put("unitId", unitId);
        HttpLoader.post(MainUrl.URL_ORGANIZATIONAL_STRUCTURE, map, RBResponse.class, MainUrl.CODE_ORGANIZATIONAL_STRUCTURE, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int tag, RBResponse response) {
                if (response.isSuccess()) {
                    // The list is cleared only on success; errors leave the current rows and the
                    // selection untouched, and put back the path as it was before a cut.
                    cutInfoData = null;
                    data.clear();
                    try {
                        JSONObject json = new JSONObject(response.getResponse());
                        // A missing "unitList" throws here, before the path grows, so the list
                        // stays empty after the clear above.
                        JSONObject list = json.getJSONObject("unitList");
                        OSInfo module = new OSInfo();
                        module.setRootUnitName(list.optString("rootUnitName"));
                        module.setRootUnitId(list.optString("rootUnitId"));
                        infoData.add(module);
                        JSONArray userArray = list.optJSONArray("userList");
                        // The department array is found under the key that the unit's "rootCode"
                        // field names.
                        JSONArray departArray = list.optJSONArray(list.optString("rootCode"));
                        if (departArray != null) {
                            for (int i = 0; i < departArray.length(); i++) {
                                OSInfo info = new Gson().fromJson(departArray.optString(i), OSInfo.class);
                                // Marked as departments so the adapter can show them differently
                                // from selectable people.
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
                        e.printStackTrace();
                    } finally {
                        // Runs even after a JSONException, so the breadcrumbs and the list always
                        // show the state parsing reached.
                        addOsTitleView();
                        osListAdapter.updateView(data);
                    }
                } else {
                    restoreInfoData();
                }
            }

            @Override
            public void onGetResponseError(int tag, VolleyError error) {
                // A network error keeps the current rows and the selection, and only puts back a
                // cut path.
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
            // At the top level, [联系人, top unit], or before the first answer, back sets the
            // single-mode result and closes.
            if(infoData.size() <= 2) {
                setSingleResult();
                OSChooseActivity.this.finish();
            }
            else {
                // Drops the current level and its parent; request re-adds the parent from the
                // response. A failed request puts the path back.
                cutInfoData = new ArrayList<>(infoData);
                infoData.remove(infoData.size() - 1);
                String unitId = infoData.get(infoData.size() - 1).getRootUnitId();
                infoData.remove(infoData.size() - 1);
                request(unitId);
            }
        }
        // Returns false without calling super, so the base class never handles the back key on
        // this screen.
        return false;
    }

    /**
     * Sets result code 100002, with no data intent, only in single mode; in other modes the result
     * is left as it was.
     */
    private void setSingleResult(){
        if (TextUtils.equals("true",isSingle))
            setResult(100002);
    }
}
