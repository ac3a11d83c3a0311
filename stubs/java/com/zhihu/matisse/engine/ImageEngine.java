/*
 * Stand-in for com.zhihu.matisse.engine.ImageEngine: a small replacement written from this app's
 * calls, not the library's code. How the picker loads its thumbnails.
 */
package com.zhihu.matisse.engine;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageEngine {
    /** Loads a square thumbnail of about resize pixels of the given media into imageView. */
    void loadThumbnail(Context context, int resize, ImageView imageView, Uri uri);
}
