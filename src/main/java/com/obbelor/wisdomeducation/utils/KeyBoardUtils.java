/*
 * Static shortcut that hides the soft keyboard opened by an EditText by handing it to the given
 * activity's hideSoftKeyboard.
 */
package com.obbelor.wisdomeducation.utils;

import android.widget.EditText;

import com.obbelor.wisdomeducation.base.BaseActivity;

/**
 * 软键盘工具（实现在 BaseActivity.hideSoftKeyboard）
 */
public class KeyBoardUtils {

    /**
     * 收起 editText 弹出的软键盘
     */
    public static void hideKeyBoard(BaseActivity activity, EditText editText) {
        activity.hideSoftKeyboard(editText);
    }
}
