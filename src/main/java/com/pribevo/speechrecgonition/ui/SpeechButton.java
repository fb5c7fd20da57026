/*
 * Round speech button built from a layout holding a coloured background and an animation layer,
 * with two animations driven by the panel. One is a 200 ms press pulse that scales the whole
 * button down to 90% and back. The other is a repeating ripple in which the layer grows from
 * nothing to full size while fading out. The ripple runs from startRecognizingAnim until
 * stopRecognizingAnim, the pulse runs once per call, and onSizeChanged caches the button's centre
 * for getCenterPoint.
 */
package com.pribevo.speechrecgonition.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PointF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pribevo.speechrecgonition.R;

class SpeechButton extends FrameLayout {
    private ImageView mAnimLayer;
    private PointF mPointF;
    private RoundImageView mSpeechBg;
    private ValueAnimator mRecognizeAnim;
    private AnimatorSet mRecognizingAnim;

    public SpeechButton(Context context) {
        super(context);
        init();
    }

    public SpeechButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpeechButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SpeechButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(this.getContext(), R.layout.layout_asr_speechbutton, this);
        mAnimLayer = (ImageView) findViewById(R.id.sr_speech_anim_layer);
        mSpeechBg = (RoundImageView) findViewById(R.id.sr_speech_bg);
        // The three layer animators repeat forever and take the set's 2 s duration and
        // decelerating timing, so each ripple expands fast and then slows while going from 0.8
        // opacity to transparent.
        ValueAnimator scaleX = ObjectAnimator.ofFloat(mAnimLayer, "scaleX", 0f, 1f);
        scaleX.setRepeatCount(ValueAnimator.INFINITE);
        ValueAnimator scaleY = ObjectAnimator.ofFloat(mAnimLayer, "scaleY", 0f, 1f);
        scaleY.setRepeatCount(ValueAnimator.INFINITE);
        ValueAnimator alpha = ObjectAnimator.ofFloat(mAnimLayer, "alpha", 0.8f, 0f);
        alpha.setRepeatCount(ValueAnimator.INFINITE);
        mRecognizingAnim = new AnimatorSet();
        mRecognizingAnim.play(alpha).with(scaleX).with(scaleY);
        mRecognizingAnim.setDuration(2000);
        mRecognizingAnim.setInterpolator(new DecelerateInterpolator());
        // Scales this whole frame rather than the layer: 1 to 0.9 and back within 200 ms.
        mRecognizeAnim = ValueAnimator.ofFloat(1f, 0.9f, 1f);
        mRecognizeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float scale = (float) valueAnimator.getAnimatedValue();
                setScaleX(scale);
                setScaleY(scale);
            }
        });
        mRecognizeAnim.setDuration(200);
    }

    @Override
    public void setBackgroundColor(int color) {
        mSpeechBg.setColor(color);
    }

    public void startRecognizeAnimation() {
        mRecognizeAnim.start();
    }

    public void startRecognizingAnim() {
        mAnimLayer.setVisibility(VISIBLE);
        mRecognizingAnim.start();
    }

    public void stopRecognizingAnim() {
        mAnimLayer.setVisibility(INVISIBLE);
        // end() stops the endlessly repeating set; with the layer hidden, its final state is not
        // seen.
        mRecognizingAnim.end();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        mPointF = new PointF();
        // The centre is in parent coordinates, not the button's own: left 100 and right 300 give x
        // = 200.
        int x = (this.getRight() - this.getLeft()) / 2 + this.getLeft();
        int y = (this.getBottom() - this.getTop()) / 2 + this.getTop();
        mPointF.set(x, y);
    }

    /**
     * Returns null until the first size change.
     */
    public PointF getCenterPoint() {
        return mPointF;
    }
}
