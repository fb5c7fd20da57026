/*
 * Wraps one iFlytek SpeechRecognizer, set up at construction with fixed Mandarin settings, and
 * exposes start, stop, cancel and destroy on it. The constructor registers the SDK utility before
 * building the recognizer, so every other method works on that one configured instance. release()
 * destroys it and should be the last call.
 */
package com.pribevo.speechrecgonition;

import android.content.Context;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

import java.io.File;

public class ASR {

    private Context mContext;
    private SpeechRecognizer mXFRecognizer;

    public ASR(Context context) {
        this.mContext = context;
        // Runs before initXFRecognizer so the SDK utility is registered when the recognizer is
        // created.
        SpeechUtility.createUtility(mContext, "appid=YOUR_APP_ID");
        initXFRecognizer();
    }

    private void initXFRecognizer() {
        // 创建语音识别对象
        mXFRecognizer = SpeechRecognizer.createRecognizer(mContext, null);

        //以下是一些有关语音识别的配置
        // 设置识别语言
        mXFRecognizer.setParameter("language", "zh_cn");
        //设置云端语法
        mXFRecognizer.setParameter("cloud_grammar", null);
        // 设置是否需要标点符号
        mXFRecognizer.setParameter("asr_ptt", "true");
        // 设置开始录音后，是否需要语音焦点
        mXFRecognizer.setParameter("request_audio_focus","true");
        // 设置是否进行网络环境检测
        mXFRecognizer.setParameter("net_check", "true");
        // 设置超时时间
        mXFRecognizer.setParameter("timeout", "5000");
        // 设置有效录音时长
        mXFRecognizer.setParameter("speech_timeout", "60000");
    }

    /**
     * Passes any key straight to the recognizer, so it can override the defaults from
     * initXFRecognizer. This class never resets a value set here.
     */
    public void setParameter(String parameter, String value)  {
        mXFRecognizer.setParameter(parameter, value);
    }

    public void startListening(RecognizerListener recognizerListener) {
        mXFRecognizer.startListening(recognizerListener);
    }

    public void startListening(File recordFile, RecognizerListener recognizerListener) {
        // The save path is written to the shared recognizer and this class never clears it. Later
        // calls to the one-argument startListening therefore run with it still set.
        mXFRecognizer.setParameter("asr_audio_path", recordFile.getAbsolutePath());
        mXFRecognizer.startListening(recognizerListener);
    }

    public void stopRecording() {
        mXFRecognizer.stopListening();
    }

    public void cancelListening() {
        mXFRecognizer.cancel();
    }

    public void release() {
        mXFRecognizer.destroy();
    }

    public boolean isRecording() {
        return mXFRecognizer.isListening();
    }

}
