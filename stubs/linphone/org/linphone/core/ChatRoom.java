/*
 * Stand-in for the linphone SDK (org.linphone.core), which no package registry here serves: a
 * plain SIP phone with no packets and no audio. See Extensions for how calls reach it.
 */
package org.linphone.core;

public class ChatRoom {
    final Core core;
    final String peer;

    ChatRoom(Core core, String peer) {
        this.core = core;
        this.peer = peer;
    }

    public ChatMessage createMessage(String text) {
        ProxyConfig cfg = core.getDefaultProxyConfig();
        return new ChatMessage(this, text, cfg == null ? "" : cfg.username);
    }
}
