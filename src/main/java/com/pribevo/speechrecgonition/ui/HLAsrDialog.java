/*
 * Shows a dialog while an ASR records, and turns the recognizer's callbacks into dialog state and
 * AsrListener calls. show() opens the dialog, restarts the chronometer, creates a fresh
 * InternalRecognizerListener and starts listening. At end of speech that listener switches the
 * dialog to a recognizing tip and collects partial results until the last one. It then dismisses
 * the dialog at once on a result, or 1.5 seconds after an error. Cancelling the dialog cancels
 * recognition.
 */
package com.pribevo.speechrecgonition.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.Chronometer;
import android.widget.LinearLayout;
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

public class HLAsrDialog {

    private Context mContext;
    private Dialog mDialog;
    private RoundRect mDialogBg;
    private SpeechButton mSpeech;
    private LinearLayout mVolumeAndTime;
    private Chronometer mTimer;
    private VolumeImageView mVolumeLeft;
    private VolumeImageView mVolumeRight;
    private TextView mTip;

    private ASR mASR;
    private InternalRecognizerListener mInternalRecognizerListener;

    public HLAsrDialog(Activity context) {
        this.mContext = context;
        initDialog();
        // Runs after initDialog because it attaches the cancel listener to mDialog.
        init();
    }

    private void initDialog() {
        mDialog = new Dialog(mContext, R.style.asr_dialog);
        Window window = mDialog.getWindow();
        mDialog.setContentView(R.layout.layout_asr_dialog);
        mDialog.setCanceledOnTouchOutside(false);
        mDialogBg = (RoundRect) window.findViewById(R.id.sr_speech_dialog_bg);
        mSpeech = (SpeechButton) window.findViewById(R.id.asr_speech);
        mSpeech.setBackgroundColor(Color.parseColor("#20FFFFFF"));
        mTip = (TextView) window.findViewById(R.id.asr_tip);
        mVolumeAndTime = (LinearLayout) window.findViewById(R.id.asr_volume_and_time);
        mTimer = (Chronometer) window.findViewById(R.id.asr_timer);
        mVolumeLeft = (VolumeImageView) window.findViewById(R.id.asr_volume_left);
        mVolumeLeft.setDirection(0);
        mVolumeRight = (VolumeImageView) window.findViewById(R.id.asr_volume_right);
        mVolumeRight.setDirection(1);
    }

    private void init() {
        mASR = new ASR(mContext);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mASR.cancelListening();
            }
        });
    }

    /**
     * Passing true shows the tip text and hides the volume and timer row; false does the reverse.
     * INVISIBLE keeps their layout space, so the dialog does not resize when they swap.
     */
    private void setTipVisibility(boolean show) {
        if (!show) {
            mVolumeAndTime.setVisibility(View.VISIBLE);
            mTip.setVisibility(View.INVISIBLE);
        } else {
            mVolumeAndTime.setVisibility(View.INVISIBLE);
            mTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The end-of-speech value comes first and the begin value second, which is the reverse of the
     * method name.
     */
    public void setBosAndEos(String eos, String bos) {
        mASR.setParameter("vad_eos", eos);
        mASR.setParameter("vad_bos", bos);
    }

    public void setDialogColor(int color) {
        mDialogBg.setMaskColor(color);
    }

    public void setSpeechButtonColor(int color) {
        mSpeech.setBackgroundColor(color);
    }

    /**
     *
     * @param normalColor 未达到音量的颜色
     * @param checkedColor 达到音量的颜色
     */
    public void setDotColor(int normalColor, int checkedColor) {
        mVolumeLeft.setDotColor(normalColor, checkedColor);
        mVolumeRight.setDotColor(normalColor, checkedColor);
    }

    public void show(AsrListener asrListener) {
        // Ignores calls while the dialog is already showing, so a second session cannot start over
        // a running one.
        if (!mDialog.isShowing()) {
            mDialog.show();
            setTipVisibility(false);
            // The base is set to now so the chronometer counts from this show. It only starts
            // ticking 100 ms later, after listening has begun.
            mTimer.setBase(SystemClock.elapsedRealtime());
            // Each session gets a new listener and so an empty result buffer, since the builder is
            // never cleared.
            mInternalRecognizerListener = new InternalRecognizerListener(asrListener);
            mASR.startListening(mInternalRecognizerListener);
            mTimer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTimer.start();
                }
            },100);
        }
    }

    public void stopListening() {
        mASR.stopRecording();
        // Calls the end-of-speech handler directly so the dialog switches to the recognizing state
        // right away. Before the first show there is no listener, and only the recorder stop
        // happens.
        if (mInternalRecognizerListener != null) {
            mInternalRecognizerListener.onEndOfSpeech();
        }
    }

    public void release() {
        mASR.release();
    }


    public void cancel() {
        // Goes through Dialog.cancel so the OnCancelListener runs and recognition is cancelled.
        // The dismiss calls used after results and errors do not trigger it.
        mDialog.cancel();
    }



    /**
     * Bridges RecognizerListener callbacks for one session to the dialog views and to the
     * AsrListener, which may be null.
     */
    private class InternalRecognizerListener implements RecognizerListener {

        private AsrListener mAsrListener;
        private StringBuilder mResultBuilder = new StringBuilder();

        public InternalRecognizerListener(AsrListener asrListener) {
            this.mAsrListener = asrListener;
        }

        @Override
        public void onBeginOfSpeech() {
            if (mAsrListener != null) {
                mAsrListener.onStartRecording();
            }

        }

        @Override
        public void onEndOfSpeech() {
            mTimer.stop();
            setTipVisibility(true);
            mSpeech.startRecognizingAnim();
            mTip.setText("正在识别");
            if (mAsrListener != null) {
                mAsrListener.onStartRecognizing();
            }

        }

        @Override
        public void onResult(RecognizerResult recognizerResult, boolean isLast) {
            // Each chunk is JSON whose ws array holds words, each with a cw candidate list, and
            // only the first candidate's w text is appended. For example, ws
            // [{cw:[{w:"ab"}]},{cw:[{w:"c"}]}] adds "abc". On a JSONException the words parsed so
            // far stay appended, and the isLast handling below still runs.
            String text = recognizerResult.getResultString();
            try {
                JSONObject jsonObject = new JSONObject(text);
                JSONArray words = jsonObject.getJSONArray("ws");
                for (int i = 0; i < words.length(); i++) {
                    JSONObject wss= words.getJSONObject(i);
                    JSONArray cwsList = wss.getJSONArray("cw");
                    JSONObject cwsWord = cwsList.getJSONObject(0);
                    mResultBuilder.append(cwsWord.getString("w"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Partial chunks only accumulate. The whole text is delivered once, on the last chunk,
            // after the dialog is dismissed.
            if (isLast) {
                mSpeech.stopRecognizingAnim();
                mDialog.dismiss();
                setTipVisibility(false);
                if (this.mAsrListener != null){
                    mAsrListener.onResult(mResultBuilder.toString());
                }
            }
        }

        @Override
        public void onError(SpeechError speechError) {
            mTimer.stop();
            setTipVisibility(true);
            mSpeech.stopRecognizingAnim();
            // Code 10118 gets its own message, and every other code gets a generic retry message.
            if (speechError.getErrorCode() == 10118) {
                mTip.setText("您好像没有说话哦");
            } else {
                mTip.setText("开了个小差,请重试");
            }
            // The error tip stays up for 1500 ms before the dialog closes, but the caller is told
            // of the error at once.
            mTip.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setTipVisibility(false);
                    mDialog.dismiss();
                }
            }, 1500);
            if (mAsrListener != null) {
                mAsrListener.onError(speechError.getErrorCode(), speechError.getErrorDescription());
            }

        }

        @Override
        public void onVolumeChanged(int volume, byte[] bytes) {
            // The raw volume is divided by 30 for the meters, so 15 gives 0.5 and 30 gives 1.0.
            // The caller receives the unscaled value.
            mVolumeLeft.setCurrVolumeRate(((float) volume / 30));
            mVolumeRight.setCurrVolumeRate(((float) volume / 30));
            if (mAsrListener != null) {
                mAsrListener.onVolumeChanged(volume);
            }

        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    }

}
