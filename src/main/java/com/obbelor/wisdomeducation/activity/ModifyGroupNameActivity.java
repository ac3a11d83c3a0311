/*
 * Lets the user rename a group. The current name, group id and image come in through the launching
 * Intent. The edited name is posted to the group-modify endpoint together with the unchanged
 * image. On success the new name goes back to the caller under result code 4 and the screen
 * closes. A server refusal shows the server's message, and a network error shows a generic failure
 * toast.
 */
package com.obbelor.wisdomeducation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.base.BaseActivity;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.utils.net.HttpLoader;
import com.obbelor.wisdomeducation.utils.net.RBResponse;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyGroupNameActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_groupname;
    private LinearLayout layout_header_left;
    private TextView tv_modify;
    /**
     * Group id and image arrive as Intent extras in onCreate and are sent again as they are with
     * every rename, so only the name changes.
     */
    private String groupId;
    private String image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_group_name);
        et_groupname = findViewById(R.id.et_change_name);
        layout_header_left = findViewById(R.id.layout_header_left);
        tv_modify = findViewById(R.id.tv_modify);
        layout_header_left.setOnClickListener(this);
        tv_modify.setOnClickListener(this);

        Intent intent = getIntent();
        String groupName = intent.getStringExtra("groupName");
        groupId = intent.getStringExtra("groupId");
        image = intent.getStringExtra("image");
        et_groupname.setText(groupName);
        // Puts the cursor after the prefilled name, so typing appends to it instead of inserting
        // at the start.
        et_groupname.setSelection(et_groupname.getText().length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_header_left:
                finish();
                break;
            case R.id.tv_modify:
                modifyGroupName(groupId);
                break;

        }
    }

    private void modifyGroupName( String groupId) {
        // The text is trimmed, so a name made only of spaces counts as empty and sends no request.
        final String name = et_groupname.getText().toString().trim();
        if (name.isEmpty()){
            showToast("请输入新的群名称");
            return;
        }
        // Each response branch below closes the progress dialog opened here.
        showDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("JTOKEN",getToken());
        params.put("name",name);
        params.put("image",image);
        params.put("id",groupId);
        HttpLoader.post(MainUrl.URL_GROUP_MODIFY_INFO, params, RBResponse.class, MainUrl.CODE_GROUP_MODIFY_INFO, new HttpLoader.ResponseListener<RBResponse>() {
            @Override
            public void onGetResponseSuccess(int what, RBResponse response) {
                if (response.isSuccess()) {
                    closeDialog();
                    Intent intent = new Intent();
                    intent.putExtra("groupName",name);
                    // Result code 4 plus the groupName extra is what the launching screen receives
                    // with the new name; the keyboard is hidden before finish so it does not stay
                    // up over that screen.
                    setResult(4,intent);
                    hideSoftKeyboard(et_groupname);
                    finish();
                }else if (!response.isSuccess()){
                    try {
                        // On a refusal the raw body is parsed for its message field; optString
                        // gives an empty toast text when that field is missing.
                        JSONObject jsonObject = new JSONObject(response.getResponse());
                        String message = jsonObject.optString("message");
                        closeDialog();
                        showToast(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onGetResponseError(int what, VolleyError error) {
                closeDialog();
                showToast("修改失败");
            }
        }, false);

    }
}
