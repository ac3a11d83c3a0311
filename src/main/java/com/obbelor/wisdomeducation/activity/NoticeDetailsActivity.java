/*
 * Shows a server page in a WebView and keeps the header and back navigation in step with it.
 * onCreate reads the "url" extra, puts MainUrl.server in front of it and loads it with the stored
 * token as a JTOKEN header. The WebViewClient shows the progress bar while a page loads and blocks
 * one URL. The WebChromeClient turns script alerts into dialogs, copies the page title into the
 * header and moves the progress bar. The header back button, onHeaderLeftClick and the back key
 * step through WebView history before leaving, and page script can call previewText to open
 * ActivityPreview.
 */
package com.obbelor.wisdomeducation.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.base.BaseActivity;
import com.obbelor.wisdomeducation.config.MainUrl;
import com.obbelor.wisdomeducation.utils.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知详情页
 */
public class NoticeDetailsActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;
    private TextView tv_close;
    private LinearLayout layout_left;

    private ProgressBar progressBar;
    private WebView webView;
    /**
     * Built once in onCreate and passed only to the first loadUrl, so later navigations inside the
     * page do not get the JTOKEN header from this map.
     */
    private Map<String, String> extraHeaders;

    /**
     * Shows the progress bar when a page starts loading and hides it when loading finishes, so it
     * is visible only while a page is loading.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);;
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Log.i("ansen", "拦截url:" + url);
            // Exact string match only, so a variant such as one without the trailing slash is not
            // caught; returning true cancels the load and the WebView stays on the current page.
            if (url.equals("http://www.google.com/")) {
                Toast.makeText(mContext, "国内不能访问google,拦截该url", Toast.LENGTH_LONG).show();
                return true;//表示我已经处理过了
            }

            // Other URLs go to the default WebViewClient, which returns false, so the WebView
            // loads them in place instead of handing them to a browser.
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {

        // The result is confirmed right away, so page script continues without waiting for the
        // dialog; the dialog can't be cancelled and closes only through its one button.
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            //支持javascript的警告框
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setMessage(message).setPositiveButton("确定", null);
            builder.setCancelable(false);
            builder.create().show();
            result.confirm();
            return true;
        }

        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Each title the page reports replaces the header text, so the header follows the page
            // currently shown in the WebView.
            tv_title.setText(title);
            Log.i("ansen", "网页标题:" + title);
        }

        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress runs from 0 to 100 and is used as the bar's value as it stands.
            progressBar.setProgress(newProgress);// 加载进度
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_details);

        layout_left = findViewById(R.id.layout_left);
        tv_close = findViewById(R.id.tv_close);
        tv_title = findViewById(R.id.tv_title);
        layout_left.setOnClickListener(this);
        tv_close.setOnClickListener(this);
        tv_title.setOnClickListener(this);

        // 获得传递过来的url
        String url = getIntent().getStringExtra("url");
        Log.d("url", url);
        progressBar = findViewById(R.id.progressbar);
        extraHeaders = new HashMap<String, String>();
        // Read with "" as the default, and toString turns whatever is stored into the header
        // value.
        Object token = SharedPreferencesUtils.getParam(mContext, "token", "");
        extraHeaders.put("JTOKEN", token.toString());
        webView = findViewById(R.id.webview);
        // The extra is joined to the server prefix with no separator added, so the path it carries
        // must fit straight onto MainUrl.server.
        webView.loadUrl(MainUrl.server+url, extraHeaders);
        // Makes this activity's @JavascriptInterface methods callable from page script as the
        // object "android"; previewText is the only one.
        webView.addJavascriptInterface(this, "android");
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
    }

    @Override
    public void onClick(View v) {
        // tv_title also gets this listener but has no case here, so tapping the title does
        // nothing.
        switch (v.getId()) {
            case R.id.layout_left:
                if (webView.canGoBack())
                    webView.goBack();
                else
                    onBackPressed();
                break;
            case R.id.tv_close:
                finish();
                break;
        }
    }

    // 监控物理键的点击
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("ansen", "是否有上一个页面:" + webView.canGoBack());
        // Consumes the back key only while the WebView has history; otherwise the key goes to the
        // base class and the activity can close.
        if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            webView.goBack();// 返回前一个页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 预览
     * @param jsonData  包含url和title的json
     */
    @JavascriptInterface
    public void previewText(String jsonData){
        // Runs on a WebView thread rather than the UI thread; null or empty input is ignored, bad
        // JSON is only logged, and missing "url" or "title" fields become "" through optString.
        Log.i("ansen","html调用客户端:" + jsonData);
        if(!TextUtils.isEmpty(jsonData)){
            try {
                JSONObject jsoData = new JSONObject(jsonData);
                String url = jsoData.optString("url");
                String newUrl  = url;
                String title = jsoData.optString("title");
                Intent intent = new Intent();
                intent.putExtra("url", newUrl);
                intent.putExtra("title", title);
                intent.setClass(mContext,ActivityPreview.class);
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After destroy the field is set to null, so the WebView is not used again once the
        // activity is destroyed.
        webView.destroy();
        webView = null;
    }

    @Override
    public void finish() {
        ((ViewGroup) getWindow().getDecorView()).removeAllViews();
        super.finish();
    }

    @Override
    public void onHeaderLeftClick() {
        // Same step-back-or-leave rule as the header back button in onClick, for the base class's
        // header callback.
        if (webView.canGoBack())
            webView.goBack();
        else
            onBackPressed();
    }

    @Override
    public boolean isSupportSwipeBack() {
        return true;
    }
}
