/*
 * Reads color resources through ContextCompat. getColors uses the application instance for callers
 * that have no Context.
 */
package com.obbelor.wisdomeducation.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.obbelor.wisdomeducation.base.BaseApplication;

/**
 * 资源读取工具
 */
public class ResourceUtil {

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * 没有 Context 时用 Application 读取颜色
     */
    public static int getColors(int colorRes) {
        return getColor(BaseApplication.getInstance(), colorRes);
    }
}
