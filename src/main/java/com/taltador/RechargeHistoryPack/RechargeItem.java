package com.taltador.RechargeHistoryPack;

/**
 * One recharge of the account as the history service lists it.
 */
public final class RechargeItem {
    public String date;
    public String amount;
    public String description;

    public RechargeItem(String date, String amount, String description) {
        this.date = date;
        this.amount = amount;
        this.description = description;
    }
}
