/*
 * Loads a camera picture at reduced size and turns a bitmap upright by the EXIF orientation of its
 * file. Callers decode with compressSizeImage, then pass that bitmap and the same path to
 * reviewPicRotate, because the orientation is read from the file and not from the bitmap.
 */
package com.obbelor.wisdomeducation.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * 拍照图片的压缩与旋转
 */
public class PictureUtil {

    private static final int MAX_WIDTH = 480;

    private static final int MAX_HEIGHT = 800;

    /**
     * 按尺寸缩小读取图片：采样到不超过 480x800
     */
    public static Bitmap compressSizeImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image's width and height into options; no pixels are
        // decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the power-of-two sample size while the image, halved once more, would still
        // reach 480 wide or 800 tall. For example, 3000x4000 goes 1 to 2 to 4 (375x500 fails both
        // tests), so it decodes at about 750x1000.
        while (options.outWidth / (sampleSize * 2) >= MAX_WIDTH
                || options.outHeight / (sampleSize * 2) >= MAX_HEIGHT) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 按 path 图片 EXIF 里的方向把 bitmap 转正；读不到方向时原样返回
     */
    public static Bitmap reviewPicRotate(Bitmap bitmap, String path) {
        int degree = readPictureDegree(path);
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Returns a new bitmap rotated with filtering; a 90 or 270 turn swaps width and height.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // Flipped or transposed orientations fall to default and give 0, as does a missing tag
            // or an unreadable file.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
