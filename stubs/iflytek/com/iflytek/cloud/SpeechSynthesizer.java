/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no package registry here
 * serves: only the members the speech module calls.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes no sound: for the text it is given it reports begin, buffer and speaking progress in
 * steps of one character, and completion, on the main thread.
 */
public class SpeechSynthesizer {
    private static SpeechSynthesizer synthesizer;
    private final Map<String, String> params = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private int session;

    /**
     * The InitListener is ignored, so its onInit never runs, unlike the SDK, which reports its
     * init result through it.
     */
    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        if (synthesizer == null) {
            synthesizer = new SpeechSynthesizer();
        }
        return synthesizer;
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public int startSpeaking(final String text, final SynthesizerListener listener) {
        final int id = ++session;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (id != session || listener == null) {
                    return;
                }
                listener.onSpeakBegin();
                int length = Math.max(1, text.length());
                for (int i = 1; i <= text.length(); i++) {
                    listener.onBufferProgress(i * 100 / length, 0, i, null);
                    listener.onSpeakProgress(i * 100 / length, i - 1, i);
                }
                listener.onCompleted(null);
            }
        });
        return 0;
    }

    public void stopSpeaking() {
        session++;
    }
}
