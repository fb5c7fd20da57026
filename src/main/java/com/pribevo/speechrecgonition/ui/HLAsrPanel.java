/*
 * Bottom-docked hold-to-talk panel that adds itself to the window manager as an overlay, starts a
 * recognition session on a long press of its speech button, and mirrors that session in its own
 * widgets. Each long press creates a fresh InternalRecognizerListener that receives the recognizer
 * callbacks, drives the timer, volume meters, tip text and button animations, and forwards each
 * event to the AsrListener captured at that moment. A touch listener installed on the button for
 * the same press decides on release whether to stop and recognize or to cancel. That choice is
 * made from mShouldCancel, which finger moves outside the button set. showPanel adds the view that
 * closePanel removes, and release frees the recognizer.
 */
package com.pribevo.speechrecgonition.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevo.speechrecgonition.ASR;
import com.pribevo.speechrecgonition.AsrListener;
import com.pribevo.speechrecgonition.R;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HLAsrPanel extends RelativeLayout {
    private TextView mTip;
    private LinearLayout mVolumeAndTime;
    private Chronometer mTimer;
    private SpeechButton mSpeech;
    private VolumeImageView mVolumeLeft;
    private VolumeImageView mVolumeRight;
    private WindowManager mWindowManager;
    private ASR mASR;
    /**
     * Listener given to showPanel or setAsrListener; it is read once per long press, so replacing
     * it mid-session only affects the next session.
     */
    private AsrListener mAsrListener;
    /**
     * Set while a move during recording lies outside the speech button and cleared when the finger
     * comes back inside; read and reset on release to choose cancel over recognize.
     */
    private boolean mShouldCancel;

    public HLAsrPanel(Context context) {
        super(context);
        init();
    }

    public HLAsrPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HLAsrPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HLAsrPanel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private PointF getCenterPoint(View view) {
        PointF pointF = new PointF();
        int x = ((view.getRight() - view.getLeft()) / 2 + view.getLeft());
        int y = ((view.getBottom() - view.getTop()) / 2 + view.getTop());
        pointF.set(x, y);
        return pointF;
    }


    /**
     * Builds the child views from the layout, styles both volume meters and the speech button, and
     * creates the recognizer; nothing is on screen until showPanel adds the panel to the window.
     */
    private void init() {
        inflate(getContext(), R.layout.layout_asr_panel, this);
        mSpeech = (SpeechButton) findViewById(R.id.asr_speech);
        mTip = (TextView) findViewById(R.id.asr_tip);
        mVolumeAndTime = (LinearLayout) findViewById(R.id.asr_volume_and_time);
        mTimer = (Chronometer) findViewById(R.id.asr_timer);
        mVolumeLeft = (VolumeImageView) findViewById(R.id.asr_volume_left);
        // The left meter gets direction 0, which rotates it 180 degrees, while the right keeps its
        // orientation, so their fills mirror each other.
        mVolumeLeft.setDirection(0);
        mVolumeRight = (VolumeImageView) findViewById(R.id.asr_volume_right);
        mVolumeRight.setDirection(1);
        mVolumeLeft.setDotColor(Color.parseColor("#cccccccc"),Color.parseColor("#4E5D74"));
        mVolumeRight.setDotColor(Color.parseColor("#cccccccc"),Color.parseColor("#4E5D74"));
        mSpeech.setOnLongClickListener(new OnSpeechLongClickListener());
        mSpeech.setBackgroundColor(Color.parseColor("#4E5D74"));
        mASR = new ASR(getContext());
        // Both recognizer parameters are set once here, before any session starts, so they apply
        // to every session this panel runs.
        mASR.setParameter("vad_eos","10000");
        mASR.setParameter("vad_bos","10000");
        mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * @param visible true:隐藏时间显示提示信息,false:显示时间隐藏提示信息
     */
    private void setTipVisibility(boolean visible) {
        // INVISIBLE rather than GONE keeps the space of both rows reserved, so swapping tip and
        // timer does not reflow the panel.
        if (visible) {
            mVolumeAndTime.setVisibility(View.INVISIBLE);
            mTip.setVisibility(View.VISIBLE);
        } else {
            mVolumeAndTime.setVisibility(View.VISIBLE);
            mTip.setVisibility(View.INVISIBLE);
        }
    }
    //-----------------------------外部接口---------------------------------------------------
    public void setDotColor(int normalColor,int checkedColor){
        mVolumeLeft.setDotColor(normalColor,checkedColor);
        mVolumeRight.setDotColor(normalColor,checkedColor);
    }
    public void setSpeechButtonColor(int color){
        mSpeech.setBackgroundColor(color);
    }
    public void setPanelColor(int color){
    }
    //--------------------------显示和隐藏面板-----------------------------------------------------
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acting only on key release closes the panel once per press; the event still goes on to
        // the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            closePanel();
        }
        return super.dispatchKeyEvent(event);
    }

    public void showPanel(final AsrListener listener) {
        mAsrListener = listener;
        // Full width, content height, docked to the bottom with a light dim behind and the
        // input-method window animation, so the panel slides in like a soft keyboard.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.dimAmount = 0.2f;
        params.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.BOTTOM;
        params.windowAnimations = android.R.style.Animation_InputMethod;
        mWindowManager.addView(this, params);
        setBackgroundColor(Color.WHITE);
        // The window lacks the not-touch-modal flag, so touches outside its bounds are delivered
        // here too; a press above the panel has a negative y and dismisses it. Returning false
        // leaves the event to normal handling.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && event.getY() < 0) {
                    closePanel();
                }
                return false;
            }
        });
    }

    public void closePanel() {
        mWindowManager.removeView(this);
    }
    //--------------------------语音识别回调接口-----------------------------------------------------
    private class InternalRecognizerListener implements RecognizerListener {
        private StringBuilder mResultBuilder = new StringBuilder();
        private AsrListener mAsrListener;

        public InternalRecognizerListener(AsrListener asrListener) {
            mAsrListener = asrListener;
        }

        @Override
        public void onVolumeChanged(int i, byte[] bytes) {
            // The raw volume is divided by 30 to get the meters' fill rate: 15 gives 0.5, and
            // anything above 30 gives a rate above 1, which fills every dot.
            mVolumeLeft.setCurrVolumeRate(i / 30f);
            mVolumeRight.setCurrVolumeRate(i / 30f);
            if (mAsrListener != null) {
                mAsrListener.onVolumeChanged(i);
            }
        }

        @Override
        public void onBeginOfSpeech() {
            // Speech has started: the timer restarts from zero, the button plays its short pulse,
            // and the timer row replaces the tip.
            mTimer.setBase(SystemClock.elapsedRealtime());
            mTimer.start();
            mSpeech.startRecognizeAnimation();
            setTipVisibility(false);
            if (mAsrListener != null) {
                mAsrListener.onStartRecording();
            }
        }

        @Override
        public void onEndOfSpeech() {
            // Also called directly by the touch listener when the finger is released, so the
            // recognizing state appears at once; the timer is reset and the ripple animation
            // starts under the recognizing tip.
            mTimer.stop();
            mTimer.setBase(SystemClock.elapsedRealtime());
            mTip.setText("正在识别");
            mSpeech.startRecognizingAnim();
            setTipVisibility(true);
            if (mAsrListener != null) {
                mAsrListener.onStartRecognizing();
            }
        }

        @Override
        public void onResult(RecognizerResult recognizerResult, boolean isLast) {
            // Each partial result is JSON whose "ws" array holds one entry per word, and the first
            // candidate in that entry's "cw" array is appended; e.g. ws
            // [{cw:[{w:"ni"}]},{cw:[{w:"hao"}]}] adds "nihao".
            String temp = recognizerResult.getResultString();
            try {
                JSONObject jsonObj = new JSONObject(temp);
                JSONArray jsonArr = jsonObj.getJSONArray("ws");
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject wordObj = jsonArr.getJSONObject(i);
                    JSONObject wsObj = wordObj.getJSONArray("cw").getJSONObject(0);
                    mResultBuilder.append(wsObj.getString("w"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only the last chunk delivers the whole accumulated text and returns the panel to the
            // idle hold-to-talk tip.
            if (isLast) {
                mTimer.stop();
                mTimer.setBase(SystemClock.elapsedRealtime());
                mTip.setText("按住说话");
                mSpeech.stopRecognizingAnim();
                setTipVisibility(true);
                if (mAsrListener != null) {
                    mAsrListener.onResult(mResultBuilder.toString());
                }
            }
        }

        @Override
        public void onError(SpeechError speechError) {
            mTimer.stop();
            mTimer.setBase(SystemClock.elapsedRealtime());
            mSpeech.stopRecognizingAnim();
            // Code 10118 gets its own tip saying no speech was heard; every other code shows a
            // generic retry tip.
            if (speechError.getErrorCode() == 10118) {
                mTip.setText("您好像没有说话哦");
            } else {
                mTip.setText("开了个小差,请重试");
            }
            setTipVisibility(true);
            // The error tip stays for one second before returning to the idle hold-to-talk text.
            mTip.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTip.setText("按住说话");
                }
            },1000);
            if (mAsrListener != null) {
                mAsrListener.onError(speechError.getErrorCode(),speechError.getErrorDescription());
            }
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    }

    private class OnSpeechLongClickListener implements OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            // Binds the session to the listener set at this moment.
            final InternalRecognizerListener internalRecognizerListener = new InternalRecognizerListener(mAsrListener);
            mASR.startListening(internalRecognizerListener);
            //按住说话按钮添加触摸监听，用于手指移出按钮时取消识别
            mSpeech.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Events are handled only while the recognizer is recording; returning false
                    // leaves them to the button's own handling.
                    if (mASR.isRecording()) {
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN:
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                // Releasing outside the button cancels without a result; releasing
                                // inside stops recording and calls onEndOfSpeech directly, so the
                                // recognizing UI appears without waiting for the recognizer's own
                                // callback.
                                if (mShouldCancel) {
                                    mShouldCancel = false;
                                    mASR.cancelListening();
                                    mTip.setText("按住说话");
                                } else {
                                    mASR.stopRecording();
                                    internalRecognizerListener.onEndOfSpeech();
                                }
                                // Removing the listener ends this press; the next long press
                                // installs a new one bound to its own session.
                                mSpeech.setOnTouchListener(null);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                float x = event.getX();
                                float y = event.getY();
                                // Coordinates are relative to the button, so anything below 0 or
                                // beyond its width or height is outside; e.g. on a 200 px wide
                                // button, x = -5 or x = 210 arms the cancel.
                                if (x < 0 || y < 0
                                        || x > mSpeech.getWidth()
                                        || y > mSpeech.getHeight()) {
                                    mShouldCancel = true;
                                    setTipVisibility(true);
                                    mTip.setText("松手取消");
                                } else {
                                    mShouldCancel = false;
                                    setTipVisibility(false);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    return false;
                }
            });
            return false;
        }
    }

    /**
     * Replaces the listener picked up by later long presses; showPanel sets the same field.
     */
    public void setAsrListener(AsrListener asrListener) {
        mAsrListener = asrListener;
    }
    //-----------------------释放资源---------------------------------------------------------------
    public void release() {
        mASR.release();
    }
}
