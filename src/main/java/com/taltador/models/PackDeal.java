package com.taltador.models;

import java.util.List;

/**
 * A special pack or a deal as the packs-and-deals services list it. CountryList uses only
 * countryCode and the two counts, read from the per-country summary.
 */
public class PackDeal {
    public String voucherId;
    public String credits;
    public String description;
    public String name;
    public String type;
    public String validity;
    public String minutes;
    public List<String> callerCountries;
    public String localCurrency;
    public boolean active;
    public String expiryDate;
    public String notes;
    public String region;

    public String countryCode;
    public int specialPackCount;
    public int dealCount;
}
