/*
 * Bitmap helpers that read from a content URI, write a JPEG file and draw a placeholder avatar
 * from a name. The placeholder loads a background resource, makes a mutable ARGB_8888 copy and
 * centres up to two characters of the name on it in white.
 */
package com.obbelor.wisdomeducation.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.obbelor.wisdomeducation.base.BaseApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片工具
 */
public class BitmapUtil {

    /**
     * 读取 uri 指向的图片，读不到时返回 null
     */
    public static Bitmap getBitmapFromUri(Uri uri, Context context) {
        try {
            // FileNotFoundException from openInputStream is an IOException, so a missing source
            // also gives null. decodeStream itself returns null when the data is not an image.
            InputStream in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 把 bitmap 以 JPEG 存到 dir/fileName，返回该文件
     */
    public static File saveFile(Bitmap bitmap, String dir, String fileName) throws IOException {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, fileName);
        // An existing file with this name is truncated and overwritten; 100 is the highest JPEG
        // quality setting.
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.flush();
        out.close();
        return file;
    }

    /**
     * 头像加载失败时的占位图：在背景图 bgRes 上居中写名字的最后两个字
     */
    public static Drawable getErrorDrawable(int bgRes, String name) {
        Resources resources = BaseApplication.getInstance().getResources();
        Bitmap background = BitmapFactory.decodeResource(resources, bgRes);
        // Bitmaps decoded from resources are immutable and a Canvas needs a mutable one, hence the
        // copy.
        Bitmap bitmap = background.copy(Bitmap.Config.ARGB_8888, true);
        String text = StringUtils.getLaterFew(name, 2);
        if (text.length() > 0) {
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(bitmap.getWidth() / 3f);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // Centres the glyph box vertically. Ascent is negative, so with height 120, ascent -37
            // and descent 10 the baseline is 60 + 13.5 = 73.5. Text size is a third of the width,
            // 40 at a width of 120.
            float baseline = bitmap.getHeight() / 2f - (metrics.ascent + metrics.descent) / 2f;
            canvas.drawText(text, bitmap.getWidth() / 2f, baseline, paint);
        }
        return new BitmapDrawable(resources, bitmap);
    }
}
