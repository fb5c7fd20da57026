/*
 * Builds one iFlytek SpeechSynthesizer with a fixed voice, speed and volume, then speaks text
 * through it. It can also save the spoken audio to a file. It registers the SDK utility itself, as
 * ASR does, so it does not depend on an ASR having been created.
 */
package com.pribevo.speechrecgonition;

import android.content.Context;

import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;

import java.io.File;

/**
 * 语音合成
 *
 */

public class TTS {

    private Context mContext;
    private SpeechSynthesizer mSpeechSynthesizer;

    public TTS(Context context) {
        this.mContext = context;
        initSynthesis();
    }

    private void initSynthesis() {
        SpeechUtility.createUtility(mContext, "appid=YOUR_APP_ID");
        mSpeechSynthesizer = SpeechSynthesizer.createSynthesizer(mContext, null);

        mSpeechSynthesizer.setParameter("voice_name", "xiaoyan");
        mSpeechSynthesizer.setParameter("speed", "50"); //设置合成语速
        mSpeechSynthesizer.setParameter("volume", "80"); //设置合成音量
    }

    public void startSpeaking(String text, File file,
                                 SynthesizerListener synthesizerListener) {
        // A null file skips setting tts_audio_path, so a path set by an earlier call is left on
        // the synthesizer.
        if (file != null) {
            mSpeechSynthesizer.setParameter("tts_audio_path", file.getAbsolutePath());
        }
        mSpeechSynthesizer.startSpeaking(text, synthesizerListener);
    }

    public void startSpeaking(String text, SynthesizerListener synthesizerListener) {
        // Delegates with a null file, so no new save path is set.
        startSpeaking(text, null, synthesizerListener);
    }

    public void stopSpeaking() {
        if (mSpeechSynthesizer != null) {
            mSpeechSynthesizer.stopSpeaking();
        }
    }
}
