package com.taltador.buddySupportMods;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CountryCodePicker extends LinearLayout {
    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getSelectedCountryCode() {
        return "44";
    }

    public String getSelectedCountryName() {
        return "";
    }
}
