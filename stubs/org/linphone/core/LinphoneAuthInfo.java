/*
 * Stand-in for the Linphone SIP engine: the credentials of a SIP account.
 */
package org.linphone.core;

public class LinphoneAuthInfo {
    private final String username;
    private final String password;
    private final String domain;

    public LinphoneAuthInfo(String username, String password, String domain) {
        this.username = username;
        this.password = password;
        this.domain = domain;
    }

    public String getUsername() {
        return username;
    }

    public String getDomain() {
        return domain;
    }
}
