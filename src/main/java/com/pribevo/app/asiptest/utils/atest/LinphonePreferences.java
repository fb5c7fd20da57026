/*
 * An eagerly created singleton that forwards call settings straight to the Core owned by
 * ATestLinphoneService.
 */
package com.pribevo.app.asiptest.utils.atest;

/**
 * 通话设置，作用于ATestLinphoneService的Core
 */
public class LinphonePreferences {

    private static final LinphonePreferences instance = new LinphonePreferences();

    public static LinphonePreferences instance() {
        return instance;
    }

    public void setEchoCancellation(boolean enable) {
        // When the service is not running the setting is dropped, not stored. Callers must apply
        // it once ATestLinphoneService.isReady() is true, and again after the service restarts.
        if (ATestLinphoneService.getCore() != null) {
            ATestLinphoneService.getCore().enableEchoCancellation(enable);
        }
    }

    public void enableAdaptiveRateControl(boolean enable) {
        if (ATestLinphoneService.getCore() != null) {
            ATestLinphoneService.getCore().enableAdaptiveRateControl(enable);
        }
    }
}
