/*
 * Adds pull-to-refresh and load-more to a ListView by resizing two extra rows from onTouchEvent. A
 * downward pull at the top grows the header box's height, and an upward pull at the end grows the
 * footer content's bottom margin. Each move is scaled by OFFSET_RATIO. On release, a pull past its
 * threshold either sets refreshing and holds the header open, or calls startLoadMore; anything
 * shorter springs back through a ValueAnimator. The refreshing and loading flags block repeat
 * calls until stopRefresh or stopLoadMore clears them. The footer exists only once setAdapter has
 * been called.
 */
package com.obbelor.wisdomeducation.view.xlistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListView with pull-to-refresh and load-more. Pulling down at the top opens a header;
 * releasing it fully open calls onRefresh() and shows a spinner until stopRefresh(). The footer
 * calls onLoadMore() when clicked or when the list is pulled up at its end, and shows a spinner
 * until stopLoadMore(). Both are on by default and are switched with setPullRefreshEnable and
 * setPullLoadEnable.
 */
public class XListView extends ListView {

    /**
     * onRefresh fires once per refresh until stopRefresh, and onLoadMore once per load until
     * stopLoadMore.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Hint texts swapped in by setHeaderState and setFooterState; LOADING is shared by both
     * spinners.
     */
    private static final String HEADER_NORMAL = "下拉刷新";
    private static final String HEADER_READY = "松开刷新数据";
    private static final String FOOTER_NORMAL = "查看更多";
    private static final String FOOTER_READY = "松开载入更多";
    private static final String LOADING = "正在加载...";

    /** Finger travel is divided by this, so the list resists the pull. */
    private static final float OFFSET_RATIO = 1.8f;

    /**
     * May be null; the spinner states still change, but no callback runs.
     */
    private IXListViewListener listener;

    private LinearLayout headerView;
    private LinearLayout headerBox;
    private LinearLayout headerContent;
    private TextView headerHint;
    private ProgressBar headerProgress;
    /**
     * Natural height of the header content. A pull past it arms a refresh, and a running refresh
     * holds the header at exactly this height.
     */
    private int headerContentHeight;
    private boolean enablePullRefresh = true;
    /**
     * True from the release that starts a refresh until stopRefresh; while true, moves resize the
     * header but leave its hint alone.
     */
    private boolean refreshing = false;

    private LinearLayout footerView;
    private LinearLayout footerContent;
    private TextView footerHint;
    private ProgressBar footerProgress;
    private boolean enablePullLoad = true;
    private boolean loading = false;
    /**
     * Keeps setAdapter from adding the footer a second time.
     */
    private boolean footerAdded = false;
    /** How far the footer is pulled up, in pixels. */
    private int footerPull = 0;
    /**
     * The footer must be pulled more than 50dp for a release to start a load.
     */
    private int loadMoreDelta;

    /**
     * -1 means no reference point; it is reset after every gesture ends.
     */
    private float lastY = -1;
    private ValueAnimator headerAnimator;
    private ValueAnimator footerAnimator;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        int padding = dp(10);
        loadMoreDelta = dp(50);

        // Header: the inner box's height is what the pull opens; the hint sits at its bottom.
        // A list row with height 0 would be measured unbounded, so the row itself wraps the box.
        headerView = new LinearLayout(context);
        headerBox = new LinearLayout(context);
        headerBox.setGravity(Gravity.BOTTOM);
        headerContent = new LinearLayout(context);
        headerContent.setGravity(Gravity.CENTER);
        headerContent.setPadding(padding, padding, padding, padding);
        headerProgress = new ProgressBar(context);
        headerContent.addView(headerProgress, new LinearLayout.LayoutParams(dp(24), dp(24)));
        headerHint = newHint(context, HEADER_NORMAL);
        headerContent.addView(headerHint);
        // Measured while the spinner is still visible, so the threshold includes the spinner's
        // 24dp; the spinner is hidden only afterwards.
        headerContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerContentHeight = headerContent.getMeasuredHeight();
        headerProgress.setVisibility(View.GONE);
        headerBox.addView(headerContent, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The box starts at height 0, so the header is closed until a pull opens it.
        headerView.addView(headerBox, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Passing false makes the header row unselectable, so taps on it do not count as item
        // clicks.
        addHeaderView(headerView, null, false);

        // Footer: its content's bottom margin is what pulling up stretches.
        footerView = new LinearLayout(context);
        footerContent = new LinearLayout(context);
        footerContent.setGravity(Gravity.CENTER);
        footerContent.setPadding(padding, padding, padding, padding);
        footerProgress = new ProgressBar(context);
        footerProgress.setVisibility(View.GONE);
        footerContent.addView(footerProgress, new LinearLayout.LayoutParams(dp(24), dp(24)));
        footerHint = newHint(context, FOOTER_NORMAL);
        footerContent.addView(footerHint);
        footerView.addView(footerContent, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Tapping the footer shares startLoadMore with the pull-up release, so its guard blocks
        // double loads from either source.
        footerContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    private TextView newHint(Context context, String text) {
        TextView hint = new TextView(context);
        hint.setText(text);
        hint.setTextColor(Color.GRAY);
        hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        hint.setPadding(dp(8), 0, 0, 0);
        return hint;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes in once, before the first adapter, so it stays the last row.
        if (!footerAdded) {
            footerAdded = true;
            // The footer is added as an unselectable row, like the header.
            addFooterView(footerView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        // Only the content is hidden; the header row itself stays in the list.
        headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        if (enable) {
            // Clearing loading resets the footer at once, so a later stopLoadMore for an earlier
            // load does nothing.
            loading = false;
            footerContent.setVisibility(View.VISIBLE);
            setFooterState(FOOTER_NORMAL, false);
        } else {
            // GONE drops the footer's height. startLoadMore also returns early while
            // enablePullLoad is false.
            footerContent.setVisibility(View.GONE);
        }
    }

    /**
     * Ends a refresh: the header closes.
     */
    public void stopRefresh() {
        // Calls made while no refresh is running are no-ops, so an extra stopRefresh does not
        // animate an already closed header.
        if (refreshing) {
            refreshing = false;
            setHeaderState(HEADER_NORMAL, false);
            animateHeader(0);
        }
    }

    /**
     * Ends a load: the footer shows its normal hint again.
     */
    public void stopLoadMore() {
        if (loading) {
            loading = false;
            setFooterState(FOOTER_NORMAL, false);
        }
    }

    private void setHeaderState(String hint, boolean busy) {
        headerHint.setText(hint);
        headerProgress.setVisibility(busy ? View.VISIBLE : View.GONE);
    }

    private void setFooterState(String hint, boolean busy) {
        footerHint.setText(hint);
        footerProgress.setVisibility(busy ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs only when loading is enabled and no load is in progress; it sets loading before calling
     * the listener.
     */
    private void startLoadMore() {
        if (!enablePullLoad || loading) {
            return;
        }
        loading = true;
        setFooterState(LOADING, true);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private int getHeaderHeight() {
        // Reads the layout-param height that the pull sets, not the measured height; it is 0 right
        // after init.
        return headerBox.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = headerBox.getLayoutParams();
        // Clamped at 0 because an upward drag would go negative, and -1 or -2 would be read as
        // MATCH_PARENT or WRAP_CONTENT.
        lp.height = Math.max(0, height);
        headerBox.setLayoutParams(lp);
    }

    private void setFooterPull(int pull) {
        // Clamped at 0 for the same reason, so a downward drag can only shrink the stretch back to
        // none.
        footerPull = Math.max(0, pull);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerContent.getLayoutParams();
        lp.bottomMargin = footerPull;
        footerContent.setLayoutParams(lp);
    }

    /**
     * Cancels any running header animation so two animators never write the height at once, then
     * starts from the current height over 250 ms.
     */
    private void animateHeader(int to) {
        if (headerAnimator != null) {
            headerAnimator.cancel();
        }
        headerAnimator = ValueAnimator.ofInt(getHeaderHeight(), to);
        headerAnimator.setDuration(250);
        headerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        headerAnimator.start();
    }

    private void animateFooter() {
        if (footerAnimator != null) {
            footerAnimator.cancel();
        }
        // The footer always springs back to a zero margin; a running load is shown by the spinner,
        // not by a held stretch.
        footerAnimator = ValueAnimator.ofInt(footerPull, 0);
        footerAnimator.setDuration(250);
        footerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setFooterPull((Integer) animation.getAnimatedValue());
            }
        });
        footerAnimator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every action other than DOWN and MOVE ends the gesture in the default branch.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // With no reference point, the first MOVE only records one, giving a delta of 0.
                if (lastY == -1) {
                    lastY = ev.getRawY();
                }
                // Example: a finger moving 90 px down changes the header by 90 / 1.8 = 50 px.
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header row is position 0, so this applies only when the header is in view.
                // An open header also shrinks on an upward drag.
                if (enablePullRefresh && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    // At the top: the pull opens the header.
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RATIO));
                    if (!refreshing) {
                        // Example: with a content height of 120 px, a header of 121 px shows the
                        // ready hint and 120 px shows the normal one.
                        setHeaderState(getHeaderHeight() > headerContentHeight ? HEADER_READY : HEADER_NORMAL, false);
                    }
                    // Keeps the list pinned to the top while the header resizes, since
                    // super.onTouchEvent still scrolls it.
                    setSelection(0);
                } else if (enablePullLoad && !loading && getLastVisiblePosition() == getCount() - 1
                        && (footerPull > 0 || deltaY < 0)) {
                    // At the end: the pull stretches the footer.
                    setFooterPull(footerPull - (int) (deltaY / OFFSET_RATIO));
                    // An upward drag of 90 px has a delta of -90, so the pull grows by 50 px;
                    // above loadMoreDelta, the ready hint shows.
                    setFooterState(footerPull > loadMoreDelta ? FOOTER_READY : FOOTER_NORMAL, false);
                }
                break;
            default:
                lastY = -1;
                // Release handling runs only if the header is open and in view.
                if (getFirstVisiblePosition() == 0 && getHeaderHeight() > 0) {
                    // A refresh starts only if the header was opened past its content height; a
                    // shorter pull just closes it.
                    if (enablePullRefresh && !refreshing && getHeaderHeight() > headerContentHeight) {
                        refreshing = true;
                        setHeaderState(LOADING, true);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    }
                    // A running refresh keeps the header fully open; otherwise it closes.
                    animateHeader(refreshing ? headerContentHeight : 0);
                }
                // A footer stretched past loadMoreDelta starts a load on release; any stretch then
                // animates back to zero.
                if (footerPull > 0) {
                    if (footerPull > loadMoreDelta) {
                        startLoadMore();
                    }
                    animateFooter();
                }
                break;
        }
        // Every event also reaches ListView's own handling, which does the normal scrolling and
        // clicks.
        return super.onTouchEvent(ev);
    }
}
