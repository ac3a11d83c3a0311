/*
 * Logs a message as an error to logcat through ALog and appends it, with a timestamp, to log.txt
 * in the app's files directory. A failed file write only prints its stack trace.
 */
package com.obbelor.wisdomeducation.utils.util;

import android.content.Context;

import com.obbelor.wisdomeducation.utils.net.ALog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 把日志输出到 logcat（ALog）并追加到应用私有目录下的 log.txt
 */
public class LogUtils {

    private static final String FILE_NAME = "log.txt";

    public static void write(String msg, Context context) {
        ALog.e(msg);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        try {
            // true opens the file in append mode, so earlier lines stay and the file grows with
            // every call.
            FileWriter writer = new FileWriter(new File(context.getFilesDir(), FILE_NAME), true);
            writer.write(time + " " + msg + "\n");
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
