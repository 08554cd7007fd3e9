/*
 * Pushes server-provided SIP settings into the Linphone core obtained from CallController. The
 * static setters act on the core or its default proxy config, and do nothing when either is
 * unavailable. Account changes are followed by refreshRegisters so that registration picks them
 * up. The tunnel hosts and ports live on the instance, and each tunnel setter rebuilds the core's
 * server list from all four values, so they must be called on the one instance that getInstance
 * returns.
 */
package com.taltador.buddyLibs;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneProxyConfig;

/**
 * The SIP settings the server hands out. Each setter applies its value to the core when the call
 * service is running; proxy, domain and transport go to the signed-in account.
 */
public final class AppConfig {
    private static AppConfig instance;
    private String tunnelHost, tunnelSecondaryHost;
    private int tunnelPort, tunnelSecondaryPort;

    public AppConfig() {
    }

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    private static LinphoneProxyConfig account() {
        LinphoneCore lc = CallController.getCoreIfAvailable();
        // Null when the core or its default account is missing, which turns the account setters
        // into no-ops.
        return lc == null ? null : lc.getDefaultProxyConfig();
    }

    public static void setStunServer(String server) {
        LinphoneCore lc = CallController.getCoreIfAvailable();
        if (lc != null)
            lc.setStunServer(server);
    }

    public static void setProxy(String proxy) {
        LinphoneProxyConfig account = account();
        if (account != null) {
            account.setProxy("sip:" + proxy);
            CallController.getCore().refreshRegisters();
        }
    }

    public static void setDomain(String domain) {
        LinphoneProxyConfig account = account();
        if (account != null) {
            // Keeps the user name of the current identity and swaps only the domain: sip:user@old
            // with domain new becomes sip:user@new.
            account.setIdentity("sip:" + new LinphoneAddress(account.getIdentity(), null).getUserName() + "@" + domain);
            CallController.getCore().refreshRegisters();
        }
    }

    public static void setTransport(String transport) {
        LinphoneProxyConfig account = account();
        if (account != null) {
            // Lowercased, so "TCP" becomes "tcp".
            account.setTransport(transport.toLowerCase());
            CallController.getCore().refreshRegisters();
        }
    }

    public static void setMediaEncryption(LinphoneCore.MediaEncryption encryption) {
        LinphoneCore lc = CallController.getCoreIfAvailable();
        if (lc != null)
            lc.setMediaEncryption(encryption);
    }

    /**
     * The tunnel uses its primary and secondary host together.
     */
    public static void applyDualMode() {
        LinphoneCore lc = CallController.getCoreIfAvailable();
        if (lc != null)
            lc.tunnelEnableDualMode(true);
    }

    public void resetTunnel() {
        tunnelHost = null;
        tunnelSecondaryHost = null;
        // Zeroing the fields keeps a later tunnel setter from re-adding the old servers.
        tunnelPort = 0;
        tunnelSecondaryPort = 0;
        LinphoneCore lc = CallController.getCoreIfAvailable();
        if (lc != null) {
            lc.tunnelCleanServers();
            lc.tunnelEnableDualMode(false);
        }
    }

    public void setTunnelHost(String host) {
        tunnelHost = host;
        applyTunnelServers();
    }

    public void setTunnelPort(int port) {
        tunnelPort = port;
        applyTunnelServers();
    }

    public void setTunnelSecondaryHost(String host) {
        tunnelSecondaryHost = host;
        applyTunnelServers();
    }

    public void setTunnelSecondaryPort(int port) {
        tunnelSecondaryPort = port;
        applyTunnelServers();
    }

    public void setTunnelMode(String mode) {
        LinphoneCore lc = CallController.getCoreIfAvailable();
        if (lc != null)
            lc.tunnelSetMode(mode);
    }

    private void applyTunnelServers() {
        LinphoneCore lc = CallController.getCoreIfAvailable();
        if (lc == null)
            return;
        // Clearing first lets each setter re-add the servers without duplicates, adding each one
        // only when its host is non-null. For example, setTunnelHost followed by setTunnelPort
        // first adds the host with the previous port (0 at first), then replaces it with the newly
        // set port.
        lc.tunnelCleanServers();
        if (tunnelHost != null)
            lc.tunnelAddServer(tunnelHost, tunnelPort);
        if (tunnelSecondaryHost != null)
            lc.tunnelAddServer(tunnelSecondaryHost, tunnelSecondaryPort);
    }
}
