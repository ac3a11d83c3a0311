package com.obbelor.wisdomeducation.view.group;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The RecyclerView for a GroupRecyclerAdapter.
 */
public class GroupRecyclerView extends RecyclerView {

    public GroupRecyclerView(Context context) {
        super(context);
    }

    public GroupRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Refreshes the rows and redraws the group titles.
     */
    public void notifyDataSetChanged() {
        getAdapter().notifyDataSetChanged();
        invalidateItemDecorations();
    }
}
