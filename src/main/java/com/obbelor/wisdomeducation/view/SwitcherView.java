/*
 * Rolls notice titles through one TextSwitcher line using a Runnable that posts itself again on
 * the view's message queue. setResource replaces the list and resets the index. startRolling shows
 * the title at that index and, with two or more notices, schedules rollRunnable, which moves
 * currentIndex on, shows that title and schedules itself again. Attaching to a window restarts the
 * schedule and detaching removes it, so the roll runs only while the view is attached;
 * currentIndex is the one shared position that getCurrentItem also reads.
 */
package com.obbelor.wisdomeducation.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.obbelor.wisdomeducation.bean.NoticeInfo;

import java.util.ArrayList;

/**
 * One line that rolls through notice titles, each sliding up into place every few seconds.
 * getCurrentItem() gives the notice on show.
 */
public class SwitcherView extends TextSwitcher {

    private static final long INTERVAL = 3000;

    private final ArrayList<NoticeInfo> data = new ArrayList<>();
    private int currentIndex = 0;

    private final Runnable rollRunnable = new Runnable() {
        @Override
        public void run() {
            // The modulo wraps the index: with 3 notices it goes 0, 1, 2, 0. setText plays the
            // slide animations.
            currentIndex = (currentIndex + 1) % data.size();
            setText(data.get(currentIndex).getTitle());
            // Posts itself again, so the chain runs until removeCallbacks takes it out.
            postDelayed(this, INTERVAL);
        }
    };

    public SwitcherView(Context context) {
        this(context, null);
    }

    public SwitcherView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // The factory builds the two TextViews the switcher alternates between.
        setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(context);
                textView.setSingleLine(true);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setTextColor(Color.parseColor("#333333"));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                return textView;
            }
        });
        // As in a marquee, the new title slides up from one height below while the old one leaves
        // upward, each over 500 ms.
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        in.setDuration(500);
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        out.setDuration(500);
        setInAnimation(in);
        setOutAnimation(out);
    }

    /**
     * Takes a copy of the notices to show.
     */
    public void setResource(ArrayList<NoticeInfo> list) {
        // The elements are copied into the view's own list, so later changes to the caller's list
        // do not affect it. Resetting the index keeps it within the new list's range.
        data.clear();
        data.addAll(list);
        currentIndex = 0;
    }

    /**
     * Shows the first notice and then rolls on to the next every three seconds.
     */
    public void startRolling() {
        // Any pending roll is removed first, so repeated calls never run two chains at once.
        removeCallbacks(rollRunnable);
        if (data.isEmpty()) {
            // setCurrentText changes the text without animation; here it blanks the line.
            setCurrentText("");
            return;
        }
        setCurrentText(data.get(currentIndex).getTitle());
        // A single notice stays still.
        if (data.size() > 1) {
            postDelayed(rollRunnable, INTERVAL);
        }
    }

    /**
     * The notice on show, or null when there are none.
     */
    public NoticeInfo getCurrentItem() {
        return data.isEmpty() ? null : data.get(currentIndex);
    }

    /** Rolls again when shown again (a detach stops the roll). */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before posting avoids a duplicate chain. The roll waits a full interval again
        // and keeps the current index.
        if (data.size() > 1) {
            removeCallbacks(rollRunnable);
            postDelayed(rollRunnable, INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(rollRunnable);
    }
}
