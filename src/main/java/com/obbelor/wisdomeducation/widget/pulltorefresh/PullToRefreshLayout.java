package com.obbelor.wisdomeducation.widget.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * The chat list with a pull-down header. It holds a slide header (set by setSlideView) above its
 * own PullToRefreshRecyclerView. Pulling down while the list is at its top opens the header; a
 * release with the whole slide view shown starts a refresh, which runs until refreshComplete().
 * setPullGone() hides the header and turns pulling off, for when nothing older is left.
 */
public class PullToRefreshLayout extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private FrameLayout header;
    private View slideView;
    /** Natural height of the slide view: the header is fully open at this height. */
    private int slideHeight;
    private PullToRefreshRecyclerView recyclerView;
    private OnRefreshListener onRefreshListener;

    private boolean pullEnable = true;
    private boolean refreshing = false;
    private float downY;
    private int touchSlop;
    private ValueAnimator animator;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new FrameLayout(context);
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        recyclerView = new PullToRefreshRecyclerView(context);
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    /**
     * Puts the view shown while pulling at the bottom of the header.
     */
    public void setSlideView(View view) {
        slideView = view;
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        slideHeight = view.getMeasuredHeight();
        header.removeAllViews();
        header.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                slideHeight, Gravity.BOTTOM));
    }

    public PullToRefreshRecyclerView returnMylist() {
        return recyclerView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    /**
     * Ends a running refresh and closes the header.
     */
    public void refreshComplete() {
        refreshing = false;
        animateHeader(0);
    }

    /**
     * Hides the header for good: pulling no longer opens it.
     */
    public void setPullGone() {
        pullEnable = false;
        if (animator != null) {
            animator.cancel();
        }
        setHeaderHeight(0);
        header.setVisibility(View.GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!pullEnable || refreshing || slideView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop && !recyclerView.canScrollVertically(-1)) {
                    downY = ev.getY();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pullEnable || refreshing || slideView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The header opens at half the finger's travel.
                setHeaderHeight((int) Math.max(0, (ev.getY() - downY) / 2));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (header.getLayoutParams().height >= slideHeight) {
                    refreshing = true;
                    animateHeader(slideHeight);
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh();
                    }
                } else {
                    animateHeader(0);
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        lp.height = height;
        header.setLayoutParams(lp);
    }

    private void animateHeader(int to) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(header.getLayoutParams().height, to);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
