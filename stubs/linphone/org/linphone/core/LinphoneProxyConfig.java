/*
 * Stand-in for the linphone SDK 3.x API (org.linphone.core), which no package registry here
 * serves: a plain SIP phone with no packets and no audio, ringing through Extensions.
 */
package org.linphone.core;

public class LinphoneProxyConfig {
    final String username;
    final String domain;
    boolean registered;

    public LinphoneProxyConfig(String username, String domain) {
        this.username = username;
        this.domain = domain;
    }

    public boolean isRegistered() {
        return registered;
    }
}
