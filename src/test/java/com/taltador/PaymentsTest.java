/*
 * Robolectric tests cover buying credits and managing a card: picking a package on AddCredits,
 * paying with the saved card from PaymentOptions, entering a new card on PaymentActivity, and the
 * offline and server-error paths. setUp starts TestSupport's backend and signs in. The backend
 * declines charges until setChargesPay(true), and each 5-credit purchase raises the account
 * balance from 12.50 by 5. The helpers build each step: options() opens PaymentOptions,
 * newCardPage() reaches the card form, fill() types a card and confirm() steps through the
 * confirmation panel. Card state lives in the default shared preferences, which saveCard() writes
 * directly and the tests read back.
 */
package com.taltador;

import static com.taltador.TestSupport.MOBILE;
import static com.taltador.TestSupport.app;
import static com.taltador.TestSupport.dialogHeading;
import static com.taltador.TestSupport.dialogMessage;
import static com.taltador.TestSupport.follow;
import static com.taltador.TestSupport.waitFor;
import static com.taltador.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.taltador.buddy.R;
import com.taltador.buddyFragments.PaymentFormFragment;
import com.taltador.buddySupportMods.ApiConfig;
import com.taltador.buddySupportMods.BuddyStore;
import com.stripe.android.Stripe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

import backend.BackendServer;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {
    /**
     * This is the well-known test Visa number, which passes the Luhn check. The first card case
     * changes its last digit to make it fail.
     */
    private static final String CARD = "4242424242424242";
    private BackendServer backend;

    /**
     * Every test runs signed in, against the backend that TestSupport.backend() returns.
     */
    @Before
    public void setUp() {
        backend = TestSupport.backend();
        TestSupport.signIn();
    }

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    @Test
    public void addCreditsFromSettingsFetchesPackagesAndGoesOnToPay() {
        Home_4 home = TestSupport.openHome();
        // Row 1 of the settings list shows ApiConfig.contentLayout, which holds the credit card
        // button.
        TestSupport.tapRow((RecyclerView) home.findViewById(R.id.recycler_view_setting), 1);
        assertEquals(View.VISIBLE, ApiConfig.contentLayout.getVisibility());
        home.findViewById(R.id.btnCreditCard).performClick();
        AddCredits credits = follow(home, AddCredits.class);
        // Packages load in the background until ApiConfig.talkEntries holds three; their values 5,
        // 10 and 15 label the buttons.
        waitFor(() -> ApiConfig.talkEntries.size() == 3);
        Button second = credits.findViewById(R.id.creditAmount2);
        assertEquals("5 10 15", text(credits, R.id.creditAmount1) + " " + second.getText() + " " + text(credits, R.id.creditAmount3));
        // Before any tap, the first package shows as chosen: 5 credits for £5.00.
        assertEquals("5 £5.00", text(credits, R.id.txtCreditValue) + " " + text(credits, R.id.creditpriceMain));

        // Choosing the second package turns its text white and leaves the first not white. It also
        // moves the shown price to 10 credits for £10.00, and these values go to PaymentOptions
        // with the page name "Add Credits".
        second.performClick();
        assertEquals(Color.WHITE, second.getCurrentTextColor());
        assertNotEquals(Color.WHITE, ((Button) credits.findViewById(R.id.creditAmount1)).getCurrentTextColor());
        assertEquals("10 £10.00", text(credits, R.id.txtCreditValue) + " " + text(credits, R.id.creditpriceMain));
        credits.findViewById(R.id.btnAddCredits).performClick();
        Intent next = shadowOf(credits).getNextStartedActivity();
        assertEquals(PaymentOptions.class.getName(), next.getComponent().getClassName());
        assertEquals("10 £10.00 Add Credits", next.getStringExtra("Credits") + " " + next.getStringExtra("LocalPrice")
                + " " + next.getStringExtra("PageName"));
    }

    @Test
    public void addCreditsOfflineShowsTheErrorAndRefusesNoChoice() {
        // The connection drops before the activity is built, so the package fetch fails during
        // setup and shows the error dialog.
        TestSupport.offline();
        AddCredits credits = Robolectric.buildActivity(AddCredits.class).setup().get();
        assertEquals("No connection", dialogHeading());
        // With no package loaded nothing is chosen, so Add Credits only shows a toast and starts
        // no activity.
        credits.findViewById(R.id.btnAddCredits).performClick();
        assertEquals("Please select any Credits", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastMessage)).getText().toString());
        assertNull(shadowOf(credits).getNextStartedActivity());
    }

    @Test
    public void savedCardPaysEachPurchaseThroughItsOwnPath() throws Exception {
        saveCard();
        // This asks the backend directly to save token tok_saved for MOBILE, the account that the
        // saved-card payments below charge.
        new URL(backend.url() + "frendyStripe.php?stripeToken=tok_saved&stripeSaveCard=true&mobileNumber=" + MOBILE).openStream().close();
        PaymentOptions options = options("Add Credits", null);
        // The saved card is shown by its last four digits as x-4242.
        assertEquals("x-4242", text(options, R.id.txt_visanumber));
        payWithSavedCard(options);
        assertEquals("Failed", dialogHeading());
        assertEquals("Payment declined: card payments are not available", dialogMessage());

        // Once charges are allowed, the same tap succeeds and the balance goes from 12.50 to 17.50
        // with the 5 credits that options() passes.
        backend.setChargesPay(true);
        payWithSavedCard(options);
        assertEquals("Success", dialogHeading());
        assertEquals("Payment successful: 5 credits added", dialogMessage());
        assertEquals("17.50", backend.balance(MOBILE));
        // a screen opened with no page name buys plain credits
        payWithSavedCard(options(null, null));
        // 22.50 is 17.50 plus the same 5 credits.
        assertEquals("22.50", backend.balance(MOBILE));

        // Before the screen opens, voucher id 501 is put into BuddyStore's preferences for the
        // pack purchase. The backend then names that pack in the success message.
        new BuddyStore(app()).preferences.edit().putString("voucherid", "501").commit();
        payWithSavedCard(options("AddPack", null));
        assertEquals("Success", dialogHeading());
        assertEquals("Sri Lanka 100 is active", dialogMessage());

        // The number purchase uses the intent's DIDNumberID, and for 999 the flow ends in Failed
        // with "not available".
        payWithSavedCard(options("DIDNumber", "999"));
        assertEquals("Failed", dialogHeading());
        assertEquals("This number is not available", dialogMessage());
    }

    @Test
    public void cardFormNamesTheFirstEmptyFieldThenOffersToPay() {
        // The popup panel stays hidden until the whole form is valid.
        PaymentActivity payment = newCardPage("Add Credits");
        assertEquals(View.GONE, payment.findViewById(R.id.layout_popup).getVisibility());
        EditText[] fields = {PaymentFormFragment.cardNumberInput, PaymentFormFragment.cardMonthInput, PaymentFormFragment.cardYearInput,
                PaymentFormFragment.cardCvcInput, PaymentFormFragment.cardNameInput, PaymentFormFragment.cardAddressInput,
                PaymentFormFragment.cardCityInput, PaymentFormFragment.cardZipCodeInput, PaymentFormFragment.cardEmailInput};
        int[] messages = {R.string.enter_card_number, R.string.enter_card_ex, R.string.enter_year, R.string.enter_cvc,
                R.string.enter_name, R.string.enter_address, R.string.enter_city, R.string.enter_zip_code, R.string.enter_email};
        // Each pass taps Done while field i onward is still empty, expects the message for field
        // i, then fills it. Field 8, the email, gets a malformed value, so the loop ends with
        // every field filled but the email invalid.
        for (int i = 0; i < fields.length; i++) {
            payment.findViewById(R.id.btnPaymentDone).performClick();
            assertEquals(payment.getString(messages[i]), dialogMessage());
            fields[i].setText(i == 8 ? "not-an-email" : "1");
        }
        // A filled but malformed email gets the same message as an empty one.
        payment.findViewById(R.id.btnPaymentDone).performClick();
        assertEquals(payment.getString(R.string.enter_email), dialogMessage());

        fields[8].setText("ann@example.com");
        // The dialog record is reset so that a null latest dialog proves a valid form shows none.
        ShadowDialog.reset();
        payment.findViewById(R.id.btnPaymentDone).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        // On a valid form, Done turns INVISIBLE, keeping its space, the panel appears, and
        // cardData holds the typed values.
        assertEquals(View.VISIBLE, payment.findViewById(R.id.layout_popup).getVisibility());
        assertEquals(View.INVISIBLE, payment.findViewById(R.id.btnPaymentDone).getVisibility());
        assertEquals("ann@example.com", PaymentFormFragment.cardData.getEmail());
    }

    @Test
    public void newCardIsCheckedTokenisedAndCharged() {
        PaymentActivity payment = newCardPage("Add Credits");
        // Each row holds number, month, year, CVC and the expected message. The first three fail
        // the checks on number, expiry and CVC in turn. The fourth is valid but, before
        // Stripe.setTestToken is called, ends with no payment account.
        String[][] cards = {{"4242424242424241", "12", "2099", "123", "The card number that you entered is invalid"},
                {CARD, "13", "2099", "123", "The expiration date that you entered is invalid"},
                {CARD, "12", "2099", "12", "The CVC code that you entered is invalid"},
                {CARD, "12", "2099", "123", "Payment declined: no payment account is available"}};
        // fill overwrites every field, so each row starts from the same complete form.
        for (String[] card : cards) {
            fill(card[0], card[1], card[2], card[3]);
            confirm(payment, R.id.btnProceed);
            assertEquals("Check your details", dialogHeading());
            assertEquals(card[4], dialogMessage());
        }

        // With a test token, Proceed reaches the backend, which still declines until charges are
        // enabled.
        Stripe.setTestToken("tok_new");
        confirm(payment, R.id.btnProceed);
        waitFor(() -> "Failed".equals(dialogHeading()));
        assertEquals("Payment declined: card payments are not available", dialogMessage());

        backend.setChargesPay(true);
        // Save and Proceed charges 5 credits and keeps the card. Preferences hold only the last
        // four digits and no CVC, and the card is flagged as saved in Stripe.
        confirm(payment, R.id.btnSaveAndProceed);
        waitFor(() -> "Success".equals(dialogHeading()));
        assertEquals("17.50", backend.balance(MOBILE));
        assertEquals("4242", preferences().getString("CardNumber", ""));
        assertFalse(preferences().contains("CardCVC"));
        assertEquals("true", preferences().getString("CardDetailsSaveInStripe", ""));
    }

    @Test
    public void paymentSetUpSavesTheCard() {
        Home_4 home = TestSupport.openHome();
        // Row 6 of the settings list opens PaymentOptions, and its add-card button leads to the
        // form whose Done saves the card.
        TestSupport.tapRow((RecyclerView) home.findViewById(R.id.recycler_view_setting), 6);
        PaymentOptions options = follow(home, PaymentOptions.class);
        options.findViewById(R.id.layout_addcredit).performClick();
        PaymentActivity payment = follow(options, PaymentActivity.class);
        fill(CARD, "12", "2099", "123");
        payment.findViewById(R.id.btnPaymentDone).performClick();
        // Running the main looper's posted work makes sure the decline dialog is showing before
        // the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Payment declined: no payment account is available", dialogMessage());
        // A declined setup stores no card number.
        assertEquals("", preferences().getString("CardNumber", ""));

        Stripe.setTestToken("tok_setup");
        payment.findViewById(R.id.btnPaymentDone).performClick();
        waitFor(() -> "Success".equals(dialogHeading()));
        assertEquals("Card saved", dialogMessage());
        assertEquals("4242", preferences().getString("CardNumber", ""));
        assertFalse(preferences().contains("CardCVC"));
        // The setup path flags the card as saved in the app, whereas Save and Proceed flagged
        // CardDetailsSaveInStripe.
        assertEquals("true", preferences().getString("CardDetailsSaveInApp", ""));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // OK on the success dialog finishes the payment screen.
        assertTrue(payment.isFinishing());
    }

    @Test
    public void deleteSavedCardClearsItAndOfflineAsksToRetry() {
        // With a card saved, Add card asks to delete it instead, and its OK button reads Delete.
        saveCard();
        PaymentOptions options = options("Add Credits", null);
        options.findViewById(R.id.layout_addcredit).performClick();
        assertEquals("Delete", ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.btnOk)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        waitFor(() -> "Success".equals(dialogHeading()));
        assertEquals("Card deleted", dialogMessage());
        // Deleting hides the saved-card row and removes CardNumber altogether, not just empties
        // it.
        assertEquals(View.GONE, options.findViewById(R.id.layout_cards).getVisibility());
        assertFalse(preferences().contains("CardNumber"));

        saveCard();
        options = options("Add Credits", null);
        // The connection drops after the screen is built, so the card row is shown. The delete
        // then fails with a retry toast and the row stays visible.
        TestSupport.offline();
        options.findViewById(R.id.layout_addcredit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertEquals("Please try again", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastMessage)).getText().toString());
        assertEquals(View.VISIBLE, options.findViewById(R.id.layout_cards).getVisibility());
    }

    @Test
    public void offlineEachPaymentPathShowsTheNetworkError() {
        // Charges and a token are both allowed, so only the lost connection can stop each path.
        // The 12.50 balance at the end shows that nothing was charged.
        backend.setChargesPay(true);
        Stripe.setTestToken("tok_offline");
        TestSupport.offline();
        PaymentActivity payment = newCardPage("Add Credits");
        fill(CARD, "12", "2099", "123");
        confirm(payment, R.id.btnSaveAndProceed);
        assertEquals("No connection", dialogHeading());

        payment = newCardPage("PaymentSetUp");
        fill(CARD, "12", "2099", "123");
        payment.findViewById(R.id.btnPaymentDone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No connection", dialogHeading());

        saveCard();
        // Every saved-card page, including the pack and number pages given id 301, shows the same
        // error. Resetting first lets each pass read its own dialog.
        for (String page : new String[]{"Add Credits", "AddPack", "DIDNumber"}) {
            ShadowDialog.reset();
            payWithSavedCard(options(page, "301"));
            assertEquals("No connection", dialogHeading());
        }
        assertEquals("12.50", backend.balance(MOBILE));
    }

    @Test
    public void serverErrorsCloseTheLoadingDialog() throws Exception {
        Stripe.setTestToken("tok_error");
        PaymentActivity payment = newCardPage("PaymentSetUp");
        // Every failing request lands on this server: one card setup plus three saved-card
        // payments gives the count of 4 below.
        MockWebServer server = TestSupport.serverAnswering(new MockResponse().setResponseCode(500));
        fill(CARD, "12", "2099", "123");
        payment.findViewById(R.id.btnPaymentDone).performClick();
        // After the 500 answer the loading dialog must be dismissed, not left showing.
        waitFor(() -> server.getRequestCount() == 1 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", preferences().getString("CardNumber", ""));

        saveCard();
        for (String page : new String[]{"Add Credits", "AddPack", "DIDNumber"}) {
            PaymentOptions options = options(page, "301");
            options.findViewById(R.id.layout_cards).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
        assertEquals(4, server.getRequestCount());
        server.shutdown();
    }

    /**
     * The app's default shared preferences hold the card fields that the payment screens read and
     * write.
     */
    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /**
     * A saved card is written straight into preferences with both save flags set. The full number
     * is stored here, while the app's own save keeps only the last four digits.
     */
    private static void saveCard() {
        preferences().edit().putString("CardDetailsSaveInApp", "true").putString("CardDetailsSaveInStripe", "true")
                .putString("CardNumber", CARD).putString("CardEmail", "ann@example.com").commit();
    }

    /**
     * PaymentOptions always opens for 5 credits at £5.00, and only the page name and DIDNumberID
     * vary. A null page or id reads back as a missing extra.
     */
    private static PaymentOptions options(String page, String didNumberId) {
        Intent intent = new Intent(app(), PaymentOptions.class).putExtra("Credits", "5").putExtra("LocalPrice", "£5.00")
                .putExtra("PageName", page).putExtra("DIDNumberID", didNumberId);
        return Robolectric.buildActivity(PaymentOptions.class, intent).setup().get();
    }

    /**
     * Taps the saved card, confirms, and waits for the answer.
     */
    private static void payWithSavedCard(PaymentOptions options) {
        // Tapping the saved card brings up an Alert confirmation. Waiting for any other heading
        // then catches the result dialog, which can arrive after background work.
        options.findViewById(R.id.layout_cards).performClick();
        assertEquals("Alert", dialogHeading());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        waitFor(() -> dialogHeading() != null && !"Alert".equals(dialogHeading()));
    }

    /**
     * "Add card" with no card saved, as PaymentOptions opens it.
     */
    private static PaymentActivity newCardPage(String page) {
        PaymentOptions options = options(page, null);
        options.findViewById(R.id.layout_addcredit).performClick();
        PaymentActivity payment = follow(options, PaymentActivity.class);
        assertEquals(page, payment.getIntent().getStringExtra("PageName"));
        // creditsAmount is a static field that carries the "Credits" extra, which is 5 here.
        assertEquals("5", PaymentActivity.creditsAmount);
        return payment;
    }

    /**
     * Name, address, city, zip and email get fixed valid values, so only the four card fields
     * decide whether the form passes.
     */
    private static void fill(String number, String month, String year, String cvc) {
        PaymentFormFragment.cardNumberInput.setText(number);
        PaymentFormFragment.cardMonthInput.setText(month);
        PaymentFormFragment.cardYearInput.setText(year);
        PaymentFormFragment.cardCvcInput.setText(cvc);
        PaymentFormFragment.cardNameInput.setText("Ann Lee");
        PaymentFormFragment.cardAddressInput.setText("1 High Street");
        PaymentFormFragment.cardCityInput.setText("London");
        PaymentFormFragment.cardZipCodeInput.setText("N1 1AA");
        PaymentFormFragment.cardEmailInput.setText("ann@example.com");
    }

    /**
     * Done, then the panel's button, then OK on the confirmation.
     */
    private static void confirm(PaymentActivity payment, int button) {
        // Done opens the panel that holds Proceed and Save and Proceed. Idling the looper at the
        // end runs posted main-thread work before the caller checks the dialog.
        payment.findViewById(R.id.btnPaymentDone).performClick();
        payment.findViewById(button).performClick();
        assertEquals("Alert", dialogHeading());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
