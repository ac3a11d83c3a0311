/*
 * Lets the user pick contacts from the favourite list, or reach the search and
 * organisation-structure pickers. onCreate sets up the list and its header, reads the choice mode
 * through showChooseView, and builds the adapter with isSingle. A checkbox callback then edits the
 * shared imgResId selection according to that mode. request loads the favourites into data and
 * fills the adapter. The pickers are started for result, and a 100002 result applies imgResId back
 * onto this list. onDestroy clears the selection.
 */
package com.obbelor.wisdomeducation.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.adapter.ContactChooseAdapter;
import com.obbelor.wisdomeducation.base.BaseApplication;
import com.obbelor.wisdomeducation.base.BaseChooseActivity;
import com.obbelor.wisdomeducation.bean.OSInfo;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.interfaces.ItemCheckBoxCallBack;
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

public class ActivityChooseContact extends BaseChooseActivity {
    private XListView xListView;
    /**
     * Set to this screen in onCreate, so the screen can be reached statically; cancel in this
     * class uses OSChooseActivity.mActivity in the same way.
     */
    public static Activity mActivity = null;
    private TextView tv_cancel;
    /**
     * The favourite contacts from request, each one starting unchecked.
     */
    private ArrayList<OSInfo> data = new ArrayList<>();
    /**
     * headview 相关参数
     */
    private EditText headSearch;
    private LinearLayout headSchool;
    private ImageView headSchoolImg;
    private TextView headSchoolName;
    private LinearLayout headOS;
    private ContactChooseAdapter contactListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_contact);
        mActivity = this;
        xListView = findViewById(R.id.lv_contact);
        tv_cancel = findViewById(R.id.tv_cancel);
        // Pull-to-refresh and load-more are both off, because the list is loaded once.
        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(false);
        // The header is added before setAdapter is called, which older ListView versions require.
        initHeaderView();

        // Runs before the adapter is built, and the adapter takes isSingle as it stands at that
        // point.
        showChooseView(getIntent());
        contactListAdapter = new ContactChooseAdapter(isSingle);
        xListView.setAdapter(contactListAdapter);
        contactListAdapter.setItemCheckBoxListener(new ItemCheckBoxCallBack() {
            @Override
            public void itemCheckBoxClick(OSInfo osInfo) {
                // Items marked as not cancellable ignore clicks, so the selection does not change.
                if (osInfo.isNoCancle()) {
                    return;
                }
                // In the "false" and "chat_group" modes, checking adds the item to imgResId and
                // unchecking removes it. In the "true" mode, the list is cleared first so it holds
                // only the last item clicked. With any other value the selection is untouched, but
                // the count and the chosen view are still refreshed.
                if (TextUtils.equals("false", isSingle) || TextUtils.equals("chat_group", isSingle)) {
                    if (osInfo.isChecked()) {
                        imgResId.add(osInfo);
                    } else {
                        removeInfo(osInfo);
                    }
                } else if (TextUtils.equals("true", isSingle)) {
                    imgResId.clear();
                    imgResId.add(osInfo);
                }
                updateChooseNum();
                updateChooseView();
            }
        });
        request();
    }

    /**
     * Inflates the list header with search, school and structure entries; the school name comes
     * from the "title" value in SharedPreferences, or an empty string when it is missing.
     */
    private void initHeaderView() {
        View view = View.inflate(mContext, R.layout.choose_contact_listview_head, null);
        headSearch = view.findViewById(R.id.contact_header_search);
        headSchool = view.findViewById(R.id.contact_header_school_layout);
        headSchoolImg = view.findViewById(R.id.contact_header_school_img);
        String title = SharedPreferencesUtils.getParam(mContext, "title", "").toString();
        headSchoolName = view.findViewById(R.id.contact_header_school_name);
        headSchoolName.setText(title);
        headOS = view.findViewById(R.id.contact_header_organizational_structure_layout);
        headerViewClick();
        xListView.addHeaderView(view);
    }

    private void headerViewClick() {
        headSearch.setOnClickListener(this);
        headSchool.setOnClickListener(this);
        headOS.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The search and structure entries both start their picker for result with request code
        // 10002 and pass the current isSingle mode on.
        switch (v.getId()) {
            case R.id.contact_header_search://搜索
                Intent appIntent = new Intent(mContext, ContactChooseSearchActivity.class);
                Bundle searchBundle = new Bundle();
                searchBundle.putString("isSingle", isSingle);
                appIntent.putExtras(searchBundle);
                startActivityForResult(appIntent, 10002);
                break;
            case R.id.contact_header_organizational_structure_layout://组织架构
                Intent osIntent = new Intent(mContext, OSChooseActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("isSingle", isSingle);
                osIntent.putExtras(bundle);
                startActivityForResult(osIntent, 10002);
                break;

            // Cancel closes this screen and also the structure picker if it is still alive and not
            // already finishing.
            case R.id.tv_cancel:
                finish();
                if (OSChooseActivity.mActivity != null && !OSChooseActivity.mActivity.isDestroyed() && !OSChooseActivity.mActivity.isFinishing()) {
                    OSChooseActivity.mActivity.finish();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result code is checked: on 100002 the adapter re-marks its items from the
        // shared imgResId selection, whichever picker returned.
        if (resultCode == 100002) {
            contactListAdapter.setCheckNo(imgResId);

        }
    }

    /**
     * Posts the stored token. On success it parses each "favList" element into an OSInfo with
     * Gson, sets it unchecked and appends it to data.
     */
    private void request() {
        // 参数，如果用到就写上，如果不用到就不用写了
        HashMap<String, String> mHashMap = new HashMap<String, String>();
        mHashMap.put("JTOKEN", SharedPreferencesUtils.getParam(mContext, "token", "").toString());
        HttpLoader.post(MainUrl.URL_TAB_CONTACT, mHashMap, RBResponse.class, MainUrl.CODE_TAB_CONTACT, new HttpLoader.ResponseListener() {

            @Override
            public void onGetResponseSuccess(int requestCode, final RBResponse response) {
                if (response.isSuccess()) {
                    try {
                        JSONObject object = new JSONObject(response.getResponse());
                        JSONArray jsonArray = object.optJSONArray("favList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            OSInfo osInfo = new Gson().fromJson(jsonArray.optString(i), OSInfo.class);
                            osInfo.setChecked(false);
                            data.add(osInfo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs even when parsing fails, so any contacts parsed before the error
                        // still appear.
                        contactListAdapter.updateView(data);
                    }
                }
            }

            @Override
            public void onGetResponseError(int requestCode, VolleyError error) {

            }
        }, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the shared selection and clears the application's type field, so the next picker
        // starts fresh.
        imgResId.clear();
        BaseApplication.getInstance().type=null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-sends data when this screen shows again, for example after a picker returns; the null
        // check covers any call before the adapter exists.
        if (contactListAdapter!=null)
        {
            contactListAdapter.updateView(data);
        }
    }

    @Override
    public boolean isSupportSwipeBack() {
        // Swipe-back is off for this picker; it closes only through cancel or the system back.
        return false;
    }
}
