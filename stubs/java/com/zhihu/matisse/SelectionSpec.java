/*
 * Part of the stand-in for com.zhihu.matisse: a small replacement written from this app's calls,
 * not the library's code. The options of the pick in progress, set by SelectionCreator and read by
 * the picker activity (an ImageEngine cannot travel in an Intent).
 */
package com.zhihu.matisse;

import android.content.pm.ActivityInfo;

import com.zhihu.matisse.engine.ImageEngine;

import java.util.Set;

public final class SelectionSpec {

    private static SelectionSpec current = new SelectionSpec();

    public Set<MimeType> mimeTypes = MimeType.ofAll();
    public boolean countable;
    public int maxSelectable = 1;
    public int gridExpectedSize;
    public int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    public float thumbnailScale = 0.5f;
    public int themeId;
    public ImageEngine imageEngine;

    public static SelectionSpec get() {
        return current;
    }

    static SelectionSpec reset() {
        current = new SelectionSpec();
        return current;
    }
}
