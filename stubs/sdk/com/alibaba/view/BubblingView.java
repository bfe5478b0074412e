// Stand-in for the floating "like" view BubblingView: each added drawable rises from the bottom, sways and fades out, then is dropped.
package com.alibaba.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BubblingView extends View {
    private static final long DURATION = 3000;

    private final List<Bubble> bubbles = new ArrayList<Bubble>();
    private final Random random = new Random();

    private static class Bubble {
        Drawable drawable;
        float progress;
        float sway;
        float phase;
    }

    public BubblingView(Context context) {
        super(context);
    }

    public BubblingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubblingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addBubblingItem(int drawableResId) {
        final Bubble b = new Bubble();
        b.drawable = getResources().getDrawable(drawableResId).mutate();
        b.sway = 0.15f + random.nextFloat() * 0.2f;
        b.phase = random.nextFloat() * 6.28f;
        bubbles.add(b);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                b.progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                bubbles.remove(b);
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        for (Bubble b : bubbles) {
            Drawable d = b.drawable;
            int dw = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : w / 2;
            int dh = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : dw;
            float scale = Math.min(1f, 0.4f + b.progress * 3f);
            int sw = (int) (dw * scale), sh = (int) (dh * scale);
            float cx = w / 2f + (float) Math.sin(b.phase + b.progress * 6.28f) * b.sway * w;
            float top = (h - dh) * (1f - b.progress);
            d.setBounds((int) (cx - sw / 2f), (int) (top + dh - sh), (int) (cx + sw / 2f), (int) (top + dh));
            d.setAlpha((int) (255 * (1f - b.progress)));
            d.draw(canvas);
        }
    }
}
