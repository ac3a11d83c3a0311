/*
 * Searches contacts by user name and lists them page by page in a pull-to-refresh list. Every
 * query path goes through request: the keyboard search key, pull-down refresh, pull-up load more,
 * and resuming the screen. request posts the trimmed search text with the shared PAGE counter and
 * a fixed row count of ten. A successful reply on page 1 replaces the shared data list, later
 * pages are appended to it, and the adapter is given the whole list each time. Tapping a row opens
 * that contact's details with its user id and star flag.
 */
package com.obbelor.wisdomeducation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.adapter.ContactListAdapter;
import com.obbelor.wisdomeducation.base.BaseActivity;
import com.obbelor.wisdomeducation.bean.ContactInfo;
import com.obbelor.wisdomeducation.config.MainUrl;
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

public class ContactSearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private EditText search;
    private XListView xListView;
    private TextView cancel;
    private ContactListAdapter contactListAdapter;
    private ArrayList<ContactInfo> data;
    /**
     * Page size sent as the rows parameter; it is kept as a string because every request parameter
     * is a string.
     */
    private static final String ROWS = "10";
    /**
     * One-based page number shared by all query paths; a fresh search sets it to 1 and only load
     * more increments it, so two load-more pulls after a new search ask for page 3.
     */
    private int PAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_search);
        search = findViewById(R.id.search);
        search.setFocusable(true);
        search.setFocusableInTouchMode(true);
        search.requestFocus();
        // Keeps the soft keyboard open so the user can type at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        cancel = findViewById(R.id.search_cancel);
        cancel.setOnClickListener(this);
        xListView = findViewById(R.id.search_list_view);
        xListView.setOnItemClickListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(true);
        xListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Resetting before the request makes the reply clear data instead of appending to
                // it.
                PAGE = 1;
                request(search.getText().toString().trim());
                xListView.stopRefresh();
            }

            @Override
            public void onLoadMore() {
                // The page is advanced before sending, so the reply is appended below the rows
                // already shown.
                PAGE++;
                request(search.getText().toString().trim());
                xListView.stopLoadMore();
            }
        });
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search key starts a query; returning false for other actions
                // leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideSoftKeyboard(search);
                    String userName = v.getText().toString().trim();
                    PAGE = 1;
                    request(userName);
                    return true;
                }

                return false;
            }
        });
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

        // The adapter starts empty; rows reach it only when a reply arrives.
        contactListAdapter = new ContactListAdapter(mContext);
        data = new ArrayList<>();
        xListView.setAdapter(contactListAdapter);
    }

    private void request(String userName) {
        HashMap<String, String> params = new HashMap<>();
        // The saved login token is sent with every query, falling back to an empty string when
        // none is stored.
        params.put("JTOKEN", SharedPreferencesUtils.getParam(mContext, "token", "").toString());
        params.put("userName", userName);
        params.put("rows", ROWS);
        params.put("page", String.valueOf(PAGE));
        HttpLoader.post(MainUrl.URL_SEARCH_CONTACT, params, RBResponse.class, MainUrl.CODE_SEARCH_CONTACT, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int requestCode, RBResponse response) {
                // A reply whose isSuccess is false leaves data and the list unchanged.
                if (response.isSuccess()) {
                    if (PAGE == 1) {
                        // Clearing only inside the success branch keeps the old rows on screen if
                        // a first-page request is refused.
                        data.clear();
                    }
                    JSONObject json = null;
                    try {
                        json = new JSONObject(response.getResponse());
                        JSONArray array = json.optJSONArray("userList");
                        // An empty or missing userList shows the no-more-data toast but keeps the
                        // rows already loaded.
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                // Each array element is read back as a JSON string and mapped onto
                                // ContactInfo by Gson.
                                data.add(new Gson().fromJson(array.optString(i), ContactInfo.class));
                            }
                        } else {
                            showToast("暂无更多数据");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs even when parsing throws, so a first page that was just cleared is
                        // pushed to the adapter as empty rather than left showing older rows.
                        contactListAdapter.updateView(data);
                    }
                }
            }

            @Override
            public void onGetResponseError(int requestCode, VolleyError error) {
                // On a network error both pull indicators are stopped and data stays as it was.
                xListView.stopRefresh();
                xListView.stopLoadMore();
            }
        }, false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_cancel) {
            finish();
            hideSoftKeyboard(search);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked item is read through the list view's own adapter at the given position.
        ContactInfo info = (ContactInfo) xListView.getAdapter().getItem(position);
        Intent intent = new Intent();
        // The details screen receives the user id and the current star state.
        intent.putExtra("userId", info.getUserId());
        intent.putExtra("fav", info.isFav());
        intent.setClass(mContext, ContactDetailsActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        // Re-runs the current query from its first page each time the screen resumes, so the
        // rows (and their stars) are fresh and no page is added twice.
        if (xListView != null) {
            PAGE = 1;
            request(search.getText().toString().trim());
        }
        super.onResume();
    }
}
