package com.taltador.session;

import android.content.Context;

import com.taltador.buddyLibs.AppConfig;
import com.taltador.buddyLibs.CallController;
import com.taltador.buddySupportMods.BuddyStore;

import org.linphone.core.LinphoneAuthInfo;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneProxyConfig;

/**
 * The signed-in SIP account: initialize makes the stored account the core's account and registers
 * it; clear and logout take it out of the core again.
 */
public final class AppSession {
    private static AppSession instance;
    private boolean initialized = false;
    Context context;
    AppConfig config;

    public AppSession(Context context, AppConfig config) {
        this.context = context;
        this.config = config;
    }

    /**
     * The session of the running call service; the service must be ready.
     */
    public static synchronized AppSession getInstance() {
        if (instance == null) {
            instance = new AppSession(CallController.getInstance().context, AppConfig.getInstance());
        }
        return instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Hands the stored account (username, account number, domain, proxy, transport) to the core.
     */
    public void initialize() {
        BuddyStore store = new BuddyStore(context);
        LinphoneCore lc = CallController.getCoreIfAvailable();
        if (lc == null || store.getUsername() == null)
            return;
        clear();
        LinphoneProxyConfig account = new LinphoneProxyConfig("sip:" + store.getUsername() + "@" + store.getDomain(),
                store.getProxy() == null ? null : "sip:" + store.getProxy(), store.getTransport());
        account.enableRegister(true);
        lc.addProxyConfig(account);
        lc.setDefaultProxyConfig(account);
        lc.addAuthInfo(new LinphoneAuthInfo(store.getUsername(), store.getAccountNo(), store.getDomain()));
        lc.refreshRegisters();
        initialized = true;
    }

    /**
     * Forgets the shared session, so the next getInstance starts uninitialized.
     */
    public static synchronized void reset() {
        if (instance != null)
            instance.initialized = false;
        instance = null;
    }

    /**
     * Takes every account and its credentials out of the core.
     */
    public void clear() {
        LinphoneCore lc = CallController.getCoreIfAvailable();
        if (lc != null) {
            for (LinphoneProxyConfig account : lc.getProxyConfigList())
                lc.removeProxyConfig(account);
            for (LinphoneAuthInfo info : lc.getAuthInfosList())
                lc.removeAuthInfo(info);
        }
        initialized = false;
    }

    /**
     * Unregisters the accounts, then takes them out of the core.
     */
    public void logout() {
        LinphoneCore lc = CallController.getCoreIfAvailable();
        if (lc != null) {
            for (LinphoneProxyConfig account : lc.getProxyConfigList())
                account.enableRegister(false);
            lc.refreshRegisters();
        }
        clear();
    }
}
