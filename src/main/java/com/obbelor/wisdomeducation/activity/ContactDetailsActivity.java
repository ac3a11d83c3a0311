/*
 * Shows one contact's profile, loaded from the server by the "userId" extra, and offers follow or
 * unfollow, calling and chatting. loadData fills the name, avatar, phone, email, up to four role
 * labels and the unit list. Only after a successful reply does it wire the star and, for phone
 * numbers longer than four characters, the call icon. The star opens a confirm dialog; confirming
 * sends the add or delete request through setContact and flips fav and the icon at once, without
 * waiting for the server. The call dialog dials only when CALL_PHONE is already granted, and the
 * message icon opens ChatActivity with the id and the loaded name.
 */
package com.obbelor.wisdomeducation.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.base.BaseActivity;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.utils.BitmapUtil;
import com.obbelor.wisdomeducation.utils.ResourceUtil;
import com.obbelor.wisdomeducation.utils.SharedPreferencesUtils;
import com.obbelor.wisdomeducation.utils.net.HttpLoader;
import com.obbelor.wisdomeducation.utils.net.RBResponse;
import com.obbelor.wisdomeducation.utils.util.CustomDialog;
import com.obbelor.wisdomeducation.view.RoundImageView;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactDetailsActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout linearLayout;
    private ImageView iv_set;
    private RoundImageView tv_photo;
    private TextView tv_zhicheng1;
    private TextView tv_zhicheng2;
    private TextView tv_zhicheng3;


    private TextView tv_zhicheng4;
    private TextView tv_school;
    private TextView tv_school_message;
    private TextView tv_name;
    private TextView tv_number;
    private TextView tv_email;
    private TextView tv_depart;
    private ImageView iv_star;
    private TextView tv_title;
    private ImageView iv_call;
    private TextView tv_call;
    private ImageView iv_msg;
    private boolean fav;
    /**
     * Read from the launching intent and reused for the detail request, both follow requests and
     * the chat screen.
     */
    String userId;
    private TextView tv_title_name;
    private TextView tv_schoolName;
    /**
     * Filled from the detail reply; stays null until that reply is handled, so opening chat before
     * then passes no name.
     */
    String username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_details);
        initViews();
        Intent intent = this.getIntent();
        userId = intent.getStringExtra("userId");
        // The "fav" extra decides the first star icon and whether a tap opens the follow dialog or
        // the unfollow dialog; each confirmed dialog then flips it.
        fav = intent.getBooleanExtra("fav", false);
        loadData(userId);
        Log.d("userId1", userId);

    }

    /**
     * 控件初始化*
     */
    private void initViews() {

        linearLayout = findViewById(R.id.include_layout_header_left);
        tv_title_name = findViewById(R.id.tv_allname);
        tv_zhicheng1 = findViewById(R.id.tv_zhicheng1);
        tv_zhicheng2 = findViewById(R.id.tv_zhicheng2);
        tv_zhicheng3 = findViewById(R.id.tv_zhicheng3);
        tv_zhicheng4 = findViewById(R.id.tv_zhicheng4);
        // The avatar view is the one with id tv_name; the name text goes to tv_userName below.
        tv_photo = findViewById(R.id.tv_name);
        tv_school = findViewById(R.id.tv_schname);
        // Bound to the same view as tv_title_name, so both later setText calls write the user name
        // into one view.
        tv_school_message = findViewById(R.id.tv_allname);
        tv_name = findViewById(R.id.tv_userName);
        tv_number = findViewById(R.id.tv_number);
        tv_email = findViewById(R.id.tv_email);
        tv_depart = findViewById(R.id.tv_unit);
        iv_star = findViewById(R.id.iv_star);
        tv_call = findViewById(R.id.tv_call);
        iv_call = findViewById(R.id.iv_call);
        iv_msg = findViewById(R.id.iv_message);
        iv_set = findViewById(R.id.iv_set);
        tv_schoolName = findViewById(R.id.tv_school);
        tv_title = findViewById(R.id.tv_title);
        iv_set.setOnClickListener(this);
        // These clicks go to onClick, which has no case for the star or the call icon, so both do
        // nothing until loadData sets their own listeners.
        iv_star.setOnClickListener(this);
        iv_call.setOnClickListener(this);
        iv_msg.setOnClickListener(this);
        linearLayout.setOnClickListener(this);
    }

    /**
     * 设置是否关注
     */
    private void setContact(String url, int which, final String userId) {
        // Sends the follow change; the url and request code choose add or delete. A successful
        // reply is only logged and an error does nothing, so the star already changed by the
        // dialog stays as set.
        HashMap<String, String> map = new HashMap<>();
        map.put("JTOKEN", getToken());
        map.put("userId", userId);


        HttpLoader.post(url, map, RBResponse.class, which, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int requestCode, RBResponse response) {
                try {
                    if (response.isSuccess()) {
                        JSONObject json = new JSONObject(response.getResponse());
                        Log.d("jsoncontact", json.toString());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGetResponseError(int requestCode, VolleyError error) {

            }
        });
    }

    private void loadData(final String userId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("JTOKEN", getToken());
        map.put("userId", userId);
        HttpLoader.post(MainUrl.URL_CONTACT_DETAILS, map, RBResponse.class, MainUrl.CODE_CONTACT_DETAILS, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int requestCode, RBResponse response) {
                try {
                    // Nothing on screen changes unless the reply reports success; otherwise the
                    // layout's defaults stay and the star and call listeners are never replaced.
                    if (response.isSuccess()) {

                        JSONObject json = new JSONObject(response.getResponse());

                        // The "user" object holds every field shown below; getString throws
                        // JSONException for a missing key, which skips the rest of this block.
                        JSONObject object = json.optJSONObject("user");
                        String userName = object.getString("userName");
                        String headImg = object.getString("headImg");
                        String phone = object.getString("phone");
                        String email = object.getString("email");
                        username = object.getString("userName");
                        // If the image fails to load, Glide shows a drawable built from
                        // name_backgroud and the user name, or from an empty string when the name
                        // is empty.
                        Glide.with(tv_photo.getContext())
                                .load(MainUrl.getImgUrl(headImg))
                                .error(BitmapUtil.getErrorDrawable(R.mipmap.name_backgroud, TextUtils.isEmpty(userName) ? "" : userName))
                                .skipMemoryCache(false).dontTransform().dontAnimate()
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(tv_photo);

                        // optJSONArray gives null for a missing key, and both arrays are read in
                        // loops below.
                        JSONArray roleArray = object.optJSONArray("roleList");
                        JSONArray unitArray = object.optJSONArray("unitList");
                        List<String> roleNames = new ArrayList<>();

                        for (int j = 0; j < roleArray.length(); j++) {
                            // Takes each role's roleName; a role without one adds an empty string.
                            roleNames.add(roleArray.optJSONObject(j).optString("roleName"));

                        }
                        int roleCount = roleNames.size();

                        // n roles make the first min(n, 4) labels visible, e.g. 6 roles fill all
                        // four labels and drop the last two, while 0 roles leave every label as
                        // the layout set it.
                        if (roleCount == 1) {
                            tv_zhicheng1.setText(roleNames.get(0));
                            tv_zhicheng1.setVisibility(View.VISIBLE);
                        } else if (roleCount == 2) {
                            tv_zhicheng1.setText(roleNames.get(0));
                            tv_zhicheng2.setText(roleNames.get(1));
                            tv_zhicheng1.setVisibility(View.VISIBLE);
                            tv_zhicheng2.setVisibility(View.VISIBLE);
                        } else if (roleCount == 3) {
                            tv_zhicheng1.setText(roleNames.get(0));
                            tv_zhicheng2.setText(roleNames.get(1));
                            tv_zhicheng3.setText(roleNames.get(2));
                            tv_zhicheng1.setVisibility(View.VISIBLE);
                            tv_zhicheng2.setVisibility(View.VISIBLE);
                            tv_zhicheng3.setVisibility(View.VISIBLE);
                        } else if (roleCount >= 4) {
                            tv_zhicheng1.setText(roleNames.get(0));
                            tv_zhicheng2.setText(roleNames.get(1));
                            tv_zhicheng3.setText(roleNames.get(2));
                            tv_zhicheng4.setText(roleNames.get(3));
                            tv_zhicheng1.setVisibility(View.VISIBLE);
                            tv_zhicheng2.setVisibility(View.VISIBLE);
                            tv_zhicheng3.setVisibility(View.VISIBLE);
                            tv_zhicheng4.setVisibility(View.VISIBLE);
                        }


                        List<String> unitNames = new ArrayList<>();
                        for (int k = 0; k < unitArray.length(); k++) {
                            // Each unit name gets a trailing space and the list's toString adds
                            // brackets and commas, so units "A" and "B" show as "[A , B ]".
                            unitNames.add(unitArray.optJSONObject(k).optString("unitName") + " ");
                        }
                        tv_name.setText(userName);
                        // The school name comes from the stored "title" preference, or an empty
                        // string when none is saved.
                        String schoolName = SharedPreferencesUtils.getParam(mContext, "title", "").toString();
                        // The first star icon follows fav as passed in the intent.
                        if (fav) {
                            iv_star.setImageResource(R.mipmap.star);
                        } else {
                            iv_star.setImageResource(R.mipmap.iv_star_gray);
                        }
                        tv_title_name.setText(userName);
                        tv_title.setText(userName);
                        tv_school.setText(schoolName);
                        tv_school_message.setText(userName);
                        tv_number.setText(phone);
                        tv_email.setText(email);
                        tv_depart.setText(unitNames.toString());
                        tv_schoolName.setText("学校信息(" + schoolName + ")");
                        // Only numbers longer than four characters turn the icon and label to the
                        // call style and open the call dialog; a number such as "1234" leaves the
                        // icon as the layout set it.
                        if (phone.length() > 4) {
                            iv_call.setImageResource(R.mipmap.icon_call);
                            tv_call.setTextColor(ResourceUtil.getColors(R.color.colorBlue));
                            iv_call.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    clickDialogCall(view);
                                }
                            });
                        }
                        //点击关注，与点击取消关注
                        iv_star.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // fav is read on every tap, so after a confirmed follow the next
                                // tap offers the unfollow dialog.
                                if (fav) {
                                    clickDialogDeleteContact(view, userId);
                                } else {
                                    clickDialogSetContact(view, userId);
                                }

                            }
                        });
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // On a network error the fields keep their layout defaults and no retry is made.
            @Override
            public void onGetResponseError(int requestCode, VolleyError error) {

            }
        }, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_layout_header_left:
                finish();
                break;
            case R.id.iv_message:
                // Opens chat with "isGroup" set to 1, the contact's id and the name from the
                // detail reply.
                Intent intent = new Intent();
                intent.setClass(ContactDetailsActivity.this, ChatActivity.class);
                intent.putExtra("id", userId);
                intent.putExtra("isGroup", 1);
                intent.putExtra("name", username);

                startActivity(intent);
                break;
        }
    }

    /**
     * 关注对话框*
     */

    public void clickDialogSetContact(View v, final String userId) {
        // Confirming sends the add request, then sets fav and the filled star right away; cancel
        // only closes the dialog.
        final CustomDialog dialog = new CustomDialog(mContext, R.style.customDialog, R.layout.dialog_contact);
        dialog.show();
        TextView cancel = dialog.findViewById(R.id.cancel);
        TextView ok = dialog.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setContact(MainUrl.URL_ADD_CONTACT, MainUrl.CODE_ADD_CONTACT, userId);
                fav = true;
                iv_star.setImageResource(R.mipmap.star);
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 取消关注对话框*
     */
    public void clickDialogDeleteContact(View v, final String userId) {
        // Confirming sends the delete request, then clears fav and shows the grey star right away;
        // cancel only closes the dialog.
        final CustomDialog dialog = new CustomDialog(mContext, R.style.customDialog, R.layout.dialog_delete_contact);
        dialog.show();
        TextView cancel = dialog.findViewById(R.id.cancel);
        TextView ok = dialog.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setContact(MainUrl.URL_DELETE_CONTACT, MainUrl.CODE_DELETE_CONTACT, userId);
                fav = false;
                iv_star.setImageResource(R.mipmap.iv_star_gray);
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 拨打电话对话框*
     */
    public void clickDialogCall(View v) {
        final CustomDialog dialog = new CustomDialog(mContext, R.style.customDialog, R.layout.dialog_call);
        dialog.show();
        TextView cancel = dialog.findViewById(R.id.cancel);
        TextView ok = dialog.findViewById(R.id.ok);
        TextView teltext = dialog.findViewById(R.id.tv_call);
        // Shows the number as displayed in tv_number, which loadData filled from the reply's
        // phone.
        teltext.setText(tv_number.getText().toString());

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming does not dismiss the dialog; it only calls call with the number shown
                // on screen.
                call(tv_number.getText().toString());
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void call(String number) {
        // Builds a direct dial intent for a tel: URI from the number string.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        // Without CALL_PHONE already granted the method returns without dialling; no permission
        // request is made here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        startActivity(intent);
    }

    @Override
    public boolean isSupportSwipeBack() {
        return true;
    }
}
