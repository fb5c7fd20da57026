/*
 * An ImageView that paints a filled circle behind its content. The circle is drawn first, and
 * super.onDraw then draws the drawable over it.
 */
package com.pribevo.speechrecgonition.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按钮的圆形底色，图片画在圆上
 */
class RoundImageView extends ImageView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.parseColor("#4E5D74"));
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        // Invalidating makes the new colour take effect without waiting for another redraw.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle is centred, with a diameter equal to the shorter side, so in a non-square
        // view it touches only the shorter edges.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, mPaint);
        super.onDraw(canvas);
    }
}
