package com.obbelor.wisdomeducation.utils.net;

import com.obbelor.wisdomeducation.base.BaseApplication;
import com.obbelor.wisdomeducation.utils.MD5Utils;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Volley request whose params go as a form body (null values left out) and whose JSON answer is
 * parsed with Gson into clazz. The raw body is kept in the response. With isCache the body is also
 * written to the cache file HttpLoader reads back (cache dir, named by the MD5 of the url). A body
 * that does not parse is delivered as an ErrorResponse.
 */
public class GsonRequest<T> extends Request<T> {

    private final Gson gson = new Gson();
    private final Map<String, String> params;
    private final Class<? extends RBResponse> clazz;
    private final Response.Listener<T> listener;
    private final boolean isCache;

    public GsonRequest(int method, String url, Map<String, String> params, Class<? extends RBResponse> clazz,
                       Response.Listener<T> listener, Response.ErrorListener errorListener, boolean isCache) {
        super(method, url, errorListener);
        this.params = params;
        this.clazz = clazz;
        this.listener = listener;
        this.isCache = isCache;
        setShouldCache(false);
    }

    public Gson getGson() {
        return gson;
    }

    public Class getClazz() {
        return clazz;
    }

    /**
     * The form fields. A field whose value is null is left out (a form cannot carry null; HttpUtils
     * leaves such fields out as well).
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> fields = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                fields.put(entry.getKey(), entry.getValue());
            }
        }
        return fields;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String json;
        try {
            json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            json = new String(response.data);
        }
        RBResponse result;
        try {
            result = gson.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            result = null;
        }
        if (result == null) {
            result = new ErrorResponse();
        } else if (isCache) {
            writeCache(json);
        }
        result.setResponse(json);
        return Response.success((T) result, HttpHeaderParser.parseCacheHeaders(response));
    }

    private void writeCache(String json) {
        File file = new File(BaseApplication.getInstance().getCacheDir(), MD5Utils.encode(getUrl()) + "");
        try {
            FileWriter writer = new FileWriter(file);
            writer.write(json);
            writer.close();
        } catch (IOException e) {
            ALog.w("Cache write failed: " + e.getMessage());
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
