/*
 * Stand-in for the linphone SDK (org.linphone.core), which no package registry here serves: a
 * plain SIP phone with no packets and no audio. See Extensions for how calls reach it.
 */
package org.linphone.core;

public class ProxyConfig {
    final String username;
    final String domain;
    RegistrationState state = RegistrationState.None;

    ProxyConfig(String username, String domain) {
        this.username = username;
        this.domain = domain;
    }

    public RegistrationState getState() {
        return state;
    }
}
