package com.taltador.buddyDID;

import android.app.Activity;

public final class DidPurchaseDialog {
    public void show(Activity activity, String message, boolean finish) {
    }
}
