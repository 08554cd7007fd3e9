package com.taltador.buddyLibs;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

/**
 * Keeps the SIP core alive: creates it through CallController when it starts, listens for
 * connectivity changes while it runs, and destroys the core when it is stopped.
 */
public class buddyLibService extends Service {
    private static buddyLibService instance;
    private NetworkManager networkManager;

    public static boolean isReady() {
        return instance != null && CallController.isReady();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CallController.create(this);
        networkManager = new NetworkManager();
        registerReceiver(networkManager, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        instance = null;
        unregisterReceiver(networkManager);
        CallController.destroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
