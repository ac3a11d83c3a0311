/*
 * Thin entry points that forward formatting and parsing to DateUtils, the location check to
 * UploadUtil and file saving to FileUtils.
 */
package com.obbelor.wisdomeducation.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 考勤、聊天用到的时间工具；格式化与解析交给 DateUtils，定位开关检查交给 UploadUtil
 */
public class DateUtil {

    /**
     * 当前毫秒时间
     */
    public static Long getDate() {
        return System.currentTimeMillis();
    }

    /**
     * 毫秒时间戳文字按 pattern 格式化
     */
    public static String stampToDate(String stamp, String pattern) {
        // Long.valueOf throws NumberFormatException for a stamp that is not a plain integer, such
        // as an empty string.
        return DateUtils.format(Long.valueOf(stamp), pattern);
    }

    /**
     * 时间文字按 pattern 解析成毫秒时间戳文字，解析失败返回 ""
     */
    public static String date2TimeStamp(String date, String pattern) {
        return DateUtils.toTimeStamp(date, pattern);
    }

    /**
     * GPS 或网络定位是否打开
     */
    public static boolean isOPen(Context context) {
        return UploadUtil.isOPen(context);
    }

    /**
     * 下载 path 存为 fileName（存储不可用时返回 null，写入失败时返回 null）
     */
    public static File getFileFromServer(String path, String fileName) throws Exception {
        // Nothing is fetched unless external storage is mounted. Connection errors from
        // getInputStream propagate to the caller as exceptions.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
        conn.setConnectTimeout(5000);
        return FileUtils.saveFile(conn.getInputStream(), fileName);
    }
}
