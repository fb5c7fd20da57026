/*
 * Stand-in for the linphone SDK (org.linphone.core), which no package registry here serves: a
 * plain SIP phone with no packets and no audio. See Extensions for how calls reach it.
 */
package org.linphone.core;

public class ChatMessage {
    private final ChatRoom room;
    private final String text;
    private final String from;

    ChatMessage(ChatRoom room, String text, String from) {
        this.room = room;
        this.text = text;
        this.from = from;
    }

    public String getTextContent() {
        return text;
    }

    /** The sender's extension. */
    public String getFromUser() {
        return from;
    }

    /**
     * Delivers the text to the room's peer when that extension is registered.
     */
    public void send() {
        Extensions.message(room.peer, from, text);
    }
}
