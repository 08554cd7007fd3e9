package com.taltador.buddySupportMods;

import com.taltador.buddy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The countries the app can call and sign up from, as plain data: name and dialling code. The pack
 * and deal counts are filled in by CountryList from the server.
 */
public final class Country {
    private static final String[][] COUNTRIES = {
            {"Australia", "61"}, {"Bangladesh", "880"}, {"Canada", "1"}, {"China", "86"},
            {"France", "33"}, {"Germany", "49"}, {"India", "91"}, {"Ireland", "353"},
            {"Italy", "39"}, {"Malaysia", "60"}, {"Nepal", "977"}, {"Nigeria", "234"},
            {"Pakistan", "92"}, {"Philippines", "63"}, {"Singapore", "65"}, {"Spain", "34"},
            {"Sri Lanka", "94"}, {"United Arab Emirates", "971"}, {"United Kingdom", "44"},
            {"United States", "1"}
    };

    public String name;
    public String code;
    public int flag;
    public int dealCount;
    public int specialPackCount;

    Country(String name, String code) {
        this.name = name;
        this.code = code;
        this.flag = R.drawable.flag_placeholder;
    }

    /**
     * A new list on each call, so counts set on one list don't show in another.
     */
    public static List<Country> getCountries() {
        List<Country> countries = new ArrayList<Country>();
        for (String[] country : COUNTRIES) {
            countries.add(new Country(country[0], country[1]));
        }
        return countries;
    }
}
