/*
 * Stand-in for the linphone SDK 3.x API (org.linphone.core), which no package registry here
 * serves: a plain SIP phone with no packets and no audio, ringing through Extensions.
 */
package org.linphone.core;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * State changes are queued and reach the listeners on the thread that calls iterate().
 */
public class LinphoneCore implements Extensions.Phone {

    public enum RegistrationState {
        RegistrationNone, RegistrationProgress, RegistrationOk, RegistrationCleared, RegistrationFailed
    }

    private final List<LinphoneCoreListenerBase> listeners = new CopyOnWriteArrayList<>();
    private final ConcurrentLinkedQueue<Runnable> events = new ConcurrentLinkedQueue<>();
    private final List<LinphoneCall> calls = new CopyOnWriteArrayList<>();
    private final List<LinphoneProxyConfig> proxies = new CopyOnWriteArrayList<>();
    private LinphoneProxyConfig defaultProxy;
    private int missedCalls;

    public void iterate() {
        for (Runnable r; (r = events.poll()) != null; ) {
            r.run();
        }
    }

    public void destroy() {
        Extensions.unregister(this);
        for (LinphoneCall call : calls) {
            terminateCall(call);
        }
    }

    public void addListener(LinphoneCoreListenerBase listener) {
        listeners.add(listener);
    }

    public void removeListener(LinphoneCoreListenerBase listener) {
        listeners.remove(listener);
    }

    public void addProxyConfig(final LinphoneProxyConfig proxy) {
        proxies.add(proxy);
        defaultProxy = proxy;
        proxy.registered = Extensions.register(proxy.username, proxy.domain, this);
        // Posts RegistrationOk or RegistrationFailed at once, decided by the account's format
        // alone; the SDK first reports RegistrationProgress and learns the result from the server.
        post(new Runnable() {
            @Override
            public void run() {
                for (LinphoneCoreListenerBase l : listeners) {
                    l.registrationState(LinphoneCore.this, proxy, proxy.registered ? RegistrationState.RegistrationOk
                            : RegistrationState.RegistrationFailed, proxy.registered ? "Registration successful" : "Bad account");
                }
            }
        });
    }

    public void removeProxyConfig(LinphoneProxyConfig proxy) {
        proxies.remove(proxy);
        if (proxy == defaultProxy) {
            defaultProxy = null;
        }
        // No registration event is posted when an account is removed, where the SDK reports
        // RegistrationCleared.
        Extensions.unregister(this);
        for (LinphoneProxyConfig p : proxies) {
            Extensions.register(p.username, p.domain, this);
        }
    }

    public LinphoneProxyConfig[] getProxyConfigList() {
        return proxies.toArray(new LinphoneProxyConfig[0]);
    }

    public LinphoneProxyConfig getDefaultProxyConfig() {
        return defaultProxy;
    }

    /**
     * Empty body here; the SDK passes the rotation on to video capture.
     */
    public void setDeviceRotation(int rotation) {
    }

    public int getMissedCallsCount() {
        return missedCalls;
    }

    public boolean isInConference() {
        // Always false, as there are no conferences here.
        return false;
    }

    public LinphoneCall[] getCalls() {
        return calls.toArray(new LinphoneCall[0]);
    }

    public LinphoneCallParams createCallParams(LinphoneCall call) {
        // The call argument is ignored and video is always off.
        return new LinphoneCallParams();
    }

    public void acceptCallWithParams(LinphoneCall call, LinphoneCallParams params) throws LinphoneCoreException {
        if (call.state != LinphoneCall.State.IncomingReceived) {
            throw new LinphoneCoreException("no incoming call to accept");
        }
        // The params are ignored and no media starts.
        change(call, LinphoneCall.State.Connected, "Connected");
        call.peer.answered();
    }

    public void terminateCall(LinphoneCall call) {
        if (end(call, "Call terminated")) {
            if (call.peer != null) {
                call.peer.ended();
            } else if (call.remote != null) {
                call.remote.hangup();
            }
        }
    }

    /**
     * Places a call from the default account to another registered extension.
     */
    public LinphoneCall invite(String to) {
        final LinphoneCall call = new LinphoneCall();
        calls.add(call);
        change(call, LinphoneCall.State.OutgoingInit, "Starting outgoing call");
        change(call, LinphoneCall.State.OutgoingProgress, "Outgoing call in progress");
        // Only a bare registered extension can be reached here; the SDK also takes full SIP
        // addresses and routes the call through the proxy.
        call.remote = Extensions.ring(to, defaultProxy == null ? "" : defaultProxy.username, new Extensions.Peer() {
            @Override
            public void answered() {
                change(call, LinphoneCall.State.Connected, "Connected");
            }

            @Override
            public void ended() {
                end(call, "Call ended by the remote side");
            }
        });
        if (call.remote == null) {
            change(call, LinphoneCall.State.Error, "Not Found");
            change(call, LinphoneCall.State.CallReleased, "Call released");
        }
        return call;
    }

    @Override
    public Extensions.Remote ring(String from, Extensions.Peer peer) {
        final LinphoneCall call = new LinphoneCall();
        call.incoming = true;
        call.peer = peer;
        calls.add(call);
        change(call, LinphoneCall.State.IncomingReceived, "Incoming call from " + from);
        return new Extensions.Remote() {
            @Override
            public void hangup() {
                end(call, "Call ended by the remote side");
            }
        };
    }

    @Override
    public void message(String from, final String text) {
        post(new Runnable() {
            @Override
            public void run() {
                for (LinphoneCoreListenerBase l : listeners) {
                    // The chat room is always null here; the SDK passes the room the message
                    // arrived in.
                    l.messageReceived(LinphoneCore.this, null, new LinphoneChatMessage() {
                        @Override
                        public String getText() {
                            return text;
                        }
                    });
                }
            }
        });
    }

    private boolean end(LinphoneCall call, String message) {
        if (call.state == LinphoneCall.State.CallEnd || call.state == LinphoneCall.State.CallReleased) {
            return false;
        }
        if (call.incoming && call.state == LinphoneCall.State.IncomingReceived) {
            missedCalls++;
        }
        change(call, LinphoneCall.State.CallEnd, message);
        change(call, LinphoneCall.State.CallReleased, "Call released");
        return true;
    }

    private void change(final LinphoneCall call, final LinphoneCall.State state, final String message) {
        call.state = state;
        if (state == LinphoneCall.State.CallReleased) {
            calls.remove(call);
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (LinphoneCoreListenerBase l : listeners) {
                    l.callState(LinphoneCore.this, call, state, message);
                }
            }
        });
    }

    private void post(Runnable r) {
        events.add(r);
    }
}
