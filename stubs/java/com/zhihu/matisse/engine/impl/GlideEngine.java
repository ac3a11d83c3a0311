/*
 * Stand-in for com.zhihu.matisse.engine.impl.GlideEngine: a small replacement written from this
 * app's calls, not the library's code. Loads the picker's thumbnails with Glide 3.
 */
package com.zhihu.matisse.engine.impl;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zhihu.matisse.engine.ImageEngine;

public class GlideEngine implements ImageEngine {

    @Override
    public void loadThumbnail(Context context, int resize, ImageView imageView, Uri uri) {
        Glide.with(context).load(uri).asBitmap().centerCrop().override(resize, resize).into(imageView);
    }
}
