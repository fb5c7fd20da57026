/*
 * Stand-in for the linphone SDK 3.x API (org.linphone.core), which no package registry here
 * serves: a plain SIP phone with no packets and no audio, ringing through Extensions.
 */
package org.linphone.core;

public class LinphoneCall {

    public enum State {
        Idle, IncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging, Connected,
        StreamsRunning, CallUpdatedByRemote, CallEnd, Error, CallReleased
    }

    State state = State.Idle;
    boolean incoming;
    // The other side: told when this phone answers or ends the call.
    Extensions.Peer peer;
    Extensions.Remote remote;

    public State getState() {
        return state;
    }

    /**
     * Always fresh default params with video off; the SDK gives the call's negotiated ones.
     */
    public LinphoneCallParams getRemoteParams() {
        return new LinphoneCallParams();
    }

    public LinphoneCallParams getCurrentParamsCopy() {
        return new LinphoneCallParams();
    }
}
