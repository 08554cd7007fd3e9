package com.taltador.rates;

import android.content.Context;

import com.taltador.buddySupportMods.BuddyStore;

public final class RateChecker {
    Context context;
    BuddyStore settings;

    public RateChecker(Context context, BuddyStore settings) {
        this.context = context;
        this.settings = settings;
    }

    public void checkRate(String account, String number) {
    }
}
