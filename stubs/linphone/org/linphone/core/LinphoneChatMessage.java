/*
 * Stand-in for the linphone SDK 3.x API (org.linphone.core), which no package registry here
 * serves: a plain SIP phone with no packets and no audio, ringing through Extensions.
 */
package org.linphone.core;

public interface LinphoneChatMessage {
    String getText();
}
