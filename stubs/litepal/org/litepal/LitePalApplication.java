/*
 * Stand-in for LitePal (org.litepal), which no package registry here serves: a small working
 * replacement on Android's SQLiteDatabase with only the members this app calls.
 */
package org.litepal;

import android.content.Context;

public class LitePalApplication {

    static Context sContext;

    /**
     * The context given to LitePal.initialize.
     */
    public static Context getContext() {
        // Null before initialize here, where LitePal throws instead.
        return sContext;
    }
}
