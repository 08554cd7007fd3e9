/*
 * Inflates the card form, publishes its inputs and country picker in static fields, and keeps a
 * static CardFormData snapshot up to date. One shared TextWatcher calls readCard after any edit to
 * any of the nine text inputs. readCard then replaces cardData with a new object built from the
 * current texts and the picker's selected country name.
 */
package com.taltador.buddyFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.taltador.buddy.R;
import com.taltador.buddySupportMods.CountryCodePicker;
import com.taltador.model.CardFormData;

/**
 * The card form of PaymentActivity. Its fields are static so that PaymentActivity checks them on
 * Done and the payment callbacks store them once a card is saved; cardData follows every edit.
 */
public class PaymentFormFragment extends Fragment {
    /**
     * Static, so they refer to the views of the latest onCreateView and are null before it runs.
     */
    public static EditText cardNumberInput, cardMonthInput, cardYearInput, cardCvcInput, cardNameInput,
            cardAddressInput, cardCityInput, cardZipCodeInput, cardEmailInput;
    public static CountryCodePicker countryPicker;
    /**
     * A new object replaces this on each readCard, so a reference held from before an edit keeps
     * the earlier values.
     */
    public static CardFormData cardData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.payment_form_fragment, container, false);
        cardNumberInput = (EditText) view.findViewById(R.id.edtCardNumber);
        cardMonthInput = (EditText) view.findViewById(R.id.edtCardMonth);
        cardYearInput = (EditText) view.findViewById(R.id.edtCardYear);
        cardCvcInput = (EditText) view.findViewById(R.id.edtCardCvc);
        cardNameInput = (EditText) view.findViewById(R.id.edtCardName);
        cardAddressInput = (EditText) view.findViewById(R.id.edtCardAddress);
        cardCityInput = (EditText) view.findViewById(R.id.edtCardCity);
        cardZipCodeInput = (EditText) view.findViewById(R.id.edtCardZipCode);
        cardEmailInput = (EditText) view.findViewById(R.id.edtCardEmail);
        countryPicker = (CountryCodePicker) view.findViewById(R.id.cardCountry);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                readCard();
            }
        };
        // The picker is not watched, so the chosen country enters cardData only when readCard next
        // runs.
        for (EditText field : new EditText[]{cardNumberInput, cardMonthInput, cardYearInput, cardCvcInput, cardNameInput,
                cardAddressInput, cardCityInput, cardZipCodeInput, cardEmailInput}) {
            field.addTextChangedListener(watcher);
        }
        // Runs once before any edit, so cardData holds the initial texts as soon as the view
        // exists.
        readCard();
        return view;
    }

    private static void readCard() {
        // Reads every field directly, so it must run only after onCreateView has assigned them.
        cardData = new CardFormData(cardNumberInput.getText().toString(), cardMonthInput.getText().toString(),
                cardYearInput.getText().toString(), cardCvcInput.getText().toString(), cardNameInput.getText().toString(),
                cardAddressInput.getText().toString(), cardCityInput.getText().toString(),
                cardZipCodeInput.getText().toString(), countryPicker.getSelectedCountryName(),
                cardEmailInput.getText().toString());
    }

    public static boolean isValidEmail(String email) {
        // Empty or null text is rejected before the pattern check; otherwise the whole string must
        // match Android's email address pattern.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
