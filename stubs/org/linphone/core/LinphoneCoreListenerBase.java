/*
 * Stand-in for the Linphone SIP engine: a listener that ignores every event it does not override.
 */
package org.linphone.core;

public class LinphoneCoreListenerBase implements LinphoneCoreListener {
    @Override
    public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
    }
}
