/*
 * Turns a text view into a press-and-hold voice input button. Pressing opens a speech recognition
 * dialog that reports to the listener set through setAsrListener. Releasing inside the view stops
 * listening so recognition can finish. Releasing after the finger was last outside the view
 * cancels instead. The touch listener keeps the single mShouldCancel flag across one gesture to
 * carry that choice from move events to release.
 */
package com.pribevo.app.asiptest.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pribevo.speechrecgonition.AsrListener;
import com.pribevo.speechrecgonition.ui.HLAsrDialog;

public class Press2SpeakView extends AppCompatTextView {

    private HLAsrDialog mAsrDialog;
    private boolean mShouldCancel;
    private AsrListener mAsrListener;

    public Press2SpeakView(Context context) {
        super(context);
        init(context);
    }

    public Press2SpeakView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Press2SpeakView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The cast means every constructor needs an Activity context. Any other Context type
        // throws ClassCastException while the view is being inflated.
        mAsrDialog = new HLAsrDialog((Activity) context);
        setOnTouchListener(new OnSpeechTouchListener());

    }

    /**
     * The listener is read on each press, so setting it after inflation still affects the next
     * press.
     */
    public void setAsrListener(AsrListener asrListener) {
        this.mAsrListener = asrListener;
    }


    private class OnSpeechTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (Press2SpeakView.this.isEnabled()) {
                // Masking strips the pointer index that multi-touch actions carry, so the cases
                // below still match on multi-touch devices.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        mAsrDialog.show(Press2SpeakView.this.mAsrListener);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    // A system cancel is handled like a finger lift. Both end the session, either
                    // by cancel or by stop.
                    case MotionEvent.ACTION_UP:
                        if (mShouldCancel) {
                            mShouldCancel = false;
                            mAsrDialog.cancel();
                        } else {
                            mAsrDialog.stopListening();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float currX = event.getX();
                        float currY = event.getY();
                        // Coordinates are relative to the view. For example, with width 200, a
                        // finger at x = -5 or x = 210 marks a cancel. Moving back to x = 100
                        // clears the mark before release.
                        if (currX < 0 || currY < 0 || currX > Press2SpeakView.this.getWidth()
                                || currY > Press2SpeakView.this.getHeight()) { // cancel
                            mShouldCancel = true;

                        } else {
                            mShouldCancel = false;

                        }
                        break;

                    default:
                        break;
                }
            }
            // Events are consumed even while the view is disabled. This keeps the move and up
            // events of a gesture coming to this listener, and it blocks normal click handling.
            return true;
        }
    }

    private class OnSpeechLongClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
        }
    }
}
