/*
 * Stand-in for com.haibin.calendarview.CalendarView: a small replacement written from this app's
 * calls, not the library's code. A month calendar built in code: a title with previous/next month
 * buttons, the weekday names and a grid of the month's days (a horizontal swipe on it also turns
 * the month). It opens on today; days given to setSchemeDate carry their mark text in their mark
 * colour. Tapping a day selects it and reports it with isClick=true; turning the month selects the
 * same day number in the new month and reports it with isClick=false, and a change of year is also
 * reported to the year listener.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarView extends LinearLayout {

    public interface OnDateSelectedListener {
        void onDateSelected(Calendar calendar, boolean isClick);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int SELECTED_COLOR = 0xFF2196F3;

    private final Map<Integer, Calendar> schemes = new HashMap<>();
    private final TextView title;
    private final MonthView monthView;
    private OnDateSelectedListener onDateSelectedListener;
    private OnYearChangeListener onYearChangeListener;
    private final int todayKey;
    private int year;
    private int month;
    private int day;

    public CalendarView(Context context) {
        this(context, null);
    }

    /**
     * Only LinearLayout sees these attributes. This stub reads none of the library's own XML
     * attributes, such as colours, heights or month-view classes. The library's CalendarView takes
     * its look from those attributes.
     */
    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        java.util.Calendar now = java.util.Calendar.getInstance();
        year = now.get(java.util.Calendar.YEAR);
        month = now.get(java.util.Calendar.MONTH) + 1;
        day = now.get(java.util.Calendar.DAY_OF_MONTH);
        todayKey = year * 10000 + month * 100 + day;

        // This stub builds its own title bar with previous/next buttons. The library's
        // CalendarView draws no title of its own and turns months by swiping its pager.
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button previous = new Button(context);
        previous.setText("<");
        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMonth(-1);
            }
        });
        bar.addView(previous);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        bar.addView(title, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button next = new Button(context);
        next.setText(">");
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMonth(1);
            }
        });
        bar.addView(next);
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout week = new LinearLayout(context);
        week.setOrientation(HORIZONTAL);
        for (String name : WEEK_DAYS) {
            TextView label = new TextView(context);
            label.setText(name);
            label.setGravity(Gravity.CENTER);
            week.addView(label, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        addView(week, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        monthView = new MonthView(context);
        addView(monthView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        updateTitle();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        onDateSelectedListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        onYearChangeListener = listener;
    }

    /** Marks the given days; the list is copied, so the caller may reuse it. */
    public void setSchemeDate(List<Calendar> dates) {
        for (Calendar date : dates) {
            schemes.put(date.key(), date);
        }
        monthView.invalidate();
    }

    public void clearSchemeDate() {
        schemes.clear();
        monthView.invalidate();
    }

    private void updateTitle() {
        title.setText(year + "年" + month + "月");
    }

    private void moveMonth(int step) {
        int oldYear = year;
        java.util.Calendar target = java.util.Calendar.getInstance();
        target.clear();
        target.set(year, month - 1 + step, 1);
        year = target.get(java.util.Calendar.YEAR);
        month = target.get(java.util.Calendar.MONTH) + 1;
        day = Math.min(day, target.getActualMaximum(java.util.Calendar.DAY_OF_MONTH));
        updateTitle();
        monthView.invalidate();
        if (year != oldYear && onYearChangeListener != null) {
            onYearChangeListener.onYearChange(year);
        }
        notifySelected(false);
    }

    private void selectDay(int newDay) {
        day = newDay;
        monthView.invalidate();
        notifySelected(true);
    }

    private void notifySelected(boolean isClick) {
        if (onDateSelectedListener == null) {
            return;
        }
        Calendar selected = new Calendar();
        selected.setYear(year);
        selected.setMonth(month);
        selected.setDay(day);
        onDateSelectedListener.onDateSelected(selected, isClick);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /** The grid of the shown month: six rows of seven days, Sunday first. */
    private class MonthView extends View {
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint markTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final GestureDetector detector;

        MonthView(Context context) {
            super(context);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                    getResources().getDisplayMetrics()));
            markTextPaint.setTextAlign(Paint.Align.CENTER);
            markTextPaint.setColor(Color.WHITE);
            markTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 9,
                    getResources().getDisplayMetrics()));
            detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    int cell = cellAt(e.getX(), e.getY());
                    int tapped = cell - firstOffset() + 1;
                    if (cell >= 0 && tapped >= 1 && tapped <= daysInMonth()) {
                        selectDay(tapped);
                    }
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    if (e1 != null && Math.abs(e2.getX() - e1.getX()) > Math.abs(e2.getY() - e1.getY())
                            && Math.abs(e2.getX() - e1.getX()) > dp(40)) {
                        moveMonth(e2.getX() < e1.getX() ? 1 : -1);
                        return true;
                    }
                    return false;
                }
            });
        }

        private int cellHeight() {
            return dp(40);
        }

        /** Cells before day 1: the weekday of the first of the month, Sunday = 0. */
        private int firstOffset() {
            java.util.Calendar first = java.util.Calendar.getInstance();
            first.clear();
            first.set(year, month - 1, 1);
            return first.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
        }

        private int daysInMonth() {
            java.util.Calendar first = java.util.Calendar.getInstance();
            first.clear();
            first.set(year, month - 1, 1);
            return first.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        }

        private int cellAt(float x, float y) {
            if (getWidth() == 0) {
                return -1;
            }
            int column = (int) (x / (getWidth() / 7f));
            int row = (int) (y / cellHeight());
            if (column < 0 || column > 6 || row < 0 || row > 5) {
                return -1;
            }
            return row * 7 + column;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), cellHeight() * 6);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return detector.onTouchEvent(event);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cellWidth = getWidth() / 7f;
            int cellHeight = cellHeight();
            int offset = firstOffset();
            int days = daysInMonth();
            float radius = Math.min(cellWidth, cellHeight) * 0.42f;
            float markRadius = radius * 0.38f;
            for (int d = 1; d <= days; d++) {
                int cell = offset + d - 1;
                float cx = (cell % 7 + 0.5f) * cellWidth;
                float cy = (cell / 7 + 0.5f) * cellHeight;
                int key = year * 10000 + month * 100 + d;
                boolean isSelected = d == day;
                if (isSelected) {
                    fillPaint.setColor(SELECTED_COLOR);
                    canvas.drawCircle(cx, cy, radius, fillPaint);
                }
                textPaint.setColor(isSelected ? Color.WHITE : key == todayKey ? SELECTED_COLOR : Color.DKGRAY);
                canvas.drawText(String.valueOf(d), cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
                Calendar marked = schemes.get(key);
                if (marked != null) {
                    float mx = cx + radius * 0.75f;
                    float my = cy - radius * 0.75f;
                    fillPaint.setColor(marked.getSchemeColor());
                    canvas.drawCircle(mx, my, markRadius, fillPaint);
                    if (marked.getScheme() != null) {
                        canvas.drawText(marked.getScheme(), mx,
                                my - (markTextPaint.ascent() + markTextPaint.descent()) / 2, markTextPaint);
                    }
                }
            }
        }
    }
}
