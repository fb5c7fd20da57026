/*
 * Implements every AsrListener callback as an empty method, so a caller can subclass it and
 * override only the events it needs.
 */
package com.pribevo.speechrecgonition;

public class AsrListenerAdapter implements AsrListener{
    @Override
    public void onStartRecording() {

    }

    @Override
    public void onStartRecognizing() {

    }

    @Override
    public void onResult(String result) {

    }

    @Override
    public void onError(int errorCode, String errorMessage) {

    }

    @Override
    public void onVolumeChanged(int volume) {

    }
}
