/*
 * Lets the user edit their phone number and saves it on the server. onCreate fills the field from
 * the "number" extra. The header's save text triggers onHeaderRightClick, which hides the keyboard
 * and sends the trimmed text. On success the activity finishes and hands the number back to the
 * caller. On a rejection or a network error it stays open, so the user can edit and save again.
 */
package com.obbelor.wisdomeducation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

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
 * 手机号: edits my phone number. The current number comes in the "number" extra; "保存" sends the
 * new one to the server as "phone" and, once saved, returns it to the caller with result code 4
 * and the "number" extra.
 */
public class ChangeNumberActivity extends BaseActivity {

    private EditText et_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_number);
        // Puts the "保存" text on the right of the header; tapping it lands in onHeaderRightClick.
        initHeaderView("手机号", false, true, 0, "保存");
        et_number = findViewById(R.id.et_number);
        String number = getIntent().getStringExtra("number");
        if (!TextUtils.isEmpty(number)) {
            et_number.setText(number);
            // Places the cursor after the last digit so typing continues at the end.
            et_number.setSelection(number.length());
        }
    }

    @Override
    public void onHeaderRightClick() {
        super.onHeaderRightClick();
        hideSoftKeyboard(et_number);
        // The text is trimmed but otherwise sent as typed; an empty field is still sent.
        request(et_number.getText().toString().trim());
    }

    /**
     * number is final so the listener can return the value that was sent.
     */
    private void request(final String number) {
        HashMap<String, String> map = new HashMap<>();
        map.put("JTOKEN", getToken());
        map.put("phone", number);
        showDialog();
        HttpLoader.post(MainUrl.URL_CHANGE_MESSAGE, map, RBResponse.class, MainUrl.CODE_CHANGE_INFO, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int requestCode, RBResponse response) {
                closeDialog();
                if (response.isSuccess()) {
                    Intent intent = new Intent();
                    // The caller gets the number as it was sent, not a value read back from the
                    // server.
                    intent.putExtra("number", number);
                    setResult(4, intent);
                    finish();
                } else {
                    try {
                        showToast(new JSONObject(response.getResponse()).optString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onGetResponseError(int requestCode, VolleyError error) {
                closeDialog();
                // On a network error the screen stays open with the typed number, so saving can be
                // retried.
                showToast("修改失败");
            }
        }, false);
    }
}
