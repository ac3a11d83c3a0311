/*
 * Stand-in for q.rorbin.badgeview.QBadgeView: a small replacement written from this app's calls,
 * not the library's code. A count badge drawn in the top right corner of the view it is bound to,
 * through that view's overlay, so the target keeps its place in its layout. The count starts at 0,
 * and a count of 0 draws nothing.
 */
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

public class QBadgeView extends View implements Badge {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final BadgeDrawable drawable = new BadgeDrawable();
    private View target;
    private int badgeNumber;

    public QBadgeView(Context context) {
        super(context);
        backgroundPaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                context.getResources().getDisplayMetrics()));
    }

    /** Draws this badge over the given view, moving it off any view it was bound to before. */
    public Badge bindTarget(final View view) {
        if (target != null) {
            target.getOverlay().remove(drawable);
            target.removeOnLayoutChangeListener(layoutListener);
        }
        target = view;
        view.getOverlay().add(drawable);
        view.addOnLayoutChangeListener(layoutListener);
        drawable.setBounds(0, 0, view.getWidth(), view.getHeight());
        return this;
    }

    private final OnLayoutChangeListener layoutListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            drawable.setBounds(0, 0, right - left, bottom - top);
        }
    };

    private class BadgeDrawable extends Drawable {
        @Override
        public void draw(Canvas canvas) {
            if (badgeNumber == 0) {
                return;
            }
            String text = badgeNumber > 99 ? "99+" : String.valueOf(badgeNumber);
            float textHeight = textPaint.descent() - textPaint.ascent();
            float radius = textHeight * 0.7f;
            float halfWidth = Math.max(radius, textPaint.measureText(text) / 2 + radius / 2);
            float cx = getBounds().right - halfWidth;
            float cy = getBounds().top + radius;
            canvas.drawRoundRect(cx - halfWidth, cy - radius, cx + halfWidth, cy + radius,
                    radius, radius, backgroundPaint);
            canvas.drawText(text, cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            backgroundPaint.setAlpha(alpha);
            textPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            backgroundPaint.setColorFilter(colorFilter);
            textPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
