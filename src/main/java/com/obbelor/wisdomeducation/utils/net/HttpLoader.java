/*
 * Wraps a shared Volley queue to send GET and POST calls whose JSON replies are parsed into
 * RBResponse subclasses and handed to a ResponseListener along with a caller-chosen request code.
 * Each call goes through one of two request methods. These build a GsonRequest, may first serve a
 * cached copy from the app cache directory, and record the request in a static in-flight map keyed
 * by request code, so a duplicate code is ignored until a reply, error or cancellation clears it.
 * Replies typed as an invalid token start a re-login that stores a fresh token for later POST
 * headers.
 */
package com.obbelor.wisdomeducation.utils.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obbelor.wisdomeducation.base.BaseApplication;
import com.obbelor.wisdomeducation.bean.LoginEntity;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.utils.HttpUtils;
import com.obbelor.wisdomeducation.utils.MD5Utils;
import com.obbelor.wisdomeducation.utils.SharedPreferencesUtils;
import com.obbelor.wisdomeducation.utils.util.FileCopyUtils;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpLoader {

    /**
     * Set once when the class loads, like the queue and image loader below, so
     * BaseApplication.getInstance() must already return the application before HttpLoader is first
     * used.
     */
    private static Context context = BaseApplication.getInstance();
    private static final String TAG = HttpLoader.class.getName();

    /**
     * Maps each request code to its pending request. While an entry exists, any new call with the
     * same code gets the old request back instead of a new send.
     */
    private static final HashMap<Integer, Request> mInFlightRequests = new HashMap<Integer, Request>();
    private static RequestQueue mRequestQueue = Volley.newRequestQueue(BaseApplication.getInstance());
    /**
     * Shares the data requests' queue, with LevelTwoLruBitmapCache as its bitmap cache.
     */
    private static ImageLoader mImageLoader = new ImageLoader(mRequestQueue, new LevelTwoLruBitmapCache(BaseApplication.getInstance()));

    /**
     * Network only: caching is off and the read type is WebOnly, so no cache file is read.
     */
    public static Request get(String url, Map<String, String> params, Class<? extends RBResponse> clazz, int requestCode, ResponseListener listener) {
        return request(new Build().method(Request.Method.GET).url(url).params(params).clazz(clazz).requestCode(requestCode).listener(listener).isCache(false).cacheReadType(HttpLoader.CacheReadType.CacheReadTypeWebOnly.ordinal()));
    }

    /**
     * True turns caching on and picks CacheOrWeb, so a fresh cached reply is delivered with no
     * network request; false behaves like the overload above.
     */
    public static Request get(String url, Map<String, String> params, Class<? extends RBResponse> clazz, int requestCode, ResponseListener listener, boolean isClearCache) {
        return request(new Build().method(Request.Method.GET).url(url).params(params).clazz(clazz).requestCode(requestCode).listener(listener).isCache(isClearCache).cacheReadType(isClearCache ? HttpLoader.CacheReadType.CacheReadTypeCacheOrWeb.ordinal() : HttpLoader.CacheReadType.CacheReadTypeWebOnly.ordinal()));
    }

    /**
     * Passes a CacheReadType ordinal straight through, so the caller can choose any of the four
     * read modes.
     */
    public static Request get(String url, Map<String, String> params, Class<? extends RBResponse> clazz, int requestCode, boolean hasCache, int cacheReadType, ResponseListener listener) {
        return request(new Build().method(Request.Method.GET).url(url).params(params).clazz(clazz).requestCode(requestCode).listener(listener).isCache(hasCache).cacheReadType(cacheReadType));
    }

    /**
     * POST calls take the older request path, which never reads the cache.
     */
    public static Request post(String url, Map<String, String> params, Class<? extends RBResponse> clazz, int requestCode, ResponseListener listener) {
        return request(Request.Method.POST, url, params, clazz, requestCode, listener, false);
    }

    public static Request post(String url, Map<String, String> params, Class<? extends RBResponse> clazz, int requestCode, ResponseListener listener, boolean isClearCache) {
        return request(Request.Method.POST, url, params, clazz, requestCode, listener, isClearCache);
    }

    /**
     * Older path used by post. For GET it reads the cache and then still queues the network
     * request, so a listener can get a cached success followed by a network success.
     */
    private static Request request(int method, String url, Map<String, String> params, Class<? extends RBResponse> clazz, int requestCode, ResponseListener listener, boolean isClearCache) {
        Request<?> request = mInFlightRequests.get(requestCode);
        Log.i(TAG, "\nmethod:"+(method==Request.Method.GET?"GET":"POST")+"\nurl:"+url+"\nparam\n"+new Gson().toJson(params));
        if (request == null) {
            if (method == Request.Method.GET) {
                // The query string goes into the URL and body params are null, so the URL alone
                // carries the parameters and also names the cache file.
                request = makeGsonGetRequest(url+buildGetParam(params), null, clazz, requestCode, listener, isClearCache);
                tryLoadCacheResponse(request, requestCode, listener);
            } else {
                request = makeGsonPostRequest(url, params, clazz, requestCode, listener, isClearCache);
            }
            ALog.d("Handle request by network!");
            return addRequest(request, requestCode);
        }

        // The existing request is returned as is and the new listener is not attached, so only the
        // first caller hears the result.
        ALog.i("Hi guy,the request (RequestCode is " + requestCode + ")  is already in-flight , So Ignore!");
        return request;
    }

    /**
     * Builder path used by the get overloads; the CacheReadType ordinal decides whether the cache
     * is read and whether the network is used.
     */
    private static Request request(Build build){
        Request<?> request = mInFlightRequests.get(build.requestCode);
        Log.i(TAG, "\nmethod:"+(build.method==Request.Method.GET?"GET":"POST")+"\nurl:"+build.url+"\nparam\n"+new Gson().toJson(build.params));
        if (request == null) {
            if (build.method == Request.Method.GET) {
                request = makeGsonGetRequest(build.url+buildGetParam(build.params), null, build.clazz, build.requestCode, build.listener, build.isCache);

                // CacheOnly returns before addRequest, so the request is never queued or recorded
                // as in flight, and nothing is delivered on a cache miss.
                if (build.cacheReadType == HttpLoader.CacheReadType.CacheReadTypeCacheOnly.ordinal()) {
                    tryLoadCacheResponse(request, build.requestCode, build.listener);
                    return request;
                } else if(build.cacheReadType == HttpLoader.CacheReadType.CacheReadTypeCacheAndWeb.ordinal()){
                    tryLoadCacheResponse(request, build.requestCode, build.listener);
                }else{
                    // CacheOrWeb goes to the network only when the cache read fails; WebOnly or
                    // any other value skips the cache.
                    if(build.cacheReadType == HttpLoader.CacheReadType.CacheReadTypeCacheOrWeb.ordinal()){
                        if(tryLoadCacheResponse(request, build.requestCode, build.listener)){
                            return request;
                        }
                    }
                }
            } else {
                request = makeGsonPostRequest(build.url, build.params, build.clazz, build.requestCode, build.listener, build.isCache);
            }
            ALog.d("Handle request by network!");
            return addRequest(request, build.requestCode);
        }
        ALog.i("Hi guy,the request (RequestCode is " + build.requestCode + ")  is already in-flight , So Ignore!");
        return request;
    }

    /**
     * The map entry is written even for a null request; only the queue add is guarded.
     */
    public static Request addRequest(Request<?> request, int requestCode) {
        mInFlightRequests.put(requestCode, request);
        if (mRequestQueue != null && request != null) {
            mRequestQueue.add(request);
        }

        return request;
    }

    /**
     * Volley delivers nothing to a cancelled request's listener, so RequestListener never clears
     * those entries and they are removed here instead. Entries whose request has no tag stay.
     */
    public static void cancelRequest(Object object) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(object);
        }

        Iterator<Map.Entry<Integer, Request>> iterator = mInFlightRequests.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Request> item = iterator.next();
            Object tag = item.getValue().getTag();
            if (tag == null) {
                continue;
            }
            if (tag.equals(object)) {
                iterator.remove();
            }
        }
    }

    public static ImageLoader getImageLoader() {
        return mImageLoader;
    }

    /**
     * Returns true only when a cached reply was parsed and delivered as a success. A missing
     * listener, request or file, a stale file, a non-GsonRequest, or any exception while reading
     * or parsing gives false.
     */
    private static boolean tryLoadCacheResponse(Request request, int requestCode, ResponseListener listener) {
        ALog.d("Try to  load cache response first !");
        if (listener == null || request == null) return false;
        try {
            // The name comes from MD5Utils.encode of the full URL with its query, so the same path
            // with different parameters uses a different file.
            File file = new File(BaseApplication.getInstance().getCacheDir(), MD5Utils.encode(request.getUrl()) + "");
            if (!file.exists()) return false;

            long lastModify = file.lastModified();
            // cached responses older than 15 days are discarded
            if ((new Date().getTime() - lastModify) > 15L * 24 * 60 * 60 * 1000) {
                // Deleting the stale file makes the next lookup for this URL miss at once; the
                // limit works out to 1,296,000,000 ms.
                file.delete();
                return false;
            }
            StringWriter writer = new StringWriter();
            FileCopyUtils.copy(new FileReader(file), writer);

            if (request instanceof GsonRequest) {
                GsonRequest gsonRequest = (GsonRequest) request;
                // Parses with the request's own Gson into its target class, then keeps the raw
                // text so onResponse-style checks can read fields the class does not map.
                RBResponse response = (RBResponse) gsonRequest.getGson().fromJson(writer.toString(), gsonRequest.getClazz());
                response.setResponse(writer.toString());
                listener.onGetResponseSuccess(requestCode, response);
                ALog.d("Load cache response success !");
                return true;
            }

        } catch (Exception exception) {
            ALog.w("No cache response ! " + exception.getMessage());
        }

        return false;
    }

    /**
     * Null params give an empty string; otherwise '?' is followed by URL-encoded key=value pairs
     * joined by '&', skipping empty keys and null values. For example {page=1, q=a b} gives
     * ?page=1&q=a+b, in the map's iteration order.
     */
    private static String buildGetParam(Map<String, String> params) {
        StringBuilder param = new StringBuilder();
        if (params != null) {
            param.append("?");
            for (Map.Entry<String, String> transItem : params.entrySet()) {
                String key = transItem.getKey();
                String value = transItem.getValue();
                if (!TextUtils.isEmpty(key) && value != null) {
                    try {
                        param.append(URLEncoder.encode(key, "UTF-8"));
                        param.append("=");
                        param.append(URLEncoder.encode(value, "UTF-8"));
                        param.append("&");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        String result = param.toString();
        // A bare '?' from an empty map, or from one whose entries were all skipped, passes the
        // length check and is kept.
        if (result.length() > 1 && result.endsWith("&")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * Sends params as the body and adds the JTOKEN header; isClearCache is only handed on to
     * GsonRequest.
     */
    private static Request makeGsonPostRequest(String url, final Map<String, String> params, Class<? extends RBResponse> clazz, int requestCode, final ResponseListener listener, boolean isClearCache) {
        RequestListener requestListener = new RequestListener(listener, requestCode);
        GsonRequest<RBResponse> request = new GsonRequest<RBResponse>(Request.Method.POST, url, params, clazz, requestListener, requestListener, isClearCache) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are rebuilt each time Volley asks for them, so a token saved by
                // requestLogin is used by POSTs sent afterwards.
                return generatePostHeaders();
            }
        };
        request.setRetryPolicy(HttpLoaderBase.retryPolicy);
        return request;
    }


    private static Request makeGsonGetRequest(String url, Map<String, String> params, Class<? extends RBResponse> clazz, int requestCode, final ResponseListener listener, boolean isClearCache) {

        RequestListener requestListener = new RequestListener(listener, requestCode);
        GsonRequest<RBResponse> request = new GsonRequest<RBResponse>(Request.Method.GET, url, params, clazz, requestListener, requestListener, isClearCache) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                 return generateGetHeaders();
            }
        };
        request.setRetryPolicy(HttpLoaderBase.retryPolicy);
        return request;
    }

    /**
     * Returns a new map on every call, so POST can add its token without touching GET headers.
     */
    private static Map<String, String> generateHeaders(){
        return new HashMap<>();
    }

    private static Map<String, String> generateGetHeaders(){
        return generateHeaders();
    }


    private static Map<String, String> generatePostHeaders(){
        Map<String, String> header = generateHeaders();
        // An empty value is sent when no token has been saved.
        header.put("JTOKEN", SharedPreferencesUtils.getParam(BaseApplication.getInstance(), "token", "").toString());
        return header;
    }

    /**
     * Logs in again with the stored account, password and device id, and saves the returned token.
     * It goes through HttpUtils, not the Volley queue, so it is not tracked in the in-flight map.
     */
    public static void requestLogin(){
        String  deviceId= SharedPreferencesUtils.getParam(context,"deviceId","").toString();
        String  account= SharedPreferencesUtils.getParam(context,"account","").toString();
        String  pwd= SharedPreferencesUtils.getParam(context,"pwd","").toString();

        Map<String,String> params=new HashMap<String, String>();
        params.put("username",account);
        params.put("password",pwd);
        params.put("deviceType", "ANDROID");
        params.put("deviceId", deviceId);

       HttpUtils.post(MainUrl.URL_LOGIN, params, LoginEntity.class, new HttpUtils.RequestCallBack<LoginEntity>() {
           @Override
           public List<String> onSuccessResponse(LoginEntity data) {
               // On failure the stored token is left unchanged and only the server message is
               // logged.
               if(data.isSuccess()){
                   String token=data.getToken();
                   SharedPreferencesUtils.setParam(context, "token", token);
                   Log.d("data1", "token refreshed");
               }else{
                  Log.d("message",data.getMessage());
               }
               return null;
           }
           @Override
           public void onFailureResponse(okhttp3.Request request, IOException e) {

           }
       });
    }


    /**
     * Compared by ordinal, so order is part of the contract: CacheOnly 0, CacheAndWeb 1,
     * CacheOrWeb 2, WebOnly 3. Reordering changes what callers' int values mean.
     */
    public enum CacheReadType {
        CacheReadTypeCacheOnly, CacheReadTypeCacheAndWeb, CacheReadTypeCacheOrWeb, CacheReadTypeWebOnly
    }

    /**
     * Bridges Volley callbacks to a ResponseListener, carrying the request code so the in-flight
     * entry can be cleared and the caller can tell replies apart.
     */
    private static class RequestListener implements Response.Listener<RBResponse>, Response.ErrorListener {

        private ResponseListener listener;
        private int requestCode;

        public RequestListener(ResponseListener listener, int requestCode) {
            this.listener = listener;
            this.requestCode = requestCode;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            ALog.w("----Request error from network!");

            volleyError.printStackTrace();
            // Clearing the entry before notifying lets the same code be sent again, even from
            // inside the listener's error handler.
            mInFlightRequests.remove(requestCode);
            if (listener != null) {
                listener.onGetResponseError(requestCode, volleyError);
            }
        }

        @Override
        public void onResponse(RBResponse response) {
            ALog.w("----onResponse from network!");
            // Cleared first for the same reason as on error; a null response then ends here with
            // nothing delivered.
            mInFlightRequests.remove(requestCode);

            if(response==null){
                return;
            }
            // An ErrorResponse is not passed on; the listener gets a new, empty RBResponse as a
            // success instead.
            if (response instanceof ErrorResponse) {
                RBResponse successResponse = new RBResponse();
                listener.onGetResponseSuccess(requestCode, successResponse);
            } else {
                if (listener != null) {
                    // For an unsuccessful reply, the raw JSON is checked for a type field. A body
                    // that is not a JSON object is only logged, and the reply is still delivered
                    // below.
                    if(!response.isSuccess()){
                        String type;
                        try{
                            type = (new JSONObject(response.response)).optString("type");
                            // an expired token triggers a silent re-login; the failed response is still delivered
                            if(!TextUtils.isEmpty(type) && TextUtils.equals("TOKEN-INVALID",type)){
                                requestLogin();
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                    listener.onGetResponseSuccess(requestCode, response);
                }
            }
        }
    }

    /**
     * Server replies, including ones marked unsuccessful, arrive through onGetResponseSuccess, so
     * callers check isSuccess themselves; onGetResponseError carries only Volley errors.
     */
    public interface ResponseListener<T extends RBResponse> {
        public void onGetResponseSuccess(int requestCode, T baseResponse);

        public void onGetResponseError(int requestCode, VolleyError volleyError);
    }


    /**
     * Unset fields default to POST, no caching, WebOnly, an empty param map and request code -1.
     * Calls left at the default code therefore count as duplicates of each other while one is in
     * flight.
     */
    public static class Build{
        public int method = Request.Method.POST;
        public boolean isCache = false;
        public int cacheReadType = CacheReadType.CacheReadTypeWebOnly.ordinal();
        public String url = "";
        public Map<String, String> params = new HashMap<>();
        public Class<? extends RBResponse> clazz;
        public int requestCode = -1;
        public ResponseListener listener = null;
        public Build() {
        }

        public Build method(int m){
            this.method = m;
            return this;
        }

        public Build isCache(boolean is){
            this.isCache = is;
            return this;
        }

        public Build cacheReadType(int cache){
            this.cacheReadType = cache;
            return this;
        }

        public Build url(String url){
            this.url = url;
            return this;
        }

        /**
         * A null map is stored as given, and buildGetParam then adds no query string.
         */
        public Build params(Map<String, String> params){
            this.params = params;
            return this;
        }

        public Build clazz(Class<? extends RBResponse> clazz){
            this.clazz = clazz;
            return this;
        }

        public Build requestCode(int code){
            this.requestCode = code;
            return this;
        }

        public Build listener(ResponseListener l){
            this.listener = l;
            return this;
        }
    }

}
