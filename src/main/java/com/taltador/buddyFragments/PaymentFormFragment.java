package com.taltador.buddyFragments;

import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.taltador.buddySupportMods.CountryCodePicker;
import com.taltador.model.CardFormData;

public class PaymentFormFragment extends Fragment {
    public static EditText cardNumberInput, cardMonthInput, cardYearInput, cardCvcInput, cardNameInput,
            cardAddressInput, cardCityInput, cardZipCodeInput, cardEmailInput;
    public static CountryCodePicker countryPicker;
    public static CardFormData cardData;

    public static boolean isValidEmail(String email) {
        return false;
    }
}
