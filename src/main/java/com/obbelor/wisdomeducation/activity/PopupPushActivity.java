/*
 * Push popup activity of the Alibaba push SDK. When a system notification is opened, it adds one
 * to a static badge count, shows that count on the launcher icon through ShortcutBadger and starts
 * WelcomeActivity with the extra "id" set to "1". onCreate stores this instance in a static field
 * so other code can reach it.
 */
package com.obbelor.wisdomeducation.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.obbelor.wisdomeducation.base.BaseApplication;

import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

public class PopupPushActivity extends AndroidPopupActivity {
    static final String TAG = "PopupPushActivity";
    /**
     * The application instance, not this activity, is used for the badge and for starting the next
     * activity.
     */
    private Context context = BaseApplication.getInstance();
    /**
     * Static, so the count lasts as long as the process; this class only increases it and never
     * resets it.
     */
    public static int badgeCount = 0;
    public static Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = PopupPushActivity.this;
    }

    @Override
    protected void onSysNoticeOpened(String title, String summary, Map<String, String> map) {
        Log.d("OnMiPushSysNoticeOpened", title + ": " + title + ", content: " + summary
                + ", extMap: " + map);
        badgeCount++;
        // 设置应用角标数字
        ShortcutBadger.applyCount(context, badgeCount);
        // 启动对应Activity
        Intent intent = new Intent(context, WelcomeActivity.class);
        // Needed because the activity is started from the application context, which has no task
        // of its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Every opened notification sends the same "id" value, whatever its map holds.
        String id = "1";
        intent.putExtra("id",id);
        context.startActivity(intent);
    }
}
