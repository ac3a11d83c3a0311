/*
 * Reserves a band above the first row of each group and paints a filled bar with that group's
 * title in it. getItemOffsets asks the adapter's isGroupStart for each laid-out row and pushes
 * group-start rows down by groupHeight. onDraw walks the visible children and, for each group
 * start, fills the gap just above the child's top and centres the title vertically in it. Both
 * methods act only when the adapter is a GroupRecyclerAdapter, and every size is fixed from system
 * display metrics in the constructor.
 */
package com.obbelor.wisdomeducation.view.group;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Draws the group title of a GroupRecyclerAdapter above the first row of each group.
 */
public class GroupItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * One paint serves both the bar and the text, so onDraw sets its colour before each draw call.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Height of the band in pixels. getItemOffsets and onDraw must use the same value, or the bar
     * would overlap the row or leave a gap.
     */
    private final int groupHeight;
    private final int paddingLeft;

    public GroupItemDecoration() {
        // Resources.getSystem() uses the system display metrics; no Context is needed. 32dp at
        // density 3 gives 96 px.
        groupHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32,
                Resources.getSystem().getDisplayMetrics());
        paddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                Resources.getSystem().getDisplayMetrics());
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                Resources.getSystem().getDisplayMetrics()));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A row being removed or not yet bound reports NO_POSITION and gets no band.
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter instanceof GroupRecyclerAdapter && position != RecyclerView.NO_POSITION
                && ((GroupRecyclerAdapter) adapter).isGroupStart(position)) {
            // Only the top edge is offset, so the row moves down by groupHeight and the space
            // above it is left for onDraw.
            outRect.set(0, groupHeight, 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (!(adapter instanceof GroupRecyclerAdapter)) {
            return;
        }
        GroupRecyclerAdapter groupAdapter = (GroupRecyclerAdapter) adapter;
        // The bar spans the list's padded width, not the child's width.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Rows that do not start a group are skipped, so at most one bar is drawn per group.
            if (position == RecyclerView.NO_POSITION || !groupAdapter.isGroupStart(position)) {
                continue;
            }
            // The bar fills the offset gap above the child: with a child top of 200 and
            // groupHeight 96, it covers 104 to 200.
            int bottom = child.getTop();
            int top = bottom - groupHeight;
            paint.setColor(Color.parseColor("#f2f2f2"));
            c.drawRect(left, top, right, bottom, paint);
            paint.setColor(Color.parseColor("#666666"));
            // Centres the text: ascent is negative, so subtracting half of descent plus ascent
            // moves the baseline down. With top 104, height 96, ascent -39 and descent 10, the
            // baseline is 104 + 48 + 14.5 = 166.5.
            float baseline = top + groupHeight / 2f - (paint.descent() + paint.ascent()) / 2;
            // getGroupTitle returns null when the row's group has no title, and String.valueOf
            // then draws the text "null".
            c.drawText(String.valueOf(groupAdapter.getGroupTitle(position)), left + paddingLeft, baseline, paint);
        }
    }
}
