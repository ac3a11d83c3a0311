/*
 * Confirms a join made by QR code. It shows the school logo, title and description read from
 * SharedPreferences under file_server, logo, title and desc, then sends the user to login. The
 * readylogin flag is cleared when the screen opens and set again only when the join button is
 * tapped.
 */
package com.obbelor.wisdomeducation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.base.BaseActivity;
import com.obbelor.wisdomeducation.utils.SharedPreferencesUtils;
import com.bumptech.glide.Glide;

/**
 * 二维码加入成功后提示信息
 */
public class MsgConfirmActivity extends BaseActivity {
	private TextView textView, tv_desc, tv_school; // 加入按钮
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comfirm_join);
		initHeaderView("信息确认");
		initViews();
		String fileserver = SharedPreferencesUtils.getParam(mContext, "file_server", "").toString();
		String logo = SharedPreferencesUtils.getParam(mContext, "logo", "").toString();
		// The logo URL is the file server prefix joined directly to the stored logo path, with no
		// separator added.
		String logoUrl = fileserver + logo;
		Glide.with(this).load(logoUrl).into(imageView);
		SharedPreferencesUtils.clearData(mContext, "readylogin", "");
		// 跳转到登陆界面
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				SharedPreferencesUtils.setParam(mContext, "readylogin", "readylogin");
				startActivity(intent);
				finish();
				// Also finishes the activity held in ZXIngActivity.mActivity, so neither screen
				// stays behind the login screen.
				ZXIngActivity.mActivity.finish();
			}
		});

	}

	private void initViews() {
		textView = findViewById(R.id.btn_join);
		tv_desc = findViewById(R.id.tv_desc);
		tv_school = findViewById(R.id.tv_school);
		imageView = findViewById(R.id.iv_logo);

		String name = SharedPreferencesUtils.getParam(mContext, "title", "").toString();
		String desc = SharedPreferencesUtils.getParam(mContext, "desc", "").toString();
		tv_school.setText(name);
		tv_desc.setText(desc);

	}

	@Override
	public boolean isSupportSwipeBack() {
		return true;
	}

}
