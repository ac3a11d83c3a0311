/*
 * Keeps a scrollable row of tab labels in step with a ViewPager. setViewPager must be called once
 * the pager has an adapter: it hooks the internal PageListener and a data-set observer, then
 * builds the tabs. PageListener stores the pager's page and scroll fraction in currentPosition and
 * currentPositionOffset, scrolls the row and asks for a redraw; onDraw reads those two fields to
 * place the indicator. Style setters store a value and apply it to every tab again, or redraw for
 * the indicator colour. Each page event goes to the delegate after the strip's own handling.
 */
package com.obbelor.wisdomeducation.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs for a ViewPager: one tab per page, titled by the adapter's getPageTitle, sharing
 * the strip's width, rebuilt when the adapter's data set changes. An indicator line under the
 * tabs follows the pager as it scrolls, and a tab click selects its page. Page changes are passed
 * on to the listener set here.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * The scroll view's only child. It holds one TextView per page, and child index equals page
     * index.
     */
    private final LinearLayout tabsContainer;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private final PageListener pageListener = new PageListener();

    private int currentPosition = 0;
    /**
     * Fraction from 0 toward 1 of the way from currentPosition to the next page, as ViewPager
     * reports it.
     */
    private float currentPositionOffset = 0f;

    private int textSize;
    private int textColor = Color.parseColor("#666666");
    private int indicatorColor = Color.parseColor("#666666");
    private Typeface tabTypeface = null;
    private int tabTypefaceStyle = Typeface.BOLD;
    /**
     * Pixel sizes are converted from dp once, in the constructor.
     */
    private final int indicatorHeight;
    private final int tabPadding;

    private final Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // fillViewport stretches the container to the strip's width, so the weighted tabs share it
        // evenly when they fit.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; this turns drawing on so the indicator line is
        // painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics());
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                context.getResources().getDisplayMetrics());
        tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // pager.getAdapter() is used right after this, so the pager must already have its adapter.
        pager.addOnPageChangeListener(pageListener);
        // Titles that the adapter changes later (counts from a response) are redrawn.
        pager.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
        // Starting from the pager's current page lines the indicator up before any scrolling
        // happens.
        currentPosition = pager.getCurrentItem();
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    /**
     * Rebuilds the tabs from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        // Every tab is removed and built again, so updateTabStyles at the end applies the current
        // size, typeface and colour to the new ones.
        tabsContainer.removeAllViews();
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            // A final copy of the index for the click listener to capture.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the row.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        }
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // The unit is pixels because textSize already holds a pixel value.
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setTypeface(tabTypeface, tabTypefaceStyle);
            tab.setTextColor(textColor);
        }
    }

    /**
     * Tab text size in pixels.
     */
    public void setTextSize(int textSizePx) {
        this.textSize = textSizePx;
        updateTabStyles();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        updateTabStyles();
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setTypeface(Typeface typeface, int style) {
        this.tabTypeface = typeface;
        this.tabTypefaceStyle = style;
        updateTabStyles();
    }

    private void scrollToChild(int position, int offset) {
        if (tabsContainer.getChildCount() == 0) {
            return;
        }
        View tab = tabsContainer.getChildAt(position);
        // Keeps the selected tab near the middle when the tabs are wider than the strip.
        int newScrollX = tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2;
        // HorizontalScrollView limits scrollTo to its scrollable range, so a negative or oversized
        // value near either end stops at that end.
        scrollTo(newScrollX, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabsContainer.getChildCount() == 0) {
            return;
        }
        // The line is drawn under the tab for currentPosition.
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // While scrolling, the line slides between the current tab and the next.
        if (currentPositionOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            // Linear blend of the two tabs' edges. For example, with offset 0.25, current left 0
            // and next left 100, lineLeft is 25.
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        int height = getHeight();
        rectPaint.setColor(indicatorColor);
        // The line fills the bottom indicatorHeight pixels of the strip, between the blended
        // edges.
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        /**
         * Lets onPageSelected tell whether onPageScrolled is already moving the indicator.
         */
        private int scrollState = ViewPager.SCROLL_STATE_IDLE;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            View tab = tabsContainer.getChildAt(position);
            if (tab != null) {
                // The pixel offset is the scroll fraction times the tab width, so the row scrolls
                // smoothly along with the swipe.
                scrollToChild(position, (int) (positionOffset * tab.getWidth()));
            }
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // When the pager settles, the row centres on the selected page with no leftover
                // offset.
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // A page change without scrolling (pager not laid out yet) still moves the line.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                currentPosition = position;
                currentPositionOffset = 0f;
                invalidate();
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }
}
