/*
 * Stand-in for the Linphone SIP engine: a SIP address "sip:user@domain" with a display name.
 */
package org.linphone.core;

public class LinphoneAddress {
    private final String userName;
    private final String domain;
    private final String displayName;

    public LinphoneAddress(String uri, String displayName) {
        String address = uri.startsWith("sip:") ? uri.substring(4) : uri;
        int at = address.indexOf('@');
        this.userName = at < 0 ? address : address.substring(0, at);
        // A port stays in the domain here ("sip:user@host:5060" gives "host:5060"), whereas
        // Linphone's own parser keeps the port apart from the domain.
        this.domain = at < 0 ? null : address.substring(at + 1);
        this.displayName = displayName;
    }

    public String getUserName() {
        return userName;
    }

    public String getDomain() {
        return domain;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String asStringUriOnly() {
        return "sip:" + userName + (domain == null ? "" : "@" + domain);
    }
}
