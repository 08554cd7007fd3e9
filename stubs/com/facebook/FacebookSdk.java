/*
 * Stand-in for the Facebook SDK (a social sign-in and sharing service, not rebuilt here).
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
