package com.duanqu.qupai.live.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

/**
 * Canned view animations of the live screens. A listener, where given, is told when the animation
 * ends.
 */
public final class AnimationUtil {

    public interface LiveAnimationListener {
        void animationEnd();
    }

    private AnimationUtil() {
    }

    private static void start(Animator animator, final LiveAnimationListener listener) {
        if (listener != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.animationEnd();
                }
            });
        }
        animator.start();
    }

    /**
     * Scales the view to factor and back.
     */
    private static Animator pulse(View view, long duration, float factor) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 1f, factor, 1f),
                ObjectAnimator.ofFloat(view, "scaleY", 1f, factor, 1f));
        set.setDuration(duration);
        return set;
    }

    /**
     * Press feedback: shrinks the view a little and restores it.
     */
    public static void imageZoomInAnimation(View view, long duration, LiveAnimationListener listener) {
        start(pulse(view, duration, 0.8f), listener);
    }

    /**
     * Bounces the view up in size and back.
     */
    public static void switchCreateAnimation(View view, int duration, LiveAnimationListener listener) {
        Animator animator = pulse(view, duration, 1.15f);
        animator.setInterpolator(new OvershootInterpolator());
        start(animator, listener);
    }

    /**
     * Feedback of the "+price" button; bigger tells whether the text grows (true) or shrinks.
     */
    public static void marksUpPriceAnimation(Context context, View view, int duration, LiveAnimationListener listener, boolean bigger) {
        start(pulse(view, duration, bigger ? 1.3f : 0.7f), listener);
    }

    /**
     * Fades the view in while sliding down into place (show), or out while sliding up (hide).
     */
    public static void timeCreateAnimation(View view, int duration, boolean show, LiveAnimationListener listener) {
        float offset = -view.getHeight() / 2f;
        AnimatorSet set = new AnimatorSet();
        if (show) {
            set.playTogether(ObjectAnimator.ofFloat(view, "alpha", 0f, 1f),
                    ObjectAnimator.ofFloat(view, "translationY", offset, 0f));
        } else {
            set.playTogether(ObjectAnimator.ofFloat(view, "alpha", 1f, 0f),
                    ObjectAnimator.ofFloat(view, "translationY", 0f, offset));
        }
        set.setDuration(duration);
        start(set, listener);
    }

    /**
     * Moves the view vertically from fromY to toY (absolute y).
     */
    public static void verticalMoveAnimation(View view, float fromY, float toY) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "y", fromY, toY);
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Slides the view in from the right over width px. When show is false the view is only
     * placed off screen on the right, to be slid in later. y is the vertical position it is
     * meant for; the layout keeps it.
     */
    public static void horizontalMoveAnimation(Context context, View view, long duration, int width, float y, boolean show, LiveAnimationListener listener) {
        view.setVisibility(View.VISIBLE);
        if (!show) {
            view.setTranslationX(width);
            if (listener != null) {
                listener.animationEnd();
            }
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", width, 0f);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        start(animator, listener);
    }

    /**
     * Fades the view out while it drifts up; the position is restored at the end, the alpha is
     * left for the listener to restore.
     */
    public static void translateAndAlphaAnimation(final View view, int duration, LiveAnimationListener listener) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(view, "translationY", 0f, -view.getHeight() / 2f));
        set.setDuration(duration);
        set.setInterpolator(new AccelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setTranslationY(0f);
            }
        });
        start(set, listener);
    }

    /**
     * Shakes the mission icon to announce a new mission; the badge is hidden meanwhile and shown
     * by the listener.
     */
    public static void liveNewMissionAnimation(Context context, View missionView, View badgeView, LiveAnimationListener listener) {
        badgeView.setVisibility(View.INVISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(missionView, "rotation", 0f, -15f, 15f, -10f, 10f, 0f);
        animator.setDuration(600);
        start(animator, listener);
    }
}
