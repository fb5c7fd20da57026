/*
 * Stand-in for the linphone SDK (org.linphone.core), which no package registry here serves: a
 * plain SIP phone with no packets and no audio. See Extensions for how calls reach it.
 */
package org.linphone.core;

public class CallParams {
    boolean video;

    public void enableVideo(boolean enabled) {
        video = enabled;
    }
}
