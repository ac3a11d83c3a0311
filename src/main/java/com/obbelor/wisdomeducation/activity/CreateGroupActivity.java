/*
 * Builds a new group from a chosen set of members and a name. The member list imgResId is filled
 * from a JSON extra named contact. It comes first from the launching intent and later from each
 * broadcast on the choose.broadcastreceiver action, and both paths parse the same shape: an object
 * whose array entries carry id, name and headImage. The add, delete and add-people controls open
 * the contact chooser with the current members. The finish control posts the name and the
 * comma-joined member ids, and closes the screen on success.
 */
package com.obbelor.wisdomeducation.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.base.BaseActivity;
import com.obbelor.wisdomeducation.bean.OSInfo;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.interfaces.IChooseCallBack;
import com.obbelor.wisdomeducation.receiver.ChooseReceiver;
import com.obbelor.wisdomeducation.utils.BitmapUtil;
import com.obbelor.wisdomeducation.utils.SharedPreferencesUtils;
import com.obbelor.wisdomeducation.utils.net.HttpLoader;
import com.obbelor.wisdomeducation.utils.net.RBResponse;
import com.obbelor.wisdomeducation.view.RoundImageView;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateGroupActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_groupname;
    private ImageView iv_add, iv_delete;
    private RelativeLayout re_add;
    private TextView tv_people_number, tv_create_finish;
    private LinearLayout imageLayout;
    /**
     * Current group members; each parse replaces the whole list, which is then passed to the
     * chooser and read for the ids sent on create.
     */
    private ArrayList<OSInfo> imgResId = new ArrayList<OSInfo>();


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_group);

        IntentFilter filter = new IntentFilter();
        filter.addAction("choose.broadcastreceiver");
        // Registered at the start of onCreate so selections broadcast by the chooser arrive for
        // the whole life of the screen; onDestroy unregisters it.
        registerReceiver(chooseReceiver, filter);

        initHeaderView("");
        initViews();
        registerListener();
        String json = getIntent().getStringExtra("contact");
        // Cleared even when the extra is absent, so the screen then starts with no members.
        imgResId.clear();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                JSONArray array = object.optJSONArray("array");
                // Each entry becomes one OSInfo; fields missing from an entry come back from
                // optString as empty strings.
                for (int i = 0; i < array.length(); i++) {
                    OSInfo info = new OSInfo();
                    JSONObject jsonObject = array.getJSONObject(i);
                    String userId = jsonObject.optString("id");
                    String name = jsonObject.optString("name");
                    String photo = jsonObject.optString("headImage");
                    info.setHeadImg(photo);
                    info.setUserId(userId);
                    info.setUserName(name);
                    imgResId.add(info);
                }
                // Runs only after the whole array parsed; if getJSONObject throws part way, the
                // entries already added stay in imgResId but are not drawn.
                addHeadImageView(imgResId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initViews() {
        et_groupname = findViewById(R.id.edit_create_group);
        iv_add = findViewById(R.id.iv_add);
        iv_delete = findViewById(R.id.iv_delete);
        re_add = findViewById(R.id.re_add_people);
        iv_delete = findViewById(R.id.iv_delete);
        imageLayout = findViewById(R.id.detail_image_layout);
        tv_people_number = findViewById(R.id.tv_people);
        tv_create_finish = findViewById(R.id.tv_create_finish);
    }

    private void registerListener() {
        tv_create_finish.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        re_add.setOnClickListener(this);

    }

    /**
     * Shows at most six member avatars and the member count.
     */
    private void addHeadImageView(ArrayList<OSInfo> headimgs) {
        // Old avatars are removed first, so redrawing after a new selection does not stack them.
        imageLayout.removeAllViews();
        // With no members the layout is left empty and the count text keeps its previous value.
        if (headimgs == null || headimgs.isEmpty()) {
            return;
        }
        imageLayout.setVisibility(View.VISIBLE);
        // The count covers every member: nine members show 9人 while only six avatars are drawn.
        tv_people_number.setText(headimgs.size() + "人");
        int pos = 0;
        for (OSInfo headimg : headimgs) {
            // Once six avatars are in, the else branch returns, because nothing follows the loop.
            if (pos < 6) {
                View headimageView = LayoutInflater
                        .from(mContext).inflate(
                                R.layout.view_detail_image, null);
                final RoundImageView headimgicon = headimageView
                        .findViewById(R.id.image_icon);
                // Loads the avatar from the URL built by MainUrl.getImgUrl; on error it shows a
                // drawable made from the name background and the user's name, or from an empty
                // string when there is no name.
                Glide.with(headimgicon.getContext())
                        .load(MainUrl.getImgUrl(headimg.getHeadImg()))
                        .error(BitmapUtil.getErrorDrawable(R.mipmap.name_backgroud, TextUtils.isEmpty(headimg.getUserName()) ? "" : headimg.getUserName()))
                        .skipMemoryCache(false)
                        .dontTransform().dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(headimgicon);
                imageLayout.addView(headimageView);
                pos++;
            } else {
                return;
            }

        }
    }

    /**
     * As a field initializer this runs before onCreate, so the receiver already exists when
     * onCreate registers it.
     */
    private ChooseReceiver chooseReceiver = new ChooseReceiver(new IChooseCallBack() {
        @Override
        public void onChooseReceive(Context context, Intent intent) {
            // Same parsing as onCreate; a new selection replaces the previous members rather than
            // merging with them.
            String json = intent.getStringExtra("contact");
            imgResId.clear();
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject object = new JSONObject(json);
                    JSONArray array = object.optJSONArray("array");
                    for (int i = 0; i < array.length(); i++) {
                        OSInfo info = new OSInfo();
                        JSONObject jsonObject = array.getJSONObject(i);
                        String userId = jsonObject.optString("id");
                        String name = jsonObject.optString("name");
                        String photo = jsonObject.optString("headImage");
                        info.setHeadImg(photo);
                        info.setUserId(userId);
                        info.setUserName(name);
                        imgResId.add(info);
                    }
                    addHeadImageView(imgResId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    });

    /**
     * 选择联系人
     */
    private void chooseContact() {
        Intent intent = new Intent(mContext, ActivityChooseContact.class);
        Bundle bundle = new Bundle();
        // The signed-in user's id comes from saved preferences, defaulting to an empty string.
        String myUserId = SharedPreferencesUtils.getParam(mContext, "userId", "").toString();
        for (int i = 0; i < imgResId.size(); i++) {
            OSInfo info = imgResId.get(i);
            // Sets the noCancle flag on the signed-in user if that user is among the members; the
            // flag is set on the same objects held in imgResId.
            if (TextUtils.equals(myUserId, info.getUserId())) {
                info.setNoCancle(true);
            }
        }
        bundle.putSerializable("imgResId", imgResId);
        // isSingle is passed as the string false, not as a boolean.
        bundle.putString("isSingle", "false");
        intent.putExtras(bundle);
        startActivity(intent);
    }


    private void createGroup() {

        String groupName = et_groupname.getText().toString().trim();

        // An empty or whitespace-only name stops here with a prompt and sends no request.
        if (TextUtils.isEmpty(groupName)) {
            showToast("请输入群组名称");
            return;
        }


        ArrayList<String> groupids = new ArrayList<>();

        // An empty member list is not rejected: [] becomes an empty users value.
        for (int i = 0; i < imgResId.size(); i++) {
            groupids.add(imgResId.get(i).getUserId());
        }

        // Strips the brackets from List.toString, so [12, 34] becomes 12, 34; the spaces are
        // removed when the parameter is set, which gives 12,34.
        String groups = groupids.toString().substring(1, groupids.toString().length() - 1);


        showDialog();

        HashMap<String, String> params = new HashMap<>();
        params.put("JTOKEN", getToken());
        params.put("name", groupName);
        params.put("users", groups.replace(" ", ""));
        HttpLoader.post(MainUrl.URL_CREATE_GROUP, params, RBResponse.class, MainUrl.CODE_CREATE_GROUP, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int requestCode, RBResponse response) {
                // On success the dialog closes and the screen finishes without a message.
                if (response.isSuccess()) {
                    closeDialog();
                    finish();
                } else if (!response.isSuccess()) {
                    // A refusal shows the server's message field as a toast.
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response.getResponse());
                        String message = jsonObject.optString("message");
                        closeDialog();
                        showToast(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onGetResponseError(int requestCode, VolleyError error) {
                closeDialog();
                showToast("创建失败");
            }
        }, false);
    }

    @Override
    public void onClick(View v) {
        // The add, delete and add-people controls all open the same chooser.
        switch (v.getId()) {
            case R.id.iv_add:
                chooseContact();
                break;

            case R.id.iv_delete:
                chooseContact();
                break;

            case R.id.re_add_people:
                chooseContact();
                break;

            case R.id.tv_create_finish:
                createGroup();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(chooseReceiver);
    }

}
