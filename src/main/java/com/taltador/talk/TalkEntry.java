package com.taltador.talk;

/**
 * One credit package offered for sale: the credits and their price in the local currency, both as
 * the server sends them.
 */
public final class TalkEntry {
    public String credits;
    public String localPrice;

    public TalkEntry(String credits, String localPrice) {
        this.credits = credits;
        this.localPrice = localPrice;
    }
}
