/*
 * Stand-in for the linphone SDK (org.linphone.core), which no package registry here serves: a
 * plain SIP phone with no packets and no audio. See Extensions for how calls reach it.
 */
package org.linphone.core;

public class Call {

    public enum State {
        Idle, IncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging, Connected,
        StreamsRunning, Pausing, Paused, Resuming, End, Error, Released
    }

    private final Core core;
    private final Extensions.Peer peer;
    State state = State.Idle;

    Call(Core core, Extensions.Peer peer) {
        this.core = core;
        this.peer = peer;
    }

    public State getState() {
        return state;
    }

    /**
     * params are ignored, so their video flag has no effect, where the SDK answers with them.
     */
    public int acceptWithParams(CallParams params) {
        if (state != State.IncomingReceived) {
            return -1;
        }
        core.change(this, State.Connected, "Connected");
        core.change(this, State.StreamsRunning, "Streams running");
        peer.answered();
        return 0;
    }

    public int resume() {
        if (state != State.Paused) {
            return -1;
        }
        core.change(this, State.Resuming, "Resuming");
        core.change(this, State.StreamsRunning, "Streams running");
        return 0;
    }

    public int terminate() {
        if (end("Call terminated")) {
            peer.ended();
        }
        return 0;
    }

    boolean end(String message) {
        if (state == State.End || state == State.Released) {
            return false;
        }
        core.change(this, State.End, message);
        core.change(this, State.Released, "Call released");
        return true;
    }
}
