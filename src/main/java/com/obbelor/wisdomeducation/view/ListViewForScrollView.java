package com.obbelor.wisdomeducation.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same full-height list as NoScrollListView, under the name some screens use.
 */
public class ListViewForScrollView extends NoScrollListView {

    public ListViewForScrollView(Context context) {
        super(context);
    }

    public ListViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
