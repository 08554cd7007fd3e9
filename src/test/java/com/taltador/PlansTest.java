/*
 * Robolectric tests that drive MyPlans, VirtualNumberActivity and MyProfile against a
 * BackendServer that setUp reseeds for each test. Static helpers set up backend state directly
 * through a Retrofit APIService, such as a bought pack, a saved card or a bought number, before
 * the screen under test is built. Each test then clicks views, waits through TestSupport.waitFor
 * for replies that arrive on other threads, and checks the heading and message of the newest
 * dialog. The backend state has to be in place before the activity is created, because myPlans and
 * numbers wait for the loading dialog shown during setup to close.
 */
package com.taltador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.taltador.buddy.R;
import com.taltador.buddyDID.VirtualNumberActivity;
import com.taltador.buddyInterface.APIService;
import com.taltador.buddySupportMods.ApiConfig;
import com.taltador.buddySupportMods.BuddyStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import backend.BackendServer;
import retrofit2.Retrofit;

/**
 * My plans and virtual numbers, from the settings list and MyProfile, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class PlansTest {
    BackendServer backend;

    @Before
    public void setUp() {
        // backend() reuses one server, reseeds it and points both ApiConfig and BuddyStore at it,
        // so every test starts from the same seeded accounts.
        backend = TestSupport.backend();
    }

    @After
    public void tearDown() {
        // Clears static ApiConfig fields, the session and the call service, so that values set by
        // one test, such as porting, cannot leak into the next.
        TestSupport.reset();
    }

    static APIService api() {
        // The base URL is read from BuddyStore on every call, so it follows whatever backend()
        // stored last. Callers execute the calls only for their effect on the backend and never
        // read the replies.
        return new Retrofit.Builder().baseUrl(new BuddyStore(TestSupport.app()).getApiUrl()).build().create(APIService.class);
    }

    /** A pack the account bought before, auto-debit on. */
    static void activatePlan(BackendServer backend, String packId) throws IOException {
        // Charges are allowed only for this one purchase and switched off again afterwards, so the
        // rest of the test starts with the flag off.
        backend.setChargesPay(true);
        // The pack is bought straight through the API, not through the app's payment screen. Only
        // packId differs between callers; the other arguments are fixed for the seeded account
        // "1001".
        api().processPaymentPackDealNotSaved(ApiConfig.rechargePackPath, "1001", packId, TestSupport.MOBILE,
                "tok_visa", "false", "44", "1", "me@buddy.test", "10").execute();
        backend.setChargesPay(false);
    }

    /** A card saved earlier, in the app and with the backend, which now pays. */
    static void saveCard(BackendServer backend) throws IOException {
        // Registers the card with the backend. The preference keys below mark the same card as
        // stored in the app.
        api().stripeSaveCard(ApiConfig.stripePath, "tok_visa", "true", TestSupport.MOBILE).execute();
        // commit() writes synchronously, so the keys are in place before the next activity is
        // created and reads them.
        PreferenceManager.getDefaultSharedPreferences(TestSupport.app()).edit().putString("CardDetailsSaveInApp", "true")
                .putString("CardDetailsSaveInStripe", "true").putString("CardNumber", "4242424242424242")
                .putString("CardEmail", "me@buddy.test").commit();
        // Unlike activatePlan, this leaves charges switched on, so the payment that follows goes
        // through.
        backend.setChargesPay(true);
    }

    static void payWithSavedCard(PaymentOptions payment) {
        // Tapping the saved-card row opens a confirm dialog, and its OK button is taken from the
        // newest dialog. No other dialog may appear between these two clicks.
        payment.findViewById(R.id.layout_cards).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
    }

    static void ok() {
        // Acts on whatever dialog was shown last. If that dialog has no btnOk, the lookup returns
        // null and the click throws.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
    }

    static void waitForAnswer(String heading, String message) {
        // Only the heading is waited for, because the dialog appears after a network reply. The
        // message is then compared once, with no wait.
        TestSupport.waitFor(() -> heading.equals(TestSupport.dialogHeading()));
        assertEquals(message, TestSupport.dialogMessage());
    }

    /** Waits until the loading dialog shown last is gone. */
    static void loaded() {
        // getLatestDialog() must not be null here, so this is called only after something has
        // shown a dialog. The condition holds once that dialog has been dismissed.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    static MyPlans myPlans() {
        MyPlans plans = Robolectric.buildActivity(MyPlans.class).setup().get();
        loaded();
        return plans;
    }

    static VirtualNumberActivity numbers() {
        VirtualNumberActivity numbers = Robolectric.buildActivity(VirtualNumberActivity.class).setup().get();
        loaded();
        return numbers;
    }

    @Test
    public void myPlansListsSwitchesAutoDebitAndDeactivates() throws IOException {
        // The pack is bought before the screen opens, so the list is expected to hold exactly this
        // one entry.
        activatePlan(backend, "501");
        MyPlans plans = CountriesTest.openRow(4, MyPlans.class);
        LinearLayout list = plans.findViewById(R.id.plans_list);
        // The list fills after the reply arrives; a count of 1 matches the single pack activated
        // above.
        TestSupport.waitFor(() -> list.getChildCount() == 1);
        assertEquals("Sri Lanka 100", TestSupport.text(list, R.id.pack_name));
        Switch autoDebit = plans.findViewById(R.id.auto_debit_switch);
        assertTrue(autoDebit.isChecked());

        // Clicking the switch sends a request, and its Success dialog is dismissed with ok()
        // before the plan is deactivated.
        autoDebit.performClick();
        waitForAnswer("Success", "Auto debit is off");
        ok();
        // findViewById returns the first deactivate button in the list, which here belongs to the
        // only plan.
        list.findViewById(R.id.plan_deactivate).performClick();
        waitForAnswer("Success", "Plan deactivated");
        assertEquals(0, list.getChildCount());
        assertEquals(View.VISIBLE, plans.findViewById(R.id.no_plans_text).getVisibility());
    }

    @Test
    public void deactivatingAPlanAlreadyGoneShowsTheBackendsMessage() throws IOException {
        TestSupport.signIn();
        activatePlan(backend, "503");
        MyPlans plans = myPlans();
        // The plan is removed behind the screen's back, so the list still shows it while the
        // backend no longer has it. The Failed dialog then carries the backend's own text.
        api().planUnsubscribe(ApiConfig.deactivatePlanPath, "1001", "503").execute();
        plans.findViewById(R.id.plan_deactivate).performClick();
        waitForAnswer("Failed", "No such plan");
    }

    @Test
    public void myProfileRowsOpenMyPlansAndVirtualNumbers() throws IOException {
        // signIn returns the BuddyStore it filled, so the balance is set on the same stored
        // account.
        TestSupport.signIn().setBalance("12.50");
        activatePlan(backend, "501");
        MyProfile profile = Robolectric.buildActivity(MyProfile.class).setup().get();
        // Waits until txt_plan reads "1", which it does once the profile has loaded the pack
        // activated above.
        TestSupport.waitFor(() -> "1".equals(TestSupport.text(profile, R.id.txt_plan)));
        // follow takes started activities in order, so if this click had started some other
        // screen, the MyPlans check below would fail.
        profile.findViewById(R.id.linear_ActivePlan).performClick();
        profile.findViewById(R.id.linear_goto).performClick();
        TestSupport.follow(profile, MyPlans.class);
        // The row with id linear_DOB is the one that opens VirtualNumberActivity.
        profile.findViewById(R.id.linear_DOB).performClick();
        TestSupport.follow(profile, VirtualNumberActivity.class);
    }

    @Test
    public void buyingANumberChecksItAndPays() throws IOException {
        VirtualNumberActivity numbers = CountriesTest.openRow(10, VirtualNumberActivity.class);
        // The seeded account owns no numbers yet, so the empty-state text appears once the list
        // has loaded.
        TestSupport.waitFor(() -> numbers.findViewById(R.id.no_numbers_text).getVisibility() == View.VISIBLE);
        numbers.findViewById(R.id.buy_number_butn).performClick();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The country dialog is kept so that the wait below can tell when the number list has
        // replaced it.
        AlertDialog countries = ShadowAlertDialog.getLatestAlertDialog();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != countries);
        // Each item shows the number, two spaces, then the local price. The intent below carries
        // the same price, "£3.00", with 3 credits.
        assertEquals("+442071234501  £3.00", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0]);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Picking a number leads to a network round trip before PaymentOptions starts, so the
        // start is waited for.
        TestSupport.waitFor(() -> shadowOf(numbers).peekNextStartedActivity() != null);
        Intent intent = shadowOf(numbers).peekNextStartedActivity();
        assertEquals("DIDNumber", intent.getStringExtra("PageName"));
        assertEquals("301", intent.getStringExtra("DIDNumberID"));
        assertEquals("3", intent.getStringExtra("Credits"));
        assertEquals("£3.00", intent.getStringExtra("LocalPrice"));

        // The card is saved after the intent is checked but before PaymentOptions is built, so
        // that screen sees the stored card when it is created.
        saveCard(backend);
        PaymentOptions payment = TestSupport.follow(numbers, PaymentOptions.class);
        payWithSavedCard(payment);
        waitForAnswer("Success", "+442071234501 is now yours");
        ok();
        assertTrue(payment.isFinishing());
    }

    @Test
    public void aNumberTakenMeanwhileIsRefused() throws IOException {
        TestSupport.signIn();
        VirtualNumberActivity numbers = numbers();
        numbers.findViewById(R.id.buy_number_butn).performClick();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AlertDialog countries = ShadowAlertDialog.getLatestAlertDialog();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != countries);
        // Number 303 is bought through the API after the list is shown but before an item is
        // clicked, so the app offers a number the backend has already sold.
        backend.setChargesPay(true);
        api().processDIDPaymentNotSaved(ApiConfig.purchaseDidPath, "1001", "303", TestSupport.MOBILE, "tok_visa", "false", "44", "1", "", "2").execute();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitForAnswer("Failed", "This number is not available");
    }

    @Test
    public void numbersRenewAndRelease() throws IOException {
        TestSupport.signIn();
        backend.setChargesPay(true);
        // Number 301 is bought for the seeded account before the screen opens, so the list shows
        // it on load.
        api().processDIDPaymentNotSaved(ApiConfig.purchaseDidPath, "1001", "301", TestSupport.MOBILE, "tok_visa", "false", "44", "1", "", "3").execute();
        VirtualNumberActivity numbers = numbers();
        LinearLayout list = numbers.findViewById(R.id.numbers_list);
        assertEquals("+442071234501", TestSupport.text(list, R.id.did_number));
        list.findViewById(R.id.did_renew).performClick();
        TestSupport.waitFor(() -> "Success".equals(TestSupport.dialogHeading()));
        // Only the prefix is checked, because the renewal date that follows it is not fixed.
        assertTrue(TestSupport.dialogMessage().startsWith("Renewed until "));
        // The balance is read from the backend, not from the app, to confirm that the renewal was
        // charged.
        assertEquals("9.50", backend.balance(TestSupport.MOBILE));
        ok();
        // After OK, loaded() waits until the newest dialog is gone, so the release click is not
        // sent while a dialog still covers the screen.
        loaded();
        list.findViewById(R.id.did_unsubscribe).performClick();
        waitForAnswer("Success", "Number released");
        ok();
        // Rows are removed after the reply arrives, so the empty list is waited for.
        TestSupport.waitFor(() -> list.getChildCount() == 0);
        assertEquals(View.VISIBLE, numbers.findViewById(R.id.no_numbers_text).getVisibility());
    }

    @Test
    public void offlinePlansAndNumbersShowTheNetworkErrorDialog() {
        TestSupport.signIn();
        // offline() clears the active network, so each activity shows the error dialog during
        // setup itself, with no wait needed.
        TestSupport.offline();
        Robolectric.buildActivity(MyPlans.class).setup();
        assertEquals("No connection", TestSupport.dialogHeading());
        // Clears the recorded dialogs, so the next heading can only come from
        // VirtualNumberActivity.
        ShadowDialog.reset();
        Robolectric.buildActivity(VirtualNumberActivity.class).setup();
        assertEquals("No connection", TestSupport.dialogHeading());
    }
}
