/*
 * Animates RecyclerView item changes for BaseItemAnimator. Removed items fade to transparent.
 * Added items start hidden, then slide up into place while fading in. The optional interpolator is
 * used by both animations, and only the removal attaches a listener, the default remove listener
 * built from the holder.
 */
package com.duanqu.qupai.live.ui.anim;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.animation.Interpolator;

public class FadeInUpItemAnimator  extends BaseItemAnimator {

    private Interpolator mInterpolator;

    public FadeInUpItemAnimator() {

    }

    public FadeInUpItemAnimator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    @Override
    protected void animateRemoveImpl(RecyclerView.ViewHolder holder) {

        ViewCompat.animate(holder.itemView).alpha(0)
                .setDuration(getRemoveDuration())
                .setInterpolator(mInterpolator)
                .setListener(new DefaultRemoveVpaListener(holder))
                .start();
    }

    @Override
    protected void preAnimateAddImpl(RecyclerView.ViewHolder holder) {
        // Prepares an added item before its animation: it is shifted down by a quarter of its
        // height and made fully transparent, so it does not appear at its final place first.
        ViewCompat.setTranslationY(holder.itemView, holder.itemView.getHeight() * 0.25f);
        ViewCompat.setAlpha(holder.itemView, 0);
    }

    @Override
    protected void animateAddImpl(RecyclerView.ViewHolder holder) {
        // The slide starts one full measured height below the final position, e.g. 200 px down for
        // a 200 px row, and ends at zero offset and full opacity.
        ViewCompat.setTranslationY(holder.itemView, holder.itemView.getMeasuredHeight());
        ViewCompat.animate(holder.itemView)
                .translationY(0)
                .alpha(1)
                .setDuration(getAddDuration())
                .setInterpolator(mInterpolator)
                .start();
    }
}
