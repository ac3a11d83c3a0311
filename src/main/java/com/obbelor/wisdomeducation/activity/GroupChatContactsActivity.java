/*
 * Lists a group's members in pinyin alphabetical order, with a letter side bar for jumping to a
 * section and a search box for filtering. request posts the group id and turns each entry of the
 * response's "users" array into a SortModel through Gson. filledData tags each model with a
 * section letter, then the list is sorted with PinyinComparator and handed to the adapter.
 * SourceDateList keeps that full sorted list, and filterData builds a filtered, re-sorted copy
 * from it on each keystroke. The side bar scrolls the layout manager to the first row of the
 * touched letter's section.
 */
package com.obbelor.wisdomeducation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.adapter.SortAdapter;
import com.obbelor.wisdomeducation.base.BaseActivity;
import com.obbelor.wisdomeducation.bean.SortModel;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.utils.PinyinUtils;
import com.obbelor.wisdomeducation.utils.net.HttpLoader;
import com.obbelor.wisdomeducation.utils.net.RBResponse;
import com.obbelor.wisdomeducation.view.ClearEditText;
import com.obbelor.wisdomeducation.view.PinyinComparator;
import com.obbelor.wisdomeducation.view.SideBar;
import com.obbelor.wisdomeducation.view.TitleItemDecoration;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupChatContactsActivity extends BaseActivity {
    private static final String TAG = "GroupChatContactsActivity";
    private SideBar sideBar;
    private TextView dialog;
    private TitleItemDecoration mDecoration;

    private SortAdapter adapter;
    private ClearEditText mClearEditText;
    private TextView title;
    private LinearLayoutManager manager;
    private RecyclerView mRecyclerView;
    private LinearLayout left;

    //添加排序
    private List<SortModel> SourceDateList = new ArrayList<>();
    private PinyinComparator pinyinComparator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat_contacts);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        initViews();

    }


    private void initViews() {
        //排序
        pinyinComparator = new PinyinComparator();

        title = findViewById(R.id.include_layout_header_title);
        left = findViewById(R.id.include_layout_header_left);
        sideBar = findViewById(R.id.sideBar);
        dialog = findViewById(R.id.dialog);

        sideBar.setTextView(dialog);
        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    manager.scrollToPositionWithOffset(position, 0);
                }
            }
        });

        mRecyclerView = findViewById(R.id.recyclerView);

        Intent intent = getIntent();
        String groupId = intent.getStringExtra("groupId");
        String groupName = intent.getStringExtra("groupName");
        title.setText(groupName);
        // The response callback reads adapter, which is created further down, so this relies on
        // the response being delivered after initViews returns.
        request(groupId);


        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupChatContactsActivity.this.finish();
            }
        });

        manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);

        adapter = new SortAdapter(this);
        mRecyclerView.setAdapter(adapter);

        mClearEditText = findViewById(R.id.filter_edit);
        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on every text change, including deleting back to empty, which
                // restores the full list.
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    private void request(String groupId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("JTOKEN", getToken());
        params.put("id", groupId);
        HttpLoader.post(MainUrl.URL_GROUP_DETAIL, params, RBResponse.class, MainUrl.CODE_GROUP_DETAIL, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int requestCode, RBResponse response) {
                if (response.isSuccess()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getResponse());
                        Log.e("object", jsonObject.toString());
                        // getJSONArray throws if "users" is missing, landing in the catch below
                        // with nothing shown.
                        JSONArray jsonArray = jsonObject.getJSONArray("users");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            SortModel groupContactsBean = new Gson().fromJson(jsonArray.optString(i), SortModel.class);
                            SourceDateList.add(filledData(groupContactsBean));
                        }
                        // Sorted once, after all users are tagged, so the adapter receives the
                        // list already grouped by letter.
                        Collections.sort(SourceDateList, pinyinComparator);
                        adapter.setmData(SourceDateList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (!response.isSuccess()) {
                    // A failed response still carries a JSON body, and its "message" text is shown
                    // as a toast.
                    try {
                        JSONObject jObject = new JSONObject(response.getResponse());
                        String message = jObject.optString("message");
                        showToast(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onGetResponseError(int requestCode, VolleyError error) {
                // A network or server error shows a fixed toast text and leaves the list empty.
                showToast("失败");
            }
        }, false);
    }

    private SortModel filledData(SortModel sortModel) {
        //汉字转换成拼音
        String pinyin = PinyinUtils.getPingYin(sortModel.getName());
        // The section letter is the uppercased first character of the pinyin. A name whose pinyin
        // begins "zhang" gets "Z", and one beginning with a digit or symbol falls to "#".
        String sortString = pinyin.substring(0, 1).toUpperCase();

        // 正则表达式，判断首字母是否是英文字母
        if (sortString.matches("[A-Z]")) {
            sortModel.setLetters(sortString.toUpperCase());
        } else {
            sortModel.setLetters("#");
        }

        return sortModel;
    }

    private void filterData(String keyword) {
        List<SortModel> filterDateList = new ArrayList<>();
        if (TextUtils.isEmpty(keyword)) {
            // An empty keyword reuses SourceDateList itself, so the sort below re-sorts the full
            // list in place and the adapter gets every member back.
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : SourceDateList) {
                String name = sortModel.getName();
                // A member matches when its name contains the keyword, or when its getFirstSpell
                // value starts with the keyword as-is, lower-cased or upper-cased. The keyword
                // itself is never case-folded, so an all-lower or all-upper keyword can match, but
                // a mixed one such as "zS" only matches the unchanged form.
                if (name.indexOf(keyword.toString()) != -1 ||
                        PinyinUtils.getFirstSpell(name).startsWith(keyword.toString())
                        || PinyinUtils.getFirstSpell(name).toLowerCase().startsWith(keyword.toString())
                        || PinyinUtils.getFirstSpell(name).toUpperCase().startsWith(keyword.toString())
                        ) {
                    filterDateList.add(sortModel);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateList(filterDateList);
    }

}
