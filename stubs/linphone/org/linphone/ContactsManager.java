/*
 * Stand-in for a class of the linphone-android app, used only by the SIP test screens
 * (HomeTest, ATestActivity0): a plain version with the members they call.
 */
package org.linphone;

import android.content.ContentResolver;
import android.content.Context;

/**
 * The app's address-book sync; the stand-in has no address book to sync.
 */
public class ContactsManager {
    private static final ContactsManager instance = new ContactsManager();

    public static ContactsManager getInstance() {
        return instance;
    }

    public void initializeSyncAccount(Context context, ContentResolver resolver) {
    }
}
