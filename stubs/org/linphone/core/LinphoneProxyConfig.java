/*
 * Stand-in for the Linphone SIP engine: a SIP account's identity, proxy and transport.
 */
package org.linphone.core;

/**
 * Registration is only a package-set flag with no server behind it, and disabling registration
 * clears that flag at once, where Linphone unregisters with the proxy first.
 */
public class LinphoneProxyConfig {
    private String identity;
    private String proxy;
    private String transport;
    private boolean registerEnabled;
    boolean registered;

    public LinphoneProxyConfig(String identity, String proxy, String transport) {
        this.identity = identity;
        this.proxy = proxy;
        this.transport = transport;
    }

    public String getIdentity() {
        return identity;
    }

    public String getDomain() {
        return new LinphoneAddress(identity, null).getDomain();
    }

    public String getProxy() {
        return proxy;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    public String getTransport() {
        return transport;
    }

    public void setTransport(String transport) {
        this.transport = transport;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public void enableRegister(boolean enable) {
        this.registerEnabled = enable;
        if (!enable) {
            registered = false;
        }
    }

    public boolean registerEnabled() {
        return registerEnabled;
    }

    public boolean isRegistered() {
        return registered;
    }
}
