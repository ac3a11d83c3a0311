/*
 * Runs the sign-in screen: it shows a map centred on a one-shot location fix, a clock refreshed
 * every second, the day's sign times fetched from the server, and a field of chosen contacts
 * filled in by a broadcast. inflaterView builds the views, sets up the map and starts the location
 * request and clock; initData then wires the clock tap and the list adapter, and onStart loads the
 * schedule. Location results fill latitude, longitude and place, which the clock tap passes with
 * the contacts to the submit activity. The receiver registered in inflaterView and the handler
 * loop are torn down in onDestroy.
 */
package com.obbelor.wisdomeducation.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.activity.ActivityChooseContact;
import com.obbelor.wisdomeducation.activity.SignComitctivity;
import com.obbelor.wisdomeducation.adapter.SignTimeAdapter;
import com.obbelor.wisdomeducation.base.BaseFragment;
import com.obbelor.wisdomeducation.bean.OSInfo;
import com.obbelor.wisdomeducation.bean.SignBean;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.interfaces.IChooseCallBack;
import com.obbelor.wisdomeducation.receiver.ChooseReceiver;
import com.obbelor.wisdomeducation.utils.UploadUtil;
import com.obbelor.wisdomeducation.utils.net.HttpLoader;
import com.obbelor.wisdomeducation.utils.net.RBResponse;
import com.obbelor.wisdomeducation.view.ListViewForScrollView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到页面
 */
public class SignInFragment extends BaseFragment implements View.OnClickListener, LocationSource, AMapLocationListener {

    private View view;
    private MapView mapView;
    private AMap aMap;
    private TextView tv_position;
    private TextView tv_date;
    private TextView tv_time;
    private ListViewForScrollView listView;
    private ImageView iv_people;
    private EditText et_people;
    private TextView tv_address;

    private String time;
    private String place;
    private double latitude;
    private double longitude;
    private String people;
    /**
     * Message code for the clock tick; the handler reposts it to itself, so one message keeps the
     * loop running until onDestroy removes it.
     */
    private static final int WAHT = 0X01;
    public static final String WEB_URL = "http://www.baidu.com";
//    绘制小蓝点
    private MyLocationStyle myLocationStyle;
    /**
     * Built and handed to the location client in location(); later changes here only take effect
     * if set on the client again.
     */
    public AMapLocationClientOption mLocationOption;
    //声明AMapLocationClient类对象，定位发起端
    private AMapLocationClient mLocationClient;

    /**
     * Map's location layer callback, given by activate and cleared by deactivate; the first
     * successful fix is pushed through it so the blue dot appears.
     */
    private OnLocationChangedListener mListener;

//    判断是凡是第一次定位就干啥
    private boolean isFirstLoc = true;
    private SignTimeAdapter adapter;
//    获取时间列表
    private LinearLayout sgin_time1;
    private LinearLayout sgin_time2;
    private LinearLayout sgin_time3;
    private TextView tv_title1;
    private TextView tv_title2;
    private TextView tv_title3;
    private TextView tv_time1;
    private TextView tv_time2;
    private TextView tv_time3;
    /**
     * Contacts from the most recent broadcast; rebuilt from scratch on each broadcast.
     */
    private ArrayList<OSInfo> imgResId = new ArrayList<>();

    private boolean isSignTime = false;

    /**
     * Shared by the adapter and the three summary rows, so signTime fills it in place rather than
     * replacing the list.
     */
    ArrayList<SignBean> data= new ArrayList<SignBean>();

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WAHT) {
                // Formatted fresh on each tick, so the label follows the system clock to the
                // minute, at most about a second late.
                CharSequence systemTime = DateFormat.format("HH:mm", System.currentTimeMillis());
                tv_time.setText("签到             " + systemTime);
              // Reposting from inside the handler is what makes this a repeating timer; the first
              // message is sent at the end of inflaterView.
              mHandler.sendEmptyMessageDelayed(WAHT,1000);
            }
        }
    };


    private ChooseReceiver chooseReceiver = new ChooseReceiver(new IChooseCallBack() {
        @Override
        public void onChooseReceive(Context context, Intent intent) {
            String jsonStr = intent.getStringExtra("contact");
            // Cleared before the empty check, so a broadcast without contacts still empties the
            // chosen list.
            imgResId.clear();
            if(!TextUtils.isEmpty(jsonStr)){
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    JSONArray jsonArray = jsonObject.optJSONArray("array");
                    // The array must sit under the key "array"; each element supplies id, name and
                    // headImage, and a missing key becomes an empty string through optString.
                    for (int i = 0; i <jsonArray.length() ; i++) {
                        OSInfo info = new OSInfo();
                        JSONObject contact = jsonArray.getJSONObject(i);
                        String userId = contact.optString("id");
                        String userName = contact.optString("name");
                        String headImage = contact.optString("headImage");
                        info.setHeadImg(headImage);
                        info.setUserId(userId);
                        info.setUserName(userName);
                        imgResId.add(info);
                    }
                    List<String> s= new ArrayList<String>();
                    for (int i = 0; i <imgResId.size() ; i++) {
                        OSInfo info = imgResId.get(i);
                        s.add(info.getUserName());

                    }
                    // List.toString gives "[A B, C]"; dropping the first and last characters
                    // leaves "A B, C", and the replace below removes every space, giving "A B" →
                    // "AB" and the result "AB,C". An empty list gives "" and leaves the field
                    // unchanged.
                    String name=s.toString().substring(1,s.toString().length()-1);
                    final String str = et_people.getText().toString().trim();
                    // The names are appended to what the user already typed with no separator, so
                    // existing text "X" plus "AB,C" becomes "XAB,C"; each broadcast adds to the
                    // field rather than replacing it.
                    et_people.setText(str + name.replace(" ",""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    });

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View inflaterView(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy; the pair must stay balanced or Android
        // throws when unregistering a receiver it does not hold.
        IntentFilter filter = new IntentFilter();
        filter.addAction("choose.broadcastreceiver");
        getActivity().registerReceiver(chooseReceiver, filter);
        view = View.inflate(mContext, R.layout.fragment_signin, null);
        mapView = view.findViewById(R.id.map);
        tv_position = view.findViewById(R.id.tv_positon);
        tv_date = view.findViewById(R.id.tv_date);
        tv_time = view.findViewById(R.id.tv_time);
        listView = view.findViewById(R.id.timeList);
        iv_people= view.findViewById(R.id.imageView2);
        et_people= view.findViewById(R.id.edit_duixiang);
        tv_address= view.findViewById(R.id.tv_address);


        sgin_time1 = view.findViewById( R.id.sgin_time1);
        sgin_time2 = view.findViewById( R.id.sgin_time2);
        sgin_time3 = view.findViewById( R.id.sgin_time3);
        tv_title1 = view.findViewById(R.id.tv_title1);
        tv_title2 = view.findViewById(R.id.tv_title2);
        tv_title3 = view.findViewById(R.id.tv_title3);
        tv_time1 = view.findViewById(R.id.tv_time1);
        tv_time2 = view.findViewById(R.id.tv_time2);
        tv_time3 = view.findViewById(R.id.tv_time3);

        registerListener();
        // The MapView must receive onCreate before getMap is called below, and location() needs
        // aMap set, so these three steps keep this order.
        mapView.onCreate(savedInstanceState);
        // Map settings and the location source are applied once to each new map view's map, so a
        // recreated view gets them too.
        if (aMap != mapView.getMap()) {
            aMap = mapView.getMap();
             final UiSettings uiSettings= aMap.getUiSettings();
            aMap.setLocationSource(this);//设置了定位的监听
//            设置是否显示默认的定位按钮
            uiSettings.setMyLocationButtonEnabled(false);
//            隐藏了默认的缩放按钮
           uiSettings.setZoomControlsEnabled(false);
//            显示定位层并可触发定位，默认是false
            aMap.setMyLocationEnabled(true);
        }
        location();
        // Starts the one-second clock loop immediately rather than waiting a tick.
        mHandler.sendEmptyMessage(WAHT);
        return view;
    }

    @Override
    public void initData() {
        onClick();
        // The adapter wraps the shared data list; signTime's finally block calls updateView on it,
        // so this must run before the schedule response arrives.
        adapter = new SignTimeAdapter(getContext(), data);
        listView.setAdapter(adapter);

    }

    private void registerListener() {
        iv_people.setOnClickListener(this);
    }

    private void onClick() {
        tv_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = et_people.getText().toString().trim();
                // GPS is checked before the network, so with both off only the GPS message is
                // shown.
                if (!UploadUtil.isOPen(mContext)) {
                    showToast("此功能需要打开GPS");
                    return;
                } else if (!UploadUtil.isNetworkConnected(mContext)) {
                    showToast("此功能需要打开网络");
                    return;
                }
                if (TextUtils.isEmpty(str)) {
                    str = "";
                }
                Intent intent = new Intent();
                // The time sent is taken at the moment of the tap, not from the location fix; the
                // place and coordinates are whatever the last successful fix left, which are null
                // and 0.0 before any fix arrives.
                intent.putExtra("time", DateFormat.format("yyyy-MM-dd HH:mm", System.currentTimeMillis()));
                intent.putExtra("place", place);
                intent.putExtra("people", str);
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                intent.setClass(getActivity(), SignComitctivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView2:
                Intent intent = new Intent(mContext, ActivityChooseContact.class);
                Bundle bundle = new Bundle();
                // Passed as the string "false", not a boolean, to request multi-select from the
                // contact chooser.
                bundle.putString("isSingle","false");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    /**
     * Creates a fresh client on each call; it is called once per view creation and its client is
     * reused by onResume.
     */
    private void location() {
        //创建定位客户端
        mLocationClient = new AMapLocationClient(getActivity());
        //设置定位回调监听
        mLocationClient.setLocationListener(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(true);
        // One fix per startLocation call; onResume calls startLocation again, so every resume asks
        // for a new fix.
        mLocationOption.setOnceLocation(true);
        mLocationOption.setWifiActiveScan(true);
        // Rejects mock-provider locations, so a faked position yields an error callback instead of
        // coordinates.
        mLocationOption.setMockEnable(false);
        mLocationOption.setInterval(2000);
//        给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
//        设置反追的一个小蓝点的风格
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.interval(2000);

        aMap.setMyLocationStyle(myLocationStyle);
//        设置地图的定位数据源，true表示显示定位层并关注，false隐藏定位层并不关注
//        注意：如果定位层已经显示并已经关注，传入false会导致定位层和关注图标同时消失
        aMap.setMyLocationEnabled(true);
        //启动定位
        mLocationClient.startLocation();

    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // An error code of 0 marks success; anything else is only logged and leaves the
            // previous coordinates, date and place in place.
            if (amapLocation.getErrorCode() == 0) {
                //可在其中解析amapLocation获取相应内容。
                amapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                latitude= amapLocation.getLatitude();//获取纬度
                longitude= amapLocation.getLongitude();//获取经度
                amapLocation.getAccuracy();//获取精度信息
                // The date comes from the fix's own timestamp, formatted as year, month and day
                // with Chinese unit characters; it is refreshed on every successful fix.
                SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日");//定义格式
                Date date = new Date(amapLocation.getTime());
                tv_date.setText(df.format(date));
                time = df.format(date);
                amapLocation.getAddress();//地址，如果option中设置isNeedAddress为false，则没有此结果，网络定位结果中会有地址信息，GPS定位不返回地址信息。
                amapLocation.getCountry();//国家信息
                amapLocation.getProvince();//省信息
                amapLocation.getCity();//城市信息
                amapLocation.getDistrict();//城区信息
                amapLocation.getStreet();//街道信息
                amapLocation.getStreetNum();//街道门牌号信息
                amapLocation.getCityCode();//城市编码
                amapLocation.getAdCode();//地区编码
                amapLocation.getAoiName();//获取当前定位点的AOI信息

//                这样在地图上也可以显示一个小蓝点了
                //如果不设置标志位 此方法将会一直被调用 只需要一次这个地址就不需要改变了
                if (isFirstLoc) {
                    //设置缩放级别
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
                    //将地图移动到定位点
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng
                            (amapLocation.getLatitude(), amapLocation.getLongitude())));
                    //把定位结果交给地图的定位层
                    mListener.onLocationChanged(amapLocation);
                    //获取定位信息
                    StringBuffer buffer = new StringBuffer();
                    // Fallback address built by plain concatenation of province, city, district,
                    // street and number, used only when getAddress is empty (GPS fixes carry no
                    // address).
                    buffer.append(amapLocation.getProvince() + amapLocation.getCity() +
                            amapLocation.getDistrict() + amapLocation.getStreet() +
                            amapLocation.getStreetNum());
                    if (!TextUtils.isEmpty(amapLocation.getAddress())) {
                        tv_position.setText(amapLocation.getAddress());
                        place = amapLocation.getAddress();
                    } else {
                        tv_position.setText(buffer.toString());
                        place = buffer.toString();
                    }
                    // Shows the area-of-interest name, which can be empty when the fix has none.
                    tv_address.setText(amapLocation.getAoiName());
                    isFirstLoc = false;
                }
            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                Log.e("AmapError", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
            }
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the schedule is refetched each time the fragment comes back into
        // view.
        signTime();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("zh","onResume进来了");
        // Only a fresh fix is requested here; since isFirstLoc is already false after the first
        // fix, later fixes update the coordinates and date but not the map camera or place text.
        mLocationClient.startLocation();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("zh",mapView+":onPause");
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("zh",mapView+":onSaveInstanceState");
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("zh",mapView+":onDestroy进来了");
        // Removing the pending tick ends the self-reposting loop; without it the handler would
        // keep writing to a destroyed view.
        mHandler.removeMessages(WAHT);
        mapView.onDestroy();
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();
        getActivity().unregisterReceiver(chooseReceiver);
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // Called by the map after setLocationSource(this) and setMyLocationEnabled(true).
        mListener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {
        mListener = null;
    }

    private void signTime() {
        final HashMap<String, String> map = new HashMap<String, String>();
        // The only request parameter is the session token, sent under the key JTOKEN.
        map.put("JTOKEN", getToken());


        HttpLoader.post(MainUrl.URL_SIGN_IS_TIME, map, RBResponse.class, MainUrl.IS_SIGN, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int requestCode, RBResponse response) {
                if (response.isSuccess()){
                    try {
                        JSONObject jsonObject =new JSONObject(response.getResponse());
                        Log.i("ls:signTime","jsonObject="+jsonObject.toString());

                        // getBoolean throws when isTime is missing or not boolean, which skips the
                        // clear below, so the finally block redraws whatever data held before.
                        isSignTime = jsonObject.getBoolean("isTime");
                        data.clear();
                        if (isSignTime) {
                            // Each element of timeArray is read as a JSON string and mapped onto
                            // SignBean by Gson field names.
                            JSONArray rosterArray =jsonObject.optJSONArray("timeArray");
                            if (rosterArray.length() > 0){
                                for (int i = 0; i <rosterArray.length() ; i++) {
                                    String roster=rosterArray.optString(i);
                                    Gson gson = new Gson();
                                    data.add(gson.fromJson(roster,SignBean.class));
                                }
                            }
                            Log.i("ls:signTime","data="+data.toString());

                        }else {
                            // When the server says it is not sign time, the list and all three
                            // rows are hidden and data stays empty, so the finally block changes
                            // nothing further.
                            listView.setVisibility(View.GONE);
                            sgin_time1.setVisibility(View.GONE);
                            sgin_time2.setVisibility(View.GONE);
                            sgin_time3.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }finally {
                        // Runs even after a parse failure; rows are filled only for one to three
                        // entries, so zero or more than three entries leave the rows' visibility
                        // as it was. For two entries, rows one and two show the first two types
                        // and times and row three is hidden.
                        adapter.updateView(data);
                        if (data.size() == 1){
                            sgin_time1.setVisibility(View.VISIBLE);
                            sgin_time2.setVisibility(View.GONE);
                            sgin_time3.setVisibility(View.GONE);
                            tv_title1.setText(data.get(0).getType());
                            tv_time1.setText(data.get(0).getTime());
                        }else if (data.size() == 2){
                            sgin_time1.setVisibility(View.VISIBLE);
                            sgin_time2.setVisibility(View.VISIBLE);
                            sgin_time3.setVisibility(View.GONE);
                            tv_title1.setText(data.get(0).getType());
                            tv_time1.setText(data.get(0).getTime());
                            tv_title2.setText(data.get(1).getType());
                            tv_time2.setText(data.get(1).getTime());
                        }else if (data.size() == 3){
                            sgin_time1.setVisibility(View.VISIBLE);
                            sgin_time2.setVisibility(View.VISIBLE);
                            sgin_time3.setVisibility(View.VISIBLE);
                            tv_title1.setText(data.get(0).getType());
                            tv_time1.setText(data.get(0).getTime());
                            tv_title2.setText(data.get(1).getType());
                            tv_time2.setText(data.get(1).getTime());
                            tv_title3.setText(data.get(2).getType());
                            tv_time3.setText(data.get(2).getTime());
                        }
                    }

                }else {
                    Log.i("jsonObject","jsonObject="+response.toString());

                }
            }
            @Override
            public void onGetResponseError(int requestCode, VolleyError error) {
            }
        },false);
    }

}
