package com.obbelor.wisdomeducation.widget.pulltorefresh;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A LinearLayoutManager that keeps the height of the list's content after each layout, so the
 * chat screen can tell how much of the keyboard the empty space below the rows absorbs.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    private int recyclerHeight;

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        if (getChildCount() == state.getItemCount()) {
            // Every row is laid out: the content height is their sum.
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                height += getDecoratedMeasuredHeight(getChildAt(i));
            }
            recyclerHeight = height;
        } else {
            // Some rows are off screen: the scroll range estimates the whole content.
            recyclerHeight = computeVerticalScrollRange(state);
        }
    }

    /**
     * The height of all rows, in pixels, as of the last layout.
     */
    public int getRecyclerHeight() {
        return recyclerHeight;
    }
}
