package com.taltador.buddyLibs;

import android.content.Context;

import com.taltador.buddySupportMods.BuddyStore;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.mediastream.Log;

/**
 * The app's hold on the SIP core. buddyLibService creates it when it starts and destroys it when it
 * stops; every screen reaches the core through the static accessors.
 */
public final class CallController {
    private static CallController instance;
    /**
     * False while a GSM call is off-hook, as PhoneStateChangedReceiver reports it.
     */
    private static boolean gsmIdle = true;
    public LinphoneCore core;
    public Context context;

    private CallController(Context context) {
        this.context = context;
        this.core = LinphoneCoreFactory.instance().createLinphoneCore(null, context);
    }

    static synchronized void create(Context context) {
        if (instance == null) {
            instance = new CallController(context.getApplicationContext());
        }
    }

    static synchronized void destroy() {
        if (instance != null) {
            instance.core.destroy();
            instance = null;
        }
    }

    public static synchronized boolean isReady() {
        return instance != null;
    }

    public static synchronized CallController getInstance() {
        if (instance == null) {
            throw new IllegalStateException("The call service is not running");
        }
        return instance;
    }

    public static LinphoneCore getCore() {
        return getInstance().core;
    }

    /**
     * The core, or null while the call service is not running.
     */
    public static synchronized LinphoneCore getCoreIfAvailable() {
        return instance == null ? null : instance.core;
    }

    public static void setGsmIdle(boolean idle) {
        gsmIdle = idle;
    }

    /**
     * Connectivity changed: the accounts register again on the network now in use.
     */
    public void onNetworkChanged() {
        core.refreshRegisters();
    }

    /**
     * Invites the number at the SIP domain the server settings gave. No SIP call starts while a GSM
     * call is off-hook.
     */
    public void newOutgoingCall(String number, String displayName) {
        if (!gsmIdle) {
            Log.e("GSM call in progress, not calling ", number);
            return;
        }
        try {
            core.inviteAddress(new LinphoneAddress("sip:" + number + "@" + new BuddyStore(context).getDomain(), displayName));
        } catch (LinphoneCoreException e) {
            Log.e("Cannot call ", number, ": ", e.getMessage());
        }
    }
}
