/*
 * Runs a daily clock-in screen: a map centred on the device's AMap location fix, the attendance
 * records for a chosen day, and a clock button whose label ticks every second from a
 * server-supplied timestamp. Three server calls fill shared state: loadData fills data, areas and
 * bean and hands them to the adapter, loadStatisticalData fills the name and avatar header, and
 * checkIp sets isIp. A tap on the clock button passes the GPS, isAre and isIp checks in turn, and
 * then clickAttendance picks a type/status pair from the AttenceStaticBean bounds. It either asks
 * for confirmation or posts straight to requestAttenceDo. isAre measures from
 * myLatitude/myLongitude, which only onLocationChanged writes, so it needs a location fix to have
 * arrived first.
 */
package com.obbelor.wisdomeducation.fragment;

import android.app.Dialog;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.obbelor.wisdomeducation.adapter.AttendanceAdapter;
import com.obbelor.wisdomeducation.base.BaseFragment;
import com.obbelor.wisdomeducation.bean.ArrayAttBean;
import com.obbelor.wisdomeducation.bean.AttenceBean;
import com.obbelor.wisdomeducation.bean.AttenceItemBean;
import com.obbelor.wisdomeducation.bean.AttenceStaticBean;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.interfaces.AttendanceCallBack;
import com.obbelor.wisdomeducation.utils.BitmapUtil;
import com.obbelor.wisdomeducation.utils.DateUtil;
import com.obbelor.wisdomeducation.utils.net.ALog;
import com.obbelor.wisdomeducation.utils.net.HttpLoader;
import com.obbelor.wisdomeducation.utils.net.RBResponse;
import com.obbelor.wisdomeducation.utils.util.CustomDialog;
import com.obbelor.wisdomeducation.view.ListViewForScrollView;
import com.obbelor.wisdomeducation.view.RoundImageView;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function 考勤界面
 */
public class AttendanceFragment extends BaseFragment implements View.OnClickListener, LocationSource,
        AMapLocationListener {
    /**
     * tv_time is both the ticking clock label and the clock-in button; its visibility is switched
     * by the date picker and by the adapter callback.
     */
    private TextView tv_date, tv_time;

    private ListViewForScrollView listView;
    private LinearLayout linear_date;
    private AttendanceAdapter adapter;
    private ScrollView scroll_view;
    TextView tv_userName;
    RoundImageView tv_image;
    /**
     * Message code for the one-second clock tick, posted in initData and removed in onDestroy.
     */
    private static final int WAHT = 1;
    private static final int LOAD = 2;

    private TextView tv_type;
    private ImageView iv_attence;
    private TextView tv_attenceTime;
    private Dialog dialog;
    private MapView mapView;
    private AMap aMap;
    private MyLocationStyle myLocationStyle;
    private AMapLocationClient mLocationClient;
    private OnLocationChangedListener mListener;
    public AMapLocationClientOption mLocationOption;
    /**
     * Reused across loads; each successful loadData replaces attenceTimes and hands this same
     * object to the adapter.
     */
    private AttenceBean bean = new AttenceBean();
    /**
     * Records for the day from the latest loadData; clickAttendance reads index 0 (morning) and
     * index 2 (afternoon), so the split-day branches need at least one and three entries.
     */
    ArrayList<AttenceBean.Attence> data = new ArrayList<>();
    /**
     * Permitted areas from the latest loadData, each with latitude, longitude and radius strings
     * that isAre parses.
     */
    ArrayList<AttenceBean.Area> areas = new ArrayList<>();
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    /**
     * loadStatisticalData appends to it and binds element 0 to the header.
     */
    private ArrayList<AttenceItemBean> statItems = new ArrayList<AttenceItemBean>();
    Map<Integer, List<ArrayAttBean>> maps = new HashMap<>();
    /**
     * Static, so the value set by checkIp outlives this fragment instance and is shared by every
     * instance.
     */
    private static boolean isIp, isare;
    /**
     * Stay 0.0 until the first successful fix in onLocationChanged; isAre measures distances from
     * these.
     */
    private double myLatitude = 0.0;
    private double myLongitude = 0.0;
    /**
     * Copied by isAre from the matching area; requestAttenceDo sends them, and the onClick path
     * only reaches it after isAre returned true.
     */
    String mLatitude = null;
    String mLongitude = null;
    String mRadius = null;
    /**
     * Today's date in "yyyy-MM-dd", derived from MainUrl.time; the date picker compares against it
     * to decide whether the clock button is shown.
     */
    String systemDate;
    /**
     * Same timestamp in "yyyy-MM-dd HH:mm", passed to requestAttenceDo as its date argument.
     */
    String systemDate2;
    String systemDate3;
    /**
     * Milliseconds since the epoch, parsed from MainUrl.time and advanced 1000 per tick by
     * mHandler.
     */
    Long time;
    /**
     * Attendance type string copied from attenceTimes in loadData.
     */
    String type;

    /**
     * Inflates the layout, binds views and sets up the map; the MapView must get onCreate with the
     * saved state before getMap is used, and the other lifecycle callbacks below forward to it as
     * well.
     */
    @Override
    public View inflaterView(Bundle savedInstanceState) {
        View view = View.inflate(mContext, R.layout.fragment_attendance, null);

        tv_date = view.findViewById(R.id.tv_date);
        tv_time = view.findViewById(R.id.tv_time);
        listView = view.findViewById(R.id.atten_list);
        tv_userName = view.findViewById(R.id.tv_userName);
        tv_image = view.findViewById(R.id.tv_image);
        linear_date = view.findViewById(R.id.linear_date);
        scroll_view = view.findViewById(R.id.scroll_view);
        scroll_view.smoothScrollTo(0, 0);
        mapView = view.findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        // Configures the map only when the instance changed, so a repeat inflation over the same
        // map is not set up twice.
        if (aMap != mapView.getMap()) {
            aMap = mapView.getMap();
            UiSettings mUiSettings = aMap.getUiSettings();
            // Registering this as the LocationSource makes the map call activate, which stores
            // mListener for onLocationChanged to forward fixes to.
            aMap.setLocationSource(this);// 设置定位监听
            mUiSettings.setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
            mUiSettings.setZoomControlsEnabled(false);
            aMap.setMyLocationEnabled(true);
        }
        // location() calls aMap, so it must run after the map block above has assigned it.
        location();
        return view;
    }

    @Override
    public void initData() {
        // Builds a new location client, so mLocationClient from here on refers to this one rather
        // than the one made in inflaterView.
        location();
        adapter = new AttendanceAdapter(mContext);
        listView.setAdapter(adapter);
        // Asynchronous; until it answers, isIp keeps its previous static value and clock-in is
        // refused with the intranet message.
        checkIp();
        registerListener();
        systemDate = DateUtil.stampToDate(MainUrl.time, "yyyy-MM-dd");
        systemDate2 = DateUtil.stampToDate(MainUrl.time, "yyyy-MM-dd HH:mm");
        tv_date.setText(systemDate);
        loadData(systemDate);
        loadStatisticalData(DateUtil.stampToDate(MainUrl.time, "yyyy-MM"));
        // Parsed as milliseconds because mHandler passes it to DateFormat.format, which takes
        // epoch milliseconds.
        time = Long.parseLong(MainUrl.time);
        // Starts the self-reposting tick loop in mHandler.
        mHandler.sendEmptyMessage(WAHT);
        // The adapter reports through this callback whether the clock button should be shown.
        adapter.setItemClickListener(new AttendanceCallBack() {
            @Override
            public void attendanceCallBack(boolean flag) {
                Visible(flag);
            }
        });
        // Each loadData call increments MainUrl.lv, so this second request gets a different
        // request code from the first.
        loadData(systemDate);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("zh", "onResume进来了");
        // The client runs in one-shot mode, so each resume requests exactly one new fix.
        mLocationClient.startLocation();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("zh", mapView + ":onPause");
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("zh", mapView + ":onSaveInstanceState");
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Fetches monthly statistics for a "yyyy-MM" month and binds the first record's name and
     * avatar to the header.
     */
    private void loadStatisticalData(final String date) {
        HashMap<String, String> params = new HashMap<>();
        params.put("JTOKEN", getToken());
        params.put("month", date);
        // Adding the incremented counter to the base code gives each call its own request code.
        MainUrl.lv++;
        HttpLoader.post(MainUrl.URL_STATISTICAL_DATA, params, RBResponse.class, 100065 + MainUrl.lv, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int requestCode, RBResponse response) {
                try {
                    if (response.isSuccess()) {
                        maps.clear();
                        list.clear();
                        JSONObject jsonObject = new JSONObject(response.getResponse());
                        ALog.e(jsonObject.toString());
                        JSONArray AttenceArray = jsonObject.optJSONArray("attence");
                        if (AttenceArray.length() > 0) {
                            for (int i = 0; i < AttenceArray.length(); i++) {
                                Gson gson = new Gson();
                                // Each array element is read back as a JSON string and mapped by
                                // Gson onto AttenceItemBean.
                                AttenceItemBean attenceItemBean = gson.fromJson(AttenceArray.optString(i), AttenceItemBean.class);
                                statItems.add(attenceItemBean);
                            }
                        }
                        //绑定数据到界面上
                        if (!statItems.isEmpty()) {
                            tv_userName.setText(statItems.get(0).getUserName());
                            // When the avatar fails to load, Glide shows a drawable built by
                            // BitmapUtil from name_backgroud and the user name; SOURCE caching
                            // keeps the original download on disk.
                            Glide.with(tv_image.getContext()).load(MainUrl.getImgUrl(statItems.get(0).getHeadImg())).error(BitmapUtil.getErrorDrawable(R.mipmap.name_backgroud, TextUtils.isEmpty(statItems.get(0).getUserName()) ? "" : statItems.get(0).getUserName())).skipMemoryCache(false).
                                    dontTransform().dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(tv_image);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A network error leaves the header as it was.
            @Override
            public void onGetResponseError(int requestCode, VolleyError error) {
            }
        }, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_date:
                showDatePickDialog(DateType.TYPE_YMD);
                break;
            case R.id.tv_time:
                // Checks run in this order: GPS on, inside an area (isAre), then the intranet
                // flag; only when all three pass is the current timestamp passed to
                // clickAttendance.
                if (DateUtil.isOPen(getContext())) {//判断手机gps是否开启
                    if (!isAre()) {
                        showToast("您不在学校范围内，不能打卡");
                    } else if (!isIp) {
                        showToast("内网验证失败，请连上wifi");
                    } else {
                        clickAttendance(DateUtil.getDate(), v);
                    }
                } else {
                    showToast("您的GPS定位未打开，请打开您的GPS定位");
                }

                break;
        }
    }

    /**
     * Chooses the request from AttenceStaticBean: type 0 is a whole day bounded by startTime,
     * lastTime and endTime, and type 1 is split at amEndTime and pmStartTime. Inside a window the
     * user confirms first and the request is sent with isAbnormal false; outside, it posts
     * immediately with isAbnormal true. The first matching branch wins, and all tests are strict.
     * For example, with startTime 1000, lastTime 5000, endTime 9000 and now 6000, only the second
     * branch matches, giving type "0", status "2". A timestamp equal to a bound matches nothing
     * and nothing is sent.
     */
    public void clickAttendance(Long currentTimestap, View v) {
        if (AttenceStaticBean.AttenceType == 0 && AttenceStaticBean.startTime < currentTimestap && currentTimestap < AttenceStaticBean.lastTime) {
            clickDialogIos(v, "0", "1");
        } else if (AttenceStaticBean.AttenceType == 0 && AttenceStaticBean.lastTime < currentTimestap && currentTimestap < AttenceStaticBean.endTime) {
            clickDialogIos(v, "0", "2");
        } else if (AttenceStaticBean.AttenceType == 1 && AttenceStaticBean.startTime < currentTimestap && currentTimestap < AttenceStaticBean.amEndTime) {
            // In the morning window, status is 1 when the first record's result is "0", otherwise
            // 2.
            if (data.get(0).result.equals("0")) {
                clickDialogIos(v, "1", "1");
            } else {
                clickDialogIos(v, "1", "2");
            }
        } else if (AttenceStaticBean.AttenceType == 1 && AttenceStaticBean.pmStartTime < currentTimestap && currentTimestap < AttenceStaticBean.endTime) {
            // Same rule for the afternoon, read from the third record.
            if (data.get(2).result.equals("0")) {
                clickDialogIos(v, "2", "1");
            } else {
                clickDialogIos(v, "2", "2");
            }
        }else if (AttenceStaticBean.AttenceType == 0 && AttenceStaticBean.startTime > currentTimestap) {
            // Before the day starts: sent at once with type "0", status "1" and the abnormal icon.
            requestAttenceDo("0", "1", systemDate2,true);
        } else if (AttenceStaticBean.AttenceType == 0 && currentTimestap > AttenceStaticBean.endTime) {
            requestAttenceDo("0", "2", systemDate2,true);
        } else if (AttenceStaticBean.AttenceType == 1 && currentTimestap < AttenceStaticBean.startTime) {
            requestAttenceDo("1", "1", systemDate2,true);
        } else if (AttenceStaticBean.AttenceType == 1 && currentTimestap > AttenceStaticBean.amEndTime && currentTimestap < AttenceStaticBean.lastTime) {
            requestAttenceDo("1", "2", systemDate2,true);
        } else if (AttenceStaticBean.AttenceType == 1 && currentTimestap < AttenceStaticBean.pmStartTime & currentTimestap > AttenceStaticBean.lastTime) {
            requestAttenceDo("2", "1", systemDate2,true);
        } else if (AttenceStaticBean.AttenceType == 1 && currentTimestap > AttenceStaticBean.endTime) {
            requestAttenceDo("2", "2", systemDate2,true);
        }

    }

    /**
     * Shows a confirm dialog whose title depends on whether type is "1"; only the OK button sends
     * requestAttenceDo, with isAbnormal false, and both buttons dismiss it.
     */
    public void clickDialogIos(View view, final String type, final String status) {
        final CustomDialog dialog = new CustomDialog(mContext, R.style.customDialog,
                R.layout.dialog_exitt);

        dialog.show();

        TextView cancel = dialog.findViewById(R.id.cancel);
        TextView sure = dialog.findViewById(R.id.ok);
        TextView title = dialog.findViewById(R.id.title);
        title.setText(type.equals("1") ? "当前已过打卡时间,您确定要继续吗?" : "当前未到打卡时间,您确定要继续吗?");
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAttenceDo(type, status, systemDate2,false);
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

    private void registerListener() {
        tv_time.setOnClickListener(this);
        linear_date.setOnClickListener(this);
    }

    /**
     * Opens a year-month-day picker limited to 10 years around now; confirming reloads that day's
     * records.
     */
    private void showDatePickDialog(DateType type) {
        DatePickDialog dialog = new DatePickDialog(mContext);
        //设置上下年分限制
        dialog.setYearLimt(10);
        //设置类型
        dialog.setType(type);
        //设置选择回调
        dialog.setOnChangeLisener(null);
        //设置点击确定按钮回调
        dialog.setOnSureLisener(new OnSureLisener() {
            @Override
            public void onSure(Date date) {
                // Uses the same pattern as systemDate so the equality test below compares like
                // with like.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String s = sdf.format(date);
                loadData(s);
                // The clock button is shown only when the picked day is today.
                if (!s.equals(systemDate)) {
                    tv_time.setVisibility(View.GONE);
                } else {
                    tv_time.setVisibility(View.VISIBLE);
                }
                tv_date.setText(s);
            }
        });
        dialog.show();
    }

    public void Visible(boolean isVisible) {
        if (isVisible) {
            tv_time.setVisibility(View.VISIBLE);
        } else {
            tv_time.setVisibility(View.GONE);
        }
    }

    /**
     * Each tick adds 1000 ms to time, shows it as HH:mm:ss after the clock-in label, and reposts
     * itself one second later. The label therefore advances from the server timestamp, not from
     * the device clock. The loop runs until onDestroy removes the pending message. The Handler is
     * bound to the looper of the thread that creates the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WAHT) {
                time = time + 1000;
                CharSequence str = DateFormat.format("HH:mm:ss", time);
                tv_time.setText("打卡" + "             " + str);
                mHandler.sendEmptyMessageDelayed(WAHT, 1 * 1000);
            }
        }
    };


    /**
     * Posts the token and stores the server's "isIp" answer in the static flag; a failed or
     * non-success response leaves the previous value.
     */
    private void checkIp() {  // 验证内网网络
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("JTOKEN", getToken());
        HttpLoader.post(MainUrl.URL_CHECK_IP, params, RBResponse.class, MainUrl.CODE_CHECK_IP, new HttpLoader.ResponseListener
                () {
            @Override
            public void onGetResponseSuccess(int requestCode, RBResponse response) {
                try {
                    if (response.isSuccess()) {
                        JSONObject jsonObject = new JSONObject(response.getResponse());
                        isIp = jsonObject.optBoolean("isIp");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGetResponseError(int requestCode, VolleyError e) {

            }
        }, false);
    }

    /**
     * Measures the straight-line distance in metres from the last fix to each area and counts the
     * device inside when that distance is strictly below the area's radius. The loop does not stop
     * at the first hit, so the last matching area supplies mLatitude, mLongitude and mRadius. An
     * empty list returns false. Example: 120 m to an area whose radius is "200" gives true. A
     * non-numeric coordinate or radius string throws NumberFormatException out of the click
     * handler.
     */
    private boolean isAre() {  //已知两点经纬度，求两点之间距离，判断是否在某个区域范围内
        Log.i("data2.size", areas.size() + "");
        Log.i("data2.size", areas.toString() + "");
        boolean b = false;//定义一个布尔值
        for (int i = 0; i < areas.size(); i++) {
            //获取接口中区域的列表信息
            String areaLatitude = areas.get(i).latitude;
            String areaLongitude = areas.get(i).longitude;
            float[] results = new float[1];
            Location.distanceBetween(myLatitude, myLongitude, Double.parseDouble(areaLatitude), Double.parseDouble(areaLongitude), results);
            //注：distanceBetween方法第一个参数和第二个参数为 起点纬度,起点经度；第三个和第四个参数 终点纬度，终点经度；
            //第五个参数，可以获得起点和终点之间的距离；这个距离获得结果是米；
            float radius = Float.parseFloat(areas.get(i).radius);//由字符串转换成浮点数
            Log.i("isAre", results[0]+"" );
            Log.i("isAre", radius+"" );
            Log.i("areaList1", areas.get(i).toString());
            if (radius > results[0]) {
                Log.i("data2.size", "11111");
                mLatitude=areas.get(i).latitude;
                mLongitude=areas.get(i).longitude;
                mRadius=areas.get(i).radius;
                b = true;
            }
        }
        return b;
    }

    /**
     * The parameter time is the "yyyy-MM-dd" day string and hides the Long field of the same name
     * inside this method.
     */
    private void loadData(final String time) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("JTOKEN", getToken());
        params.put("time", time);
        MainUrl.lv++;
        HttpLoader.post(MainUrl.URL_WORK_ATTENCE, params, RBResponse.class, MainUrl.lv + MainUrl.CODE_WORK_ATTENCE, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int requestCode, RBResponse response) {
                try {
                    if (response.isSuccess()) {
                        JSONObject jsonObject = new JSONObject(response.getResponse());
                        JSONObject timejson = jsonObject.optJSONObject("attenceTimes");
                        JSONArray AttenceArray = jsonObject.optJSONArray("attenceList");
                        JSONArray Areaarray = jsonObject.optJSONArray("areaList");
                        // Cleared only on a successful response, so a failed one keeps the
                        // previous day's records and areas.
                        data.clear();
                        areas.clear();
                        if (AttenceArray.length() > 0) {
                            for (int i = 0; i < AttenceArray.length(); i++) {
                                Gson gson = new Gson();
                                AttenceBean.Attence attence = gson.fromJson(AttenceArray.optString(i), AttenceBean.Attence.class);
                                data.add(attence);
                            }
                        }
                        if (Areaarray.length() > 0) {
                            for (int i = 0; i < Areaarray.length(); i++) {
                                Gson gson = new Gson();
                                AttenceBean.Area area = gson.fromJson(Areaarray.optString(i), AttenceBean.Area.class);
                                areas.add(area);
                                Log.i("areaList2", areas.get(i).toString());
                            }
                        }
                        Log.i("data2.size", areas.toString() + "");
                        // A fresh Times object is filled field by field from attenceTimes;
                        // optString turns a missing key into an empty string rather than an
                        // exception.
                        bean.attenceTimes = new AttenceBean.Times();
                        bean.attenceTimes.type = timejson.optString("type");
                        type = timejson.optString("type");
                        bean.attenceTimes.startTime = timejson.optString("startTime");
                        bean.attenceTimes.endTime = timejson.optString("endTime");
                        bean.attenceTimes.amEndTime = timejson.optString("amEndTime");
                        bean.attenceTimes.pmStartTime = timejson.optString("pmStartTime");
                        bean.attenceTimes.lastTime = timejson.optString("lastTime");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after success, a non-success flag and a JSON parse error alike, so the
                    // adapter always redraws with the current bean, data and areas; a network
                    // error skips it.
                    adapter.updateView(bean, data, areas, time);
                }
            }

            @Override
            public void onGetResponseError(int requestCode, VolleyError e) {
            }
        }, false);
    }

    /**
     * Shows the clock-in result dialog: clock_icon1 for an abnormal punch and clock_icon2
     * otherwise, 上班 for status "1" and 下班 for anything else, positioned 40 px down. Tapping the
     * icon dismisses it, and each call replaces the dialog field.
     */
    private void showAttenceDialog(final boolean isAbnormal, final String status, String pictureTime) {
        dialog = new Dialog(mContext, R.style.edit_AlertDialog_style);
        dialog.setContentView(R.layout.attence_dialog);
        tv_type = dialog.findViewById(R.id.tv_type);
        iv_attence = dialog.findViewById(R.id.iv_attence);
        tv_attenceTime = dialog.findViewById(R.id.tv_attenceTime);

        if (isAbnormal) {
            iv_attence.setBackgroundResource(R.mipmap.clock_icon1);
        } else {
            iv_attence.setBackgroundResource(R.mipmap.clock_icon2);
        }
        if (TextUtils.equals("1", status)) {
            tv_type.setText("上班");
        } else {
            tv_type.setText("下班");
        }
        // The last five characters of a "yyyy-MM-dd HH:mm" string are the HH:mm part, so a time
        // ending in "08:31" shows "08:31".
        tv_attenceTime.setText(pictureTime.substring(pictureTime.length() - 5));
        dialog.setCanceledOnTouchOutside(true);
        //将属性设置给窗体
        WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
        //x、y为手机屏幕中的坐标
        wl.x = 0;
        wl.y = 40;
        dialog.onWindowAttributesChanged(wl);
        iv_attence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    // 打卡接口
    /***
     * @param attenceType 考勤类型
     * @param status  状态1：签入，2：签出
     * @param date            打卡时间
     * @param isAbnormal 是否是异常
     */
    private void requestAttenceDo(final String attenceType, final String status, final String date, final boolean isAbnormal) {

        // The time sent is the device clock at the moment of the request, formatted to minutes;
        // the same string is later shown in the result dialog.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        final String dateTime = sdf.format(new Date());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("JTOKEN", getToken());
        params.put("type", attenceType);
        params.put("status", status);
        params.put("time", dateTime);

        // Joined as longitude;latitude;radius, in that order, from the area isAre matched.
        String latitude=mLongitude + ";" + mLatitude +";"+ mRadius;
            params.put("latitude",latitude);
        Log.e("latitude", latitude);
        Log.e("requestAttenceDo", "latitude:type=" + attenceType + ", status=" + status + ", time=" + dateTime + ", latitude=" + latitude);
        HttpLoader.post(MainUrl.URL_ATTENCE_DO, params, RBResponse.class, MainUrl.CODE_ATTENCE_DO, new HttpLoader.ResponseListener() {
            @Override
            public void onGetResponseSuccess(int requestCode, RBResponse response) {
                Log.e("requestAttenceDo", "onGetResponseSuccess:" + response.toString());
                try {
                    Log.e("requestAttenceDo", "111111:" + response.toString());

                    JSONObject jsonObject = new JSONObject(response.getResponse());
                    // Success is read from the "success" field of the response body; on success
                    // today's list is reloaded and the result dialog shown, otherwise the server
                    // message is toasted twice, through showToast and through Toast.
                    if (jsonObject.optBoolean("success") == true) {
                        Log.e("requestAttenceDo", "222222:" + response.toString());

                        loadData(systemDate);
                        showAttenceDialog(isAbnormal, status, dateTime);
                    } else {
                        Log.e("requestAttenceDo", "333333:" + response.toString());

                        String message = jsonObject.optString("message");
                        showToast("打卡失败" + message);
                        Toast.makeText(getContext(), "打卡失败" + message, Toast.LENGTH_LONG)
                                .show();
                    }
                } catch (JSONException e) {
                    Log.e("requestAttenceDo", "44444:" + response.toString());
                    e.printStackTrace();
                }
            }

            // A network error only toasts a generic failure; no local state changes.
            @Override
            public void onGetResponseError(int requestCode, VolleyError e) {
                showToast("请求失败");
                Log.e("requestAttenceDo", "VolleyError:" + e.getMessage());
            }
        }, false);
    }


    private void type(String d) {
        if (TextUtils.equals("0", d)) {

        }
    }

    //定位
    private void location() {
        // Builds a high-accuracy, one-shot location client with address lookup and mock locations
        // turned off, and sets the map's location dot to refresh every 2000 ms. aMap must already
        // be assigned. The result arrives in onLocationChanged.
        mLocationClient = new AMapLocationClient(getActivity());
        mLocationClient.setLocationListener(this);
        //设置定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setOnceLocation(true);
        //设置是否强制刷新WIFI，默认为强制刷新
        mLocationOption.setWifiActiveScan(true);
        //设置是否允许模拟位置,默认为false，不允许模拟位置
        mLocationOption.setMockEnable(false);
        mLocationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.interval(2000);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * Error code 0 marks a valid fix. That fix updates the coordinates isAre relies on, is passed
     * to the map listener, and centres the camera at zoom 17. Other codes are only logged, leaving
     * the previous coordinates in place.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                aMapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                myLatitude = aMapLocation.getLatitude();
                myLongitude = aMapLocation.getLongitude();
                Log.e("Amap", "location , getLatitude:" + aMapLocation.getLatitude()
                        + ", getLongitude:" + aMapLocation.getLongitude());
                // mListener is the map's handle set in activate; forwarding the fix lets the map
                // draw the location dot.
                mListener.onLocationChanged(aMapLocation);
                aMap.moveCamera(CameraUpdateFactory.zoomTo(17.0F));
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(aMapLocation.getLatitude(),
                        aMapLocation.getLongitude())));

                // 定位
                mListener.onLocationChanged(aMapLocation);
                //地址
                StringBuffer buffer = new StringBuffer();
                buffer.append(aMapLocation.getProvince() + aMapLocation.getCity() + aMapLocation.getDistrict() + aMapLocation.getStreet() + aMapLocation.getStreetNum());
            } else {
                Log.e("AmapError", "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
        }
    }

    /**
     * The map calls this after setLocationSource and hands in the listener used to draw the
     * device's position.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
    }

    /**
     * The map calls this when it stops wanting location updates, dropping the stored listener.
     */
    @Override
    public void deactivate() {
        mListener = null;
    }

    /**
     * Stops the tick loop so no more messages reach the handler, and tears down the location
     * client and the MapView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();
        mHandler.removeMessages(WAHT);
        mapView.onDestroy();
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();
    }
}
