/*
 * Stand-in for the Linphone SIP engine: one call and its state, changed only by the core.
 */
package org.linphone.core;

public class LinphoneCall {
    public enum State {
        Idle, IncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging, Connected,
        StreamsRunning, Pausing, Paused, Resuming, Error, CallEnd, CallReleased
    }

    public enum CallDirection {
        Incoming, Outgoing
    }

    private final LinphoneAddress remoteAddress;
    private final CallDirection direction;
    State state = State.Idle;
    long connectedAt;

    LinphoneCall(LinphoneAddress remoteAddress, CallDirection direction) {
        this.remoteAddress = remoteAddress;
        this.direction = direction;
    }

    public State getState() {
        return state;
    }

    public LinphoneAddress getRemoteAddress() {
        return remoteAddress;
    }

    public CallDirection getDirection() {
        return direction;
    }

    /**
     * Seconds since the call was connected, 0 before that.
     */
    public int getDuration() {
        return connectedAt == 0 ? 0 : (int) ((System.currentTimeMillis() - connectedAt) / 1000);
    }

    public boolean cameraEnabled() {
        return false;
    }

    public LinphoneCallParams getCurrentParamsCopy() {
        return new LinphoneCallParams(false);
    }
}
