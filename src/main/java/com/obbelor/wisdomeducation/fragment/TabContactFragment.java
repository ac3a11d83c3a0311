/*
 * Shows the contacts tab: a list of favourite contacts from the server, headed by a search box, a
 * school row titled from saved preferences, and an organisation-structure row. inflaterView builds
 * the list and header; initData attaches the adapter and makes the first request. onResume
 * requests again, so the list is refetched whenever the fragment resumes. Header taps open the
 * search or structure screens, and tapping a contact opens its details with the user id and
 * favourite flag.
 */
package com.obbelor.wisdomeducation.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.activity.ContactDetailsActivity;
import com.obbelor.wisdomeducation.activity.ContactSearchActivity;
import com.obbelor.wisdomeducation.activity.OSActivity;
import com.obbelor.wisdomeducation.adapter.ContactListAdapter;
import com.obbelor.wisdomeducation.base.BaseFragment;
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

public class TabContactFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    //联系人Datas
    private ArrayList<ContactInfo> data;
    //联系人适配器
    private ContactListAdapter contactListAdapter;
    protected boolean isCreate = false;
    //一个ListView
    private XListView xListView;
    //headerView
    private LinearLayout headSchool, headOS;
    private ImageView headSchoolImg;
    private TextView headSchoolName;
    private EditText headSearch;

    @Override
    public View inflaterView(Bundle savedInstanceState) {
        // 获取联系人布局
        View view = View.inflate(mContext, R.layout.layout_tab_fragment_contact, null);
        xListView = view.findViewById(R.id.lv_contact);
        // Pull-to-refresh and load-more are both off; the whole list comes from a single request.
        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(false);
        initHeaderView();
        return view;
    }

    /**
     * 联系人ListView 的 HeaderView 初始化
     **/
    private void initHeaderView() {
        View header = View.inflate(mContext, R.layout.contact_listview_head, null);
        //学校 与 组织架构
        headSearch = header.findViewById(R.id.contact_header_search);
        headSchool = header.findViewById(R.id.contact_header_school_layout);
        headSchoolImg = header.findViewById(R.id.contact_header_school_img);
        //标题学校
        headSchoolName = header.findViewById(R.id.contact_header_school_name);
        // Falls back to an empty string, so the school row is blank if no title was saved.
        String titles = SharedPreferencesUtils.getParam(mContext, "title", "").toString();
        headSchoolName.setText(titles);
        headOS = header.findViewById(R.id.contact_header_organizational_structure_layout);

        headerViewClick();
        // The header is added here, before initData sets the adapter, which older Android versions
        // require for addHeaderView.
        xListView.addHeaderView(header);
    }

    /**
     * 联系人ListView HeaderView点击事件
     **/
    private void headerViewClick() {
        // The fragment handles all three header views and tells them apart by view id in onClick.
        headSearch.setOnClickListener(this);
        headSchool.setOnClickListener(this);
        headOS.setOnClickListener(this);
        xListView.setOnItemClickListener(this);
    }

    @Override
    public void initData() {
        // data and the adapter are created here; the request callback writes into data and redraws
        // through this adapter.
        data = new ArrayList<>();
        contactListAdapter = new ContactListAdapter(mContext);
        xListView.setAdapter(contactListAdapter);
        request();
    }

    @Override
    public void onClick(View v) {
        //HeaderView点击
        switch (v.getId()) {
            case R.id.contact_header_search:
                Intent search = new Intent(mContext, ContactSearchActivity.class);
                startActivity(search);
                break;
            // Taps on the school row are handled but do nothing.
            case R.id.contact_header_school_layout:
                //点击
                break;
            case R.id.contact_header_organizational_structure_layout:
                Intent os = new Intent(mContext, OSActivity.class);
                startActivity(os);
                break;

        }
    }

    /**
     * Fetches the favourites list, replaces data with the parsed contacts, and redraws the list.
     */
    private void request() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("JTOKEN", getToken());
        HttpLoader.post(MainUrl.URL_TAB_CONTACT, params, RBResponse.class, MainUrl.CODE_TAB_CONTACT, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int requestCode, RBResponse response) {
                if (response.isSuccess()) {
                    // Clearing first keeps repeated requests, such as one on every resume, from
                    // adding duplicates.
                    data.clear();
                    try {
                        JSONObject jsonObject = new JSONObject(response.getResponse());
                        JSONArray jsonArray = jsonObject.optJSONArray("favList");
                        // If favList is missing, the list is redrawn empty.
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                data.add(new Gson().fromJson(jsonArray.optString(i), ContactInfo.class));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs even after a parse error, so the adapter shows whatever contacts
                        // were read before the failure.
                        contactListAdapter.updateView(data);
                    }
                }
            }

            // Network errors are ignored and the current list stays on screen.
            @Override
            public void onGetResponseError(int requestCode, VolleyError e) {
            }
        }, false);
    }

    //点击 item
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's own adapter is used instead of contactListAdapter because it counts the
        // header row, so position maps to the right contact. The header row has no contact.
        ContactInfo contactInfo = (ContactInfo) xListView.getAdapter().getItem(position);
        if (contactInfo == null) {
            return;
        }
        // The details screen gets the contact's userId and fav flag as extras.
        Intent intent = new Intent();
        intent.putExtra("userId", contactInfo.getUserId());
        intent.putExtra("fav", contactInfo.isFav());
        intent.setClass(mContext, ContactDetailsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        // Runs on every resume, in addition to the request made by initData.
        request();
        super.onResume();
    }
}
