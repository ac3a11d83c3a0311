package com.obbelor.wisdomeducation.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.activity.ActivityChooseContact;
import com.obbelor.wisdomeducation.activity.AuditDetailsActivity;
import com.obbelor.wisdomeducation.activity.ChatActivity;
import com.obbelor.wisdomeducation.activity.MessageMeetingActivity;
import com.obbelor.wisdomeducation.activity.MessageProgramActivity;
import com.obbelor.wisdomeducation.activity.MessageSchActivity;
import com.obbelor.wisdomeducation.activity.NewSchActivity;
import com.obbelor.wisdomeducation.activity.WorkNoticeActivity;
import com.obbelor.wisdomeducation.adapter.FragmentTabMsgAdapter;
import com.obbelor.wisdomeducation.adapter.PopwindowItemAdapter;
import com.obbelor.wisdomeducation.base.BaseApplication;
import com.obbelor.wisdomeducation.base.BaseFragment;
import com.obbelor.wisdomeducation.bean.MessageBean;
import com.obbelor.wisdomeducation.bean.MessageEntity;
import com.obbelor.wisdomeducation.bean.OSInfo;
import com.obbelor.wisdomeducation.bean.TypeEvent;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.interfaces.SuperscriptItemClickCallBack;
import com.obbelor.wisdomeducation.utils.SharedPreferencesUtils;
import com.obbelor.wisdomeducation.utils.net.HttpLoader;
import com.obbelor.wisdomeducation.utils.net.RBResponse;
import com.obbelor.wisdomeducation.view.NoScrollListView;
import com.obbelor.wisdomeducation.view.xlistview.XListView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;

import q.rorbin.badgeview.Badge;

public class TabMessageFragment extends BaseFragment implements View.OnClickListener,XListView.IXListViewListener,PopupWindow.OnDismissListener{

	private XListView xListView;
	private NoScrollListView listView;

	private FragmentTabMsgAdapter msgAdapter;
	private PopwindowItemAdapter adapter;
	private PopupWindow popupWindow;
	private ImageView scan;
	private LinearLayout layout_nomessage;

	private ArrayList<MessageEntity> data = new ArrayList<MessageEntity>();
	private ArrayList<MessageBean> list = new ArrayList<MessageBean>();
	private ArrayList<MessageEntity> tabeList = new ArrayList<MessageEntity>();
	private ArrayList<OSInfo> imgResId = new ArrayList<OSInfo>();
	private boolean isGroup;
	/** Each looked-up peer's unit, by the peer's id. */
	private HashMap<String, String> unitNames = new HashMap<String, String>();

	@Override
	public View inflaterView(Bundle savedInstanceState) {
		View view = View.inflate(mContext, R.layout.layout_tab_fragment_message, null);
		scan = view.findViewById(R.id.msg_img_scan);
		xListView = view.findViewById(R.id.message_listView);
		layout_nomessage = view.findViewById(R.id.linear_no_message);
		xListView.setPullLoadEnable(false);
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		setListener();
		request();
		return view;
	}

	@Override
	public void initData() {
		msgAdapter = new FragmentTabMsgAdapter(mContext, list, new SuperscriptItemClickCallBack() {
			@Override
			public void hideSuperscript(FragmentTabMsgAdapter.ViewHolder viewHolder, Badge badge, int position) {
				MessageBean bean = (MessageBean) msgAdapter.getItem(position);
				Log.d("info1",bean.toString());
				String key = bean.getKey();
				update(key);
				query();
				sortData(list);

				Intent intent = null;

        		//进入我的工作通知
        		if(key.equals("NOTICE")){
        			intent = new Intent();
					intent.setClass(getActivity(), WorkNoticeActivity.class);
					startActivity(intent);

				}
        		//进入我的任务(小图标点击)
        		else if(key.equals("TASK")){
        			intent = new Intent();
        			intent.setClass(getActivity(), NewSchActivity.MessageTaskActivity.class);
					startActivity(intent);

				}
        		//进入我的审批(小图标点击)
        		else if(key.equals("AUDIT")){
        			intent = new Intent();
        			intent.setClass(getActivity(), MessageProgramActivity.class);
    				startActivity(intent);

				}
   			 //进入行程管理(小图标点击)
   			 else if(key.equals("PROGRAM")){
   				 intent = new Intent();
   				 intent.setClass(getActivity(), MessageSchActivity.class);
   				 startActivity(intent);

   			 }
				//进入会议管理
				else if (key.equals("MEETING")){
					intent = new Intent();
					intent.setClass(getActivity(), MessageMeetingActivity.class);
					startActivity(intent);
				}
				else {
					intent = new Intent();

					//判断消息类型，0是消息聊天，其他是审批详情
					if (bean.getMessagetype() == 0) {
						Log.e("MessageBean",bean.toString());
						intent.putExtra("id", bean.key);
						intent.putExtra("isGroup",bean.getType());
						if (bean.getType()==1)
						{
							String title = SharedPreferencesUtils.getParam(mContext, "title", "").toString();
							intent.putExtra("info",bean.getValue()+"("+title+"-"+unitNames.get(bean.key)+")");
						}
						intent.putExtra("name", bean.getValue());
						intent.setClass(getActivity(), ChatActivity.class);
					} else {
						intent.putExtra("approvalUrl", bean.getUrl());
						intent.setClass(getActivity(), AuditDetailsActivity.class);
					}
					startActivity(intent);
				}
        		msgAdapter.updateView(list);
			}
		});
		xListView.setAdapter(msgAdapter);
	}

	private void setListener() {


		scan.setOnClickListener(this);
		xListView.setXListViewListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.msg_img_scan:
				openPopupWindow(scan);
				break;

			default:
				break;
		}
	}

	private void openPopupWindow(View view) {
		if (popupWindow != null && popupWindow.isShowing()) {
			return;
		}
		View popView = LayoutInflater.from(getContext()).inflate(R.layout.pop_filter, null);
		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView tv_contact = popView.findViewById(R.id.tv_content);
		tv_contact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				imgResId.clear();
				Intent intent = new Intent(mContext, ActivityChooseContact.class);
				Bundle bundle = new Bundle();
//				传递自己信息
				OSInfo osInfo = new OSInfo();
				String userId = SharedPreferencesUtils.getParam(mContext, "userId", "").toString();
				String userName = SharedPreferencesUtils.getParam(mContext, "userName", "").toString();
				String headImg = SharedPreferencesUtils.getParam(mContext, "headImage", "").toString();
				osInfo.setUserId(userId);
				osInfo.setUserName(userName);
				osInfo.setHeadImg(headImg);
				osInfo.setNoCancle(true);
				imgResId.add(osInfo);
				bundle.putSerializable("imgResId",imgResId);
				bundle.putString("isSingle", "chat_group");
				intent.putExtras(bundle);
				startActivity(intent);
				popupWindow.dismiss();
			}
		});
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(view);
		popupWindow.setOnDismissListener(this);
		setBackgroundAlpha(0.5f);
	}

	/**
	 *
	 * 设置添加屏幕的背景透明度
	 *
	 * @param bgAlpha
	 */
	public void setBackgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getActivity().getWindow().setAttributes(lp);
	}

	@Override
	public void onLoadMore(){
	}

	@Override
	public void onRefresh(){
		request();
		msgAdapter.updateView(list);
		xListView.stopRefresh();
	}

	private void request() {
		HashMap<String, String> params = new HashMap<>();
		params.put("JTOKEN", getToken());
		HttpLoader.post(MainUrl.URL_TAB_MESSAGE, params, RBResponse.class, MainUrl.MESSAGE_REQUEST_CODE, new HttpLoader.ResponseListener() {
			@Override
			public void onGetResponseSuccess(int requestCode, RBResponse response) {
				if (response.isSuccess()) {
					try {
						JSONObject object = new JSONObject(response.getResponse());
						JSONArray array = object.optJSONArray("list");
						if (array.length() == 0) {
							query();
							if (list.size() == 0) {
								layout_nomessage.setVisibility(View.VISIBLE);
							} else {
//								更新小图标
								sortData(list);
								msgAdapter.updateView(list);
								layout_nomessage.setVisibility(View.INVISIBLE);
							}
						} else {
							layout_nomessage.setVisibility(View.INVISIBLE);
							Map<String, ArrayList<MessageEntity>> map = new HashMap<>();
							String key = "";
							ArrayList<MessageEntity> tabeList = null;
							for (int i = 0; i < array.length(); i++) {
								MessageEntity msg = new Gson().fromJson(array.optString(i), MessageEntity.class);
								if (!(key.equals(msg.businessGroup.businessGroupKey))) {
									tabeList = new ArrayList<>();
									key = msg.businessGroup.businessGroupKey;
									msg.setKey(key);
									msg.setMessagetype(1);
									msg.setNumber(tabeList.size() + 1);
									tabeList.add(msg);
								} else {
									msg.setKey(key);
									msg.setMessagetype(1);
									msg.setNumber(tabeList.size() + 1);
									tabeList.add(msg);
								}
								map.put(key, tabeList);
							}
							addMsgData(map);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onGetResponseError(int requestCode, VolleyError e) {
			}
		}, false);
	}

	private void addMsgData(Map<String, ArrayList<MessageEntity>> map) {
		data.clear();
		for (String key : map.keySet()) {
			data.add(map.get(key).get(map.get(key).size() - 1));
		}

		depDatabase(data);

//		最新对话
		query();
		sortData(list);

		if (list.size() > 0) {
			msgAdapter.updateView(list);
		} else {
			msgAdapter.updateView(list);
		}
	}

	private void sortData(ArrayList<MessageBean> list) {
		Collections.sort(list, new Comparator<MessageBean>() {
			@Override
			public int compare(MessageBean lhs, MessageBean rhs) {
				return rhs.getTimeInterval() > lhs.getTimeInterval() ? 1 : -1;
			}
		});
	}

	private void depDatabase(ArrayList<MessageEntity> data) {
		DbManager db = BaseApplication.getInstance().getDbManager();
		MessageBean bean;
		String userId = SharedPreferencesUtils.getParam(getActivity(),"userId","").toString();
		String token = SharedPreferencesUtils.getParam(getActivity(),"token","").toString();

		for (int i = 0; i < data.size(); i++) {
			bean = new MessageBean();
			String key = data.get(i).businessGroup.businessGroupKey;
			bean.setKey(key);
			bean.setValue(data.get(i).businessGroup.businessGroupValue);
			bean.setInterfaceUrl(data.get(i).interfaceUrl);
			bean.setMessagetype(data.get(i).getMessagetype());
			int num = getData(key);
			bean.setNumber(data.get(i).getMsgNum()+num);			
			bean.setTimeInterval(data.get(i).receiveTime);
			bean.setTitle(data.get(i).title);
			bean.setToken(token);
			bean.setIcon(data.get(i).getIcon());
			bean.setUrl(data.get(i).getUrl());
			bean.setType(1);
			bean.setUserId(userId);
			try {
				Log.d("bean",bean.toString());
				db.saveOrUpdate(bean);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}

	}

	public static void update(String key) {
		// 查询对象
		DbManager db = BaseApplication.getInstance().getDbManager();
		try {
			MessageBean entity = db.findById(MessageBean.class,key);
			if (entity == null) {
				return;
			}
			Log.e("entity",entity.toString());
			entity.setNumber(0);
			db.saveOrUpdate(entity);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private int getData(String key)
	{
		int num = 0;
		// 查询对象
		DbManager db = BaseApplication.getInstance().getDbManager();

		try {
			MessageBean entity = db.findById(MessageBean.class,key);
			if (entity!=null)
				num = entity.getNumber();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return num;
	}

	public void query(){
		list.clear();
		String userId = SharedPreferencesUtils.getParam(getActivity(),"userId","").toString();
		// 查询对象
		DbManager db = BaseApplication.getInstance().getDbManager();

		try {
			List<MessageBean> query = db.selector(MessageBean.class).where("userId", "=", userId).findAll();
			if(query != null && !query.isEmpty()) {
				Log.d("alllist", query.toString()+"--"+query.size());
				for(int i=0;i<query.size();i++){
					MessageBean bean = new MessageBean();
					bean.setKey(query.get(i).getKey());
					bean.setMessagetype(query.get(i).getMessagetype());
					bean.setNumber(query.get(i).getNumber());
					bean.setInterfaceUrl(query.get(i).getInterfaceUrl());
					bean.setTimeInterval(query.get(i).getTimeInterval());
					bean.setValue(query.get(i).getValue());
					bean.setTitle(query.get(i).getTitle());
					bean.setType(query.get(i).getType());
					bean.setUrl(query.get(i).getUrl());
					bean.setIcon(query.get(i).getIcon());
					list.add(bean);
				}

			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private String queryById(String key){
		String interface_url = "";
		// 查询对象
		DbManager db = BaseApplication.getInstance().getDbManager();
		try {
			MessageBean entity = db.findById(MessageBean.class,key);
			interface_url = entity.getInterfaceUrl();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return interface_url;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 清空通知列表
		PushServiceFactory.getCloudPushService().clearNotifications();
		request();
	}

	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onEventPosting(TypeEvent event) {
		MessageBean bean = new MessageBean();
		try {
		    JSONObject json = new JSONObject(event.getType());
			String userId = SharedPreferencesUtils.getParam(getActivity(),"userId","").toString();
		    String id;
		    // 查询对象
		    DbManager db = BaseApplication.getInstance().getDbManager();
			//消息类型接口返回名称
			if (TextUtils.equals("user",json.optString("to_user_type"))){
				id = json.optString("f_user");
				isGroup = false;
				bean.setType(1);
				loadData(id,bean);
				bean.setTimeInterval(new Long(json.optString("timestamp")));
			}
			else
			{
				id = json.optString("to_group");
				isGroup = true;
				bean.setType(0);
				getGroupDetail(id,bean);

				bean.setTimeInterval(new Long(json.optString("timestamp")));
			}
			bean.setKey(id);
		    bean.setMessagetype(0);
		    int num = getData(id);
		    bean.setNumber(num+1);
			bean.setTitle(json.optString("content"));
		    bean.setToken(getToken());
	    	bean.setUserId(userId);
			Log.d("bean", bean.toString());
			db.saveOrUpdate(bean);
			request();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void loadData(String id,final MessageBean bean) {
		HashMap<String, String> params = new HashMap<>();
		params.put("JTOKEN", getToken());
		params.put("userId", id);
		final DbManager db = BaseApplication.getInstance().getDbManager();
		HttpLoader.post(MainUrl.URL_CONTACT_DETAILS, params, RBResponse.class, MainUrl.CODE_CONTACT_DETAILS, new HttpLoader.ResponseListener() {
			@Override
			public void onGetResponseSuccess(int requestCode, RBResponse response) {
				try {
					if (response.isSuccess()) {
						JSONObject object = new JSONObject(response.getResponse());
						JSONObject user = object.optJSONObject("user");
						String userName = user.getString("userName");
						String headImg = user.getString("headImg");
						JSONArray array = user.optJSONArray("unitList");
						JSONObject jsonObj = array.optJSONObject(0);
						unitNames.put(id, jsonObj.optString("unitName"));
						bean.setValue(userName);
						bean.setInterfaceUrl(headImg);
						db.saveOrUpdate(bean);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (DbException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onGetResponseError(int requestCode, VolleyError e) {
			}
		}, false);
	}

	@Override
	public void onDismiss() {
		setBackgroundAlpha(1f);
	}

	private void getGroupDetail(String id,final MessageBean bean) {
		HashMap<String, String> params = new HashMap<>();
		params.put("JTOKEN", getToken());
		params.put("id",id);
		final DbManager db = BaseApplication.getInstance().getDbManager();
		HttpLoader.post(MainUrl.URL_GROUP_DETAIL, params, RBResponse.class, MainUrl.CODE_GROUP_DETAIL, new HttpLoader.ResponseListener() {
			@Override
			public void onGetResponseSuccess(int requestCode, RBResponse response) {
				if (response.isSuccess()) {
					try {
						JSONObject json = new JSONObject(response.getResponse());
						String nameString = json.optString("name");
						String imageString = json.optString("image");
						bean.setValue(nameString);
						bean.setInterfaceUrl(imageString);
						db.saveOrUpdate(bean);
					}catch(JSONException e){
						e.printStackTrace();
					} catch (DbException e) {e.printStackTrace();}
				}
			}
			@Override
			public void onGetResponseError(int requestCode, VolleyError e) {
			}
		}, false);
	}
}
