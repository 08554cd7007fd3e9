/*
 * Immutable holder: every field is set once in the constructor and read back through getters. The
 * expiry month and year are parsed afresh on each read.
 */
package com.taltador.model;

/**
 * What the card form (PaymentFormFragment) holds, as typed; PaymentActivity builds the Stripe Card
 * from it. The expiry month and year read as null when they are not whole numbers.
 */
public final class CardFormData {
    /**
     * Kept as the raw text of the form, so no value is checked or converted until a getter reads
     * it.
     */
    private final String number, expMonth, expYear, cvc, name, addressLine1, addressCity, addressZip,
            addressCountry, email;

    public CardFormData(String number, String expMonth, String expYear, String cvc, String name, String addressLine1,
                        String addressCity, String addressZip, String addressCountry, String email) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
        this.name = name;
        this.addressLine1 = addressLine1;
        this.addressCity = addressCity;
        this.addressZip = addressZip;
        this.addressCountry = addressCountry;
        this.email = email;
    }

    public String getNumber() { return number; }
    /**
     * Returns Integer rather than int, so an unparseable entry can come back as null.
     */
    public Integer getExpMonth() { return toInteger(expMonth); }
    public Integer getExpYear() { return toInteger(expYear); }
    public String getCvc() { return cvc; }
    public String getName() { return name; }
    public String getAddressLine1() { return addressLine1; }
    public String getAddressCity() { return addressCity; }
    public String getAddressZip() { return addressZip; }
    public String getAddressCountry() { return addressCountry; }
    public String getEmail() { return email; }

    /**
     * Trims, then parses with no range check: " 07 " gives 7, "13" gives 13, and "7a" or "" gives
     * null.
     */
    private static Integer toInteger(String digits) {
        try {
            return Integer.valueOf(digits.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
