/*
 * Image view that ignores its image and paints a single radial-gradient disc: the first layer
 * colour at the centre, the second at 80% of the radius, and the first again at the rim. init
 * prepares the paint and the gradient stops once, and each onDraw builds a shader sized to the
 * current canvas.
 */
package com.pribevo.speechrecgonition.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pribevo.speechrecgonition.R;

class LayerImageView extends ImageView {
    private Paint mPaint;
    private int[] mGradientColors;         //渐变色数组
    private float[] mGradientPositions;    //各分割点比例，范围[0,1]

    public LayerImageView(Context context) {
        super(context);
        init();
    }

    public LayerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LayerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LayerImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * The disc fits the smaller canvas side and sits at the top-left corner: a 100 x 60 canvas
     * gives radius 30 centred at (30, 30). A canvas with zero width or height draws nothing.
     */
    private void drawLayer(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        if (width >= height) {
            width = height;
        }
        int radius = width / 2;
        // The shader is rebuilt on every draw, so a size change needs no extra handling.
        RadialGradient radialGradientShader = new RadialGradient(radius, radius, radius, mGradientColors, mGradientPositions, Shader.TileMode.MIRROR);
        mPaint.setShader(radialGradientShader);
        canvas.drawCircle(radius, radius, radius, mPaint);
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mGradientColors = new int[3];
        mGradientColors[0] = this.getResources().getColor(R.color.asr_speech_layer_0);
        mGradientColors[1] = this.getResources().getColor(R.color.asr_speech_layer_1);
        mGradientColors[2] = this.getResources().getColor(R.color.asr_speech_layer_0);
        mGradientPositions = new float[3];
        mGradientPositions[0] = 0f;
        mGradientPositions[1] = 0.8f;
        mGradientPositions[2] = 1f;
    }

    /**
     * super.onDraw is not called, so any drawable set on the view is not painted.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        drawLayer(canvas);
    }
}
