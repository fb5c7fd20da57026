/*
 * Stand-in for the linphone SDK (org.linphone.core), which no package registry here serves: a
 * plain SIP phone with no packets and no audio. See Extensions for how calls reach it.
 */
package org.linphone.core;

import android.content.Context;

public class Factory {
    private static final Factory instance = new Factory();

    public static Factory instance() {
        return instance;
    }

    /**
     * Ignores both paths and the context; the SDK loads its configuration from them.
     */
    public Core createCore(String configPath, String factoryConfigPath, Context context) {
        return new Core();
    }
}
