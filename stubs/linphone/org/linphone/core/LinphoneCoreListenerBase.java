/*
 * Stand-in for the linphone SDK 3.x API (org.linphone.core), which no package registry here
 * serves: a plain SIP phone with no packets and no audio, ringing through Extensions.
 */
package org.linphone.core;

public class LinphoneCoreListenerBase {
    public void messageReceived(LinphoneCore lc, LinphoneChatRoom cr, LinphoneChatMessage message) {
    }

    public void registrationState(LinphoneCore lc, LinphoneProxyConfig proxy, LinphoneCore.RegistrationState state, String smessage) {
    }

    public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
    }
}
