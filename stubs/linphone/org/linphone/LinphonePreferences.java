/*
 * Stand-in for a class of the linphone-android app, used only by the SIP test screens
 * (HomeTest, ATestActivity0): a plain version with the members they call.
 */
package org.linphone;

import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneProxyConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings and SIP accounts, kept for the life of the process.
 */
public class LinphonePreferences {
    private static final LinphonePreferences instance = new LinphonePreferences();
    private final List<String[]> accounts = new ArrayList<>();
    private boolean echoCancellation, video, autoAcceptVideo, initiateVideo, deviceRingtone;

    public static LinphonePreferences instance() {
        return instance;
    }

    void restoreAccounts(LinphoneCore lc) {
        for (String[] account : accounts) {
            lc.addProxyConfig(new LinphoneProxyConfig(account[0], account[1]));
        }
    }

    public void setEchoCancellation(boolean enabled) {
        // Only stored here; the app also applies it to the running core.
        echoCancellation = enabled;
    }

    public void enableVideo(boolean enabled) {
        video = enabled;
    }

    public boolean isVideoEnabled() {
        return video;
    }

    public void setAutomaticallyAcceptVideoRequests(boolean enabled) {
        autoAcceptVideo = enabled;
    }

    public boolean shouldAutomaticallyAcceptVideoRequests() {
        return autoAcceptVideo;
    }

    public void setInitiateVideoCall(boolean enabled) {
        initiateVideo = enabled;
    }

    public boolean shouldInitiateVideoCall() {
        return initiateVideo;
    }

    public void enableDeviceRingtone(boolean enabled) {
        deviceRingtone = enabled;
    }

    public int getAccountCount() {
        return accounts.size();
    }

    public void deleteAccount(int n) {
        accounts.remove(n);
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null && n < lc.getProxyConfigList().length) {
            lc.removeProxyConfig(lc.getProxyConfigList()[n]);
        }
    }

    public static class AccountBuilder {
        private final LinphoneCore lc;
        private String username, domain;

        public AccountBuilder(LinphoneCore lc) {
            this.lc = lc;
        }

        public AccountBuilder setUsername(String username) {
            this.username = username;
            return this;
        }

        public AccountBuilder setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        /**
         * The password is dropped, where the app stores it as the account's auth info.
         */
        public AccountBuilder setPassword(String password) {
            return this;
        }

        /**
         * Stores the account and registers it as the default one.
         */
        public void saveNewAccount() throws LinphoneCoreException {
            if (username == null || domain == null) {
                throw new LinphoneCoreException("user name and domain are required");
            }
            instance.accounts.add(new String[]{username, domain});
            lc.addProxyConfig(new LinphoneProxyConfig(username, domain));
        }
    }
}
