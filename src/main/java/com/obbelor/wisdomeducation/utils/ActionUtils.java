/*
 * Opens the system image picker over external images. The chosen item's content URI comes back as
 * the data of the result Intent.
 */
package com.obbelor.wisdomeducation.utils;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * 跳转系统界面的工具
 */
public class ActionUtils {

    /**
     * 打开系统相册选择一张图片，结果回到 activity 的 onActivityResult(requestCode, ...)
     */
    public static void startActivityForGallery(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, requestCode);
    }
}
