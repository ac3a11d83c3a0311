/*
 * Slides added item views up from below the list and removed ones down past its bottom, leaving
 * moves and changes to DefaultItemAnimator. animateAdd and animateRemove only queue holders;
 * runPendingAnimations starts the superclass's work, then slides the queued removes before the
 * adds, keeping each holder in mRunning until its end listener runs. endAnimation and
 * endAnimations report queued holders finished at once and cancel running slides, whose end
 * listener resets the view and dispatches.
 */
package com.obbelor.wisdomeducation.animator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Item animator that slides added items in from the bottom of the list and removed items out to
 * the bottom. Moves and changes keep the DefaultItemAnimator behaviour.
 */
public class SlideInOutBottomItemAnimator extends DefaultItemAnimator {

    /**
     * Its height, read when needed, is the slide distance: an add starts one list height below its
     * place and a remove ends there.
     */
    private final RecyclerView mRecyclerView;

    private final List<RecyclerView.ViewHolder> mPendingAdds = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> mPendingRemoves = new ArrayList<>();
    /**
     * Holders whose slide has started and not yet ended; the end listener takes each one out.
     */
    private final List<RecyclerView.ViewHolder> mRunning = new ArrayList<>();

    public SlideInOutBottomItemAnimator(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        // Ends any earlier animation of this holder first, so it is never queued twice or left
        // mid-slide.
        endAnimation(holder);
        // The view is pushed below the list at once, so it waits off screen until
        // runPendingAnimations slides it up.
        holder.itemView.setTranslationY(mRecyclerView.getHeight());
        mPendingAdds.add(holder);
        // Returning true asks RecyclerView to call runPendingAnimations later.
        return true;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        mPendingRemoves.add(holder);
        return true;
    }

    @Override
    public void runPendingAnimations() {
        // The superclass runs its own queued moves and changes.
        super.runPendingAnimations();
        for (RecyclerView.ViewHolder holder : mPendingRemoves) {
            slide(holder, false);
        }
        mPendingRemoves.clear();
        for (RecyclerView.ViewHolder holder : mPendingAdds) {
            slide(holder, true);
        }
        mPendingAdds.clear();
    }

    private void slide(final RecyclerView.ViewHolder holder, final boolean add) {
        final View view = holder.itemView;
        mRunning.add(holder);
        view.animate()
                .translationY(add ? 0 : mRecyclerView.getHeight())
                .setDuration(add ? getAddDuration() : getRemoveDuration())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (add) {
                            dispatchAddStarting(holder);
                        } else {
                            dispatchRemoveStarting(holder);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Clears the listener so a later animate() on this recycled view does not
                        // call it again.
                        view.animate().setListener(null);
                        // A removed view goes back to the recycler pool, and an interrupted add
                        // must not stay off screen.
                        view.setTranslationY(0);
                        mRunning.remove(holder);
                        if (add) {
                            dispatchAddFinished(holder);
                        } else {
                            dispatchRemoveFinished(holder);
                        }
                        // The finished signal goes out only when nothing is queued or running here
                        // or in the superclass.
                        if (!isRunning()) {
                            dispatchAnimationsFinished();
                        }
                    }
                }).start();
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        // A queued add never started, so its offset is undone here; a running one is handled by
        // its end listener.
        if (mPendingAdds.remove(holder)) {
            holder.itemView.setTranslationY(0);
            dispatchAddFinished(holder);
        }
        if (mPendingRemoves.remove(holder)) {
            dispatchRemoveFinished(holder);
        }
        // Cancels a running slide of this view too; its listener then resets and dispatches.
        super.endAnimation(holder);
    }

    @Override
    public void endAnimations() {
        for (int i = mPendingAdds.size() - 1; i >= 0; i--) {
            RecyclerView.ViewHolder holder = mPendingAdds.remove(i);
            holder.itemView.setTranslationY(0);
            dispatchAddFinished(holder);
        }
        for (int i = mPendingRemoves.size() - 1; i >= 0; i--) {
            dispatchRemoveFinished(mPendingRemoves.remove(i));
        }
        // Counting down keeps the index valid if a cancelled slide's end listener takes its holder
        // out of mRunning.
        for (int i = mRunning.size() - 1; i >= 0; i--) {
            mRunning.get(i).itemView.animate().cancel();
        }
        super.endAnimations();
    }

    @Override
    public boolean isRunning() {
        return !mPendingAdds.isEmpty() || !mPendingRemoves.isEmpty() || !mRunning.isEmpty()
                || super.isRunning();
    }
}
