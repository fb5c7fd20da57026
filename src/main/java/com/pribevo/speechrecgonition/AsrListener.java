/*
 * Callbacks a recognition session reports to the caller: stage changes, final text, errors and
 * volume.
 */
package com.pribevo.speechrecgonition;

public interface AsrListener {

    void onStartRecording();

    void onStartRecognizing();

    void onResult(String result);

    void onError(int errorCode, String errorMessage);

    void onVolumeChanged(int volume);
}
