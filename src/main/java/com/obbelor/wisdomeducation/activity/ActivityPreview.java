/*
 * Shows a web page named by the "url" extra, sending the login token as a JTOKEN header on the
 * first load and showing the "title" extra in the top bar. The WebViewClient shows the progress
 * bar while a page loads and hides it when done, and the WebChromeClient feeds it progress and
 * turns page alerts into app dialogs. The back key walks the WebView history before leaving. The
 * activity itself is exposed to page script as "android", where getClient only logs what the page
 * sends.
 */
package com.obbelor.wisdomeducation.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于预览文件
 * webview加载网页
 */
public class ActivityPreview extends BaseActivity implements View.OnClickListener {
    private TextView tv_close, tv_title;
    private WebView webView;
    private String state;
    private ProgressBar progressBar;
    /**
     * Passed only to the initial loadUrl; WebView applies such extra headers to that one request,
     * not to later navigations inside the page.
     */
    private Map<String, String> extraHeaders;

    @Override
    public boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        tv_close = findViewById(R.id.tv_close);
        tv_title = findViewById(R.id.tv_title);
        tv_close.setOnClickListener(this);
        tv_title.setOnClickListener(this);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");
        tv_title.setText(title);
        Log.e("url", url);
        progressBar = findViewById(R.id.progressbar);
        extraHeaders = new HashMap<>();
        extraHeaders.put("JTOKEN", getToken());
        webView = findViewById(R.id.webview);
        webView.loadUrl(url, extraHeaders);
        webView.addJavascriptInterface(this, "android");
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        WebSettings sSettings = webView.getSettings();
        sSettings.setJavaScriptEnabled(true);
        // Always loads from the network; wide viewport with overview mode fits the page to the
        // screen width, and pinch zoom is on while the on-screen zoom buttons stay hidden.
        sSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        sSettings.setSupportZoom(true);
        sSettings.setBuiltInZoomControls(true);
        sSettings.setUseWideViewPort(true);
        sSettings.setLoadWithOverviewMode(true);
        sSettings.setDisplayZoomControls(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_close) { // 关闭
            finish();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("preview", "是否有上一个页面:" + webView.canGoBack());
        // The back key first steps back through page history; only when there is none does the
        // activity handle the key normally.
        if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {// 点击返回按钮的时候判断有没有上一页
            webView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            //页面加载完成
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            //页面开始加载
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("preview", "拦截url:" + url);
            // One fixed address is blocked with a toast by returning true; every other URL gets
            // default handling and loads in this WebView.
            if (url.equals("http://www.google.com/")) {
                Toast.makeText(mContext, "国内不能访问google,拦截该url", Toast.LENGTH_LONG).show();
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            /*
             * 通过该方法拦截alert,不会再弹出系统的对话 onJsAlert()默认的返回值是false ,全部拦截 对alert的文字进行处理就行
             */
            AlertDialog.Builder localBuilder = new AlertDialog.Builder(view.getContext());
            localBuilder.setMessage(message).setPositiveButton("确定", null);
            localBuilder.setCancelable(false);
            localBuilder.create().show();
            result.confirm();
            return true;

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.i("preview", "网页标题:" + title);

        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress runs from 0 to 100 and drives the bar directly.
            progressBar.setProgress(newProgress);


        }
    };

    /**
     * 供js调用的安卓方法
     */
    @JavascriptInterface
    public void getClient(String json) {
        Log.i("preview", "html调用客户端:" + json);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after the activity's own teardown and the field is cleared.
        webView.destroy();
        webView = null;
    }

    @Override
    public void finish() {
        ((ViewGroup) getWindow().getDecorView()).removeAllViews();
        super.finish();
    }
}
