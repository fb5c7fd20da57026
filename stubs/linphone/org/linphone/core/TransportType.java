/*
 * Stand-in for the linphone SDK (org.linphone.core), which no package registry here serves: a
 * plain SIP phone with no packets and no audio. See Extensions for how calls reach it.
 */
package org.linphone.core;

public enum TransportType {
    /**
     * The SDK's TransportType also has Dtls.
     */
    Udp, Tcp, Tls
}
