/*
 * A View that fills its whole bounds with a rounded rectangle in a single paint colour. The corner
 * radius is read once from a dimension resource at construction.
 */
package com.pribevo.speechrecgonition.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pribevo.speechrecgonition.R;

/**
 * 语音对话框的圆角矩形背景，默认深色半透明
 */
class RoundRect extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mRadius;

    public RoundRect(Context context) {
        this(context, null);
    }

    public RoundRect(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.parseColor("#B3000000"));
        // getDimension returns pixels, and the value is used directly as both corner radii.
        mRadius = getResources().getDimension(R.dimen.asr_speechDialog_cornerRadius);
    }

    public void setMaskColor(int color) {
        mPaint.setColor(color);
        // Invalidating makes the new colour take effect immediately.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rectangle is rebuilt on every draw, so it follows size changes without an
        // onSizeChanged override.
        mRect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);
    }
}
