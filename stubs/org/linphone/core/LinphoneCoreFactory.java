/*
 * Stand-in for the Linphone SIP engine: makes the in-memory core.
 */
package org.linphone.core;

import android.content.Context;

/**
 * Keeps one shared factory; the context argument is ignored and the core it makes uses no network.
 */
public class LinphoneCoreFactory {
    private static LinphoneCoreFactory instance;

    public static synchronized LinphoneCoreFactory instance() {
        if (instance == null) {
            instance = new LinphoneCoreFactory();
        }
        return instance;
    }

    public LinphoneCore createLinphoneCore(LinphoneCoreListener listener, Context context) {
        LinphoneCore core = new LinphoneCore();
        if (listener != null) {
            core.addListener(listener);
        }
        return core;
    }
}
