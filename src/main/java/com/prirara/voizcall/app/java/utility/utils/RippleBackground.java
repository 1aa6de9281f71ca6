/*
 * Draws three expanding, fading rings centred behind its children, driven by one looping animator
 * that updates progress and invalidates the view. Rings are drawn only while the animator runs, so
 * stopping it clears them.
 */
package com.prirara.voizcall.app.java.utility.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

/**
 * Pulsing rings around the caller's picture while a call rings. Start and stop may be called any
 * number of times.
 */
public class RippleBackground extends RelativeLayout {
    private static final int RING_COUNT = 3;
    private static final long DURATION_MS = 2400;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private float progress;

    public RippleBackground(Context context) {
        this(context, null);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default; without this the rings would never be drawn.
        setWillNotDraw(false);
        paint.setColor(Color.WHITE);
        animator.setDuration(DURATION_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
    }

    public void startRippleAnimation() {
        // The guard keeps a second start from restarting the cycle.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void stopRippleAnimation() {
        if (animator.isStarted()) {
            animator.cancel();
        }
        // Resets progress and redraws so no ring stays on screen.
        progress = 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!animator.isStarted()) {
            return;
        }
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < RING_COUNT; i++) {
            // Rings sit a third of a cycle apart; at progress 0.5 their phases are 0.5, 0.833 and
            // 0.167.
            float phase = (progress + (float) i / RING_COUNT) % 1f;
            // Alpha falls from 90 toward 0 as a ring grows, so at phase 0.5 the alpha is 45 and
            // the radius is half of maxRadius.
            paint.setAlpha((int) (90 * (1f - phase)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * phase, paint);
        }
    }
}
