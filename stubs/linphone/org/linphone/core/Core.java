/*
 * Stand-in for the linphone SDK (org.linphone.core), which no package registry here serves: a
 * plain SIP phone with no packets and no audio. See Extensions for how calls reach it.
 */
package org.linphone.core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * State changes are queued and reach the listeners on the thread that calls iterate(), as with
 * the real core.
 */
public class Core implements Extensions.Phone {
    private final List<CoreListener> listeners = new CopyOnWriteArrayList<>();
    private final ConcurrentLinkedQueue<Runnable> events = new ConcurrentLinkedQueue<>();
    private final List<Call> calls = new CopyOnWriteArrayList<>();
    private ProxyConfig defaultProxyConfig;
    boolean echoCancellation;
    boolean adaptiveRateControl;

    public void start() {
    }

    public void stop() {
        Extensions.unregister(this);
        for (Call call : calls) {
            call.terminate();
        }
    }

    public void iterate() {
        for (Runnable r; (r = events.poll()) != null; ) {
            r.run();
        }
    }

    public void addListener(CoreListener listener) {
        listeners.add(listener);
    }

    public void removeListener(CoreListener listener) {
        listeners.remove(listener);
    }

    public AccountCreator createAccountCreator(String xmlRpcUrl) {
        return new AccountCreator(this);
    }

    public void setDefaultProxyConfig(ProxyConfig cfg) {
        defaultProxyConfig = cfg;
    }

    public ProxyConfig getDefaultProxyConfig() {
        return defaultProxyConfig;
    }

    public void enableEchoCancellation(boolean enabled) {
        echoCancellation = enabled;
    }

    public void enableAdaptiveRateControl(boolean enabled) {
        adaptiveRateControl = enabled;
    }

    /**
     * The chat with a SIP address such as sip:1305@host:port.
     */
    public ChatRoom getChatRoomFromUri(String uri) {
        // Keeps only the user part, so sip:1305@a and sip:1305@b reach the same extension; the SDK
        // tells such peers apart by the whole address.
        return new ChatRoom(this, uri.replaceFirst("^sip:", "").replaceFirst("@.*$", ""));
    }

    @Override
    public void message(final String from, final String text) {
        final ChatRoom room = new ChatRoom(this, from);
        final ChatMessage msg = new ChatMessage(room, text, from);
        events.add(new Runnable() {
            @Override
            public void run() {
                for (CoreListener l : listeners) {
                    l.onMessageReceived(Core.this, room, msg);
                }
            }
        });
    }

    public CallParams createCallParams(Call call) {
        return new CallParams();
    }

    public int getCallsNb() {
        return calls.size();
    }

    public Call getCurrentCall() {
        // Gives the oldest call in any state, even one still ringing; the SDK gives only the call
        // that is running now.
        return calls.isEmpty() ? null : calls.get(0);
    }

    public Call[] getCalls() {
        return calls.toArray(new Call[0]);
    }

    void register(final ProxyConfig cfg) {
        final boolean ok = Extensions.register(cfg.username, cfg.domain, this);
        // Listeners get Ok or Failed at once, with no Progress state before it as in the SDK.
        cfg.state = ok ? RegistrationState.Ok : RegistrationState.Failed;
        events.add(new Runnable() {
            @Override
            public void run() {
                for (CoreListener l : listeners) {
                    l.onRegistrationStateChanged(Core.this, cfg, cfg.state, ok ? "Registration successful" : "Bad account");
                }
            }
        });
    }

    @Override
    public Extensions.Remote ring(String from, Extensions.Peer peer) {
        final Call call = new Call(this, peer);
        calls.add(call);
        change(call, Call.State.IncomingReceived, "Incoming call from " + from);
        return new Extensions.Remote() {
            @Override
            public void hangup() {
                call.end("Call ended by the remote side");
            }
        };
    }

    void change(final Call call, final Call.State state, final String message) {
        call.state = state;
        if (state == Call.State.Released) {
            calls.remove(call);
        }
        events.add(new Runnable() {
            @Override
            public void run() {
                for (CoreListener l : listeners) {
                    l.onCallStateChanged(Core.this, call, state, message);
                }
            }
        });
    }
}
