/*
 * A concrete scanning view that decodes frames through the synchronous QRCodeDecoder bitmap path.
 * A null frame, or a frame without a code, gives null, which QRCodeView treats as no result.
 */
package com.obbelor.wisdomeducation.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

/**
 * 用 ZXing（QRCodeDecoder）解码相机帧的扫码控件
 */
public class ZXingView extends QRCodeView {

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZXingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected String processFrame(Bitmap frame) {
        return QRCodeDecoder.syncDecodeQRCode(frame);
    }
}
