package com.obbelor.wisdomeducation.utils.net;

import android.util.Log;

/**
 * Logger of the network layer: every message goes to the system log under one tag.
 */
public class ALog {

    private static final String TAG = "ALog";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
