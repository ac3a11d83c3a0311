/*
 * Searches contacts by name page by page and lets the user pick them into the inherited imgResId
 * selection. The keyboard's search action, pull-to-refresh and onResume all reset PAGE to 1, while
 * load-more raises it; request sends the trimmed text with ROWS and PAGE. A page-1 reply replaces
 * data and later replies append to it, and the adapter is refreshed in every case. Checkbox taps
 * add to or remove from imgResId in multi-select modes, or replace it with the tapped contact
 * otherwise, then update the chosen count and view. Cancel hides the keyboard and closes the
 * screen, and the confirm action also just closes it.
 */
package com.obbelor.wisdomeducation.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.adapter.ContactChooseAdapter;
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

public class ContactChooseSearchActivity extends BaseChooseActivity implements View.OnClickListener {
    /**
     * Page size sent as the "rows" parameter; kept as a string because the request map holds only
     * strings.
     */
    private static final String ROWS = "10";
    /**
     * Current page number shared by every search path: 1 for a fresh search, raised by one per
     * load-more, e.g. 1, then 2, then 3 after two pulls up.
     */
    private int PAGE = 1;
    private EditText search;
    private TextView cancel;
    private XListView xListView;
    private ContactChooseAdapter contactListAdapter;
    /**
     * Every contact loaded for the current query across pages; emptied only when a successful
     * page-1 reply arrives.
     */
    private ArrayList<OSInfo> data = new ArrayList<OSInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_search_choose);
        showChooseView(getIntent());
        search = findViewById(R.id.search);
        search.setFocusable(true);
        search.setFocusableInTouchMode(true);
        search.requestFocus();
        showSoftKeyboard(search);
        cancel = findViewById(R.id.search_cancel);
        cancel.setOnClickListener(this);
        xListView = findViewById(R.id.search_list_view);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(true);
        xListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                PAGE = 1;
                request(search.getText().toString().trim());
                // stopRefresh runs as soon as the request is queued, so the header closes before
                // the reply arrives and the list changes later when it lands.
                xListView.stopRefresh();
            }

            @Override
            public void onLoadMore() {
                // PAGE advances before the reply arrives and stays advanced whatever that reply
                // holds, so the next pull asks for the following page.
                PAGE += 1;
                request(search.getText().toString().trim());
                xListView.stopLoadMore();
            }
        });
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the keyboard's search action starts a new query; returning true consumes
                // it, and any other action falls through to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    hideSoftKeyboard(search);
                    //点击搜索
                    PAGE = 1;
                    request(v.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        // All three callbacks are empty, so typing alone never starts a search.
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The same isSingle value passed to the adapter also decides single or multiple picking in
        // the tap handler below.
        contactListAdapter = new ContactChooseAdapter(isSingle);
        xListView.setAdapter(contactListAdapter);
        contactListAdapter.setItemCheckBoxListener(new ItemCheckBoxCallBack() {
            @Override
            public void itemCheckBoxClick(OSInfo osInfo) {
                // Contacts flagged isNoCancle are ignored here, so their place in the selection
                // does not change from this screen.
                if (osInfo.isNoCancle()) return;

                // "false" and "chat_group" both mean multi-select: a checked contact is appended
                // and an unchecked one goes through removeInfo. Any other value, null included,
                // replaces the whole selection with the tapped contact.
                if (TextUtils.equals("false", isSingle) || TextUtils.equals("chat_group", isSingle)) {//多选

                    if (osInfo.isChecked()) {//选中
                        imgResId.add(osInfo);
                    } else {
                        removeInfo(osInfo);
                    }


                } else {
                    imgResId.clear();
                    imgResId.add(osInfo);
                }
                // Runs in both modes so the count and the chosen-item view follow imgResId after
                // every accepted tap.
                updateChooseNum();
                updateChooseView();

            }
        });
    }

    @Override
    public void sureClick() {
        finish();
    }

    private void request(final String username) {
        HashMap<String, String> map = new HashMap<>();
        // The token comes from the stored "token" preference, or an empty string when none is
        // saved.
        map.put("JTOKEN", SharedPreferencesUtils.getParam(mContext, "token", "").toString());
        map.put("userName", username);
        map.put("rows", ROWS);
        map.put("page", String.valueOf(PAGE));
        HttpLoader.post(MainUrl.URL_SEARCH_CONTACT, map, RBResponse.class, MainUrl.CODE_SEARCH_CONTACT, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int requestCode, RBResponse response) {
                if (response.isSuccess()) {

                    // A first-page reply replaces earlier results while later pages append, e.g.
                    // two full pages of 10 leave 20 contacts in data.
                    if (PAGE == 1) {
                        data.clear();
                    }

                    try {
                        JSONObject json = new JSONObject(response.getResponse());
                        JSONArray users = json.optJSONArray("userList");
                        if (users != null && users.length() > 0) {
                            for (int i = 0; i < users.length(); i++) {
                                // Each entry is parsed on its own and then unchecked, so every
                                // loaded row starts unticked whatever the server sent.
                                OSInfo item = new Gson().fromJson(users.optString(i), OSInfo.class);
                                item.setChecked(false);
                                data.add(item);
                            }
                        } else {
                            // An empty or missing page shows this notice and leaves the list as it
                            // is.
                            showToast("暂无更多数据");
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // In finally so the adapter is refreshed even when the body fails to
                        // parse, showing data as it stands after the page-1 clear above.
                        contactListAdapter.updateView(data);
                    }
                }
            }

            @Override
            public void onGetResponseError(int requestCode, VolleyError error) {
                // Errors only stop the pull indicators; data and PAGE keep their values.
                xListView.stopRefresh();
                xListView.stopLoadMore();
            }
        }, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_cancel:
                hideSoftKeyboard(search);
                finish();
                break;
        }

    }

    /**
     * onResume also runs after onCreate, so the first search is sent with the initial text, from
     * the first page.
     */
    @Override
    protected void onResume() {
        // xListView is assigned in onCreate, so this check keeps the search from running before
        // the views it reads exist.
        if (xListView != null) {
            PAGE = 1;
            request(search.getText().toString().trim());
        }
        super.onResume();
    }
}
