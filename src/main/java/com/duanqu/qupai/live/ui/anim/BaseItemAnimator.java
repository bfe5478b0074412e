/*
 * Collects RecyclerView add, remove and move requests in pending lists; runPendingAnimations then
 * starts them and moves each holder to a running list until its listener reports the end.
 * isRunning checks all six lists, and dispatchAnimationsFinished is sent once they are empty.
 * Moves are animated here by sliding the view's translation back to zero. Removals and additions
 * are started by the subclass, which must keep the running lists and dispatch calls in step, as
 * the two Default listeners do.
 */
package com.duanqu.qupai.live.ui.anim;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Item animator whose add and remove animations are given by subclasses through ViewCompat
 * animations; moves slide items to their new slots, changes are not animated.
 */
public abstract class BaseItemAnimator extends SimpleItemAnimator {

    private final List<ViewHolder> mPendingRemovals = new ArrayList<>();
    private final List<ViewHolder> mPendingAdditions = new ArrayList<>();
    private final List<ViewHolder> mPendingMoves = new ArrayList<>();

    protected final List<ViewHolder> mRemoveAnimations = new ArrayList<>();
    protected final List<ViewHolder> mAddAnimations = new ArrayList<>();
    protected final List<ViewHolder> mMoveAnimations = new ArrayList<>();

    public BaseItemAnimator() {
        // With change animations off, RecyclerView gives a changed item the same holder, which
        // animateChange then treats as a move.
        setSupportsChangeAnimations(false);
    }

    /**
     * Must start the removal on holder.itemView and, when it ends, dispatch the finish and drop
     * the holder from mRemoveAnimations, as DefaultRemoveVpaListener does.
     */
    protected abstract void animateRemoveImpl(ViewHolder holder);

    /**
     * Runs after the view's animator already carries a DefaultAddVpaListener, which dispatches the
     * finish and updates mAddAnimations on end.
     */
    protected abstract void animateAddImpl(ViewHolder holder);

    /** Sets the start state of an added item before its animation runs. */
    protected void preAnimateAddImpl(ViewHolder holder) {
    }

    @Override
    public boolean animateRemove(ViewHolder holder) {
        endAnimation(holder);
        mPendingRemovals.add(holder);
        return true;
    }

    @Override
    public boolean animateAdd(ViewHolder holder) {
        endAnimation(holder);
        // preAnimateAddImpl must follow endAnimation, which can reset alpha, translation, scale
        // and rotation through clear() and would undo the start state.
        preAnimateAddImpl(holder);
        mPendingAdditions.add(holder);
        return true;
    }

    @Override
    public boolean animateMove(ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        final View view = holder.itemView;
        // Adds translation left from an interrupted move so the item starts where it is drawn;
        // e.g. fromY 100 with translationY -20 gives 80.
        fromX += (int) ViewCompat.getTranslationX(view);
        fromY += (int) ViewCompat.getTranslationY(view);
        // endAnimation runs after the translation is read, since for a pending move it resets the
        // translation to zero through clear().
        endAnimation(holder);
        int deltaX = toX - fromX;
        int deltaY = toY - fromY;
        // A move with no distance finishes at once and returns false to say nothing was queued.
        if (deltaX == 0 && deltaY == 0) {
            dispatchMoveFinished(holder);
            return false;
        }
        // Shifts the view back to its old spot; e.g. fromY 80 to toY 200 gives translationY -120,
        // which the move animation later brings to 0.
        ViewCompat.setTranslationX(view, -deltaX);
        ViewCompat.setTranslationY(view, -deltaY);
        mPendingMoves.add(holder);
        return true;
    }

    @Override
    public boolean animateChange(ViewHolder oldHolder, ViewHolder newHolder, int fromX, int fromY, int toX, int toY) {
        if (oldHolder == newHolder) {
            return animateMove(oldHolder, fromX, fromY, toX, toY);
        }
        endAnimation(oldHolder);
        // Both holders are finished at once without animation, and false is returned since nothing
        // was queued.
        dispatchChangeFinished(oldHolder, true);
        if (newHolder != null) {
            endAnimation(newHolder);
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    @Override
    public void runPendingAnimations() {
        for (ViewHolder holder : mPendingRemovals) {
            mRemoveAnimations.add(holder);
            animateRemoveImpl(holder);
        }
        mPendingRemovals.clear();
        for (final ViewHolder holder : mPendingMoves) {
            mMoveAnimations.add(holder);
            ViewCompat.animate(holder.itemView).translationX(0).translationY(0)
                    .setDuration(getMoveDuration())
                    .setListener(new VpaListenerAdapter() {
                        @Override
                        public void onAnimationStart(View view) {
                            dispatchMoveStarting(holder);
                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            // ViewCompat.animate(view) gives back the same animator for a view, so
                            // its listener is cleared here; otherwise a later animation of this
                            // view would report for this holder.
                            ViewCompat.animate(view).setListener(null);
                            clear(view);
                            dispatchMoveFinished(holder);
                            mMoveAnimations.remove(holder);
                            dispatchFinishedWhenDone();
                        }
                    }).start();
        }
        mPendingMoves.clear();
        for (ViewHolder holder : mPendingAdditions) {
            mAddAnimations.add(holder);
            // Set first: animateAddImpl may start the animation without a listener of its own.
            ViewCompat.animate(holder.itemView).setListener(new DefaultAddVpaListener(holder));
            animateAddImpl(holder);
        }
        mPendingAdditions.clear();
    }

    @Override
    public void endAnimation(ViewHolder holder) {
        final View view = holder.itemView;
        // Cancelling stops a running animation; a holder still pending is then reset through
        // clear(), and its finish is dispatched for each pending list it was in.
        ViewCompat.animate(view).cancel();
        if (mPendingMoves.remove(holder)) {
            clear(view);
            dispatchMoveFinished(holder);
        }
        if (mPendingRemovals.remove(holder)) {
            clear(view);
            dispatchRemoveFinished(holder);
        }
        if (mPendingAdditions.remove(holder)) {
            clear(view);
            dispatchAddFinished(holder);
        }
        dispatchFinishedWhenDone();
    }

    @Override
    public boolean isRunning() {
        return !mPendingRemovals.isEmpty() || !mPendingAdditions.isEmpty() || !mPendingMoves.isEmpty()
                || !mRemoveAnimations.isEmpty() || !mAddAnimations.isEmpty() || !mMoveAnimations.isEmpty();
    }

    @Override
    public void endAnimations() {
        for (ViewHolder holder : new ArrayList<>(mPendingMoves)) {
            endAnimation(holder);
        }
        for (ViewHolder holder : new ArrayList<>(mPendingRemovals)) {
            endAnimation(holder);
        }
        for (ViewHolder holder : new ArrayList<>(mPendingAdditions)) {
            endAnimation(holder);
        }
        List<ViewHolder> running = new ArrayList<>(mRemoveAnimations);
        running.addAll(mAddAnimations);
        running.addAll(mMoveAnimations);
        for (ViewHolder holder : running) {
            ViewCompat.animate(holder.itemView).cancel();
        }
        dispatchAnimationsFinished();
    }

    /**
     * Called after each removal from a list, so the finished signal goes out once the last pending
     * or running holder is gone.
     */
    private void dispatchFinishedWhenDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    /**
     * Restores alpha 1, zero translation and rotation, and scale 1, so a reused view starts from
     * its normal state.
     */
    private static void clear(View view) {
        ViewCompat.setAlpha(view, 1);
        ViewCompat.setTranslationX(view, 0);
        ViewCompat.setTranslationY(view, 0);
        ViewCompat.setScaleX(view, 1);
        ViewCompat.setScaleY(view, 1);
        ViewCompat.setRotation(view, 0);
    }

    private static class VpaListenerAdapter implements ViewPropertyAnimatorListener {
        @Override
        public void onAnimationStart(View view) {
        }

        @Override
        public void onAnimationEnd(View view) {
        }

        @Override
        public void onAnimationCancel(View view) {
        }
    }

    /**
     * Listener for additions: reports start and finish to RecyclerView and drops the holder from
     * mAddAnimations when the animation ends.
     */
    protected class DefaultAddVpaListener extends VpaListenerAdapter {

        private final ViewHolder mViewHolder;

        public DefaultAddVpaListener(ViewHolder holder) {
            mViewHolder = holder;
        }

        @Override
        public void onAnimationStart(View view) {
            dispatchAddStarting(mViewHolder);
        }

        @Override
        public void onAnimationCancel(View view) {
            // A cancelled add only resets the view; the finish dispatch and list removal are left
            // to onAnimationEnd.
            clear(view);
        }

        @Override
        public void onAnimationEnd(View view) {
            ViewCompat.animate(view).setListener(null);
            clear(view);
            dispatchAddFinished(mViewHolder);
            mAddAnimations.remove(mViewHolder);
            dispatchFinishedWhenDone();
        }
    }

    /**
     * Listener for removals, for a subclass to set in animateRemoveImpl; on end it resets the
     * view, dispatches the finish and drops the holder from mRemoveAnimations.
     */
    protected class DefaultRemoveVpaListener extends VpaListenerAdapter {

        private final ViewHolder mViewHolder;

        public DefaultRemoveVpaListener(ViewHolder holder) {
            mViewHolder = holder;
        }

        @Override
        public void onAnimationStart(View view) {
            dispatchRemoveStarting(mViewHolder);
        }

        @Override
        public void onAnimationEnd(View view) {
            ViewCompat.animate(view).setListener(null);
            clear(view);
            dispatchRemoveFinished(mViewHolder);
            mRemoveAnimations.remove(mViewHolder);
            dispatchFinishedWhenDone();
        }
    }
}
