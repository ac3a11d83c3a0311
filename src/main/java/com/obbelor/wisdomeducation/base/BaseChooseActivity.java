package com.obbelor.wisdomeducation.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.activity.ActivityChooseContact;
import com.obbelor.wisdomeducation.activity.CreateGroupActivity;
import com.obbelor.wisdomeducation.activity.OSChooseActivity;
import com.obbelor.wisdomeducation.bean.OSInfo;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.view.RoundImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Base of the contact choosers. The people chosen are kept in imgResId, which is the list
 * BaseApplication.imgResId, so every chooser screen (favourites, organisation, search) works on the
 * same choice. isSingle: "true" one person, "false" several, "chat_group" several for a new group
 * chat. The bar of include_layout_choose shows the chosen people and confirms the choice.
 */
public class BaseChooseActivity extends BaseActivity {

    protected ArrayList<OSInfo> imgResId;
    protected String isSingle;

    private LinearLayout chooseLayout;
    private TextView chooseSure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imgResId = BaseApplication.getInstance().imgResId;
    }

    /**
     * The choice is shared with the other chooser screens, which may have changed it meanwhile,
     * so the bar shows it again whenever this screen comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateChooseView();
        updateChooseNum();
    }

    /**
     * Takes the mode ("isSingle") and, when given, the people already chosen ("imgResId") from
     * the intent, and shows them in the choose bar.
     */
    @SuppressWarnings("unchecked")
    public void showChooseView(Intent intent) {
        isSingle = intent.getStringExtra("isSingle");
        BaseApplication.getInstance().type = isSingle;
        ArrayList<OSInfo> chosen = (ArrayList<OSInfo>) intent.getSerializableExtra("imgResId");
        if (chosen != null) {
            imgResId.clear();
            imgResId.addAll(chosen);
        }
        chooseLayout = findViewById(R.id.include_layout_choose_people);
        chooseSure = findViewById(R.id.include_layout_choose_sure);
        chooseSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sureClick();
            }
        });
        updateChooseView();
        updateChooseNum();
    }

    /**
     * Redraws the avatars of the chosen people.
     */
    public void updateChooseView() {
        chooseLayout.removeAllViews();
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        int margin = size / 8;
        for (OSInfo info : imgResId) {
            RoundImageView head = new RoundImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            Glide.with(this).load(MainUrl.getImgUrl(info.getHeadImg()))
                    .error(info.getErrorDrawable()).dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(head);
            chooseLayout.addView(head, params);
        }
    }

    /**
     * Shows the number of chosen people on the confirm button.
     */
    public void updateChooseNum() {
        chooseSure.setText("确定(" + imgResId.size() + ")");
    }

    /**
     * Takes the person (matched by user id) out of the choice.
     */
    public void removeInfo(OSInfo info) {
        Iterator<OSInfo> iterator = imgResId.iterator();
        while (iterator.hasNext()) {
            if (TextUtils.equals(iterator.next().getUserId(), info.getUserId())) {
                iterator.remove();
            }
        }
    }

    /**
     * Confirms the choice as {"array":[{"id","name","headImage"}, ...]} in the extra "contact":
     * for "chat_group" by opening CreateGroupActivity with it, otherwise by the broadcast
     * "choose.broadcastreceiver" (with "isSingle" only for a single choice). The chooser screens
     * then close.
     */
    public void sureClick() {
        String contact = buildContact();
        if (TextUtils.equals("chat_group", isSingle)) {
            Intent intent = new Intent(mContext, CreateGroupActivity.class);
            intent.putExtra("contact", contact);
            startActivity(intent);
        } else {
            Intent intent = new Intent("choose.broadcastreceiver");
            intent.putExtra("contact", contact);
            if (TextUtils.equals("true", isSingle)) {
                intent.putExtra("isSingle", isSingle);
            }
            sendBroadcast(intent);
        }
        finish();
        if (ActivityChooseContact.mActivity != null) {
            ActivityChooseContact.mActivity.finish();
        }
        if (OSChooseActivity.mActivity != null) {
            OSChooseActivity.mActivity.finish();
        }
    }

    private String buildContact() {
        JSONArray array = new JSONArray();
        try {
            for (OSInfo info : imgResId) {
                JSONObject object = new JSONObject();
                object.put("id", info.getUserId());
                object.put("name", info.getUserName());
                object.put("headImage", info.getHeadImg());
                array.put(object);
            }
            return new JSONObject().put("array", array).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
}
