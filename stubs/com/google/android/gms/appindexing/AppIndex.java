/*
 * Stand-in for Google's app indexing (a host service this machine lacks): it records nothing
 * remotely; start and end only need a connected client.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {
    public static final Api API = new Api("AppIndex.API");
    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    public static final class AppIndexApi {
        public boolean start(GoogleApiClient client, Action action) {
            return client.isConnected();
        }

        public boolean end(GoogleApiClient client, Action action) {
            return client.isConnected();
        }
    }
}
