/*
 * Stand-in for the Linphone SIP engine: the media parameters of a call (audio only here).
 */
package org.linphone.core;

public class LinphoneCallParams {
    private final boolean videoEnabled;

    LinphoneCallParams(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public boolean getVideoEnabled() {
        return videoEnabled;
    }
}
