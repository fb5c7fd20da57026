/*
 * Volume meter of seven columns of three dots; each column has a top dot, a middle dot shifted
 * right and a bottom dot, forming an arrow shape. The normal-coloured dots are painted into a
 * cached bitmap once per size change. Each draw copies that bitmap and then fills a rectangle from
 * the left edge in the checked colour with SRC_ATOP, so only the dots under the rectangle change
 * colour. setCurrVolumeRate sets how far the rectangle reaches and redraws.
 */
package com.pribevo.speechrecgonition.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.pribevo.speechrecgonition.R;

class VolumeImageView extends ImageView {
    /**
     * Columns are 4 radii apart, so the seven span 28 radii.
     */
    private static final int MAX_DOT_NUM = 7;
    private float mCurrVolumeRate = 0.05f;      //当前音量，范围[0,1]
    private int mColorNormal;             //常态颜色
    private int mColorChecked;            //激活颜色
    private float mRadius;                //dot的半径
    private int mHeight;
    private int mWidth;
    private PorterDuffXfermode mPorterDuffXfermode;
    private Paint mPaint;
    private Bitmap mBgBitmap;

    public VolumeImageView(Context context) {
        super(context);
        init();
    }

    public VolumeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VolumeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VolumeImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    //----------------------------绘制---------------------------------------------------
    @Override
    protected void onDraw(Canvas canvas) {
        // Replaces ImageView drawing entirely. A view of no size has no dots to draw.
        if (mBgBitmap == null) {
            return;
        }
        canvas.drawBitmap(mBgBitmap, 0, 0, mPaint);
        drawMask(canvas, mPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        mHeight = h;
        mWidth = w;
        // The bitmap is rebuilt only here, so a normal colour set through setDotColor shows once
        // the size changes again.
        mBgBitmap = w > 0 && h > 0 ? getBackgroundBitmap() : null;
    }

    //----------------------------------构造器----------------------------------------------
    private void init() {
        //Android3.0以上使用软件加速后,绘图时,此行代码必须设置否则无效
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // The dot radius is 80% of the dimension resource.
        mRadius = this.getResources().getDimensionPixelOffset(R.dimen.asr_dot_radius) * 0.8f;
        mColorNormal = getResources().getColor(R.color.asr_dot_color_normal);
        mColorChecked = getResources().getColor(R.color.asr_dot_color_checked);
        mPaint = new Paint();
        // SRC_ATOP keeps the destination's alpha, so the mask paints only where dots already exist
        // and leaves the gaps transparent.
        mPorterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
    }

    //---------------------------绘制点方法---------------------------------------------------------
    private void drawDot(Canvas canvas, Paint paint, float x) {
        //上点
        canvas.drawCircle(mRadius + x, mRadius, mRadius, paint);
        //中点
        canvas.drawCircle(mRadius * 2 + x, mHeight / 2, mRadius, paint);
        //下点
        canvas.drawCircle(mRadius + x, mHeight - mRadius, mRadius, paint);
    }

    private Bitmap getBackgroundBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(mColorNormal);
        for (int i = 0; i < MAX_DOT_NUM; i++) {
            drawDot(canvas, paint, i * mRadius * 4);
        }
        return bitmap;
    }

    private void drawMask(Canvas canvas, Paint paint) {
        paint.setXfermode(mPorterDuffXfermode);
        paint.setColor(mColorChecked);
        // The rectangle width is 28 radii times the rate: at 0.5 it reaches 14 radii, covering
        // columns 0 to 2, the top and bottom dots of column 3, and half of that column's middle
        // dot.
        canvas.drawRect(0, 0, mRadius * MAX_DOT_NUM * 4 * mCurrVolumeRate, getMeasuredHeight(), paint);
        // Clearing the mode matters because the same paint draws the bitmap on the next onDraw.
        paint.setXfermode(null);
    }

    //-------------------------外部接口-----------------------------------------------------------
    public void setDotColor(int normalColor, int checkedColor) {
        mColorNormal = normalColor;
        mColorChecked = checkedColor;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            // Each time the meter becomes visible it starts empty instead of showing the previous
            // session's level.
            mCurrVolumeRate = 0f;
        }
    }

    /**
     * Direction 0 rotates the view 180 degrees about its centre; any other value leaves it
     * unrotated.
     */
    public void setDirection(int direction) {
        switch (direction) {
            case 0:
                setRotation(180);
        }
    }

    /**
     * The rate is not clamped: a value above 1 reaches past the last column and fills every dot.
     */
    public void setCurrVolumeRate(float currVolume) {
        mCurrVolumeRate = currVolume;
        invalidate();
    }
}
