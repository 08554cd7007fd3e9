/*
 * Stand-in for the Linphone SIP engine: what the core tells its listeners.
 */
package org.linphone.core;

public interface LinphoneCoreListener {
    void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message);
}
