/*
 * Dialog built with the given theme, whose content view is set from the given layout when it is
 * constructed.
 */
package com.obbelor.wisdomeducation.utils.util;

import android.app.Dialog;
import android.content.Context;

/**
 * 用指定主题和布局的对话框；控件由调用方 findViewById 取得
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int themeResId, int layoutResId) {
        super(context, themeResId);
        setContentView(layoutResId);
    }
}
