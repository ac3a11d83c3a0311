/*
 * Builds a new schedule entry from content, remarks, start and end times, an all-day switch and a
 * reminder type, then posts it with HttpLoader. onCreate binds the views and fills default start
 * and end times through initSystemTime before it attaches the listeners. The all-day switch, the
 * date picker and the reminder screen result all rewrite the shared fields startTimeStamp,
 * endTimeStamp, allDay and remindType, and newSch reads them when Send is tapped. A nested
 * MessageTaskActivity shows two tabbed task lists in a pager and creates each fragment only when
 * it is first requested.
 */
package com.obbelor.wisdomeducation.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.base.BaseActivity;
import com.obbelor.wisdomeducation.base.BaseNewActivity;
import com.obbelor.wisdomeducation.bean.RemindTypeBean;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.fragment.TaskAllFragment;
import com.obbelor.wisdomeducation.fragment.TaskDealtFragment;
import com.obbelor.wisdomeducation.utils.DateUtils;
import com.obbelor.wisdomeducation.utils.SharedPreferencesUtils;
import com.obbelor.wisdomeducation.utils.net.HttpLoader;
import com.obbelor.wisdomeducation.utils.net.RBResponse;
import com.obbelor.wisdomeducation.view.NoScrollViewPager;
import com.obbelor.wisdomeducation.view.PagerSlidingTabStrip;
import com.android.volley.VolleyError;
import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 新建日程
 */
@SuppressLint("SimpleDateFormat")
public class NewSchActivity extends BaseNewActivity implements View.OnClickListener {

	private TextView tv_cancle;
	private TextView tv_send;
	private LinearLayout startTime;
	private LinearLayout endTime;
	private TextView tv_start_date;
	private TextView tv_start_time;
	private TextView tv_end_date;
	private TextView tv_end_time;
	private Switch aSwitch;// 全天日程
	// content内容和备注
	private EditText edit_new_sch;
	private EditText edit_add_beizhu;
	// 提醒方式
	private LinearLayout linear_remind;

	/**
	 * Snapshot of when initSystemTime last ran. Both picker checks use it as the earliest allowed
	 * time, so it is refreshed only when that method runs again, for example when the all-day
	 * switch is turned off.
	 */
	private String systemDate;
	private String systemTime;
	private String remindType;
	private TextView remind_text;
	/**
	 * These values are posted by newSch. initSystemTime, the all-day switch and the picker each
	 * overwrite them, so the last one to run decides what is sent.
	 */
	private String startTimeStamp;
	private String endTimeStamp;
	private boolean allDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_sch);
		initViews();
		requestRemind("1");
		regislistener();
		swichClick();
		getCommonform();
		remindType = getKey(1);

	}

	@Override
	public void setRemindTextView(String text) {
		super.setRemindTextView(text);
		remind_text.setText(text);
	}

	private void initViews() {

		tv_cancle = findViewById(R.id.tv_cancel);
		tv_send = findViewById(R.id.tv_send);
		startTime = findViewById(R.id.linear_start);
		endTime = findViewById(R.id.linear_end);
		tv_start_date = findViewById(R.id.tv_start_date);
		tv_start_time = findViewById(R.id.tv_start_time);
		tv_end_date = findViewById(R.id.tv_end_date);
		tv_end_time = findViewById(R.id.tv_end_time);
		aSwitch = findViewById(R.id.switch_day);
		edit_new_sch = findViewById(R.id.edit_new_sch);
		edit_add_beizhu = findViewById(R.id.edit_add_beizhu);
		linear_remind = findViewById(R.id.linear_remind);
		remind_text = findViewById(R.id.remind_text);

		initSystemTime();
	}

	private void swichClick() {
		aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Turning all-day on pins the stamps to 00:00:00 and 23:59:59 through DateUtils.
				// Turning it off calls initSystemTime, which resets the dates and times to the
				// default one-hour slot and refreshes the snapshot of the current time.
				if (isChecked) {
					allDay = true;
					String week = DateUtils.getWeek();
					tv_start_time.setText(week);
					tv_end_time.setText(week);
					startTimeStamp = DateUtils.getTimeStamp("00", "00", "00");
					endTimeStamp = DateUtils.getTimeStamp("23", "59", "59");
				} else {
					allDay = false;
					initSystemTime();

				}
			}
		});
	}

	// 获取系统时间和日期
	public void initSystemTime() {
		// hour is read before the calendar is moved forward, so the branch below depends on the
		// real current hour and not tomorrow's.
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		
		// The trailing space in this pattern lets the date text and an "HH:mm" time join into
		// exactly the "yyyy年MM月dd日 HH:mm" form that compareTime parses.
		final SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy年MM月dd日 ");
		systemDate = dateformat1.format(new java.util.Date());
		systemTime = new SimpleDateFormat("HH:mm").format(new java.util.Date());
		tv_start_date.setText(systemDate);
		tv_end_date.setText(systemDate);
		// 一个小时之后的时间; a time past midnight falls on tomorrow
		c.add(Calendar.DATE, 1);
		// The calendar was advanced by one day, so this formats tomorrow's date for slots that
		// cross midnight.
		String tomorrow = dateformat1.format(c.getTime());
		// At 22:xx the slot runs from 23:00 today to 00:00 tomorrow, so only the end date moves to
		// tomorrow.
		if (hour == 22) {
			tv_end_date.setText(tomorrow);
			tv_start_time.setText("23" + ":" + "00");
			tv_end_time.setText("00" + ":" + "00");
			startTimeStamp = DateUtils.getTimeStamp("23", "00", "00");
			endTimeStamp = DateUtils.getTomorrowTimeStamp("00", "00", "00");
		}else if (hour == 23) {
			// At 23:xx the whole slot, 00:00 to 01:00, falls on tomorrow.
			tv_start_date.setText(tomorrow);
			tv_end_date.setText(tomorrow);
			tv_start_time.setText("00" + ":" + "00");
			tv_end_time.setText("01" + ":" + "00");
			startTimeStamp = DateUtils.getTomorrowTimeStamp("00", "00", "00");
			endTimeStamp = DateUtils.getTomorrowTimeStamp("01", "00", "00");
			
		} else if (hour < 22) {
			// For example, at hour 9 the slot shows 10:00 to 11:00. The hour is not zero-padded,
			// so hour 8 gives "9:00".
			tv_start_time.setText(hour + 1 + ":" + "00");
			tv_end_time.setText(hour + 2 + ":" + "00");
			startTimeStamp = DateUtils.getTimeStamp(String.valueOf(hour + 1), "00", "00");
			endTimeStamp = DateUtils.getTimeStamp(String.valueOf(hour + 2), "00", "00");
		}

	}

	private void regislistener() {
		startTime.setOnClickListener(this);
		endTime.setOnClickListener(this);
		tv_cancle.setOnClickListener(this);
		tv_send.setOnClickListener(this);
		linear_remind.setOnClickListener(this);
	}

	/*
	 * 新建日程
	 */
	private void newSch() {
	
		// Empty content stops the send with a toast before any request is made, and empty remarks
		// are sent as an empty string.
		final String content = edit_new_sch.getText().toString().trim();
		final String remarks = edit_add_beizhu.getText().toString().trim();
		
		if (TextUtils.isEmpty(content)) {
			showToast("请输入日程内容");
			return;
		}
		showDialog();
		// The form token is read from shared preferences under "form_token", with an empty string
		// as the default.
		String form_token = SharedPreferencesUtils.getParam(mContext, "form_token", "").toString();
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("JTOKEN", getToken());
		param.put("FORM_TOKEN", form_token);
		param.put("content", content);
		param.put("remarks", TextUtils.isEmpty(remarks) ? "" : remarks);
		param.put("startTime", startTimeStamp);
		param.put("endTime", endTimeStamp);
		// allDay is sent as the text "true" or "false".
		param.put("allDay", String.valueOf(allDay));
		param.put("remindType", remindType);
		HttpLoader.post(MainUrl.URL_ADD_SCH, param, RBResponse.class, MainUrl.CODE__ADD_SCH, new HttpLoader.ResponseListener() {

			@Override
			public void onGetResponseSuccess(int requestCode, RBResponse response) {
				// On success the dialog closes and the screen finishes. On failure the server's
				// "message" field is shown and getCommonform is called again before the user
				// retries.
				if (response.isSuccess()) {
					closeDialog();
					showToast("发送成功");
					finish();
				} else if (!response.isSuccess()) {
					try {
						JSONObject obj = new JSONObject(response.getResponse());
						String msg = obj.optString("message");
						closeDialog();
						showToast(msg);
						getCommonform();
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onGetResponseError(int requestCode, VolleyError error) {
				closeDialog();
				showToast("发送失败");
			}
		}, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_start:

			showDatePickDialog(DateType.TYPE_YMDHM, 0);

			break;
		case R.id.linear_end:

			showDatePickDialog(DateType.TYPE_YMDHM, 1);
			break;
		case R.id.tv_cancel:
			// Cancel finishes the screen and then hides the keyboard for both text fields.
			finish();
			hideSoftKeyboard(edit_add_beizhu);
			hideSoftKeyboard(edit_new_sch);
			break;
		case R.id.tv_send:
			newSch();

			break;
		case R.id.linear_remind:

			// The current reminder list is passed to RemindTypeActivity under "data" with request
			// code 10001, and onActivityResult reads the reply.
			Intent intent = new Intent(mContext, RemindTypeActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", remindData);
			intent.putExtras(bundle);
			startActivityForResult(intent, 10001);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 100001 is applied. The returned list replaces remindData, and if
		// several items are checked the last one wins. If none is checked, the key and the label
		// both become empty strings.
		if (resultCode == 100001) {
			remindData.clear();
			remindData = (ArrayList<RemindTypeBean>) data.getSerializableExtra("data");

			String remindvbalue = "";
			String remindKey = "";
			for (RemindTypeBean item : remindData) {
				if (item.isChecked()) {
					remindKey = item.getKey();
					remindvbalue = item.getValue();
				}
			}
			remindType = remindKey;
			remind_text.setText(remindvbalue);
		}
	}

	/**
	 * 显示时间选择器
	 * 
	 * @param dateFlag
	 *            1 结束时间， 0 开始时间
	 */
	private void showDatePickDialog(DateType type, final int dateFlag) {

		// dateFlag chooses the bound being edited: 0 for start and 1 for end. Each pick is checked
		// against the other bound and the current-time snapshot, and is kept only if both checks
		// pass; otherwise a toast is shown and nothing changes.
		DatePickDialog dialog = new DatePickDialog(this);
		// 设置上下年分限制
		dialog.setYearLimt(10);
		// 设置类型
		dialog.setType(type);
		// 设置选择回调
		dialog.setOnChangeLisener(null);
		// 设置点击确定按钮回调
		dialog.setOnSureLisener(new OnSureLisener() {
			@Override
			public void onSure(Date date) {

				switch (dateFlag) {
				// 开始时间
				case 0:

					final SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy年MM月dd日 ");
					final SimpleDateFormat dateformat2 = new SimpleDateFormat("HH:mm");

					String start_d = dateformat1.format(date.getTime());
					String start_t = dateformat2.format(date.getTime());
					// The other bound is rebuilt from the labels on screen, so it is compared in
					// the same minute-level text form as the pick.
					String endDateTime = tv_end_date.getText().toString() + tv_end_time.getText().toString();

					//日程的开始时间不能大于结束时间
					if (compareTime(start_d + start_t, endDateTime)) {
						
						//日程的开始时间不能小于系统时间 
						if (compareTime(systemDate + systemTime, start_d + start_t)) {
							// The start is stored as epoch milliseconds from the picked Date, not
							// through DateUtils.
							startTimeStamp = String.valueOf(date.getTime());
							tv_start_date.setText(start_d);
							tv_start_time.setText(start_t);

						} else {
							Toast.makeText(mActivity, "开始时间不能小于当前时间", Toast.LENGTH_SHORT).show();
							break;
						}

					} else {
						Toast.makeText(mActivity, "开始时间不能大于结束时间", Toast.LENGTH_SHORT).show();
						break;
					}
					break;
				case 1:
					final SimpleDateFormat dateformat3 = new SimpleDateFormat("yyyy年MM月dd日 ");
					final SimpleDateFormat dateformat4 = new SimpleDateFormat("HH:mm");
					String end_d = dateformat3.format(date.getTime());
					String end_t = dateformat4.format(date.getTime());
					// For example, with a start of 10:00 and a pick of 09:30 on the same day,
					// compareTime returns false and the end-time toast is shown.
					String startDateTime = tv_start_date.getText().toString() + tv_start_time.getText().toString();

					//日程的结束时间不能小于开始时间时间
					if (compareTime(startDateTime, end_d + end_t)) {
						Log.d("case1", startDateTime + "---" + end_d + end_t);

						//结束时间不能小于当前系统时间
						if (compareTime(systemDate + systemTime, end_d + end_t)) {
							Log.d("case1", systemDate + systemTime + "---" + end_d + end_t);
							tv_end_date.setText(end_d);
							tv_end_time.setText(end_t);
							// The labels and the stamp change together only after both checks
							// pass.
							endTimeStamp = String.valueOf(date.getTime());

						} else {
							Toast.makeText(mActivity, "结束时间不能小于当前时间", Toast.LENGTH_SHORT).show();
							break;
						}

					} else {
						Toast.makeText(mActivity, "结束时间不能小于开始时间", Toast.LENGTH_SHORT).show();

						break;
					}
					break;

				default:
					break;
				}

			}
		});
		dialog.show();
	}

	/**
	 * 比较时间，time2 不早于 time1 或无法解析时返回 true
	 */
	private boolean compareTime(String time1, String time2) {
		// Compares at minute precision. It returns false only when time2 is strictly earlier than
		// time1, so equal times pass. A parse failure is printed and also returns true, which lets
		// the pick through.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		try {
			Date date1 = sdf.parse(time1);
			Date date2 = sdf.parse(time2);
			if (date2.getTime() < date1.getTime()) {

				return false;
			}
			if (date2.getTime() > date1.getTime()) {
				return true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Task screen with two tabs. The TITLES length sets the number of pages, and each page's
	 * fragment is cached in fragmentArray at the same index.
	 */
	public static class MessageTaskActivity extends BaseActivity {
		private NoScrollViewPager pager;
		private String[] TITLES = { "待办", "全部" };
		private PagerSlidingTabStrip pagerSlidingTabStrip;
		private Fragment[] fragmentArray = null;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_worknotice);
			initHeaderView("任务");
			fragmentArray = new Fragment[TITLES.length];
			pagerSlidingTabStrip = findViewById(R.id.tabs);
			// The tab strip is bound to the pager only after the pager has its adapter, so it can
			// read the page titles and count.
			pagerSlidingTabStrip.setTextSize(40);
			pagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}

				@Override
				public void onPageSelected(int position) {
				}
			});
			pagerSlidingTabStrip.setTypeface(null, Typeface.NORMAL);
			pager = findViewById(R.id.pager);
			TabAdapter adapter = new TabAdapter(getSupportFragmentManager());
			pager.setNoScroll(false);
			pager.setAdapter(adapter);

			pagerSlidingTabStrip.setViewPager(pager);
			// A limit of 3 is more than the two pages, so both fragments stay alive while the user
			// switches tabs.
			pager.setOffscreenPageLimit(3);
		}

		/**
		 * Position 1 is the "全部" tab and gets TaskAllFragment; any other position gets
		 * TaskDealtFragment.
		 */
		protected Fragment createFragmentPage(int position) {
			if (position == 1) {
				return new TaskAllFragment();
			}
			return new TaskDealtFragment();
		}

		public NoScrollViewPager getPager() {
			return pager;
		}

		private class TabAdapter extends FragmentPagerAdapter {

			TabAdapter(FragmentManager fm) {
				super(fm);
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return TITLES[position];
			}

			@Override
			public Fragment getItem(int position) {
				// The fragment is created on first request and reused afterwards, so each tab
				// keeps a single instance.
				if (fragmentArray[position] == null) {
					fragmentArray[position] = createFragmentPage(position);
				}
				return fragmentArray[position];

			}

			@Override
			public int getCount() {
				return fragmentArray.length;
			}

		}

		@Override
		public boolean isSupportSwipeBack() {
			return true;
		}
	}

	@Override
	public boolean isSupportSwipeBack() {
		return false;
	}
}
