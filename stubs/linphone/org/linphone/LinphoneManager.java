/*
 * Stand-in for a class of the linphone-android app, used only by the SIP test screens
 * (HomeTest, ATestActivity0): a plain version with the members they call.
 */
package org.linphone;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;

public class LinphoneManager {
    private static LinphoneManager instance;
    private final LinphoneCore lc = new LinphoneCore();
    boolean deviceRingtone;

    static void create() {
        instance = new LinphoneManager();
        LinphonePreferences.instance().restoreAccounts(instance.lc);
    }

    static void destroy() {
        if (instance != null) {
            instance.lc.destroy();
            instance = null;
        }
    }

    public static LinphoneManager getInstance() {
        if (instance == null) {
            throw new RuntimeException("LinphoneManager not instantiated yet");
        }
        return instance;
    }

    public static LinphoneCore getLc() {
        return getInstance().lc;
    }

    public static LinphoneCore getLcIfManagerNotDestroyedOrNull() {
        return instance == null ? null : instance.lc;
    }

    public void enableDeviceRingtone(boolean enabled) {
        // Only stores the flag; the app also changes which ringtone plays.
        deviceRingtone = enabled;
    }

    public boolean acceptCallWithParams(LinphoneCall call, LinphoneCallParams params) {
        try {
            lc.acceptCallWithParams(call, params);
            return true;
        } catch (LinphoneCoreException e) {
            return false;
        }
    }

    /**
     * Answers a ringing call; false when none rings.
     */
    public boolean acceptCallIfIncomingPending() throws LinphoneCoreException {
        for (LinphoneCall call : lc.getCalls()) {
            if (call.getState() == LinphoneCall.State.IncomingReceived) {
                lc.acceptCallWithParams(call, lc.createCallParams(call));
                return true;
            }
        }
        return false;
    }

    public void newOutgoingCall(String to, String displayName) {
        // displayName is ignored; the app puts it on the called address as its display name.
        lc.invite(to);
    }
}
