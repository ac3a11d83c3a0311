/*
 * Popup window holding the popwindow_saoyisao layout. The caller's click listener goes on its
 * layout_saoyisao container. The window is sized to its content and has a fully transparent
 * background. The width and height arguments are not used; the size always comes from the layout.
 */
package com.obbelor.wisdomeducation.activity;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.obbelor.wisdomeducation.R;

/**
 * 右上角菜单
 *
 */

public class PopWindowMenu extends PopupWindow {
    private View mainView;
    private RelativeLayout layout;


    public PopWindowMenu(Activity mContext, View.OnClickListener itemsOnClick, int width, int height) {
        super(mContext);

        mainView = LayoutInflater.from(mContext).inflate(R.layout.popwindow_saoyisao, null);

        // The container is the only view that gets the click listener.
        layout = mainView.findViewById(R.id.layout_saoyisao);

        // 设置按钮监听
        if (itemsOnClick != null)
            layout.setOnClickListener(itemsOnClick);

        // 设置弹出窗体的View
        this.setContentView(mainView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 实例化一个ColorDrawable颜色为全透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
    }
}
