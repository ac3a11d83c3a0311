/*
 * Stand-in for the Alibaba Cloud push SDK's AndroidPopupActivity: a small replacement written from
 * this app's calls. Started when the user opens a push notification; it reads the notice from its
 * intent and hands it to onSysNoticeOpened. Intent extras:
 *   EXTRA_TITLE   "title"   String, the notice's title
 *   EXTRA_SUMMARY "summary" String, the notice's text
 *   EXTRA_EXT     "extras"  String, a JSON object whose members are the notice's extra key/values
 * A missing "extras" gives an empty map.
 */
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {
    private static final String TAG = "AndroidPopupActivity";

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SUMMARY = "summary";
    public static final String EXTRA_EXT = "extras";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Map<String, String> extMap = new HashMap<>();
        String ext = intent.getStringExtra(EXTRA_EXT);
        if (ext != null) {
            try {
                JSONObject json = new JSONObject(ext);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    extMap.put(key, json.optString(key));
                }
            } catch (JSONException e) {
                Log.w(TAG, "notice extras are not a JSON object: " + ext);
            }
        }
        onSysNoticeOpened(intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_SUMMARY), extMap);
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extMap);
}
