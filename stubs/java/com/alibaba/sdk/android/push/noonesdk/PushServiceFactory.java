/*
 * Stand-in for the Alibaba Cloud push SDK's PushServiceFactory: a small replacement written from
 * this app's calls. init(Context) (from the Application, as with the SDK) gives the service its
 * context; the device id is then kept in the app's SharedPreferences, so it stays the same across
 * starts. Before init the id is made for the running process only.
 * init also opens the push channel's session (anet.channel.c.a) and pings it, as the SDK does; the
 * push server is not rebuilt, so nothing answers and the session's ping timeout (anet.channel.c.i)
 * closes it.
 */
package com.alibaba.sdk.android.push.noonesdk;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.sdk.android.push.CloudPushService;

import anet.channel.c.a;

import java.util.UUID;

public class PushServiceFactory {
    private static final String PREFS = "cloud_push_stand_in";
    private static final String KEY_DEVICE_ID = "deviceId";

    private static final long PING_TIMEOUT_MILLIS = 5000;

    private static Context appContext;
    private static final PushService SERVICE = new PushService();
    private static a channel;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        channel = new a("push-channel", PING_TIMEOUT_MILLIS);
        channel.ping();
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }

    private static class PushService implements CloudPushService {
        private String deviceId;

        @Override
        public synchronized String getDeviceId() {
            if (deviceId == null) {
                if (appContext != null) {
                    SharedPreferences prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                    deviceId = prefs.getString(KEY_DEVICE_ID, null);
                    if (deviceId == null) {
                        deviceId = newId();
                        prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply();
                    }
                } else {
                    deviceId = newId();
                }
            }
            return deviceId;
        }

        @Override
        public void clearNotifications() {
            if (appContext != null) {
                NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancelAll();
            }
        }

        private static String newId() {
            return UUID.randomUUID().toString().replace("-", "");
        }
    }
}
