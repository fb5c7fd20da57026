/*
 * Stand-in for the linphone SDK (org.linphone.core), which no package registry here serves: a
 * plain SIP phone with no packets and no audio. See Extensions for how calls reach it.
 */
package org.linphone.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in's "SIP network": the extensions registered in this process. An account registers
 * when it has a user name and a host:port domain. A caller (the stub server, or another phone)
 * rings an extension and learns through its Peer when the call is answered or ended.
 */
public class Extensions {

    /** The calling side of a call, told what the called phone does. */
    public interface Peer {
        void answered();

        void ended();
    }

    /** A registered phone, able to take a call or a text message. */
    public interface Phone {
        Remote ring(String from, Peer peer);

        void message(String from, String text);
    }

    /** Lets the calling side end a call it placed. */
    public interface Remote {
        void hangup();
    }

    private static final Map<String, Phone> phones = new ConcurrentHashMap<>();

    static boolean register(String username, String domain, Phone phone) {
        if (username == null || username.isEmpty() || domain == null || !domain.matches("[^:]+:\\d+")) {
            return false;
        }
        phones.put(username, phone);
        return true;
    }

    static void unregister(Phone phone) {
        phones.values().remove(phone);
    }

    public static boolean isRegistered(String extension) {
        return phones.containsKey(extension);
    }

    /**
     * Delivers a SIP text message; false when the extension is not registered.
     */
    public static boolean message(String extension, String from, String text) {
        Phone phone = phones.get(extension);
        if (phone != null) {
            phone.message(from, text);
        }
        return phone != null;
    }

    /**
     * Rings the extension; null when it is not registered.
     */
    public static Remote ring(String extension, String from, Peer peer) {
        Phone phone = phones.get(extension);
        return phone == null ? null : phone.ring(from, peer);
    }
}
