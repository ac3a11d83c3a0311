/*
 * Turns a picture file or a bitmap into QR text with ZXing. The path variant first shrinks the
 * file by a power-of-two sample size, aiming for a longer side of MAX_SIDE or below, and then
 * hands the bitmap to the bitmap variant. The bitmap variant copies the ARGB pixels into a
 * luminance source and tries a HybridBinarizer, falling back to a GlobalHistogramBinarizer when
 * nothing is found. HINTS is built once in the static block and shared by every call.
 */
package com.obbelor.wisdomeducation.qrcode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 用 ZXing 从图片中识别二维码
 */
public class QRCodeDecoder {

    /**
     * 读取图片时较长边的上限，大图先采样缩小
     */
    private static final int MAX_SIDE = 1024;

    /**
     * Restricts decoding to QR codes, asks ZXing to try harder, and reads the payload as UTF-8.
     * The map is filled once in the static block and only read after that.
     */
    private static final Map<DecodeHintType, Object> HINTS = new EnumMap<>(DecodeHintType.class);

    static {
        HINTS.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        HINTS.put(DecodeHintType.CHARACTER_SET, "utf-8");
    }

    /**
     * 识别本地图片中的二维码，返回内容；图片读不出或没有二维码时返回 null（同步执行，耗时）
     */
    public static String syncDecodeQRCode(String picturePath) {
        return syncDecodeQRCode(getDecodeAbleBitmap(picturePath));
    }

    /**
     * 识别 bitmap 中的二维码，返回内容；bitmap 为 null 或没有二维码时返回 null
     */
    public static String syncDecodeQRCode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        MultiFormatReader reader = new MultiFormatReader();
        try {
            // When the reader finds no code it throws NotFoundException rather than returning
            // null, so the fallback lives in the catch. The same luminance source is reused with
            // the second binarizer.
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source)), HINTS).getText();
        } catch (NotFoundException e) {
            try {
                return reader.decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), HINTS).getText();
            } catch (NotFoundException e1) {
                return null;
            }
        }
    }

    /**
     * 读取图片，较长边超过 MAX_SIDE 时按 2 的倍数采样
     */
    private static Bitmap getDecodeAbleBitmap(String picturePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picturePath, options);
        int side = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        // Doubles until side/sampleSize is at most 1024. For 3000 it goes 1, 2, 4, since 3000/4 =
        // 750. For 2048 it stops at 2, because 2048/2 = 1024 is not greater.
        while (side / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(picturePath, options);
    }
}
