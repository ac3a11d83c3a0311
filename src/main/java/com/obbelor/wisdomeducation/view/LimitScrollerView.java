/*
 * Shows a list of rows one at a time as a vertical marquee. setDataAdapter stores the source, and
 * startScroll rebuilds the children from it and starts the flipper's timer. ViewFlipper then
 * switches to the next child every 3000 ms with a 500 ms upward slide.
 */
package com.obbelor.wisdomeducation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

/**
 * A vertical marquee: shows one row of its adapter at a time, each sliding up to the next every
 * few seconds.
 */
public class LimitScrollerView extends ViewFlipper {

    public interface LimitScrollAdapter {
        int getCount();

        View getView(int index);
    }

    /**
     * Null until setDataAdapter is called; startScroll then only clears the rows.
     */
    private LimitScrollAdapter adapter;

    public LimitScrollerView(Context context) {
        this(context, null);
    }

    public LimitScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The incoming row starts one full height of its own below its place and slides up to it.
        // The outgoing row moves from 0 to -1, so it leaves upward as the new one enters.
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        in.setDuration(500);
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        out.setDuration(500);
        setInAnimation(in);
        setOutAnimation(out);
        setFlipInterval(3000);
    }

    public void setDataAdapter(LimitScrollAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Fills the rows from the adapter and starts rolling them.
     */
    public void startScroll() {
        // The timer is stopped before the children are removed, so a repeat call rebuilds the rows
        // from scratch instead of flipping through a half-built list.
        stopFlipping();
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i));
        }
        // Zero rows or one row are not flipped, so a single row stays still.
        if (getChildCount() > 1) {
            startFlipping();
        }
    }
}
