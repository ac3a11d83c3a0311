/*
 * Gathers static helpers for files on Android. They build Uris that other apps may open, read a
 * raw resource as one string, copy a stream into a folder under the public Downloads directory,
 * and turn strings or whole files into Base64 text. saveFile gets its target folder from
 * getSystemDownloadsFolder, and fileToBase64 gets its bytes from fileToByte; the other methods
 * stand alone.
 */
package com.obbelor.wisdomeducation.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class FileUtils {

    public static final String TAG = "FileUtils";

    /**
     * The Uri under which another app (the camera, a viewer) gets the file: from Android 7 a file
     * Uri may not leave the app, so there it is the app's FileProvider Uri.
     */
    public static Uri getUriForOtherApp(Context context, File file) {
        // From API 24 the Uri uses the authority made of the package name plus ".fileprovider",
        // which has to match a provider the app declares. FileProvider.getUriForFile throws
        // IllegalArgumentException for a file outside that provider's configured paths.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file) : Uri.fromFile(file);
    }

    /**
     * Finds the raw resource by its name without extension, so "data" opens res/raw/data.json.
     * getIdentifier returns 0 for an unknown name, and openRawResource then throws
     * Resources.NotFoundException. readLine drops line breaks, so the lines are joined with
     * nothing between them, and on a read error the text read so far is returned.
     */
    public static String readJsonFile(Context context, String name) {
        StringBuilder str = new StringBuilder();
        int rawId = context.getResources().getIdentifier(name, "raw", context.getPackageName());
        InputStream stream = context.getResources().openRawResource(rawId);
        String line;
        try {
            InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(reader);
            while ((line = bufferedReader.readLine()) != null) {
                str.append(line);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return str.toString();
    }

    public static File saveFile(InputStream stream, String fileName) {
        // The target is Downloads/Translation/fileName. An existing file of that name is
        // overwritten, and any IOException yields null instead of a File.
        File storeFile = new File(getSystemDownloadsFolder() + File.separator + fileName);
        try {
            FileOutputStream fos = new FileOutputStream(storeFile);
            byte[] bytes = new byte[1024];
            int num;
            // Copies in 1024-byte chunks, writing only num bytes each time because the last read
            // usually fills less than the whole buffer.
            while ((num = stream.read(bytes)) != -1) {
                fos.write(bytes, 0, num);
            }
            fos.flush();
            stream.close();
            fos.close();
            return storeFile;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 创建文件路径
     *
     * @return 文件保存路径
     */
    public static String getSystemDownloadsFolder() {
        // Returns the folder's path when it already exists or mkdirs creates it, and null when
        // creation fails.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Translation");
        if (dir.exists()) {
            return dir.getPath();
        }
        if (!dir.mkdirs()) {
            Log.e(TAG, "创建文件夹失败!");
            return null;
        }
        return dir.getPath();
    }

    /**
     * 把字符串进行base64编码
     *
     * @param input 要编码的字符串
     * @return base64编码后的字符串
     */
    public static String makeBase64(String input) {
        // Base64.DEFAULT breaks the output into lines of at most 76 characters and ends it with a
        // newline. getBytes uses the platform's default charset.
        return Base64.encodeToString(input.getBytes(), Base64.DEFAULT);
    }

    /**
     * 作用:根据input文件名 读取input里面的内容
     *
     * @param filename 传入文件地址
     * @return byte[] 字节流
     */
    public static byte[] fileToByte(String filename) {
        InputStream in = null;
        byte[] data = null;
        try {
            in = new FileInputStream(filename);
            // On a FileInputStream, available() gives the bytes left, which here is the whole file
            // size, so one read fills the array. If the file cannot be opened, the method returns
            // null.
            data = new byte[in.available()];
            if (in.read(data) == -1) {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e1) {
                    // ignored
                }
            }
        }
        return data;
    }

    /**
     * 文件转base64字符串
     *
     * @param filename 传入文件路径
     * @return base64字符串
     */
    public static String fileToBase64(String filename) {
        return Base64.encodeToString(fileToByte(filename), Base64.DEFAULT);
    }

}
