/*
 * Stand-in for the Linphone SIP engine: one call and its state, changed only by the core.
 */
package org.linphone.core;

public class LinphoneCall {
    public enum State {
        Idle, IncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging, Connected,
        StreamsRunning, Pausing, Paused, Resuming, Error, CallEnd, CallReleased
    }

    private final LinphoneAddress remoteAddress;
    State state = State.Idle;

    LinphoneCall(LinphoneAddress remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    public State getState() {
        return state;
    }

    public LinphoneAddress getRemoteAddress() {
        return remoteAddress;
    }

    public boolean cameraEnabled() {
        return false;
    }

    public LinphoneCallParams getCurrentParamsCopy() {
        return new LinphoneCallParams(false);
    }
}
