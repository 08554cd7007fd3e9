/*
 * Sends payment requests to the server named in the BuddyStore session and turns each JSON reply
 * into dialogs, stored card details and activity navigation. Every public request method follows
 * the same order: check connectivity (or show a network error dialog and stop), call showLoading,
 * build a Retrofit client from session.getApiUrl(), pick an APIService call, and enqueue a
 * callback. Each callback reads the body as text, dismisses the loader through the shared
 * loadingDialog field, and parses "status" and "error". On success it may copy the
 * PaymentFormFragment fields into default shared preferences. processStripeSaveCard hands its
 * reply to CardPaymentCallback instead of an inline callback.
 */
package com.taltador.payment;

import okhttp3.ResponseBody;

import android.app.Dialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.taltador.AddPack;
import com.taltador.CountryDetails;
import com.taltador.PacksAndDeals;
import com.taltador.buddy.R;
import com.taltador.buddyDID.DidPurchaseDialog;
import com.taltador.buddyFragments.PaymentFormFragment;
import com.taltador.buddyInterface.APIService;
import com.taltador.buddySupportMods.ApiConfig;
import com.taltador.buddySupportMods.BuddyStore;
import com.taltador.buddySupportMods.LoadingDialog;
import com.taltador.buddySupportMods.MessageNotifier;
import com.taltador.buddySupportMods.NetworkChecker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The constructor used decides which request fields are filled. processPackDealPayment reads
 * paymentMode and purchaseType, and processDidPayment reads paymentMode, so both need one of the
 * longer constructors.
 */
public final class PaymentProcessor {

    /**
     * Hosts every dialog and supplies the Context for shared preferences, Firebase and the network
     * check; some success dialogs finish it.
     */
    public android.support.v4.app.FragmentActivity activity;
    /**
     * Source of the API base URL and of the account number, voucher id, username and country code
     * sent with requests. processPackDealPayment also writes the recharge type back into it.
     */
    public BuddyStore session;

    /**
     * Assigned by showLoading before each request and read by callbacks when the reply arrives, so
     * a callback dismisses whichever loading dialog was stored last.
     */
    LoadingDialog loadingDialog;

    /**
     * Left null by the two-argument constructor; the six-argument constructor also leaves
     * stripeToken null. They are read only later, by the request methods and their callbacks.
     */
    String stripeToken, paymentMode, email, credits, purchaseType;

    /**
     * Logs a SELECT_CONTENT event when a pack or credit purchase reports accountCredit "true".
     */
    FirebaseAnalytics analytics;

    /**
     * Fills only activity, session and analytics. That is enough for processStripePayment and
     * processStripeSaveCard, which take their request data as arguments.
     */
    public PaymentProcessor(android.support.v4.app.FragmentActivity activity,BuddyStore session) {

        this.activity = activity;
        this.session = session;
        this.analytics = FirebaseAnalytics.getInstance(activity);

    }

    /**
     * Sets every request field, including stripeToken. The pack-deal and DID requests send the
     * token whenever paymentMode is not "alreadySaved".
     */
    public PaymentProcessor(android.support.v4.app.FragmentActivity activity, String stripeToken, String paymentMode, String email,
                            String credits, BuddyStore session, String purchaseType) {

        this.activity = activity;
        this.stripeToken = stripeToken;
        this.paymentMode = paymentMode;
        this.email = email;
        this.credits = credits;
        this.session = session;
        this.purchaseType = purchaseType;
        this.analytics = FirebaseAnalytics.getInstance(activity);
    }

    /**
     * Like the seven-argument constructor but without stripeToken. With paymentMode
     * "alreadySaved", the pack-deal and DID requests never read the token.
     */
    public PaymentProcessor(android.support.v4.app.FragmentActivity activity, String paymentMode, String email,
                            String credits, String purchaseType, BuddyStore session) {
        this.activity = activity;
        this.paymentMode = paymentMode;
        this.email = email;
        this.credits = credits;
        this.purchaseType = purchaseType;
        this.session = session;
        this.analytics = FirebaseAnalytics.getInstance(activity);
    }

    /**
     * Buys a pack or deal for the session's account and voucher. paymentMode picks the request:
     * "alreadySaved" uses the saved-card endpoint, and any other value sends stripeToken and
     * paymentMode. A paymentMode of "true" (any case) also stores the form's card details after a
     * successful reply.
     */
    public final void processPackDealPayment() {

        NetworkChecker networkChecker = new NetworkChecker(this.activity);

        // When offline, no loader is created and no request is made; the else branch shows a
        // network error dialog.
        if(networkChecker.isConnected())

        {
            // Must run before enqueue so that loadingDialog is set when either callback method
            // dismisses it.
            showLoading();

            try {
                // A new client is built per request with no converter factory, so replies arrive
                // as raw ResponseBody and are parsed by hand below.
                Retrofit retrofit = new Retrofit.Builder().baseUrl(session.getApiUrl()).build();
                // The call that follows sends "alreadySaved" payments to
                // processPaymentPackDealSaved without the token or paymentMode, and all others to
                // processPaymentPackDealNotSaved. Both send email and credits.
                final APIService apiService = retrofit.create(APIService.class);
                ((!this.paymentMode.equals("alreadySaved") ?
                        apiService.processPaymentPackDealNotSaved(ApiConfig.rechargePackPath,
                                this.session.getAccountNo(), this.session.getVoucherId(),
                                this.session.getUsername(), this.stripeToken, this.paymentMode, this.session.getCountryCode(), "1", email,credits) : apiService.processPaymentPackDealSaved(ApiConfig.rechargePackPath,
                                this.session.getAccountNo(), this.session.getVoucherId(),
                                this.session.getUsername(), this.session.getCountryCode(), "1", email,credits))).enqueue(new Callback<ResponseBody>() {
                    // Handles every HTTP reply. A null body, which Retrofit gives for error
                    // statuses, or a read failure is forwarded to onFailure, which dismisses the
                    // loader.
                    @Override
                    public final void onResponse( Call<ResponseBody> call, Response<ResponseBody> response) {




                        // The placeholder is overwritten by the read below, or the method returns
                        // before using it.
                        String responseString = "NULL";

                        try {
                            responseString = new String(response.body().bytes());
                        } catch (IOException | NullPointerException e) {
                            e.printStackTrace();
                            onFailure(call, e);
                            return;
                        }

                        try {
                            // An empty body only closes the loader; no dialog is shown.
                            if (TextUtils.isEmpty(responseString))
                                PaymentProcessor.this.loadingDialog.loadingDialog.dismiss();
                            else
                            {
                                // Closed before parsing, so a malformed reply, caught below and
                                // only printed, leaves no loader on screen.
                                PaymentProcessor.this.loadingDialog.loadingDialog.dismiss();

                                try {
                                    final JSONObject jsonObject = new JSONObject(responseString);
                                    String status = jsonObject.getString("status");
                                    String error = jsonObject.getString("error");

                                    // Exact, case-sensitive match: "True" is treated as a failure
                                    // here, unlike in CardPaymentCallback.
                                    if (status.equals("true")) {

                                        // Required on success. If the key is missing, getString
                                        // throws, the catch below prints it, and no dialog
                                        // appears.
                                        String accountCredit = jsonObject.getString("accountCredit");

                                        // Set before accountCredit is checked, so the session
                                        // records the recharge type even when the reply then
                                        // reports an error. Any other purchaseType resets it to
                                        // null.
                                        if (PaymentProcessor.this.purchaseType.equals("PackOrDeal")) {
                                            PaymentProcessor.this.session.setRechargeType("PackOrDealRecharge");
                                        } else {
                                            PaymentProcessor.this.session.setRechargeType(null);
                                        }

                                        // paymentMode doubles as the save flag. With "true", the
                                        // request above went to the not-saved endpoint, and the
                                        // form's card fields are now copied to shared preferences.
                                        if (PaymentProcessor.this.paymentMode.equalsIgnoreCase("true"))
                                        {
                                            // Only the final four characters of the typed number
                                            // are kept; month, year, name, email, address, city,
                                            // zip code and country are stored as typed.
                                            PreferenceManager.getDefaultSharedPreferences(PaymentProcessor.this.activity).edit().putString("CardNumber", CardPaymentCallback.lastFour(PaymentFormFragment.cardNumberInput.getText().toString())).apply();
                                            PreferenceManager.getDefaultSharedPreferences(PaymentProcessor.this.activity).edit().putString("CardYear",  PaymentFormFragment.cardYearInput.getText().toString()).apply();
                                            PreferenceManager.getDefaultSharedPreferences(PaymentProcessor.this.activity).edit().putString("CardMonth", PaymentFormFragment.cardMonthInput.getText().toString()).apply();
                                            PreferenceManager.getDefaultSharedPreferences(PaymentProcessor.this.activity).edit().putString("CardName", PaymentFormFragment.cardNameInput.getText().toString()).apply();
                                            PreferenceManager.getDefaultSharedPreferences(PaymentProcessor.this.activity).edit().putString("CardEmail",  PaymentFormFragment.cardEmailInput.getText().toString()).apply();
                                            PreferenceManager.getDefaultSharedPreferences(PaymentProcessor.this.activity).edit().putString("CardAddress", PaymentFormFragment.cardAddressInput.getText().toString()).apply();
                                            PreferenceManager.getDefaultSharedPreferences(PaymentProcessor.this.activity).edit().putString("CardCity",  PaymentFormFragment.cardCityInput.getText().toString()).apply();
                                            PreferenceManager.getDefaultSharedPreferences(PaymentProcessor.this.activity).edit().putString("CardZipCode",  PaymentFormFragment.cardZipCodeInput.getText().toString()).apply();
                                            PreferenceManager.getDefaultSharedPreferences(PaymentProcessor.this.activity).edit().putString("CardCountry",  PaymentFormFragment.countryPicker.getSelectedCountryName()).apply();
                                            // Both flags are written as "true" whenever this block
                                            // stores a card.
                                            PreferenceManager.getDefaultSharedPreferences(PaymentProcessor.this.activity).edit().putString("CardDetailsSaveInStripe", "true").apply();
                                            PreferenceManager.getDefaultSharedPreferences(PaymentProcessor.this.activity).edit().putString("CardDetailsSaveInApp", "true").apply();
                                        }
                                        // Only accountCredit "true" counts as a completed
                                        // purchase; any other value shows the error_occurred
                                        // dialog below.
                                        if (accountCredit.equals("true")) {

                                            // Uses the same item id as the credit-purchase event
                                            // in processStripePayment, but with pack-deal item
                                            // name and content type.
                                            Bundle params = new Bundle();
                                            params.putString(FirebaseAnalytics.Param.ITEM_ID, "101");
                                            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "packs_or_deal_purchase");
                                            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "packs_and_deals");
                                            PaymentProcessor.this.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);


                                            // The success dialog shows the server's "error" text
                                            // as its message.
                                            final Dialog dialog = new Dialog(activity);
                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            dialog.setContentView(R.layout.frendy_common_dialog);
                                            TextView txtHeading = dialog.findViewById(R.id.txtHeading);
                                            txtHeading.setText(PaymentProcessor.this.activity.getResources().getString(R.string.success));
                                            TextView textView = dialog.findViewById(R.id.txtMessage);
                                            Button btnOk = dialog.findViewById(R.id.btnOk);
                                            textView.setText(error);
                                            btnOk.setText(PaymentProcessor.this.activity.getResources().getString(R.string.ok));
                                            btnOk.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public final void onClick(View v)
                                                {
                                                    dialog.dismiss();


                                                    // Finishes this screen and AddPack unconditionally,
                                                    // then the origin screen named by
                                                    // ApiConfig.purchaseOrigin. An origin other than the
                                                    // two matched leaves that screen open.
                                                    // AddPack.activity is used without a check, so it
                                                    // must be set.
                                                    activity.finish();
                                                    AddPack.activity.finish();
                                                    if (ApiConfig.purchaseOrigin.equals("PacksAndDeals")) {
                                                        PacksAndDeals.activity.finish();
                                                    } else if (ApiConfig.purchaseOrigin.equals("CountryDetails")) {
                                                        CountryDetails.activity.finish();
                                                    }
                                                }
                                            });
                                            dialog.show();
                                            return;
                                        }

                                        // Used when accountCredit is not "true": the heading is
                                        // error_occurred and OK only dismisses, keeping the
                                        // payment screen open.
                                        final Dialog dialog1 = new Dialog(PaymentProcessor.this.activity);
                                        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog1.setContentView(R.layout.frendy_common_dialog);
                                        TextView textView1 = dialog1.findViewById(R.id.txtMessage);
                                        TextView txtHeading1 = dialog1.findViewById(R.id.txtHeading);
                                        txtHeading1.setText(PaymentProcessor.this.activity.getResources().getString(R.string.error_occurred));
                                        Button btnOk1 = dialog1.findViewById(R.id.btnOk);
                                        textView1.setText(error);
                                        btnOk1.setText(PaymentProcessor.this.activity.getResources().getString(R.string.ok));
                                        btnOk1.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public final void onClick(View v) {
                                                dialog1.dismiss();
                                            }
                                        });
                                        dialog1.show();
                                        return;
                                    }

                                    // Any status other than exactly "true" ends here with a failed
                                    // heading; OK only dismisses.
                                    final Dialog dialog2 = new Dialog(PaymentProcessor.this.activity);
                                    dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog2.setContentView(R.layout.frendy_common_dialog);
                                    TextView textView2 = dialog2.findViewById(R.id.txtMessage);
                                    TextView txtHeading2 = dialog2.findViewById(R.id.txtHeading);
                                    txtHeading2.setText(PaymentProcessor.this.activity.getResources().getString(R.string.failed));
                                    Button btnOk2 = dialog2.findViewById(R.id.btnOk);
                                    textView2.setText(error);
                                    btnOk2.setText(PaymentProcessor.this.activity.getResources().getString(R.string.ok));
                                    btnOk2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public final void onClick(View v) {
                                            dialog2.dismiss();
                                        }
                                    });
                                    dialog2.show();

                                } catch (Exception e) {
                                    // Catches invalid JSON, missing keys and any runtime error in
                                    // the block, such as a null PaymentFormFragment view. The
                                    // loader is already gone and nothing is shown.
                                    e.printStackTrace();
                                }
                            }

                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    // Covers network failures and forwarded body-read errors: only the loader is
                    // dismissed, with no message.
                    @Override
                    public final void onFailure( Call<ResponseBody> call, Throwable t) {


                        PaymentProcessor.this.loadingDialog.loadingDialog.dismiss();
                    }
                });
            } catch (Exception e) {
                // Exceptions while building the client or the call, such as an invalid base URL
                // from the session, are only printed.
                e.printStackTrace();
            }
        }

        else

        {
            // Shown instead of the loading dialog when NetworkChecker reports no connection.
            new MessageNotifier( activity,
                    activity.getResources().getString(R.string.network_connection_error),
                    activity.getResources().getString(R.string.network_connection_error_mgs)).showErrorDialog();
        }

    }

    /**
     * Pays amount for accountId through the Stripe path. saveCard, compared ignoring case, picks
     * the request: "" uses the saved-card endpoint without a token, and "true" or "false" send
     * stripeToken with that flag. Any other value sends no request. Card details are stored
     * locally only after a successful reply when saveCard is "true". The email parameter shadows
     * the email field.
     */
    public final void processStripePayment(String accountId, String amount, String mobileNumber, String countryCode, String email, String stripeToken, String saveCard) {

        NetworkChecker networkChecker = new NetworkChecker(this.activity);

        if (networkChecker.isConnected()) {
            showLoading();
            try {
                Retrofit retrofit = new Retrofit.Builder().baseUrl(session.getApiUrl()).build();
                final APIService apiService = retrofit.create(APIService.class);
                // Stays null unless saveCard matches one of the three branches below.
                Call<ResponseBody> call = null;
                // Example: saveCard "TRUE" matches the second branch and sends the literal flag
                // "true", not the caller's spelling.
                if (saveCard.equalsIgnoreCase("")) {
                    call = apiService.processStripePaymentCardSaved(ApiConfig.stripePath, accountId, amount, mobileNumber, countryCode, email);
                } else if (saveCard.equalsIgnoreCase("true")) {
                    call = apiService.processStripePaymentCardSave(ApiConfig.stripePath, accountId, amount, mobileNumber, stripeToken, "true", countryCode, email);
                } else if (saveCard.equalsIgnoreCase("false")) {
                    call = apiService.processStripePaymentCardSave(ApiConfig.stripePath, accountId, amount, mobileNumber, stripeToken, "false", countryCode, email);
                }
                call.enqueue(new Callback<ResponseBody>() {
                    // Reads the reply the same way as the pack-deal callback: a null body or read
                    // error goes to onFailure, an empty body only closes the loader, and the
                    // loader closes before parsing.
                    @Override
                    public final void onResponse( Call<ResponseBody> call, Response<ResponseBody> response) {

                        String responseString = "NULL";
                        try {
                            responseString = new String(response.body().bytes());
                        } catch (IOException | NullPointerException e) {
                            e.printStackTrace();
                            onFailure(call, e);
                            return;
                        }
                        try {
                            if (TextUtils.isEmpty(responseString))
                                PaymentProcessor.this.loadingDialog.loadingDialog.dismiss();
                            else {
                                PaymentProcessor.this.loadingDialog.loadingDialog.dismiss();
                                try {
                                    final JSONObject jsonObject = new JSONObject(responseString);
                                    String status = jsonObject.getString("status");
                                    String error = jsonObject.getString("error");
                                    // Exact, case-sensitive match on the status text.
                                    if (status.equals("true")) {
                                        String accountCredit = jsonObject.getString("accountCredit");

                                        // Keyed on the saveCard argument rather than paymentMode.
                                        // A "false" flag still sends the token but stores nothing
                                        // here.
                                        if (saveCard.equalsIgnoreCase("true")) {

                                            // Stores the same card fields and flags as the
                                            // pack-deal flow, with the number again cut by
                                            // lastFour.
                                            PreferenceManager.getDefaultSharedPreferences(PaymentProcessor.this.activity).edit().putString("CardNumber", CardPaymentCallback.lastFour(PaymentFormFragment.cardNumberInput.getText().toString())).apply();
                                            PreferenceManager.getDefaultSharedPreferences(PaymentProcessor.this.activity).edit().putString("CardYear",  PaymentFormFragment.cardYearInput.getText().toString()).apply();
                                            PreferenceManager.getDefaultSharedPreferences(PaymentProcessor.this.activity).edit().putString("CardMonth", PaymentFormFragment.cardMonthInput.getText().toString()).apply();
                                            PreferenceManager.getDefaultSharedPreferences(PaymentProcessor.this.activity).edit().putString("CardName", PaymentFormFragment.cardNameInput.getText().toString()).apply();
                                            PreferenceManager.getDefaultSharedPreferences(PaymentProcessor.this.activity).edit().putString("CardEmail",  PaymentFormFragment.cardEmailInput.getText().toString()).apply();
                                            PreferenceManager.getDefaultSharedPreferences(PaymentProcessor.this.activity).edit().putString("CardAddress", PaymentFormFragment.cardAddressInput.getText().toString()).apply();
                                            PreferenceManager.getDefaultSharedPreferences(PaymentProcessor.this.activity).edit().putString("CardCity",  PaymentFormFragment.cardCityInput.getText().toString()).apply();
                                            PreferenceManager.getDefaultSharedPreferences(PaymentProcessor.this.activity).edit().putString("CardZipCode",  PaymentFormFragment.cardZipCodeInput.getText().toString()).apply();
                                            PreferenceManager.getDefaultSharedPreferences(PaymentProcessor.this.activity).edit().putString("CardCountry",  PaymentFormFragment.countryPicker.getSelectedCountryName()).apply();
                                            PreferenceManager.getDefaultSharedPreferences(PaymentProcessor.this.activity).edit().putString("CardDetailsSaveInStripe", "true").apply();
                                            PreferenceManager.getDefaultSharedPreferences(PaymentProcessor.this.activity).edit().putString("CardDetailsSaveInApp", "true").apply();

                                        }
                                        // A credited purchase logs the credits event and shows a
                                        // success dialog. Otherwise an error_occurred dialog keeps
                                        // the screen open.
                                        if (accountCredit.equals("true")) {

                                            Bundle params = new Bundle();
                                            params.putString(FirebaseAnalytics.Param.ITEM_ID, "101");
                                            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "credits_purchase");
                                            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "add_credits");
                                            PaymentProcessor.this.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

                                            final Dialog dialog1 = new Dialog(PaymentProcessor.this.activity);
                                            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            dialog1.setContentView(R.layout.frendy_common_dialog);
                                            TextView txtHeading = dialog1.findViewById(R.id.txtHeading);
                                            txtHeading.setText(PaymentProcessor.this.activity.getResources().getString(R.string.success));
                                            TextView textView = dialog1.findViewById(R.id.txtMessage);
                                            Button btnOk = dialog1.findViewById(R.id.btnOk);
                                            textView.setText(error);
                                            btnOk.setText(PaymentProcessor.this.activity.getResources().getString(R.string.ok));
                                            btnOk.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public final void onClick(View v) {
                                                    dialog1.dismiss();
                                                    // Finishes only this activity, unlike the pack-deal
                                                    // success, which also closes the screens that led to
                                                    // it.
                                                    PaymentProcessor.this.activity.finish();

                                                }
                                            });
                                            dialog1.show();
                                        } else {
                                            final Dialog dialog1 = new Dialog(PaymentProcessor.this.activity);
                                            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            dialog1.setContentView(R.layout.frendy_common_dialog);
                                            TextView textView = dialog1.findViewById(R.id.txtMessage);
                                            TextView txtHeading = dialog1.findViewById(R.id.txtHeading);
                                            txtHeading.setText(PaymentProcessor.this.activity.getResources().getString(R.string.error_occurred));
                                            Button btnOk = dialog1.findViewById(R.id.btnOk);
                                            textView.setText(error);
                                            btnOk.setText(PaymentProcessor.this.activity.getResources().getString(R.string.ok));
                                            btnOk.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public final void onClick(View v) {
                                                    dialog1.dismiss();
                                                }
                                            });
                                            dialog1.show();
                                        }
                                    } else {
                                        // A status other than exactly "true" shows a failed
                                        // heading, and OK only dismisses.
                                        final Dialog dialog1 = new Dialog(PaymentProcessor.this.activity);
                                        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog1.setContentView(R.layout.frendy_common_dialog);
                                        TextView textView = dialog1.findViewById(R.id.txtMessage);
                                        TextView txtHeading = dialog1.findViewById(R.id.txtHeading);
                                        txtHeading.setText(PaymentProcessor.this.activity.getResources().getString(R.string.failed));
                                        Button btnOk = dialog1.findViewById(R.id.btnOk);
                                        textView.setText(error);
                                        btnOk.setText(PaymentProcessor.this.activity.getResources().getString(R.string.ok));
                                        btnOk.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public final void onClick(View v) {
                                                dialog1.dismiss();
                                            }
                                        });
                                        dialog1.show();

                                    }

                                } catch (Exception e) {
                                    // A missing "status" or "error", or on success a missing
                                    // "accountCredit", lands here and is only printed.
                                    e.printStackTrace();
                                }
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public final void onFailure( Call<ResponseBody> call, Throwable t) {

                        // Only the loader is closed; the user sees no failure message.
                        PaymentProcessor.this.loadingDialog.loadingDialog.dismiss();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        else {
            // No loader has been created on this path, so there is nothing to dismiss.
            new MessageNotifier(this.activity, this.activity.getResources().getString(R.string.network_connection_error),
                    this.activity.getResources().getString(R.string.network_connection_error_mgs)).showErrorDialog();
        }
    }

    /**
     * Buys the DID number numberId. As in processPackDealPayment, paymentMode "alreadySaved"
     * selects the saved-card endpoint; otherwise the token is sent with a fixed "true" flag rather
     * than paymentMode itself. Success does not check accountCredit: it may store the card
     * details, then hands the reply's "error" text to DidPurchaseDialog.
     */
    public final void processDidPayment(String numberId) {

        NetworkChecker networkChecker = new NetworkChecker(this.activity);

        if (networkChecker.isConnected()) {
            showLoading();
            try {
                Retrofit retrofit = new Retrofit.Builder().baseUrl(this.session.getApiUrl()).build();
                // Both DID endpoints send the session's account number, username and country code
                // with numberId, email and credits; only the not-saved one also sends stripeToken.
                final APIService apiService = retrofit.create(APIService.class);
                ((!this.paymentMode.equals("alreadySaved") ? apiService.processDIDPaymentNotSaved(ApiConfig.purchaseDidPath, this.session.getAccountNo(),
                        numberId, this.session.getUsername(), this.stripeToken, "true", this.session.getCountryCode(), "1", email,credits)
                        : apiService.processDIDPaymentSaved(ApiConfig.purchaseDidPath, this.session.getAccountNo(),
                        numberId, this.session.getUsername(), this.session.getCountryCode(), "1", email,credits)))
                        .enqueue(new Callback<ResponseBody>() {
                            // A null body or read error is forwarded to onFailure; an empty body
                            // only closes the loader.
                            @Override
                            public final void onResponse( Call<ResponseBody> call, Response<ResponseBody> response) {



                                String responseString = "NULL";
                                try {
                                    responseString = new String(response.body().bytes());
                                } catch (IOException | NullPointerException e) {
                                    e.printStackTrace();
                                    onFailure(call, e);
                                    return;
                                }
                                try {
                                    if (TextUtils.isEmpty(responseString)) {
                                        PaymentProcessor.this.loadingDialog.loadingDialog.dismiss();
                                    } else {
                                        PaymentProcessor.this.loadingDialog.loadingDialog.dismiss();
                                        try {
                                            final JSONObject jsonObject = new JSONObject(responseString);
                                            String status = jsonObject.getString("status");
                                            String error = jsonObject.getString("error");

                                            // Exact match on "true", as in the other inline
                                            // callbacks.
                                            if (status.equals("true")) {

                                                // Stores the form's card details only when
                                                // paymentMode is "true", ignoring case.
                                                if (PaymentProcessor.this.paymentMode.equalsIgnoreCase("true")) {
                                                    PreferenceManager.getDefaultSharedPreferences(PaymentProcessor.this.activity).edit().putString("CardNumber", CardPaymentCallback.lastFour(PaymentFormFragment.cardNumberInput.getText().toString())).apply();
                                                    PreferenceManager.getDefaultSharedPreferences(PaymentProcessor.this.activity).edit().putString("CardYear",  PaymentFormFragment.cardYearInput.getText().toString()).apply();
                                                    PreferenceManager.getDefaultSharedPreferences(PaymentProcessor.this.activity).edit().putString("CardMonth", PaymentFormFragment.cardMonthInput.getText().toString()).apply();
                                                    PreferenceManager.getDefaultSharedPreferences(PaymentProcessor.this.activity).edit().putString("CardName", PaymentFormFragment.cardNameInput.getText().toString()).apply();
                                                    PreferenceManager.getDefaultSharedPreferences(PaymentProcessor.this.activity).edit().putString("CardEmail",  PaymentFormFragment.cardEmailInput.getText().toString()).apply();
                                                    PreferenceManager.getDefaultSharedPreferences(PaymentProcessor.this.activity).edit().putString("CardAddress", PaymentFormFragment.cardAddressInput.getText().toString()).apply();
                                                    PreferenceManager.getDefaultSharedPreferences(PaymentProcessor.this.activity).edit().putString("CardCity",  PaymentFormFragment.cardCityInput.getText().toString()).apply();
                                                    PreferenceManager.getDefaultSharedPreferences(PaymentProcessor.this.activity).edit().putString("CardZipCode",  PaymentFormFragment.cardZipCodeInput.getText().toString()).apply();
                                                    PreferenceManager.getDefaultSharedPreferences(PaymentProcessor.this.activity).edit().putString("CardCountry",  PaymentFormFragment.countryPicker.getSelectedCountryName()).apply();
                                                    PreferenceManager.getDefaultSharedPreferences(PaymentProcessor.this.activity).edit().putString("CardDetailsSaveInStripe", "true").apply();
                                                    PreferenceManager.getDefaultSharedPreferences(PaymentProcessor.this.activity).edit().putString("CardDetailsSaveInApp", "true").apply();


                                                }
                                                // Display of the result is left to
                                                // DidPurchaseDialog, and this callback does not
                                                // finish the activity itself.
                                                DidPurchaseDialog didFragment  = new DidPurchaseDialog();
                                                didFragment.show(activity,error,true);
                                            }
                                            else {
                                                // Shows a failed heading with the server's message;
                                                // OK only dismisses.
                                                final Dialog dialog2 = new Dialog(PaymentProcessor.this.activity);
                                                dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                dialog2.setContentView(R.layout.frendy_common_dialog);
                                                TextView textView2 = (TextView) dialog2.findViewById(R.id.txtMessage);
                                                TextView txtHeading2 = (TextView) dialog2.findViewById(R.id.txtHeading);
                                                txtHeading2.setText(PaymentProcessor.this.activity.getResources().getString(R.string.failed));
                                                Button btnOk2 = (Button) dialog2.findViewById(R.id.btnOk);
                                                textView2.setText(error);
                                                btnOk2.setText(PaymentProcessor.this.activity.getResources().getString(R.string.ok));
                                                btnOk2.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public final void onClick(View v) {
                                                        dialog2.dismiss();
                                                    }
                                                });
                                                dialog2.show();

                                            }

                                        } catch (Exception e) {
                                            // JSON errors or a null form view are only printed;
                                            // the loader is already closed.
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public final void onFailure( Call<ResponseBody> call, Throwable t) {

                                // Only dismisses the loader; no failure message is shown.
                                PaymentProcessor.this.loadingDialog.loadingDialog.dismiss();
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            new MessageNotifier(this.activity, this.activity.getResources().getString(R.string.network_connection_error),
                    this.activity.getResources().getString(R.string.network_connection_error_mgs)).showErrorDialog();
        }
    }

    /**
     * Asks the Stripe path to save a card from token, flag and mobile only, sending no session
     * account data. CardPaymentCallback then handles the reply using this processor's activity and
     * loadingDialog.
     */
    public final void processStripeSaveCard(String token, String flag, String mobile) {

        NetworkChecker networkChecker = new NetworkChecker(this.activity);

        if (networkChecker.isConnected()) {
            // Sets loadingDialog before CardPaymentCallback is created, because both its
            // onResponse and onFailure dismiss it.
            showLoading();
            try {
                Retrofit retrofit = new Retrofit.Builder().baseUrl(this.session.getApiUrl()).build();
                retrofit.create(APIService.class).stripeSaveCard(ApiConfig.stripePath, token, flag, mobile)
                        .enqueue(new CardPaymentCallback(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            new MessageNotifier(this.activity, this.activity.getResources().getString(R.string.network_connection_error),
                    this.activity.getResources().getString(R.string.network_connection_error_mgs)).showErrorDialog();
        }
    }

    /**
     * Creates a new LoadingDialog on each call and overwrites loadingDialog without dismissing the
     * earlier one. Each request method calls this once, after its connectivity check.
     */
    public final void showLoading() {

        this.loadingDialog = new LoadingDialog(activity, "");
        this.loadingDialog.show();
    }

}
