/*
 * A scanning view that keeps two flags, camera opened and spotting enabled. It passes each
 * incoming frame to the subclass decoder only when both flags are set and a delegate exists.
 * startCamera needs the CAMERA permission; without it the view reports the error and stays closed.
 * startSpot may be called before the camera opens, but frames are ignored until it does. A
 * successful decode clears spotting before the delegate is notified, so at most one result is
 * reported until startSpot is called again. Two full-size children are layered: a black preview
 * view, then the scan-box overlay above it.
 */
package com.obbelor.wisdomeducation.qrcode;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 扫码界面的基类。
 * 相机预览是设备，这里只放一个替身：打开相机时显示一块黑色的“预览”，上面画扫描框，不使用相机。
 * 相机的每一帧交给 onPreviewFrame(Bitmap)，正在识别时由子类 processFrame 解码，识别成功后停止识别
 * 并回调 Delegate.onScanQRCodeSuccess；打开相机失败（没有相机权限）时回调 onScanQRCodeOpenCameraError。
 */
public abstract class QRCodeView extends RelativeLayout {

    protected Delegate mDelegate;

    /**
     * A black full-size view, shown only while mCameraOpened is true.
     */
    private final View mPreview;

    private final ScanBoxView mScanBoxView;

    private boolean mCameraOpened;

    /**
     * Cleared by stopCamera, by stopSpotAndHiddenRect and by a successful result.
     */
    private boolean mSpotAble;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPreview = new View(context);
        mPreview.setBackgroundColor(Color.BLACK);
        mPreview.setVisibility(View.INVISIBLE);
        addView(mPreview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mScanBoxView = new ScanBoxView(context);
        mScanBoxView.setVisibility(View.INVISIBLE);
        // Added after the preview, so the box is drawn above it.
        addView(mScanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /**
     * 打开相机（显示预览替身）；没有相机权限时打开失败，回调 onScanQRCodeOpenCameraError
     */
    public void startCamera() {
        // A second call while the camera is open does nothing and repeats no permission check.
        if (mCameraOpened) {
            return;
        }
        // Permission is checked each time the camera opens, so a grant made in settings takes
        // effect on the next startCamera.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            if (mDelegate != null) {
                mDelegate.onScanQRCodeOpenCameraError();
            }
            return;
        }
        mCameraOpened = true;
        mPreview.setVisibility(View.VISIBLE);
    }

    /**
     * 关闭相机，同时停止识别
     */
    public void stopCamera() {
        // Spotting is cleared too, so a later startCamera does not resume decoding until startSpot
        // is called again.
        mSpotAble = false;
        mCameraOpened = false;
        mPreview.setVisibility(View.INVISIBLE);
    }

    /**
     * 开始识别相机帧
     */
    public void startSpot() {
        // Does not check mCameraOpened; onPreviewFrame enforces that for each frame.
        mSpotAble = true;
    }

    /**
     * 开始识别并显示扫描框
     */
    public void startSpotAndShowRect() {
        startSpot();
        mScanBoxView.setVisibility(View.VISIBLE);
    }

    /**
     * 停止识别并隐藏扫描框
     */
    public void stopSpotAndHiddenRect() {
        mSpotAble = false;
        mScanBoxView.setVisibility(View.INVISIBLE);
    }

    /**
     * 界面销毁时调用：关闭相机并断开回调
     */
    public void onDestroy() {
        stopCamera();
        // With the delegate gone, onPreviewFrame returns early, so frames that arrive after
        // destruction do nothing.
        mDelegate = null;
    }

    /**
     * 相机送来一帧（在主线程调用）。相机打开且正在识别时解码，识别到内容后停止识别并回调
     */
    public void onPreviewFrame(Bitmap frame) {
        // Frames outside the open-and-spotting window are dropped without decoding, which keeps
        // decode work off idle frames.
        if (!mCameraOpened || !mSpotAble || mDelegate == null) {
            return;
        }
        String result = processFrame(frame);
        // An empty string counts as no result, the same as null.
        if (!TextUtils.isEmpty(result)) {
            // Cleared before the callback, so the delegate may call startSpot inside it to scan
            // again; clearing it afterwards would undo that call.
            mSpotAble = false;
            mDelegate.onScanQRCodeSuccess(result);
        }
    }

    /**
     * 从一帧中解码，没有结果时返回 null
     */
    protected abstract String processFrame(Bitmap frame);

    public interface Delegate {
        /**
         * 识别到二维码，识别随即停止，需要继续时调用 startSpot
         */
        void onScanQRCodeSuccess(String result);

        /**
         * 打开相机失败
         */
        void onScanQRCodeOpenCameraError();
    }

    /**
     * 扫描框：居中的正方形，框外半透明遮罩，白色边线，四角加粗
     */
    private static class ScanBoxView extends View {

        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        private final Rect mFrame = new Rect();

        ScanBoxView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int width = getWidth();
            int height = getHeight();
            // The frame is two thirds of the shorter side, centred. At 1080x1920 the side is 720,
            // left is 180 and top is 600, giving a frame from (180,600) to (900,1320). It is
            // recomputed on every draw, so size changes are followed.
            int side = Math.min(width, height) * 2 / 3;
            int left = (width - side) / 2;
            int top = (height - side) / 2;
            mFrame.set(left, top, left + side, top + side);

            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0x99000000);
            // Four mask bands cover everything outside the frame: full-width strips above and
            // below, and side strips limited to the frame's height, so no area is painted twice.
            canvas.drawRect(0, 0, width, mFrame.top, mPaint);
            canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mPaint);
            canvas.drawRect(mFrame.right, mFrame.top, width, mFrame.bottom, mPaint);
            canvas.drawRect(0, mFrame.bottom, width, height, mPaint);

            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.WHITE);
            mPaint.setStrokeWidth(2);
            canvas.drawRect(mFrame, mPaint);

            // Each corner gets an L made of two rectangles, corner long and 8 px thick; at a side
            // of 720, corner is 72.
            int corner = side / 10;
            float thick = 8;
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0xFF2D8CF0);
            canvas.drawRect(mFrame.left, mFrame.top, mFrame.left + corner, mFrame.top + thick, mPaint);
            canvas.drawRect(mFrame.left, mFrame.top, mFrame.left + thick, mFrame.top + corner, mPaint);
            canvas.drawRect(mFrame.right - corner, mFrame.top, mFrame.right, mFrame.top + thick, mPaint);
            canvas.drawRect(mFrame.right - thick, mFrame.top, mFrame.right, mFrame.top + corner, mPaint);
            canvas.drawRect(mFrame.left, mFrame.bottom - thick, mFrame.left + corner, mFrame.bottom, mPaint);
            canvas.drawRect(mFrame.left, mFrame.bottom - corner, mFrame.left + thick, mFrame.bottom, mPaint);
            canvas.drawRect(mFrame.right - corner, mFrame.bottom - thick, mFrame.right, mFrame.bottom, mPaint);
            canvas.drawRect(mFrame.right - thick, mFrame.bottom - corner, mFrame.right, mFrame.bottom, mPaint);
        }
    }
}
