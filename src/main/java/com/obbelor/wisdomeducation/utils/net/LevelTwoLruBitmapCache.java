package com.obbelor.wisdomeducation.utils.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import com.obbelor.wisdomeducation.utils.MD5Utils;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image cache of the Volley ImageLoader in two levels: bitmaps in memory (an LRU sized to an
 * eighth of the heap), then PNG files in the app's cache dir, named by the MD5 of the cache key.
 */
public class LevelTwoLruBitmapCache implements ImageLoader.ImageCache {

    private final LruCache<String, Bitmap> memoryCache;
    private final File diskDir;

    public LevelTwoLruBitmapCache(Context context) {
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        memoryCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        diskDir = new File(context.getCacheDir(), "images");
        diskDir.mkdirs();
    }

    @Override
    public Bitmap getBitmap(String url) {
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap == null) {
            File file = new File(diskDir, MD5Utils.encode(url));
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getPath());
                if (bitmap != null) {
                    memoryCache.put(url, bitmap);
                }
            }
        }
        return bitmap;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        memoryCache.put(url, bitmap);
        try {
            FileOutputStream out = new FileOutputStream(new File(diskDir, MD5Utils.encode(url)));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            ALog.w("Image cache write failed: " + e.getMessage());
        }
    }
}
