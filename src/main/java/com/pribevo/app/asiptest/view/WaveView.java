/*
 * Animates expanding rings by using onDraw as its own frame loop. Each ring is stored only as its
 * creation time. Every frame turns that age into a fraction of mDuration, maps it through the
 * interpolator to a radius and fade, and drops finished rings. The next frame is scheduled while
 * running or while rings remain, so stop() lets the existing rings finish.
 */
package com.pribevo.app.asiptest.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * 水波纹：start()后每隔一段时间从中心发出一个圆，在duration内扩散到视图边缘并淡出；stop()后不再发出新圆
 */
public class WaveView extends View {

    private long mDuration = 2000;
    private Interpolator mInterpolator = new LinearInterpolator();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Creation timestamps in milliseconds, oldest first.
     */
    private final List<Long> mCircles = new ArrayList<>();
    private boolean mRunning;
    /**
     * This starts at 0, so the first frame after start() creates a ring immediately.
     */
    private long mLastCreateTime;

    public WaveView(Context context) {
        super(context);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public void setStyle(Paint.Style style) {
        mPaint.setStyle(style);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    public void start() {
        if (!mRunning) {
            mRunning = true;
            // The invalidate kicks off the frame loop. It is skipped when already running, because
            // a running loop already reschedules itself.
            invalidate();
        }
    }

    public void stop() {
        mRunning = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = System.currentTimeMillis();
        // With the default 2000 ms, a ring is created every 400 ms, so up to five are visible
        // together. A duration under 5 gives an interval of 0 and a new ring every frame.
        if (mRunning && now - mLastCreateTime >= mDuration / 5) {
            mCircles.add(now);
            mLastCreateTime = now;
        }
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        int baseAlpha = mPaint.getAlpha();
        // The loop iterates backwards so that remove(i) does not shift elements that have not been
        // visited yet.
        for (int i = mCircles.size() - 1; i >= 0; i--) {
            // mDuration is read every frame, so setDuration also changes the speed of rings
            // already in flight.
            float fraction = (now - mCircles.get(i)) / (float) mDuration;
            if (fraction >= 1) {
                mCircles.remove(i);
                continue;
            }
            float value = mInterpolator.getInterpolation(fraction);
            // With the linear interpolator, a ring aged 1000 ms of 2000 gets value 0.5, which
            // gives half the maximum radius and half the base alpha.
            mPaint.setAlpha((int) (baseAlpha * (1 - value)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * value, mPaint);
            // Restoring the alpha keeps the base, including any alpha from setColor, unchanged for
            // the next ring and the next frame.
            mPaint.setAlpha(baseAlpha);
        }
        if (mRunning || !mCircles.isEmpty()) {
            // A 16 ms delay gives roughly 60 frames per second.
            postInvalidateDelayed(16);
        }
    }
}
