/*
 * Writes to external storage. SD_CARD_PATH is read once when the class loads, createSDDirectory
 * makes a folder tree or throws, and saveBitmap writes a PNG and reports success as a boolean.
 */
package com.obbelor.wisdomeducation.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * SD 卡文件保存
 */
public class FileSaveUtil {

    /**
     * SD 卡根目录，以 "/" 结尾
     */
    public static final String SD_CARD_PATH = Environment.getExternalStorageDirectory().getPath() + "/";

    /**
     * 创建目录（含上级目录），创建不了时抛出 IOException
     */
    public static File createSDDirectory(String dirPath) throws IOException {
        File dir = new File(dirPath);
        // mkdirs also creates missing parents; a path that already exists skips it and is returned
        // as it is.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("创建目录失败: " + dirPath);
        }
        return dir;
    }

    /**
     * 把 bitmap 以 PNG 存到 filePath，成功返回 true
     */
    public static boolean saveBitmap(Bitmap bitmap, String filePath) {
        try {
            FileOutputStream out = new FileOutputStream(filePath);
            // PNG is lossless, so the quality argument of 100 is ignored. A path that cannot be
            // opened lands in the catch as a FileNotFoundException.
            boolean ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            return ok;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
