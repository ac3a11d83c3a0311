/*
 * Hosts an approval or other web page in a WebView whose address comes from the "approvalUrl"
 * extra. webViewClient shows the progress bar while a page loads and hides it when loading ends.
 * webChromeClient updates the progress, puts the page title in the header and turns JavaScript
 * alerts into native dialogs. The activity itself is exposed to the page's script as "android", so
 * the page can call previewText to open an attachment in ActivityPreview. The header back button
 * and the hardware back key both walk back through the WebView history first. The WebView is
 * destroyed with the activity.
 */
package com.obbelor.wisdomeducation.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbelor.wisdomeducation.R;
import com.obbelor.wisdomeducation.base.BaseActivity;
import com.obbelor.wisdomeducation.config.MainUrl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5 page of an approval, an approval form or another web app ("approvalUrl"). A path such as
 * "/open/api/h5/wages" is opened on the server; a full http address is opened as it is. The
 * first load carries the login token in the JTOKEN header. The title bar shows the page title,
 * and back steps through the page history before closing the screen.
 */
public class AuditDetailsActivity extends BaseActivity {

    private TextView tv_title;
    private ProgressBar progressBar;
    private WebView webView;

    /**
     * Runs for every page load, including links followed inside the WebView, so the bar reappears
     * on each navigation.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // The alert is shown as a native dialog with one confirm button and cannot be
            // dismissed by tapping outside.
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setMessage(message).setPositiveButton("确定", null);
            builder.setCancelable(false);
            builder.create().show();
            // Confirming at once lets the script continue without waiting for the dialog;
            // returning true tells the WebView the alert was handled, so it shows no dialog of its
            // own.
            result.confirm();
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Replaces the "详情" title set by initHeaderView once the page reports its own title.
            tv_title.setText(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress runs from 0 to 100 for the current load.
            progressBar.setProgress(newProgress);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit_details);
        initHeaderView("详情");
        tv_title = findViewById(R.id.include_layout_header_title);
        progressBar = findViewById(R.id.audit_details_progress);
        webView = findViewById(R.id.audit_details_webview);

        String approvalUrl = getIntent().getStringExtra("approvalUrl");
        // "/open/api/h5/wages" becomes MainUrl.server followed by that path; an address starting
        // with "http", which also covers "https", is used unchanged.
        String url = approvalUrl.startsWith("http") ? approvalUrl : MainUrl.server + approvalUrl;
        Map<String, String> extraHeaders = new HashMap<>();
        // These headers go only with this first loadUrl request, not with later navigations inside
        // the page.
        extraHeaders.put("JTOKEN", getToken());

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Lets the page use localStorage and sessionStorage.
        webSettings.setDomStorageEnabled(true);
        // Every load goes to the network instead of the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Exposes this activity's @JavascriptInterface methods to the page's script as
        // window.android, e.g. android.previewText('{"url":"…","title":"…"}').
        webView.addJavascriptInterface(this, "android");
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(url, extraHeaders);
    }

    /**
     * Called by the page to preview an attachment: {"url": ..., "title": ...}.
     */
    @JavascriptInterface
    public void previewText(String jsonData) {
        // Called on a WebView thread rather than the UI thread. A null or empty argument is
        // ignored, and text that is not JSON is only logged.
        if (!TextUtils.isEmpty(jsonData)) {
            try {
                JSONObject json = new JSONObject(jsonData);
                Intent intent = new Intent();
                // optString gives an empty string for a missing key, so ActivityPreview may
                // receive empty extras.
                intent.putExtra("url", json.optString("url"));
                intent.putExtra("title", json.optString("title"));
                intent.setClass(mContext, ActivityPreview.class);
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHeaderLeftClick() {
        // Steps back one page in the WebView history while there is one; otherwise the screen
        // closes.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only while there is history; otherwise the default handling
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy so the WebView is released while the activity is still
        // being torn down.
        webView.destroy();
        super.onDestroy();
    }
}
