/*
 * Tests push-to-talk recognition and speech synthesis using audio fed to Robolectric's AudioRecord
 * shadow through Audio.play. The shared AsrListenerAdapter writes the recognised text into result
 * or the error code into error. Each test hosts the view or panel in a plain Activity, drives it
 * with touch events or a long click, then polls with TestEnv.waitFor until one of those two fields
 * is set. tearDown clears the audio source so that one test's samples never reach the next.
 */
package com.pribevo.app.asiptest;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.pribevo.app.asiptest.view.Press2SpeakView;
import com.pribevo.speechrecgonition.ASR;
import com.pribevo.speechrecgonition.AsrListenerAdapter;
import com.pribevo.speechrecgonition.R;
import com.pribevo.speechrecgonition.TTS;
import com.pribevo.speechrecgonition.ui.HLAsrPanel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest {

    private Activity activity;
    /**
     * Holds the last recognised text and stays null until a result arrives; the waits test for
     * null.
     */
    private String result;
    /**
     * Holds the last error code; zero means no error, which the waits rely on.
     */
    private int error;

    private final AsrListenerAdapter listener = new AsrListenerAdapter() {
        @Override
        public void onResult(String r) {
            result = r;
        }

        @Override
        public void onError(int code, String description) {
            error = code;
        }
    };

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    /**
     * Builds a single-pointer event at (1, 1) that uses the current uptime as both down time and
     * event time, with no meta state.
     */
    private void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    @Test
    public void holdingPress2SpeakRecognisesKeyedDigits() throws Exception {
        Press2SpeakView view = new Press2SpeakView(activity);
        view.setAsrListener(listener);
        // The clip is queued before the press so that recording reads it from its first sample.
        Audio.play(Audio.keyed("5201", 180));
        touch(view, MotionEvent.ACTION_DOWN);
        // Pressing opens the recording dialog at once.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Holding for 800 ms gives recording time to read the clip before the release stops it.
        Thread.sleep(800);
        touch(view, MotionEvent.ACTION_UP);
        TestEnv.waitFor(() -> result != null);
        assertEquals("5201", result);
        // The release closes the dialog once the result is in.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void silenceGivesTheNoSpeechTip() throws Exception {
        Press2SpeakView view = new Press2SpeakView(activity);
        view.setAsrListener(listener);
        // An empty sample array is silence; the expected outcome is error 10118 and the no-speech
        // tip in the dialog's asr_tip text.
        Audio.play(new short[0]);
        touch(view, MotionEvent.ACTION_DOWN);
        // The dialog is captured while it is shown, because the tip is read from it after the
        // release.
        Dialog dialog = ShadowDialog.getLatestDialog();
        Thread.sleep(200);
        touch(view, MotionEvent.ACTION_UP);
        TestEnv.waitFor(() -> error != 0);
        assertEquals(10118, error);
        assertEquals("您好像没有说话哦", ((TextView) dialog.findViewById(R.id.asr_tip)).getText().toString());
    }

    @Test
    public void aVolumeMeterCollapsedByItsParentKeepsDrawing() throws Exception {
        Press2SpeakView view = new Press2SpeakView(activity);
        view.setAsrListener(listener);
        Audio.play(Audio.keyed("1", 0));
        touch(view, MotionEvent.ACTION_DOWN);
        View meter = ShadowDialog.getLatestDialog().findViewById(R.id.asr_volume_left);
        // The meter is laid out 60 px wide and then collapsed to zero width, as a parent would do,
        // and drawing it afterwards must not throw.
        meter.layout(0, 0, 60, 20);
        meter.layout(0, 0, 0, 20);
        meter.draw(new android.graphics.Canvas());
        touch(view, MotionEvent.ACTION_UP);
        // Either outcome ends the test; what matters is that the zero-width draw above did not
        // throw first.
        TestEnv.waitFor(() -> result != null || error != 0);
    }

    @Test
    public void panelRecognisesALongPress() throws Exception {
        HLAsrPanel panel = new HLAsrPanel(activity);
        panel.showPanel(listener);
        // The panel may attach after showPanel returns, so the test waits before looking up
        // asr_speech.
        TestEnv.waitFor(panel::isAttachedToWindow);
        Audio.play(Audio.keyed("77", 0));
        View speech = panel.findViewById(R.id.asr_speech);
        // Recording on the panel starts from a long click rather than ACTION_DOWN, and still stops
        // on ACTION_UP.
        speech.performLongClick();
        Thread.sleep(500);
        touch(speech, MotionEvent.ACTION_UP);
        TestEnv.waitFor(() -> result != null);
        assertEquals("77", result);
        panel.closePanel();
    }

    @Test
    public void asrRecognisesAWavFileAndTtsCompletes() throws Exception {
        // The keyed clip is written to a WAV file in the cache directory; ASR reads it from the
        // file instead of from the recorder.
        File file = Audio.wav(new File(activity.getCacheDir(), "keyed.wav"), Audio.keyed("42", 0));
        final String[] text = new String[1];
        new ASR(activity).startListening(file, new RecognizerListener() {
            public void onVolumeChanged(int volume, byte[] data) {
            }

            public void onBeginOfSpeech() {
            }

            public void onEndOfSpeech() {
            }

            public void onResult(RecognizerResult r, boolean isLast) {
                text[0] = r.getResultString();
            }

            public void onError(SpeechError e) {
            }

            public void onEvent(int t, int a, int b, Bundle o) {
            }
        });
        TestEnv.waitFor(() -> text[0] != null);
        // The raw result is JSON, and the test only checks for a w field equal to 42; the result
        // text doubles as the failure message.
        assertTrue(text[0], text[0].contains("\"w\":\"42\""));
        file.delete();

        final boolean[] done = new boolean[1];
        new TTS(activity).startSpeaking("您好", new SynthesizerListener() {
            public void onSpeakBegin() {
            }

            public void onBufferProgress(int p, int b, int e, String i) {
            }

            public void onSpeakPaused() {
            }

            public void onSpeakResumed() {
            }

            public void onSpeakProgress(int p, int b, int e) {
            }

            public void onCompleted(SpeechError error) {
                // Completion counts as done only when no error is passed.
                done[0] = error == null;
            }

            public void onEvent(int t, int a, int b, Bundle o) {
            }
        });
        TestEnv.waitFor(() -> done[0]);
    }
}
