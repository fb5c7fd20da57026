/*
 * Switches call audio between the loudspeaker and the earpiece through the system AudioManager.
 */
package com.pribevo.app.asiptest.utils.atest;

import android.content.Context;
import android.media.AudioManager;

/**
 * 通话声音走扬声器或听筒
 */
public class AndroidAudioManager {

    private final AudioManager mAudioManager;

    public AndroidAudioManager(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void routeAudioToSpeaker() {
        // Each routing call sets the communication mode again, so either method can be called
        // first. Neither method restores the previous mode afterwards.
        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        mAudioManager.setSpeakerphoneOn(true);
    }

    public void routeAudioToEarPiece() {
        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        mAudioManager.setSpeakerphoneOn(false);
    }
}
