package com.taltador.buddyLibs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class NetworkManager extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        // Runs on every connectivity broadcast, whether connectivity was gained or lost. The
        // follow-up call happens only when CallController.isReady() returns true.
        if(CallController.isReady())
            CallController.getInstance().onNetworkChanged();
    }
}
