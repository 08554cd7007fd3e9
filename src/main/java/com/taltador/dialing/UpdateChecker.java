package com.taltador.dialing;

import android.content.Context;

import com.taltador.buddySupportMods.BuddyStore;
import com.taltador.buddySupportMods.LoadingDialog;

/**
 * Callback state. Set handler before the response arrives, because both outcomes dismiss it.
 */
public final class UpdateChecker {

    public Context context;
    BuddyStore settings;
    String networkType;
    public LoadingDialog handler;

    public UpdateChecker(Context context, BuddyStore settings) {
        this.context = context;
        this.settings = settings;
    }
}
