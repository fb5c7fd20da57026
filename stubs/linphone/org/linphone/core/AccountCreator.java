/*
 * Stand-in for the linphone SDK (org.linphone.core), which no package registry here serves: a
 * plain SIP phone with no packets and no audio. See Extensions for how calls reach it.
 */
package org.linphone.core;

public class AccountCreator {
    private final Core core;
    private String username;
    private String domain;

    AccountCreator(Core core) {
        this.core = core;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * Ignored, as is the transport; the SDK keeps both for the account it creates.
     */
    public void setPassword(String password) {
    }

    public void setTransport(TransportType transport) {
    }

    /**
     * Adds the account to the core, which registers it.
     */
    public ProxyConfig createProxyConfig() {
        ProxyConfig cfg = new ProxyConfig(username, domain);
        core.register(cfg);
        return cfg;
    }
}
