/*
 * Stand-in for com.haibin.calendarview.CalendarLayout: a small replacement written from this app's
 * calls, not the library's code. The vertical container that holds the CalendarView above the
 * content list (the app only looks it up).
 */
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CalendarLayout extends LinearLayout {

    public CalendarLayout(Context context) {
        this(context, null);
    }

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
