/*
 * Loads a local image file and measures a bitmap by its encoded size.
 */
package com.obbelor.wisdomeducation.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 本地图片读取与大小检查
 */
public class ImageCheckoutUtil {

    /**
     * 读取本地图片文件，读不到时返回 null
     */
    public static Bitmap getLoacalBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 图片按 JPEG(100) 编码后的字节数
     */
    public static int getImageSize(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes the whole image into memory just to count the bytes, so the result depends on
        // the image content and not only on its pixel count.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.size();
    }
}
