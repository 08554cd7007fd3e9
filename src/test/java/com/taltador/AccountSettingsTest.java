/*
 * Drives the settings list on the home screen under Robolectric against a local backend. The tests
 * open Home_4, tap rows by position through TestSupport.tapRow, and then read the dialogs, started
 * intents, stored preferences and backend balances that follow. Row positions follow the adapter's
 * order, so reordering the settings list breaks the position numbers used here. Network replies
 * arrive asynchronously and are polled with waitFor, while the offline paths answer at once.
 * TestSupport.reset runs after every test.
 */
package com.taltador;

import static com.taltador.TestSupport.MOBILE;
import static com.taltador.TestSupport.app;
import static com.taltador.TestSupport.dialogHeading;
import static com.taltador.TestSupport.dialogMessage;
import static com.taltador.TestSupport.tapRow;
import static com.taltador.TestSupport.waitFor;
import static com.taltador.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taltador.buddy.R;
import com.taltador.buddyDID.VirtualNumberActivity;
import com.taltador.buddyLibs.CallController;
import com.taltador.buddySupportMods.ApiConfig;
import com.taltador.buddySupportMods.BuddyStore;
import com.taltador.buddySupportMods.TalkStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.BackendServer;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The settings page of the home screen: its rows, the activity log, promo codes and vouchers,
 * the port-number row and logout.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {
    @After
    public void tearDown() {
        TestSupport.reset();
    }

    /**
     * The settings list of the home screen; AccountTest also uses it to tap rows.
     */
    static RecyclerView settings(Home_4 home) {
        return (RecyclerView) home.findViewById(R.id.recycler_view_setting);
    }

    /**
     * Reads the subtitle text of the row shown at the given position.
     */
    private static String subtitle(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.txt_setting_subtitle)).getText().toString();
    }

    /**
     * Types into the code field of the latest dialog. That dialog must be the voucher or promo
     * dialog; otherwise the lookup returns null and setText throws.
     */
    private static Dialog codeDialog(String code) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtVoucherCode)).setText(code);
        return dialog;
    }

    @Test
    public void eachSettingsRowOpensWhatItsCaseOpens() {
        TestSupport.backend();
        Home_4 home = TestSupport.openHome();
        RecyclerView list = settings(home);
        // Fourteen rows, with logout last at position 13.
        assertEquals(14, list.getAdapter().getItemCount());
        // The screen each row is expected to start. A null entry means the row starts no activity
        // and acts in place: row 1 shows the content layout, rows 7 and 8 open dialogs, and row 13
        // opens the logout dialog.
        Class<?>[] screens = {MessageCenter.class, null, CountryList.class, PacksAndDeals.class, MyPlans.class,
                TransferCredits.class, PaymentOptions.class, null, null, RechargeHistory.class,
                VirtualNumberActivity.class, MyProfile.class, About.class, null};
        // Drains the activities started while home opened, so each getNextStartedActivity call
        // below returns only what a tap started.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        for (int row = 0; row < screens.length; row++) {
            tapRow(list, row);
            Intent next = shadowOf(home).getNextStartedActivity();
            if (screens[row] == null) {
                assertNull("row " + row, next);
            } else {
                assertEquals("row " + row, screens[row].getName(), next.getComponent().getClassName());
            }
            // Row 1 switches home's own content layout instead of starting a screen.
            if (row == 1) {
                assertEquals(View.VISIBLE, ApiConfig.contentLayout.getVisibility());
            } else if (row == 6) {
                // Payment options is opened in set-up mode through the PageName extra.
                assertEquals("PaymentSetUp", next.getStringExtra("PageName"));
            } else if (row == 7) {
                assertEquals(home.getString(R.string.are_you_sure), dialogHeading());
                assertEquals(home.getString(R.string.change_number_body), dialogMessage());
            } else if (row == 8) {
                assertEquals(home.getString(R.string.redeempromocode), dialogHeading());
            }
        }
        // After the loop, the latest dialog is the one that row 13 opened.
        assertEquals(home.getString(R.string.log_out), dialogHeading());
        View logout = row(list, 13);
        // The logout row shows only its logout text, and the normal setting layout is hidden.
        assertEquals(View.VISIBLE, logout.findViewById(R.id.txt_logout).getVisibility());
        assertEquals(View.GONE, logout.findViewById(R.id.layout_setting).getVisibility());
    }

    @Test
    public void activityLogOpensEmptyAndResetsTheCount() {
        TestSupport.backend();
        // Storing a count of 3 before home opens gives the first row the subtitle "3 message
        // received". The tap then resets both the stored count and the subtitle.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("messagecount", 3).commit();
        Home_4 home = TestSupport.openHome();
        RecyclerView list = settings(home);
        assertEquals("3 message received", subtitle(list, 0));
        tapRow(list, 0);
        assertEquals("No New Logs", subtitle(list, 0));
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app()).getInt("messagecount", -1));

        // Opens the log screen that the tap started; with no log entries it shows the no-logs
        // text.
        MessageCenter center = TestSupport.follow(home, MessageCenter.class);
        assertEquals("Activity log", ((TextView) center.findViewById(R.id.header_text)).getText().toString());
        TextView empty = (TextView) center.findViewById(R.id.txt_no_data);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(center.getString(R.string.no_logs), empty.getText().toString());
        // The back arrow finishes the screen.
        center.findViewById(R.id.LayImgBackArrow).performClick();
        assertTrue(center.isFinishing());
    }

    @Test
    public void voucherAndPromoCodeAddCreditsAndOkRefreshesTheBalance() {
        BackendServer backend = TestSupport.backend();
        Home_4 home = TestSupport.openHome();
        BuddyStore store = new BuddyStore(app());
        // Waits for home's balance fetch, so the test starts from a known 12.50.
        waitFor(() -> "12.50".equals(store.getBalance()));

        home.findViewById(R.id.btnVoucherCode).performClick();
        // A ten-digit voucher adds 10.00 credits.
        codeDialog("1234567890").findViewById(R.id.btnOk).performClick();
        waitFor(() -> "Success".equals(dialogHeading()));
        assertEquals("Voucher redeemed: 10.00 credits added", dialogMessage());
        // The balance is refreshed only after OK on the success dialog: 12.50 + 10.00 = 22.50,
        // shown in the info text as well.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        waitFor(() -> "22.50".equals(store.getBalance()));
        assertEquals("Credits: 22.50", ApiConfig.infoText.getText().toString());

        // Row 8 opens the promo code dialog. Pressing Enter in its code field submits the code
        // just as OK does.
        tapRow(settings(home), 8);
        EditText code = (EditText) codeDialog("WELCOME5").findViewById(R.id.edtVoucherCode);
        code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> "Success".equals(dialogHeading()));
        assertEquals("Promo code applied: 5.00 credits added", dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        waitFor(() -> "27.50".equals(store.getBalance()));
        // 22.50 + 5.00 = 27.50, held by both the app and the backend account.
        assertEquals("27.50", backend.balance(MOBILE));
    }

    @Test
    public void codesBlankDoNothingUnknownFailAndOfflineShowTheNetworkError() throws Exception {
        BackendServer backend = TestSupport.backend();
        Home_4 home = TestSupport.openHome();
        RecyclerView list = settings(home);
        tapRow(list, 8);
        // A code of only spaces is ignored: the dialog stays open and no newer dialog appears.
        Dialog promo = codeDialog("   ");
        promo.findViewById(R.id.btnOk).performClick();
        assertTrue(promo.isShowing());
        assertTrue(promo == ShadowDialog.getLatestDialog());

        // Unknown codes show the backend's failure text in a Failed dialog; the voucher path does
        // the same below.
        codeDialog("NOPE").findViewById(R.id.btnOk).performClick();
        waitFor(() -> "Failed".equals(dialogHeading()));
        assertEquals("Invalid promo code", dialogMessage());

        home.findViewById(R.id.btnVoucherCode).performClick();
        codeDialog("999").findViewById(R.id.btnOk).performClick();
        waitFor(() -> "Failed".equals(dialogHeading()));
        assertEquals("Invalid voucher", dialogMessage());

        // Server errors close the loading dialog and leave the screen open.
        MockWebServer server = TestSupport.serverAnswering(new MockResponse().setResponseCode(500));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tapRow(list, 8);
        codeDialog("WELCOME5").findViewById(R.id.btnOk).performClick();
        // Each submit sends exactly one request. The request count and the closed loading dialog
        // show that the 500 reply was handled.
        waitFor(() -> server.getRequestCount() == 1 && !ShadowDialog.getLatestDialog().isShowing());
        home.findViewById(R.id.btnVoucherCode).performClick();
        codeDialog("1234567890").findViewById(R.id.btnOk).performClick();
        waitFor(() -> server.getRequestCount() == 2 && !ShadowDialog.getLatestDialog().isShowing());
        // Error replies leave home open.
        assertFalse(home.isFinishing());
        server.shutdown();

        // Offline, no request is sent. The network error dialog appears at once, so these checks
        // need no wait.
        TestSupport.offline();
        // A second tap on the same row within the double-tap time is not a single tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tapRow(list, 8);
        codeDialog("WELCOME5").findViewById(R.id.btnOk).performClick();
        assertEquals(home.getString(R.string.network_connection_error), dialogHeading());
        home.findViewById(R.id.btnVoucherCode).performClick();
        codeDialog("1234567890").findViewById(R.id.btnOk).performClick();
        assertEquals(home.getString(R.string.network_connection_error), dialogHeading());
        // Nothing was credited in this test, so the backend balance is still 12.50.
        assertEquals("12.50", backend.balance(MOBILE));
    }

    @Test
    public void portNumberRowWithAPackStoredShowsThePackMessageAndNoOk() {
        TestSupport.backend();
        // A stored recharge type of "pack" makes the port-number row refuse: it shows the pack
        // message and hides OK.
        TestSupport.signIn().preferences.edit().putString("rechargeType", "pack").commit();
        Home_4 home = TestSupport.openHome();
        tapRow(settings(home), 7);
        assertEquals(home.getString(R.string.change_number_When_pack_or_deal), dialogMessage());
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).getVisibility());
    }

    @Test
    public void logoutClearsTheAccountAndOpensSignUp() throws Exception {
        BackendServer backend = TestSupport.backend();
        // Saves a card through the backend and checks that a saved-card charge is declined rather
        // than reported as missing. The later "No saved card" check then proves that logout
        // removed it.
        AccountTest.get(backend, "frendyStripe.php?stripeToken=tok_saved&stripeSaveCard=true&mobileNumber=" + MOBILE);
        String savedCardCharge = "frendyStripe.php?accountId=1001&credits=5&mobileNumber=" + MOBILE;
        assertTrue(AccountTest.get(backend, savedCardCharge).contains("declined"));
        // A stored TalkStore value and a stored card number that logout is expected to clear.
        new TalkStore(app()).preferences.edit().putString("talk", "value").commit();
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("CardNumber", "4242424242424242").commit();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Home_4 home = TestSupport.openHome();
        // Signing in leaves exactly one SIP account in the core.
        assertEquals(1, CallController.getCore().getProxyConfigList().length);
        while (shadowOf(home).getNextStartedActivity() != null) {
        }

        // Taps logout, then confirms with OK.
        tapRow(settings(home), 13);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // The username is cleared, TalkStore is emptied, the core has no accounts, and home
        // finishes.
        assertNull(new BuddyStore(app()).getUsername());
        assertTrue(new TalkStore(app()).preferences.getAll().isEmpty());
        assertEquals(0, CallController.getCore().getProxyConfigList().length);
        assertTrue(home.isFinishing());
        // Logout sets the FCMRefresh flag.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("FCMRefresh", false));
        // The card is removed on the backend asynchronously, so the check is polled. The lambda
        // cannot throw IOException, so a failure is wrapped in AssertionError.
        waitFor(() -> {
            try {
                return AccountTest.get(backend, savedCardCharge).contains("No saved card")
                        && !PreferenceManager.getDefaultSharedPreferences(app()).contains("CardNumber");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // Home starts Launcher_1, which finishes and then starts PhoneNumber_2.
        Launcher_1 launcher = TestSupport.follow(home, Launcher_1.class);
        waitFor(launcher::isFinishing);
        assertEquals(PhoneNumber_2.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
