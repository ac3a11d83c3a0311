package com.obbelor.wisdomeducation.utils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Http请求工具类(单例模式)
 */
public class HttpUtils {
    private static final String TAG = "HttpUtils";

    /**
     * The client and handler are static, but they are assigned only in the private constructor.
     * The static deliver methods rely on getInstance() having run, and every public request path
     * calls it before anything is delivered.
     */
    private static OkHttpClient mOkHttpClient;
    /**
     * Timeouts are in seconds: connect and write 40, read 80. They apply to every request made
     * through this class.
     */
    private static final int WRITE_TIME = 40;
    private static final int CONN_TIME = 40;
    private static final int READ_TIME = 80;
    private static HttpUtils mHttpUtils;
    private static Handler mHandler;

    public static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/*");
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");

    private HttpUtils() {
        // 创建OKHttpClient
        mOkHttpClient = new OkHttpClient()
                .newBuilder()
                .writeTimeout(WRITE_TIME, TimeUnit.SECONDS)
                .readTimeout(READ_TIME, TimeUnit.SECONDS)
                .connectTimeout(CONN_TIME, TimeUnit.SECONDS)
                .build();
        // 创建Handler对象
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The first call creates the single instance, which builds the shared client and a handler
     * bound to the main looper.
     */
    private static HttpUtils getInstance() {
        if (mHttpUtils == null) {
            synchronized (HttpUtils.class) {
                if (mHttpUtils == null) {
                    mHttpUtils = new HttpUtils();
                }
            }
        }
        return mHttpUtils;
    }

    private static Gson mGson;

    /**
     * One lazily created Gson is shared by all response parsing.
     */
    public static Gson getGson() {
        if (mGson == null) {
            synchronized (HttpUtils.class) {
                if (mGson == null) {
                    mGson = new Gson();
                }
            }
        }
        return mGson;
    }

    /**
     * url拼接
     *
     * @param url
     * @param params
     * @return
     */
    private String url_splice(String url, Map<String, String> params) {
        // With null params the url is returned untouched, with no "?" added.
        if (params == null) {
            return url;
        }
        String linkStr = "&";
        // A "?" is always appended, so an empty but non-null map yields url + "?".
        StringBuilder sb = new StringBuilder(url);
        sb.append("?");
        Iterator<String> iterator = params.keySet().iterator();
        String key;
        String value;
        while (iterator.hasNext()) {
            key = iterator.next();
            value = params.get(key);
            // Null or empty values are dropped together with their key: {a="1", b=""} gives
            // "url?a=1".
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            try {
                // Keys and values are form-encoded as UTF-8, so a space becomes "+" and "&"
                // becomes "%26".
                sb.append(URLEncoder.encode(key, "UTF-8"));
                sb.append("=");
                sb.append(URLEncoder.encode(value, "UTF-8"));
                sb.append(linkStr);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        String s = sb.toString();
        // This strips the single trailing "&" left by the loop. If every value was skipped, the
        // string ends in "?" and is left as it is.
        if (!TextUtils.isEmpty(s) && s.endsWith(linkStr)) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    /**
     * 内部Json数据Get方式异步请求接口
     *
     * @param url      地址
     * @param params   参数集合
     * @param clz      解析类
     * @param callBack 请求返回数据回调
     * @param <T>      解析类型
     */
    private <T extends Results> void inner_getRequest(String url, int tag, final Map<String, String> header, final Map<String, String> params, final Class<T> clz, final RequestCallBack<T> callBack) {
        //获取请求实例
        final Request.Builder requestBuilder = new Request.Builder().tag(tag).url(url_splice(url, params));
        //判断是否在头中添加参数
        if (header != null) {
            //设置请求头
            for (String key : header.keySet()) {
                requestBuilder.addHeader(key, header.get(key));
            }
        }
        Request request = requestBuilder.build();
        // OkHttp calls these methods on a worker thread. Results reach the caller only through the
        // handler posts in deliverDataFailure and deliverDataSuccess.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                deliverDataFailure(request, e, callBack);
                // The caller's header and params maps are emptied once the call ends, on success
                // or failure. A map passed in cannot be reused for a later request.
                if (header != null) {
                    header.clear();
                }
                if (params != null) {
                    params.clear();
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if (response.isSuccessful()) {
                    // Only 2xx codes count as success. string() reads the whole body into memory
                    // before it is posted.
                    deliverDataSuccess(response.body().string(), clz, callBack);
                } else {
                    // A non-2xx response is reported as a failure with a message-less IOException.
                    // The status code and body are not passed on.
                    deliverDataFailure(request, new IOException(), callBack);
                }
                if (header != null) {
                    header.clear();
                }
                if (params != null) {
                    params.clear();
                }
            }
        });

    }

    /**
     * 内部文件Get方式异步请求接口
     *
     * @param url      地址
     * @param params   参数集合
     * @param fileName 保存的文件名
     * @param callBack 请求返回数据回调
     */
    private void inner_getFileRequest(String url, int tag, final Map<String, String> header, final Map<String, String> params, final String fileName, final RequestCallBack<Results> callBack) {
        //获取请求实例
        final Request.Builder requestBuilder = new Request.Builder().tag(tag).url(url_splice(url, params));
        //判断是否在头中添加参数
        if (header != null) {
            //设置请求头
            for (String key : header.keySet()) {
                requestBuilder.addHeader(key, header.get(key));
            }
        }
        Request request = requestBuilder.build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                deliverDataFailure(request, e, callBack);
                if (header != null) {
                    header.clear();
                }
                if (params != null) {
                    params.clear();
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if (response.isSuccessful()) {
                    //文件请求返回
                    InputStream is = response.body().byteStream();
                    // The file goes into the system downloads folder under fileName. An existing
                    // file with that name is overwritten.
                    File file = new File(FileUtils.getSystemDownloadsFolder() + File.separator + fileName);
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(file);
                        // The body is copied in 1024-byte chunks, so a large download is never held
                        // whole in memory.
                        byte[] buf = new byte[1024];
                        int bytesRead;
                        while ((bytesRead = is.read(buf)) != -1) {
                            fos.write(buf, 0, bytesRead);
                        }
                        fos.flush();
                        deliverDataSuccess(file.getPath(), null, callBack);
                    } catch (IOException e) {
                        // A failed read or write reaches the callback as a failure.
                        deliverDataFailure(request, e, callBack);
                    } finally {
                        is.close();
                        if (fos != null) {
                            fos.close();
                        }
                    }
                } else {
                    deliverDataFailure(request, new IOException(), callBack);
                }
                if (header != null) {
                    header.clear();
                }
                if (params != null) {
                    params.clear();
                }
            }
        });
    }

    /**
     * 内部Json数据Post方式异步请求接口(提交键值对)
     *
     * @param url      地址
     * @param params   参数集合
     * @param clz      解析类
     * @param callBack 请求返回数据回调
     * @param <T>      解析类型
     */
    private <T extends Results> void inner_postRequest(String url, int tag, final Map<String, String> header, final Map<String, String> params, final Class<T> clz, final RequestCallBack<T> callBack) {
        // Fields are sent as multipart/form-data. Entries with null or empty values are left out.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (TextUtils.isEmpty(entry.getValue())) {
                    continue;
                }
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        //获取请求实例
        final Request.Builder requestBuilder = new Request.Builder().url(url).tag(tag).post(builder.build());
        //判断是否在头中添加参数
        if (header != null) {
            //设置请求头
            for (String key : header.keySet()) {
                requestBuilder.addHeader(key, header.get(key));
            }
        }
        Request request = requestBuilder.build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                deliverDataFailure(request, e, callBack);
                if (header != null) {
                    header.clear();
                }
                if (params != null) {
                    params.clear();
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if (response.isSuccessful()) {
                    deliverDataSuccess(response.body().string(), clz, callBack);
                } else {
                    deliverDataFailure(request, new IOException(), callBack);
                }
                if (header != null) {
                    header.clear();
                }
                if (params != null) {
                    params.clear();
                }
            }
        });
    }

    /**
     * 内部Json数据Post方式异步请求接口(提交Json数据)
     *
     * @param url      地址
     * @param params   参数
     * @param clz      解析类
     * @param callBack 请求返回数据回调
     * @param <T>      解析类型
     */
    private <T extends Results> void inner_postJsonRequest(String url, int tag, final Map<String, String> header, final String params, final Class<T> clz, final RequestCallBack<T> callBack) {
        // 创建请求体
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, params);
        //获取请求实例
        final Request.Builder requestBuilder = new Request.Builder().tag(tag).url(url).post(body);
        //判断是否在头中添加参数
        if (header != null) {
            //设置请求头
            for (String key : header.keySet()) {
                requestBuilder.addHeader(key, header.get(key));
            }
        }
        // The body is the caller's JSON string as given, typed application/json. Only the header
        // map is cleared afterwards, because params is a String.
        final Request request = requestBuilder.build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                deliverDataFailure(request, e, callBack);
                if (header != null) {
                    header.clear();
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if (response.isSuccessful()) {
                    deliverDataSuccess(response.body().string(), clz, callBack);
                } else {
                    deliverDataFailure(request, new IOException(), callBack);
                }
                if (header != null) {
                    header.clear();
                }
            }
        });
    }

    /**
     * 内部文件Post方式异步请求接口
     *
     * @param url      地址
     * @param params   参数集合
     * @param clz      解析类
     * @param callBack 请求返回数据回调
     * @param <T>      解析类型
     */
    private <T extends Results> void inner_postFileRequest(String url, int tag, final Map<String, String> header, final Map<String, Object> params, final Class<T> clz, final RequestCallBack<T> callBack) {
        // A null params map fails at once through the main-thread handler, with a null request and
        // no network call.
        if (params == null) {
            deliverDataFailure(null, new IOException(), callBack);
            return;
        }
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object object = entry.getValue();
            // A File value becomes a file part named after the file, with no content type of its
            // own. Any other value is sent as its toString() and is skipped when null or empty.
            if (object instanceof File) {
                File file = (File) object;
                builder.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(null, file));
            } else {
                if (object == null || TextUtils.isEmpty(object.toString())) {
                    continue;
                }
                builder.addFormDataPart(entry.getKey(), object.toString());
            }
        }
        //获取请求实例
        final Request.Builder requestBuilder = new Request.Builder().url(url).tag(tag).post(builder.build());
        //判断是否在头中添加参数
        if (header != null) {
            //设置请求头
            for (String key : header.keySet()) {
                requestBuilder.addHeader(key, header.get(key));
            }
        }
        final Request request = requestBuilder.build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                deliverDataFailure(request, e, callBack);
                if (header != null) {
                    header.clear();
                }
                // params cannot be null here, because a null map returned early above.
                params.clear();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if (response.isSuccessful()) {
                    deliverDataSuccess(response.body().string(), clz, callBack);
                } else {
                    deliverDataFailure(request, new IOException(), callBack);
                }
                if (header != null) {
                    header.clear();
                }
                if (params != null) {
                    params.clear();
                }
            }
        });
    }

    /**
     * 返回失败数据
     *
     * @param request  请求体
     * @param e        异常
     * @param callBack 请求返回数据回调
     */
    private static void deliverDataFailure(final Request request, final IOException e, final RequestCallBack callBack) {
        // The failure is posted to the main looper so callbacks can touch views. A null callBack
        // makes the failure silent.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onFailureResponse(request, e);
                }
            }
        });
    }

    /**
     * 返回成功数据
     *
     * @param response 返回数据
     * @param clz      解析类
     * @param callBack 请求返回数据回调
     * @param <T>      解析类型
     */
    private static <T extends Results> void deliverDataSuccess(final String response, final Class<T> clz, final RequestCallBack<T> callBack) {
        // The success is also posted to the main looper. Parsing happens there, on the main
        // thread, not on the network thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    Results data;
                    if (clz != null) {
                        try {
                            // For an empty body Gson returns null instead of throwing, so
                            // onSuccessResponse can receive null.
                            data = getGson().fromJson(response, clz);
                        } catch (JsonSyntaxException e) {
                            // When the body does not fit clz, a blank clz instance gets only code
                            // and error from a parse as base Results, and its data is set to null.
                            try {
                                // clz needs an accessible no-arg constructor. Otherwise the caller
                                // gets onFailureResponse with a null request instead of a result.
                                data = clz.newInstance();
                                try {
                                    Results result = getGson().fromJson(response, Results.class);
                                    data.setCode(result.getCode());
                                    data.setError(result.getError());
                                    data.setData(null);
                                } catch (JsonSyntaxException e1) {
                                    // The body is not JSON at all. Code 400 marks this, and the
                                    // raw text is kept in data.
                                    data.setCode(400);
                                    data.setData(response);
                                }
                            } catch (InstantiationException | IllegalAccessException e1) {
                                callBack.onFailureResponse(null, new IOException());
                                return;
                            }
                        }
                    } else {
                        try {
                            data = getGson().fromJson(response, Results.class);
                        } catch (JsonSyntaxException e) {
                            data = new Results();
                            data.setCode(400);
                            data.setData(response);
                        }
                    }
                    // This is an unchecked cast. When clz is null, data is a plain Results, which
                    // the overloads passing null pair with a RequestCallBack<Results>. The list
                    // returned by the callback is ignored.
                    callBack.onSuccessResponse((T) data);
                }
            }
        });
    }

    /**
     * 内部Json数据Get方式异步请求接口
     *
     * @param url      地址
     * @param tag      标记(区分请求)
     * @param params   参数集合
     * @param clz      解析类
     * @param callBack 请求返回数据回调
     * @param <T>      解析类型
     */
    public static <T extends Results> void get(String url, int tag, Map<String, String> header, Map<String, String> params, Class<T> clz, RequestCallBack<T> callBack) {
        getInstance().inner_getRequest(url, tag, header, params, clz, callBack);
    }

    /**
     * 内部Json数据Get方式异步请求接口
     *
     * @param url      地址
     * @param tag      标记(区分请求)
     * @param params   参数集合
     * @param clz      解析类
     * @param callBack 请求返回数据回调
     * @param <T>      解析类型
     */
    public static <T extends Results> void get(String url, int tag, Map<String, String> params, Class<T> clz, RequestCallBack<T> callBack) {
        get(url, tag, null, params, clz, callBack);
    }

    /**
     * 内部Json数据Get方式异步请求接口
     *
     * @param url      地址
     * @param tag      标记(区分请求)
     * @param params   参数集合
     * @param callBack 请求返回数据回调
     */
    public static void get(String url, int tag, Map<String, String> params, RequestCallBack<Results> callBack) {
        get(url, tag, params, null, callBack);
    }

    // 未指定标记时自动生成的请求标记(递减)
    @SuppressLint("UseSparseArrays")
    private static int code = 0x1FFFFFFF;

    /**
     * 内部Json数据Get方式异步请求接口
     *
     * @param url      地址
     * @param params   参数集合
     * @param clz      解析类
     * @param callBack 请求返回数据回调
     * @param <T>      解析类型
     */
    public static <T extends Results> void get(String url, Map<String, String> header, Map<String, String> params, Class<T> clz, RequestCallBack<T> callBack) {
        // Untagged calls draw tags from one counter that counts down from 0x1FFFFFFF (536870911).
        // This overload decrements before use, so a first untagged get uses 536870910. The other
        // overloads use code-- and pass the value from before the decrement.
        code--;
        get(url, code, header, params, clz, callBack);
    }

    /**
     * 内部Json数据Get方式异步请求接口
     *
     * @param url      地址
     * @param params   参数集合
     * @param clz      解析类
     * @param callBack 请求返回数据回调
     * @param <T>      解析类型
     */
    public static <T extends Results> void get(String url, Map<String, String> params, Class<T> clz, RequestCallBack<T> callBack) {
        get(url, null, params, clz, callBack);
    }

    /**
     * 内部Json数据Get方式异步请求接口
     *
     * @param url      地址
     * @param params   参数集合
     * @param callBack 请求返回数据回调
     */
    public static void get(String url, Map<String, String> params, RequestCallBack<Results> callBack) {
        get(url, params, null, callBack);
    }

    /**
     * 内部文件Get方式异步请求接口
     *
     * @param url      地址
     * @param tag      标记(区分请求)
     * @param params   参数集合
     * @param fileName 保存的文件名
     * @param callBack 请求返回数据回调
     */
    public static void getFile(String url, int tag, Map<String, String> header, Map<String, String> params, String fileName, RequestCallBack<Results> callBack) {
        getInstance().inner_getFileRequest(url, tag, header, params, fileName, callBack);
    }

    /**
     * 内部文件Get方式异步请求接口
     *
     * @param url      地址
     * @param tag      标记(区分请求)
     * @param params   参数集合
     * @param fileName 保存的文件名
     * @param callBack 请求返回数据回调
     */
    public static void getFile(String url, int tag, Map<String, String> params, String fileName, RequestCallBack<Results> callBack) {
        getFile(url, tag, null, params, fileName, callBack);
    }

    /**
     * 内部文件Get方式异步请求接口
     *
     * @param url      地址
     * @param params   参数集合
     * @param fileName 保存的文件名
     * @param callBack 请求返回数据回调
     */
    public static void getFile(String url, Map<String, String> params, String fileName, RequestCallBack<Results> callBack) {
        // This is a post-decrement, so the current value is used: 536870911 if this is the first
        // untagged request.
        getFile(url, code--, params, fileName, callBack);
    }

    /**
     * 内部文件Get方式异步请求接口
     *
     * @param url      地址
     * @param fileName 保存的文件名
     * @param callBack 请求返回数据回调
     */
    public static void getFile(String url, String fileName, RequestCallBack<Results> callBack) {
        getFile(url, null, fileName, callBack);
    }

    /**
     * 内部Json数据Post方式异步请求接口(提交键值对)
     *
     * @param url      地址
     * @param tag      标记(区分请求)
     * @param params   参数集合
     * @param clz      解析类
     * @param callBack 请求返回数据回调
     * @param <T>      解析类型
     */
    public static <T extends Results> void post(String url, int tag, Map<String, String> header, Map<String, String> params, Class<T> clz, RequestCallBack<T> callBack) {
        getInstance().inner_postRequest(url, tag, header, params, clz, callBack);
    }

    /**
     * 内部Json数据Post方式异步请求接口(提交键值对)
     *
     * @param url      地址
     * @param tag      标记(区分请求)
     * @param params   参数集合
     * @param clz      解析类
     * @param callBack 请求返回数据回调
     * @param <T>      解析类型
     */
    public static <T extends Results> void post(String url, int tag, Map<String, String> params, Class<T> clz, RequestCallBack<T> callBack) {
        post(url, tag, null, params, clz, callBack);
    }

    /**
     * 内部Json数据Post方式异步请求接口(提交键值对)
     *
     * @param url      地址
     * @param tag      标记(区分请求)
     * @param params   参数集合
     * @param callBack 请求返回数据回调
     */
    public static void post(String url, int tag, Map<String, String> params, RequestCallBack<Results> callBack) {
        post(url, tag, params, null, callBack);
    }

    /**
     * 内部Json数据Post方式异步请求接口(提交键值对)
     *
     * @param url      地址
     * @param params   参数集合
     * @param clz      解析类
     * @param callBack 请求返回数据回调
     * @param <T>      解析类型
     */
    public static <T extends Results> void post(String url, Map<String, String> header, Map<String, String> params, Class<T> clz, RequestCallBack<T> callBack) {
        post(url, code--, header, params, clz, callBack);
    }

    /**
     * 内部Json数据Post方式异步请求接口(提交键值对)
     *
     * @param url      地址
     * @param params   参数集合
     * @param clz      解析类
     * @param callBack 请求返回数据回调
     * @param <T>      解析类型
     */
    public static <T extends Results> void post(String url, Map<String, String> params, Class<T> clz, RequestCallBack<T> callBack) {
        // A fresh empty header map is passed rather than null, and it is cleared after the call
        // like any other.
        post(url, new HashMap<String, String>(), params, clz, callBack);
    }

    /**
     * 内部Json数据Post方式异步请求接口(提交键值对)
     *
     * @param url      地址
     * @param params   参数集合
     * @param callBack 请求返回数据回调
     */
    public static void post(String url, Map<String, String> params, RequestCallBack<Results> callBack) {
        post(url, params, null, callBack);
    }

    /**
     * 内部文件Post方式异步请求接口
     *
     * @param url      地址
     * @param tag      标记(区分请求)
     * @param params   参数集合
     * @param clz      解析类
     * @param callBack 请求返回数据回调
     * @param <T>      解析类型
     */
    public static <T extends Results> void postFile(String url, int tag, Map<String, String> header, Map<String, Object> params, Class<T> clz, RequestCallBack<T> callBack) {
        getInstance().inner_postFileRequest(url, tag, header, params, clz, callBack);
    }

    /**
     * 内部文件Post方式异步请求接口
     *
     * @param url      地址
     * @param tag      标记(区分请求)
     * @param params   参数集合
     * @param clz      解析类
     * @param callBack 请求返回数据回调
     * @param <T>      解析类型
     */
    public static <T extends Results> void postFile(String url, int tag, Map<String, Object> params, Class<T> clz, RequestCallBack<T> callBack) {
        postFile(url, tag, null, params, clz, callBack);
    }

    /**
     * 内部文件Post方式异步请求接口
     *
     * @param url      地址
     * @param tag      标记(区分请求)
     * @param params   参数集合
     * @param callBack 请求返回数据回调
     */
    public static void postFile(String url, int tag, Map<String, Object> params, RequestCallBack<Results> callBack) {
        postFile(url, tag, params, null, callBack);
    }

    /**
     * 内部文件Post方式异步请求接口
     *
     * @param url      地址
     * @param params   参数集合
     * @param clz      解析类
     * @param callBack 请求返回数据回调
     * @param <T>      解析类型
     */
    public static <T extends Results> void postFile(String url, Map<String, String> header, Map<String, Object> params, Class<T> clz, RequestCallBack<T> callBack) {
        postFile(url, code--, header, params, clz, callBack);
    }

    /**
     * 内部文件Post方式异步请求接口
     *
     * @param url      地址
     * @param params   参数集合
     * @param clz      解析类
     * @param callBack 请求返回数据回调
     * @param <T>      解析类型
     */
    public static <T extends Results> void postFile(String url, Map<String, Object> params, Class<T> clz, RequestCallBack<T> callBack) {
        postFile(url, null, params, clz, callBack);
    }

    /**
     * 内部文件Post方式异步请求接口
     *
     * @param url      地址
     * @param params   参数集合
     * @param callBack 请求返回数据回调
     */
    public static void postFile(String url, Map<String, Object> params, RequestCallBack<Results> callBack) {
        postFile(url, params, null, callBack);
    }

    /**
     * 内部Json数据Post方式异步请求接口(提交Json数据)
     *
     * @param url      地址
     * @param tag      标记(区分请求)
     * @param params   参数
     * @param clz      解析类
     * @param callBack 请求返回数据回调
     * @param <T>      解析类型
     */
    public static <T extends Results> void postJson(String url, int tag, Map<String, String> header, String params, Class<T> clz, RequestCallBack<T> callBack) {
        getInstance().inner_postJsonRequest(url, tag, header, params, clz, callBack);
    }

    /**
     * 内部Json数据Post方式异步请求接口(提交Json数据)
     *
     * @param url      地址
     * @param tag      标记(区分请求)
     * @param params   参数
     * @param clz      解析类
     * @param callBack 请求返回数据回调
     * @param <T>      解析类型
     */
    public static <T extends Results> void postJson(String url, int tag, String params, Class<T> clz, RequestCallBack<T> callBack) {
        postJson(url, tag, null, params, clz, callBack);
    }

    /**
     * 内部Json数据Post方式异步请求接口(提交Json数据)
     *
     * @param url      地址
     * @param params   参数
     * @param clz      解析类
     * @param callBack 请求返回数据回调
     * @param <T>      解析类型
     */
    public static <T extends Results> void postJson(String url, String params, Class<T> clz, RequestCallBack<T> callBack) {
        postJson(url, code--, params, clz, callBack);
    }

    /**
     * 内部Json数据Post方式异步请求接口(提交Json数据)
     *
     * @param url      地址
     * @param params   参数
     * @param clz      解析类
     * @param callBack 请求返回数据回调
     * @param <T>      解析类型
     */
    public static <T extends Results> void postJson(String url, Map<String, String> header, String params, Class<T> clz, RequestCallBack<T> callBack) {
        postJson(url, code--, header, params, clz, callBack);
    }

    /**
     * 内部Json数据Post方式异步请求接口(提交Json数据)
     *
     * @param url      地址
     * @param params   参数
     * @param callBack 请求返回数据回调
     */
    public static void postJson(String url, String params, RequestCallBack<Results> callBack) {
        postJson(url, params, null, callBack);
    }

    /**
     * MD5摘要
     *
     * @param str
     * @return
     */
    public static String MD5(String str) {
        try {
            StringBuilder sb = new StringBuilder();
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            byte[] bs = md5.digest(str.getBytes());
            for (byte b : bs) {
                // Masking with 0xFF turns a negative byte into 0-255, so -1 prints "ff" and not
                // "ffffffff".
                String s = Integer.toHexString(b & 0xFF);
                // Each byte is padded to two digits: 0x0A gives "0a". The result is always 32
                // lowercase hex chars.
                if (s.length() == 1) {
                    s = "0" + s;
                }
                sb.append(s);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // An empty string is returned only when MD5 is unavailable.
        return "";
    }

    /**
     * 生成指定位数的随机数
     */
    public static long createRandomNumber(int bits) {
        // This builds bits random decimal digits and parses them, so leading zeros vanish: "0427"
        // returns 427. A bits value of 0 parses "" and throws NumberFormatException. Nineteen or
        // more digits can exceed Long.MAX_VALUE and throw as well.
        StringBuilder n = new StringBuilder();
        for (int i = 0; i < bits; i++) {
            int c = (int) (Math.random() * 10);
            n.append(c);
        }
        return Long.valueOf(n.toString());
    }

    /**
     * 请求返回数据回调接口
     *
     * @param <T>
     */
    public interface RequestCallBack<T extends Results> {

        /**
         * 成功数据返回回调
         *
         * @param results
         */
        List<String> onSuccessResponse(T results);

        /**
         * 失败数据返回回调
         *
         * @param request 请求体
         * @param e       异常
         */
        void onFailureResponse(Request request, IOException e);
    }
}
