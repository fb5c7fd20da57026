/*
 * Stand-in for a class of the linphone-android app, used only by the SIP test screens
 * (HomeTest, ATestActivity0): a plain version with the members they call.
 */
package org.linphone;

import android.content.Context;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

import java.util.Arrays;
import java.util.List;

public class LinphoneUtils {

    public static List<LinphoneCall> getLinphoneCalls(LinphoneCore lc) {
        return Arrays.asList(lc.getCalls());
    }

    /**
     * The stand-in carries no media, so every connection counts as fast.
     */
    public static boolean isHighBandwidthConnection(Context context) {
        // The app decides this from the active network's type.
        return true;
    }
}
