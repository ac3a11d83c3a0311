/*
 * Reserves and paints a header band above each contact that starts a new letter group.
 * isSectionStart compares an item's letter with the letter of the item before it in the shared
 * data list, so the list must already be sorted by letter and must match the adapter's items.
 * getItemOffsets adds titleHeight of space above those items, and onDraw paints a grey band with
 * the letter into that space for each visible child.
 */
package com.obbelor.wisdomeducation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.obbelor.wisdomeducation.bean.SortModel;

import java.util.List;

/**
 * Draws the section letter above the first contact of each letter in a sorted list.
 */
public class TitleItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * The list is held by reference, not copied, and read at every layout and draw.
     */
    private final List<SortModel> data;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int titleHeight;
    private final int paddingLeft;

    public TitleItemDecoration(Context context, List<SortModel> data) {
        this.data = data;
        titleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                context.getResources().getDisplayMetrics());
        paddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
    }

    private boolean isSectionStart(int position) {
        // Position 0 always starts a section; any other item starts one when its letter differs
        // from the previous item's. For example, letters A, A, B give headers at positions 0 and
        // 2.
        return position == 0 || !data.get(position).getLetters().equals(data.get(position - 1).getLetters());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The layout position matches the item's index in data for this layout pass.
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        // Positions outside the list get no extra space instead of causing a lookup error.
        if (position >= 0 && position < data.size() && isSectionStart(position)) {
            outRect.set(0, titleHeight, 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int position = params.getViewLayoutPosition();
            if (position < 0 || position >= data.size() || !isSectionStart(position)) {
                continue;
            }
            // The band fills the reserved space just above the child: its bottom is the child's
            // top minus its top margin, and its top is 30dp higher.
            int bottom = child.getTop() - params.topMargin;
            int top = bottom - titleHeight;
            paint.setColor(Color.parseColor("#f0f0f0"));
            c.drawRect(left, top, right, bottom, paint);
            paint.setColor(Color.parseColor("#666666"));
            // The same centring as in the index bar: half of descent plus ascent moves the
            // baseline so the letter is centred in the band.
            float baseline = top + titleHeight / 2f - (paint.descent() + paint.ascent()) / 2;
            // The letter starts 12dp inside the list's left padding.
            c.drawText(data.get(position).getLetters(), left + paddingLeft, baseline, paint);
        }
    }
}
