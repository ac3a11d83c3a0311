package com.obbelor.wisdomeducation.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.utils.SharedPreferencesUtils;

/**
 * Base of the app's screens: context fields, the title bar of include_layout_header, a loading
 * dialog, toasts, the login token and the soft keyboard.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected Context mContext;
    protected Activity mActivity;

    /**
     * Right text and right image of the title bar, set by initHeaderView (popup anchors).
     */
    protected View include_header_right;
    protected View include_header_right_img;

    private ProgressDialog progressDialog;

    private final View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onHeaderClick(v);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
    }

    @Override
    protected void onDestroy() {
        closeDialog();
        super.onDestroy();
    }

    /**
     * Title bar with a back button and a title only.
     */
    public void initHeaderView(String title) {
        initHeaderView(title, false, false, 0, "");
    }

    /**
     * Title bar with a back button, a title and, on the right, an image (rightImgRes) and/or a
     * text (rightText); clicks on them go to onHeaderRightClick.
     */
    public void initHeaderView(String title, boolean showRightImg, boolean showRightText, int rightImgRes, String rightText) {
        bindHeader();
        ((TextView) findViewById(R.id.include_layout_header_title)).setText(title);
        ImageView rightImg = (ImageView) include_header_right_img;
        if (showRightImg) {
            rightImg.setImageResource(rightImgRes);
            rightImg.setVisibility(View.VISIBLE);
        } else {
            rightImg.setVisibility(View.GONE);
        }
        ((TextView) include_header_right).setText(rightText);
        include_header_right.setVisibility(showRightText ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Title bar with its own left icon, a title and a subtitle under it.
     */
    public void initHeaderView(int leftIconRes, String title, String subTitle) {
        bindHeader();
        ((ImageView) findViewById(R.id.include_layout_header_left_img)).setImageResource(leftIconRes);
        ((TextView) findViewById(R.id.include_layout_header_title)).setText(title);
        TextView subtitle = findViewById(R.id.include_layout_header_subtitle);
        subtitle.setText(subTitle);
        subtitle.setVisibility(View.VISIBLE);
    }

    private void bindHeader() {
        include_header_right = findViewById(R.id.include_layout_header_right);
        include_header_right_img = findViewById(R.id.include_layout_header_right_img);
        findViewById(R.id.include_layout_header_left).setOnClickListener(headerClickListener);
        include_header_right.setOnClickListener(headerClickListener);
        include_header_right_img.setOnClickListener(headerClickListener);
    }

    private void onHeaderClick(View v) {
        int id = v.getId();
        if (id == R.id.include_layout_header_left) {
            onHeaderLeftClick();
        } else if (id == R.id.include_layout_header_right || id == R.id.include_layout_header_right_img) {
            onHeaderRightClick();
        }
    }

    /**
     * Back area of the title bar: closes the screen.
     */
    public void onHeaderLeftClick() {
        finish();
    }

    /**
     * Right text or image of the title bar. A hook: screens with a right action override it; the
     * base screen has no right action.
     */
    public void onHeaderRightClick() {
    }

    /**
     * Clicks on the title bar views; screens override it for their own views.
     */
    @Override
    public void onClick(View v) {
        onHeaderClick(v);
    }

    /**
     * Whether the screen may be closed by a swipe from the edge.
     */
    public boolean isSupportSwipeBack() {
        return true;
    }

    /**
     * A swipe back was completed: the screen closes.
     */
    public void onSwipeBackLayoutExecuted() {
        finish();
    }

    /**
     * Shows the loading dialog (one per screen).
     */
    public void showDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("加载中...");
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (!isFinishing() && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void closeDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The login token saved by the login ("token").
     */
    public String getToken() {
        return SharedPreferencesUtils.getParam(this, "token", "").toString();
    }

    public void hideSoftKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void showSoftKeyboard(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
