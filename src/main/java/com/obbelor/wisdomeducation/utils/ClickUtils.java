/*
 * A static debounce: one remembered view id and one time for the whole app.
 */
package com.obbelor.wisdomeducation.utils;

/**
 * 防止快速重复点击
 */
public class ClickUtils {

    private static final long INTERVAL = 1000;

    private static int lastViewId = -1;

    private static long lastClickTime = 0;

    /**
     * 同一个 viewId 在 1 秒内再次点击时返回 true
     */
    public static boolean isFastDoubleClick(int viewId) {
        long now = System.currentTimeMillis();
        boolean fast = viewId == lastViewId && now - lastClickTime < INTERVAL;
        // Updated even on a fast click, so taps every 900 ms all stay fast. A click on another id
        // in between resets the check.
        lastViewId = viewId;
        lastClickTime = now;
        return fast;
    }
}
