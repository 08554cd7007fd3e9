/*
 * Stand-in for Google Play services (a host service this machine lacks): names an API a client
 * may use.
 */
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
