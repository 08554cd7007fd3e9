/*
 * Stand-in for the Linphone SIP engine: one codec the core can offer.
 */
package org.linphone.core;

public class PayloadType {
    private final String mime;
    private final int rate;
    boolean enabled = true;
    private String recvFmtp = "";

    PayloadType(String mime, int rate) {
        this.mime = mime;
        this.rate = rate;
    }

    public String getMime() {
        return mime;
    }

    public int getRate() {
        return rate;
    }

    public String getRecvFmtp() {
        return recvFmtp;
    }

    public void setRecvFmtp(String fmtp) {
        this.recvFmtp = fmtp;
    }
}
