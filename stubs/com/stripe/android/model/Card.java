/*
 * Stand-in for the Stripe Android SDK: a card and its checks (Luhn and length for the number,
 * a month 1-12 not in the past for the expiry, 3 or 4 digits for the CVC).
 */
package com.stripe.android.model;

import java.util.Calendar;

public class Card {
    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;

    /**
     * This stub ignores the name, address and currency arguments and keeps only the number, expiry
     * and CVC, whereas Stripe's Card stores all of them and offers getters for them.
     */
    public Card(String number, Integer expMonth, Integer expYear, String cvc, String name,
                String addressLine1, String addressLine2, String addressCity, String addressState,
                String addressZip, String addressCountry, String currency) {
        this.number = number == null ? null : number.replaceAll("[\\s-]", "");
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc == null ? null : cvc.trim();
    }

    public boolean validateCard() {
        return validateNumber() && validateExpiryDate() && validateCVC();
    }

    public boolean validateNumber() {
        if (number == null || !number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    public boolean validateExpiryDate() {
        if (expMonth == null || expYear == null || expMonth < 1 || expMonth > 12) {
            return false;
        }
        int year = expYear < 100 ? expYear + 2000 : expYear;
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        return year > thisYear || (year == thisYear && expMonth >= now.get(Calendar.MONTH) + 1);
    }

    public boolean validateCVC() {
        return cvc != null && cvc.matches("\\d{3,4}");
    }
}
