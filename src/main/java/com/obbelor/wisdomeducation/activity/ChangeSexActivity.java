/*
 * Lets the user pick one of two sex options and saves the choice to the server. onCreate reads the
 * current value from the "sex" extra, checks the matching radio button and puts a check mark on
 * its right side, and only then attaches the change listener. Each later change moves the mark and
 * sends "1" or "2" through request with the stored token. A successful reply hands the chosen
 * value back to the caller with result code 3 and closes the screen.
 */
package com.obbelor.wisdomeducation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.base.BaseActivity;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.utils.net.HttpLoader;
import com.obbelor.wisdomeducation.utils.net.RBResponse;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 性别
 */

public class ChangeSexActivity  extends BaseActivity {
    private RadioGroup radioGroup;
    private RadioButton rb1;
    private RadioButton rb2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_sex);
        initHeaderView("性别");
        initViews();
        String sex = getIntent().getStringExtra("sex");
        // Only the exact string "1" selects the first button; "2", any other value or a missing
        // extra selects the second.
        if (TextUtils.equals("1", sex)) {
            rb1.setChecked(true);
            rb1.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.icon_duigou,0);
        } else {
            rb2.setChecked(true);
            rb2.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.icon_duigou,0);
        }
        // Registered after the preset check above, so presetting the button does not send the
        // current value to the server as the screen opens.
        setListener();
    }


    private void initViews() {
       radioGroup = findViewById(R.id.rg);
       rb1 = findViewById(R.id.rb_1);
       rb2 = findViewById(R.id.rb_2);
    }

    private void setListener() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                case R.id.rb_1:
                    // The third argument is the right-hand drawable, so the check mark sits at the
                    // end of the row; passing 0 for all four sides clears the other row.
                    rb1.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.icon_duigou,0);
                    rb2.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("sex","1");
                    request(map);
                    break;
                case R.id.rb_2:
                    rb2.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.icon_duigou,0);
                    rb1.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                    HashMap<String, String> map2 = new HashMap<>();
                    map2.put("sex","2");
                    request(map2);
                    break;
                }
            }
        });
    }
    private void request(final HashMap<String,String> map) {
        // Adds the token to the map built by the listener, which still holds "sex" and is read
        // again on success to build the result.
        map.put("JTOKEN", getToken());
        showDialog();
        HttpLoader.post(MainUrl.URL_CHANGE_MESSAGE, map, RBResponse.class, MainUrl.CODE_CHANGE_INFO, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int requestCode, RBResponse response) {

                try {
                    if (response.isSuccess()){
                        // The reply body is parsed only to log it; the value returned to the
                        // caller comes from the request map, not from the server.
                        JSONObject json = new JSONObject(response.getResponse());
                        Log.d("sex", json.toString());
                        Intent intent = new Intent();
                        intent.putExtra("sex",map.get("sex"));
                        // Result code 3 and the sent value ("1" or "2") go back to the activity
                        // that started this one for a result.
                        setResult(3, intent);
                        closeDialog();
                        finish();
                    } else {
                        closeDialog();
                        showToast("修改失败");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGetResponseError(int requestCode, VolleyError error) {
                // A network error only hides the progress dialog; the screen stays open with the
                // new selection shown.
                closeDialog();
            }
        },false );
    }
}
