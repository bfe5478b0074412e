/*
 * Builds five ImageViews in a horizontal row, each with a click listener for its own star count.
 * setCountSelected is the one place that stores the count and swaps the on and off star drawables,
 * and only a click, not a call from code, reaches the listener.
 */
package com.duanqu.qupai.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of stars; touching star n selects stars 1..n and reports n to the listener.
 */
public class RatingBar extends LinearLayout {

    /**
     * Children 0 to 4 are the stars; setCountSelected casts exactly these to ImageView.
     */
    private static final int STAR_COUNT = 5;

    private int mCountSelected;
    private OnRatingChangeListener mListener;

    public interface OnRatingChangeListener {
        void onChange(int countSelected);
    }

    public RatingBar(Context context) {
        super(context);
        init();
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        for (int i = 0; i < STAR_COUNT; i++) {
            ImageView star = new ImageView(getContext());
            // Final copy for the listener: star at index i selects i + 1 stars, so the third star
            // selects 3.
            final int count = i + 1;
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stars are updated before the listener is told, and the listener hears
                    // the count even when it did not change.
                    setCountSelected(count);
                    if (mListener != null) {
                        mListener.onChange(count);
                    }
                }
            });
            addView(star, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        // Every star starts off.
        setCountSelected(0);
    }

    public int getCountSelected() {
        return mCountSelected;
    }

    /**
     * Not reported to the listener; only clicks are.
     */
    public void setCountSelected(int countSelected) {
        // Clamped to 0..5, so 7 shows 5 stars and -2 shows none.
        mCountSelected = Math.max(0, Math.min(countSelected, STAR_COUNT));
        for (int i = 0; i < STAR_COUNT; i++) {
            ((ImageView) getChildAt(i)).setImageResource(i < mCountSelected
                    ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        mListener = listener;
    }
}
