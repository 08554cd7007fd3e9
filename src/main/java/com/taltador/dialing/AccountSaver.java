package com.taltador.dialing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.taltador.Launcher_1;
import com.taltador.buddyLibs.AppConfig;
import com.taltador.buddyLibs.CallController;
import com.taltador.buddySupportMods.BuddyStore;
import com.taltador.session.AppSession;

/**
 * Runs once a number is verified and its account is stored: the account becomes the SIP account of
 * the core, the server settings are asked for on the next start of the home screen, and the app
 * opens through Launcher_1, closing the verification screen.
 */
public final class AccountSaver {
    Context context;
    AppConfig config;

    public AccountSaver(Context context) {
        this(context, AppConfig.getInstance());
    }

    public AccountSaver(Context context, AppConfig config) {
        this.context = context;
        this.config = config;
    }

    public void save() {
        new BuddyStore(context).setLaunchStatus(true);
        AppSession.reset();
        if (CallController.isReady())
            AppSession.getInstance().initialize();
        Intent intent = new Intent(context, Launcher_1.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        if (context instanceof Activity)
            ((Activity) context).finish();
    }
}
