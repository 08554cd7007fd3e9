/*
 * Stand-in for the Linphone SIP engine (a device library, not rebuilt here). A plain in-memory
 * core with no network: it keeps its calls and their states and tells its listeners each change,
 * and keeps codecs, media encryption, STUN, tunnel, rotation and SIP accounts as values.
 * receiveCall is the one member beyond the app's calls: it delivers an incoming call as the
 * network would.
 */
package org.linphone.core;

import java.util.ArrayList;
import java.util.List;

public class LinphoneCore {
    public enum MediaEncryption {
        None, SRTP, ZRTP, DTLS
    }

    private final List<LinphoneCoreListener> listeners = new ArrayList<>();
    private final List<LinphoneCall> calls = new ArrayList<>();
    private final List<PayloadType> payloadTypes = new ArrayList<>();
    private final List<LinphoneProxyConfig> proxyConfigs = new ArrayList<>();
    private final List<LinphoneAuthInfo> authInfos = new ArrayList<>();
    private final List<String> tunnelServers = new ArrayList<>();
    private LinphoneProxyConfig defaultProxyConfig;
    private MediaEncryption mediaEncryption = MediaEncryption.None;
    private String stunServer;
    private String tunnelMode = "disable";
    private boolean tunnelDualMode;
    private int deviceRotation;

    LinphoneCore() {
        String[] codecs = {"G729/8000", "SPEEX/8000", "SPEEX/16000", "PCMU/8000", "PCMA/8000", "AMR/8000",
                "AMR-WB/16000", "OPUS/48000", "SILK/8000", "SILK/12000", "SILK/16000"};
        for (String codec : codecs) {
            String[] parts = codec.split("/");
            payloadTypes.add(new PayloadType(parts[0], Integer.parseInt(parts[1])));
        }
    }

    public synchronized void addListener(LinphoneCoreListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(LinphoneCoreListener listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners hear each change synchronously, inside the method that caused it, in this stub;
     * Linphone reports call state changes from its iterate loop instead.
     */
    private void setState(LinphoneCall call, LinphoneCall.State state, String message) {
        call.state = state;
        for (LinphoneCoreListener listener : new ArrayList<>(listeners)) {
            listener.callState(this, call, state, message);
        }
    }

    /**
     * Starts a call to the address: OutgoingInit, then OutgoingProgress as the invite goes out.
     */
    public LinphoneCall inviteAddress(LinphoneAddress to) throws LinphoneCoreException {
        if (to.getUserName().isEmpty() || to.getDomain() == null) {
            throw new LinphoneCoreException("Cannot call " + to.asStringUriOnly());
        }
        LinphoneCall call = new LinphoneCall(to);
        calls.add(call);
        setState(call, LinphoneCall.State.OutgoingInit, "Starting outgoing call");
        if (calls.contains(call)) {
            setState(call, LinphoneCall.State.OutgoingProgress, "Outgoing call in progress");
        }
        return call;
    }

    /**
     * Delivers an incoming call from the given SIP address, as the network would.
     */
    public LinphoneCall receiveCall(String from, String displayName) {
        LinphoneCall call = new LinphoneCall(new LinphoneAddress(from, displayName));
        calls.add(call);
        setState(call, LinphoneCall.State.IncomingReceived, "Incoming call");
        return call;
    }

    public void acceptCall(LinphoneCall call) throws LinphoneCoreException {
        if (call == null || call.state != LinphoneCall.State.IncomingReceived) {
            throw new LinphoneCoreException("No incoming call to accept");
        }
        setState(call, LinphoneCall.State.Connected, "Connected");
        setState(call, LinphoneCall.State.StreamsRunning, "Streams running");
    }

    public void terminateCall(LinphoneCall call) {
        if (calls.remove(call)) {
            setState(call, LinphoneCall.State.CallEnd, "Call ended");
            setState(call, LinphoneCall.State.CallReleased, "Call released");
        }
    }

    public void terminateAllCalls() {
        for (LinphoneCall call : getCalls()) {
            terminateCall(call);
        }
    }

    /**
     * This stub moves a call from Pausing to Paused at once; in Linphone the Paused state only
     * follows once the remote side answers the pause.
     */
    public void pauseAllCalls() {
        for (LinphoneCall call : getCalls()) {
            if (call.state == LinphoneCall.State.Connected || call.state == LinphoneCall.State.StreamsRunning) {
                setState(call, LinphoneCall.State.Pausing, "Pausing");
                setState(call, LinphoneCall.State.Paused, "Paused");
            }
        }
    }

    public boolean isInComingInvitePending() {
        for (LinphoneCall call : calls) {
            if (call.state == LinphoneCall.State.IncomingReceived) {
                return true;
            }
        }
        return false;
    }

    /**
     * The newest call that is not paused, or null.
     */
    public LinphoneCall getCurrentCall() {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).state != LinphoneCall.State.Paused) {
                return calls.get(i);
            }
        }
        return null;
    }

    public LinphoneCall[] getCalls() {
        return calls.toArray(new LinphoneCall[0]);
    }

    public int getCallsNb() {
        return calls.size();
    }

    /**
     * The empty body leaves the call and its params unchanged in this stub, whereas Linphone
     * renegotiates the running call with the new params.
     */
    public void updateCall(LinphoneCall call, LinphoneCallParams params) {
    }

    public void setDeviceRotation(int rotation) {
        deviceRotation = rotation;
    }

    public PayloadType findPayloadType(String mime) {
        for (PayloadType type : payloadTypes) {
            if (type.getMime().equalsIgnoreCase(mime)) {
                return type;
            }
        }
        return null;
    }

    public PayloadType findPayloadType(String mime, int rate) {
        for (PayloadType type : payloadTypes) {
            if (type.getMime().equalsIgnoreCase(mime) && type.getRate() == rate) {
                return type;
            }
        }
        return null;
    }

    public void enablePayloadType(PayloadType type, boolean enable) throws LinphoneCoreException {
        if (type == null || !payloadTypes.contains(type)) {
            throw new LinphoneCoreException("Unknown payload type");
        }
        type.enabled = enable;
    }

    public boolean isPayloadTypeEnabled(PayloadType type) {
        return type.enabled;
    }

    public void setStunServer(String server) {
        stunServer = server;
    }

    public String getStunServer() {
        return stunServer;
    }

    public void setMediaEncryption(MediaEncryption encryption) {
        mediaEncryption = encryption;
    }

    public MediaEncryption getMediaEncryption() {
        return mediaEncryption;
    }

    public void tunnelCleanServers() {
        tunnelServers.clear();
    }

    public void tunnelAddServer(String host, int port) {
        tunnelServers.add(host + ":" + port);
    }

    public List<String> tunnelGetServers() {
        return new ArrayList<>(tunnelServers);
    }

    public void tunnelEnableDualMode(boolean enable) {
        tunnelDualMode = enable;
    }

    public boolean tunnelDualModeEnabled() {
        return tunnelDualMode;
    }

    public void tunnelSetMode(String mode) {
        tunnelMode = mode;
    }

    public String tunnelGetMode() {
        return tunnelMode;
    }

    public void addProxyConfig(LinphoneProxyConfig config) {
        proxyConfigs.add(config);
    }

    public void removeProxyConfig(LinphoneProxyConfig config) {
        proxyConfigs.remove(config);
        if (config == defaultProxyConfig) {
            defaultProxyConfig = null;
        }
    }

    public LinphoneProxyConfig[] getProxyConfigList() {
        return proxyConfigs.toArray(new LinphoneProxyConfig[0]);
    }

    public void setDefaultProxyConfig(LinphoneProxyConfig config) {
        defaultProxyConfig = config;
    }

    public LinphoneProxyConfig getDefaultProxyConfig() {
        return defaultProxyConfig;
    }

    public void addAuthInfo(LinphoneAuthInfo info) {
        authInfos.add(info);
    }

    public void removeAuthInfo(LinphoneAuthInfo info) {
        authInfos.remove(info);
    }

    public LinphoneAuthInfo[] getAuthInfosList() {
        return authInfos.toArray(new LinphoneAuthInfo[0]);
    }

    /**
     * Registers every account whose registration is enabled; with no network it always succeeds.
     */
    public void refreshRegisters() {
        for (LinphoneProxyConfig config : proxyConfigs) {
            config.registered = config.registerEnabled();
        }
    }

    public void destroy() {
        terminateAllCalls();
        listeners.clear();
    }
}
