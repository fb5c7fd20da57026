/*
 * Shows a single centered, non-cancelable dialog at a time: plain message, icon plus message,
 * progress, or a two-button question. Every show method and dismiss() post their work to a
 * main-looper Handler, so callers may use them from any thread. Each posted show first closes the
 * current dialog, then builds a new one, sets its window width to mWidth, stores it in
 * mAlertDialog and shows it. The timed variants pair a show with dismissDelay on the same handler.
 * The immediate post is queued ahead of the delayed one, so the show normally runs before the
 * dismiss.
 */
package com.pribevo.app.asiptest.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.linphone.R;

public class TipAlertDialog {
    private Context mContext;
    private AlertDialog mAlertDialog;
    /**
     * Screen width minus the tip_padding dimension in pixels, computed once here and not updated
     * later; for example a 1080 px display with 60 px padding gives 1020.
     */
    private final int mWidth;
    /**
     * Bound to the main looper so dialog work runs on the UI thread whatever thread calls in.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public TipAlertDialog(Context context) {
        this.mContext = context;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mWidth = wm.getDefaultDisplay().getWidth() - mContext.getResources().getDimensionPixelOffset(R.dimen.tip_padding);
    }

    /**
     * Returns the last dialog built, or null before any show has run; because shows are posted,
     * calling this right after a show method returns the previous dialog.
     */
    public AlertDialog getAlertDialog() {
        return mAlertDialog;
    }

    public void showTip(final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Closing the old dialog first keeps at most one tip on screen.
                dismissNow();
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                // With cancelable false and no outside-touch cancel, only dismiss calls or
                // question buttons close the dialog.
                builder.setCancelable(false);
                builder.setMessage(message);
                mAlertDialog = builder.create();
                mAlertDialog.setCanceledOnTouchOutside(false);
                Window window = mAlertDialog.getWindow();
                WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes();
                window.setGravity(Gravity.CENTER);
                params.width = mWidth;
                //将属性设置给窗体
                window.setAttributes(params);
                mAlertDialog.show();
            }
        });
    }

    /**
     * duration is in milliseconds and is passed straight to dismissDelay.
     */
    public void showTip(final @DrawableRes int drawableRes, final String message, int duration) {
        showTip(drawableRes, message);
        dismissDelay(duration);
    }

    public void showTip(final @DrawableRes int drawableRes, final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                dismissNow();
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setCancelable(false);
                // Inflating with the builder's context gives the view the dialog's theme.
                View view = LayoutInflater.from(builder.getContext()).inflate(R.layout.tip_message_layout, null);
                ImageView image = (ImageView) view.findViewById(R.id.tip_image);
                TextView tipMessage = (TextView) view.findViewById(R.id.tip_message);
                image.setImageResource(drawableRes);
                tipMessage.setText(message);
                builder.setView(view);
                mAlertDialog = builder.create();
                mAlertDialog.setCanceledOnTouchOutside(false);
                Window window = mAlertDialog.getWindow();
                WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes();
                window.setGravity(Gravity.CENTER);
                params.width = mWidth;
                //将属性设置给窗体
                window.setAttributes(params);
                mAlertDialog.show();
            }
        });
    }

    public void showSuccessTip(String message) {
        showTip(R.drawable.tip_success, message);
    }

    public void showSuccessTip(String message, int duration) {
        showSuccessTip(message);
        dismissDelay(duration);
    }

    public void showFailureTip(String message) {
        showTip(R.drawable.tip_fail, message);
    }

    /**
     * A negative errCode shows the message alone; otherwise it is prefixed, e.g. errCode 3 with
     * "timeout" shows "err=3, timeout".
     */
    public void showFailureTip(int errCode, String message) {
        if (errCode < 0) {
            showFailureTip(message);
        } else {
            showFailureTip("err=" + errCode + ", " + message);
        }
    }

    public void showFailureTip(int errCode, String message, int duration) {
        showFailureTip(errCode, message);
        dismissDelay(duration);
    }

    public void showFailureTip(String message, int duration) {
        showFailureTip(message);
        dismissDelay(duration);
    }

    public void showTip(String message, int duration) {
        showTip(message);
        dismissDelay(duration);
    }

    public void showProgress(final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                dismissNow();
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setCancelable(false);
                View view = LayoutInflater.from(builder.getContext()).inflate(R.layout.tip_progress_layout, null);
                TextView tipMessage = (TextView) view.findViewById(R.id.tip_message);
                tipMessage.setText(message);
                builder.setView(view);
                mAlertDialog = builder.create();
                mAlertDialog.setCanceledOnTouchOutside(false);
                Window window = mAlertDialog.getWindow();
                WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes();
                window.setGravity(Gravity.CENTER);
                params.width = mWidth;
                //将属性设置给窗体
                window.setAttributes(params);
                mAlertDialog.show();
            }
        });
    }

    /**
     * A null positive or negative label hides that button and the divider between the buttons;
     * onClickListener may be null.
     */
    public void showQuestion(final String message, final String positive, final String negative, final DialogInterface.OnClickListener onClickListener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                dismissNow();
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                View view = LayoutInflater.from(mContext).inflate(R.layout.tip_question, null);
                TextView tipTitle = (TextView) view.findViewById(R.id.tip_title);
                View tipTitleWrapper = view.findViewById(R.id.tip_title_wrapper);
                Button positiveButton = (Button) view.findViewById(R.id.tip_positive);
                Button negativeButton = (Button) view.findViewById(R.id.tip_negative);
                View divider = view.findViewById(R.id.tip_button_divider);
                TextView messageTextView = (TextView) view.findViewById(R.id.tip_message);
                builder.setView(view);

                builder.setCancelable(false);
                messageTextView.setText(message);
                if (positive != null) {
                    positiveButton.setText(positive);
                    positiveButton.setVisibility(View.VISIBLE);
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is dismissed before the listener runs. The listener
                            // receives mAlertDialog as it is at click time, together with
                            // BUTTON_POSITIVE.
                            dismissNow();
                            if (onClickListener != null) {
                                onClickListener.onClick(mAlertDialog, DialogInterface.BUTTON_POSITIVE);
                            }
                        }
                    });
                } else {
                    positiveButton.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                }
                if (negative != null) {
                    negativeButton.setText(negative);
                    negativeButton.setVisibility(View.VISIBLE);
                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissNow();
                            if (onClickListener != null) {
                                onClickListener.onClick(mAlertDialog, DialogInterface.BUTTON_NEGATIVE);
                            }
                        }
                    });
                } else {
                    negativeButton.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                }

                // The click handlers read mAlertDialog only when a button is pressed, and by then
                // it holds the dialog created here.
                mAlertDialog = builder.create();
                mAlertDialog.setCanceledOnTouchOutside(false);

                Window window = mAlertDialog.getWindow();
                WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes();
                window.setGravity(Gravity.CENTER);
                params.width = mWidth;
                //将属性设置给窗体
                window.setAttributes(params);
                mAlertDialog.show();
            }
        });
    }

    public void showQuestion(final String message, DialogInterface.OnClickListener onClickListener) {
        // Supplies fixed labels for the positive and negative buttons.
        showQuestion(message, "确定", "取消", onClickListener);
    }

    /**
     * Unlike dismiss(), this runs on the calling thread. It is only called from code already
     * running on the main thread, and it logs and swallows exceptions raised while dismissing.
     */
    private void dismissNow() {
        try {
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mAlertDialog != null && mAlertDialog.isShowing()) {
                        mAlertDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * time is in milliseconds. It closes whichever dialog mAlertDialog refers to when the delay
     * expires, which is the newest one shown by then.
     */
    public void dismissDelay(long time) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mAlertDialog != null && mAlertDialog.isShowing()) {
                        mAlertDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, time);
    }

    /**
     * Schedules any runnable on the same main-thread handler, ordered with the dialog work.
     */
    public void postDelayed(Runnable runnable, long time) {
        mHandler.postDelayed(runnable, time);
    }
}
