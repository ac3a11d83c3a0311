/*
 * Shows the user's profile page: a header with name, school title, avatar and up to four role
 * labels, above a two-row menu list. inflaterView binds the views, then initData builds the menu
 * rows, calls request() and wires the click listeners, so inflaterView must run first or the view
 * fields are null. request() reads the server address, token and title from SharedPreferences,
 * posts to the profile endpoint and fills the header inside the response callback. onResume
 * repeats the request, so the header is refreshed each time the fragment resumes.
 */
package com.obbelor.wisdomeducation.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.activity.AuditDetailsActivity;
import com.obbelor.wisdomeducation.activity.MyInfoActivity;
import com.obbelor.wisdomeducation.activity.SettingActivity;
import com.obbelor.wisdomeducation.adapter.TabMyLayoutAdapter;
import com.obbelor.wisdomeducation.base.BaseFragment;
import com.obbelor.wisdomeducation.bean.MyInfoEntity;
import com.obbelor.wisdomeducation.bean.TabMyLayoutItemBean;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.utils.BitmapUtil;
import com.obbelor.wisdomeducation.utils.HttpUtils;
import com.obbelor.wisdomeducation.utils.SharedPreferencesUtils;
import com.obbelor.wisdomeducation.view.NoScrollListView;
import com.obbelor.wisdomeducation.view.RoundImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

/**
 * 我的Fragment
 */

public class TabMyFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private NoScrollListView listView;

    private TabMyLayoutAdapter tabMyLayoutAdapter;
    /**
     * Menu rows in display order; onItemClick indexes this list by position, so it must match what
     * the adapter shows.
     */
    private ArrayList<TabMyLayoutItemBean> data;
    /**
     * Holds the list returned by the first request() call from initData; the callback appends
     * name, avatar, phone, sex, birthday and address to that same list object. Later calls from
     * onResume build new lists that this field never sees.
     */
    private ArrayList<String> intentData;

    private TextView tv_allname;
    private TextView tv_schoolName;
    /**
     * The four role slots are filled in order from the roles list of the profile response.
     */
    private TextView tv_zhicheng1;
    private TextView tv_zhicheng2;
    private TextView tv_zhicheng3;
    private TextView tv_zhicheng4;
    private RoundImageView tv_photo;
    private RelativeLayout layout;

    @Override
    public View inflaterView(Bundle savedInstanceState) {
        View view = View.inflate(mContext, R.layout.layout_tab_fragment_my, null);

        listView = view.findViewById(R.id.tab_may_list_view);
        tv_allname = view.findViewById(R.id.tv_allname);
        tv_schoolName = view.findViewById(R.id.tv_schname);
        tv_zhicheng1 = view.findViewById(R.id.tv_zhicheng1);
        tv_zhicheng2 = view.findViewById(R.id.tv_zhicheng2);
        tv_zhicheng3 = view.findViewById(R.id.tv_zhicheng3);
        tv_zhicheng4 = view.findViewById(R.id.tv_zhicheng4);
        tv_photo = view.findViewById(R.id.tv_photo);
        layout = view.findViewById(R.id.relayout);

        return view;
    }

    @Override
    public void initData() {
        // Rows must exist before the adapter is built below, because the adapter receives this
        // list.
        initLayoutData();
        //获取数据
        intentData=request();
        Log.d("intentData111",intentData.toString());
        tabMyLayoutAdapter = new TabMyLayoutAdapter(mContext, data);


        listView.setAdapter(tabMyLayoutAdapter);
        listView.setOnItemClickListener(this);
        layout.setOnClickListener(this);
        tv_allname.setOnClickListener(this);
        tv_schoolName.setOnClickListener(this);

    }

    /**
     * These labels are also the keys onItemClick switches on, so renaming one needs the matching
     * case renamed too.
     */
    private void initLayoutData() {
        data = new ArrayList<>();
        data.add(new TabMyLayoutItemBean(R.mipmap.salary, "我的薪资"));
        data.add(new TabMyLayoutItemBean(R.mipmap.setting, "设置"));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is chosen by its label, not its position, so reordering rows in initLayoutData
        // keeps each click going to the same screen.
        String tabName = data.get(position).getTabName();
        switch (tabName) {
            case "我的薪资": {
                Intent intent = new Intent();
                // The salary row reuses AuditDetailsActivity, passing the wages path in the
                // approvalUrl extra.
                intent.putExtra("approvalUrl", "/open/api/h5/wages");
                intent.setClass(getActivity(), AuditDetailsActivity.class);
                startActivity(intent);
                break;
            }
            case "设置":
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
        }
    }


    @Override
    public void onClick(View v) {
        // Only the header container has a case; the name and school views are also registered in
        // initData but match no case, so their clicks do nothing.
        switch (v.getId()) {
            case R.id.relayout:
                Intent intent = new Intent();
                intent.setClass(getActivity(), MyInfoActivity.class);
                startActivity(intent);
                break;
        }
    }


    private ArrayList<String> request() {
        final ArrayList<String> list = new ArrayList<>();
        // Missing preferences fall back to empty strings, so with no stored server the url is just
        // /open/api/my.
        String server = SharedPreferencesUtils.getParam(getActivity(), "server", "").toString();
        String file_server = SharedPreferencesUtils.getParam(getActivity(), "file_server", "").toString();
        String api = "/open/api/my";
        final String url = server + api;
        String token = SharedPreferencesUtils.getParam(getActivity(), "token", "").toString();
        String title=SharedPreferencesUtils.getParam(getActivity(),"title","").toString();
        // The school line comes from the stored title before the network call, so it is set even
        // when the request fails.
        tv_schoolName.setText(title);
        HashMap<String, String> requestHead = new HashMap<>();
        HashMap<String, String> requestBody = new HashMap<>();
        // The stored token is sent as the JTOKEN header.
        requestHead.put("JTOKEN", token);
        requestBody.put("null", "null");
        HttpUtils.post(url, requestHead, requestBody, MyInfoEntity.class, new HttpUtils.RequestCallBack<MyInfoEntity>() {
            @Override
            public List<String> onSuccessResponse(MyInfoEntity entity) {
                Log.d("entity", entity.toString());
                // When the response is not successful or has no data, no view changes and the list
                // is returned as it was.
                if (entity.isSuccess()) {
                    if (entity.data != null) {
                        String name = entity.data.getName();
                        String headImage = entity.data.getHeadImage();
                        String phone = entity.data.getPhone();
                        String sex = entity.data.getSex();
                        String birthday = entity.data.getBirthday();
                        String address = entity.data.getAddress();

                        // Callers reading this list by index depend on this order: name, avatar,
                        // phone, sex, birthday, address.
                        list.add(name);
                        list.add(headImage);
                        list.add(phone);
                        list.add(sex);
                        list.add(birthday);
                        list.add(address);

                        //头像
                        Glide.with(tv_photo.getContext()).load(MainUrl.getImgUrl(headImage))
                                .error(BitmapUtil.getErrorDrawable(R.mipmap.name_backgroud, TextUtils.isEmpty(name) ? "" : name)).skipMemoryCache(false)
                                .dontTransform()
                                .dontAnimate()
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(tv_photo);
                        //name
                        tv_allname.setText(name);
                        //设置 职称
                        ArrayList<String> roles = entity.data.getRoles();
                        // Each case fills the first n slots from roles and hides the rest; for
                        // example two roles fill slots one and two and make three and four
                        // invisible. A list longer than four matches no case, so all labels keep
                        // their earlier text and visibility. Slots are only ever hidden here,
                        // never made visible again.
                        switch (roles.size()) {
                            case 0:
                                tv_zhicheng1.setVisibility(View.INVISIBLE);
                                tv_zhicheng2.setVisibility(View.INVISIBLE);
                                tv_zhicheng3.setVisibility(View.INVISIBLE);
                                tv_zhicheng4.setVisibility(View.INVISIBLE);
                                break;
                            case 1:
                                tv_zhicheng1.setText(roles.get(0));
                                tv_zhicheng2.setVisibility(View.INVISIBLE);
                                tv_zhicheng3.setVisibility(View.INVISIBLE);
                                tv_zhicheng4.setVisibility(View.INVISIBLE);
                                break;
                            case 2:
                                tv_zhicheng1.setText(roles.get(0));
                                tv_zhicheng2.setText(roles.get(1));
                                tv_zhicheng3.setVisibility(View.INVISIBLE);
                                tv_zhicheng4.setVisibility(View.INVISIBLE);
                                break;
                            case 3:
                                tv_zhicheng1.setText(roles.get(0));
                                tv_zhicheng2.setText(roles.get(1));
                                tv_zhicheng3.setText(roles.get(2));
                                tv_zhicheng4.setVisibility(View.INVISIBLE);
                                break;
                            case 4:
                                tv_zhicheng1.setText(roles.get(0));
                                tv_zhicheng2.setText(roles.get(1));
                                tv_zhicheng3.setText(roles.get(2));
                                tv_zhicheng4.setText(roles.get(3));
                                break;

                        }
                    }
                }
                Log.d("list", list.toString());
                return list;
            }

            // A failed request leaves the header and the list untouched.
            @Override
            public void onFailureResponse(Request request, IOException e) {

            }
        });
        // Returns the same list object that the callback appends to.
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The returned list is discarded here; only the header views are refreshed.
        request();
    }
}
