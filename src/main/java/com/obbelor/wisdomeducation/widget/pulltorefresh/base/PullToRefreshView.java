/*
 * Builds the slide views shown in the pull-down header. Each call returns a new, centred
 * horizontal row with 10dp padding, holding a 24dp spinner and, for SLIDE_WITH_TEXT only, a grey
 * text.
 */
package com.obbelor.wisdomeducation.widget.pulltorefresh.base;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Builds the slide views that PullToRefreshLayout shows while the list is pulled down.
 */
public class PullToRefreshView {

    /** A spinner with a "loading more messages" line. Any other type gives the spinner alone. */
    public static final int SLIDE_WITH_TEXT = 1;

    private Context context;

    public PullToRefreshView(Context context) {
        this.context = context;
    }

    /**
     * Callers measure the row at its natural size, so the padding and the spinner set the pull
     * threshold.
     */
    public View getSlideView(int type) {
        int padding = dp(10);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);

        ProgressBar progressBar = new ProgressBar(context);
        layout.addView(progressBar, new LinearLayout.LayoutParams(dp(24), dp(24)));

        // Any other type skips the text, leaving a shorter row that holds only the spinner.
        if (type == SLIDE_WITH_TEXT) {
            TextView textView = new TextView(context);
            textView.setText("加载更多消息");
            textView.setTextColor(Color.GRAY);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setPadding(padding, 0, 0, 0);
            layout.addView(textView);
        }
        return layout;
    }

    /**
     * Converts dp to whole pixels with the context's display metrics; the cast truncates, so 10dp
     * at density 1.5 gives 15.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
