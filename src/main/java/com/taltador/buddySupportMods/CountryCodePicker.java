package com.taltador.buddySupportMods;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * Country picker of the number forms: a spinner of the countries of Country, each shown as
 * "+code name". The first country is selected until the user picks another.
 */
public class CountryCodePicker extends Spinner {
    final List<Country> countries = Country.getCountries();

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        List<String> labels = new ArrayList<String>();
        for (Country country : countries)
            labels.add("+" + country.code + " " + country.name);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
    }

    /**
     * The dialling code of the selected country, digits only (e.g. "44").
     */
    public String getSelectedCountryCode() {
        return countries.get(getSelectedItemPosition()).code;
    }

    public String getSelectedCountryName() {
        return countries.get(getSelectedItemPosition()).name;
    }
}
