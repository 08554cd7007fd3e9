/*
 * Tests the Home_4 screen: its keypad, the paste popup, service codes typed as numbers, the pager
 * and contacts page, the server settings that reach the call core, and the receivers and services
 * behind it. The helpers dial, clear and field work the keypad through clicks, and contacts fills
 * the static Launcher_1.contactList the screen reads. Other statics, ApiConfig.cursorPosition and
 * ApiConfig.searchField, also pass state between the test and the screen. After driving the
 * screen, tests idle the main looper or wait on a condition, because the screen's work is posted
 * or answered by the backend.
 */
package com.taltador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.taltador.buddy.R;
import com.taltador.buddyLibs.CallController;
import com.taltador.buddySupportMods.ApiConfig;
import com.taltador.buddySupportMods.BuddyStore;
import com.taltador.buddySupportMods.ContactItem;
import com.taltador.dialing.AccountSaver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneProxyConfig;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

import backend.BackendServer;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The home screen's dialer, paste popup, service codes, contacts page, server settings and the
 * parts that run behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    BackendServer backend;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
    }

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    static void contacts() {
        // The two contacts have different country codes, so "+44" and "+94" input filters them
        // apart.
        Launcher_1.contactList.add(new ContactItem("Alice", "+44 7700 900001"));
        Launcher_1.contactList.add(new ContactItem("Bob", "+94 77 123 4567"));
    }

    /** Opens the dialer overlay with the action button and presses the keys; "+" holds 0. */
    static void dial(Home_4 home, String keys) {
        // The action button is pressed only while the overlay is hidden, so repeated dial calls do
        // not press it again.
        if (home.findViewById(R.id.dialer_relativeCoor).getVisibility() != View.VISIBLE) {
            home.findViewById(R.id.dialer_fab).performClick();
        }
        // ids is indexed by digit: for key '7', key - '0' is 7, which selects R.id.seven.
        int[] ids = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six,
                R.id.seven, R.id.eight, R.id.nine};
        for (char key : keys.toCharArray()) {
            if (key == '+') {
                home.findViewById(R.id.zero).performLongClick();
            } else {
                home.findViewById(key == '*' ? R.id.star : key == '#' ? R.id.hash : ids[key - '0']).performClick();
            }
        }
        // Idling runs the work the key presses posted, such as the contact filter, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A long press on backspace; the release clicks it too, as the long press is not consumed. */
    static void clear(Home_4 home) {
        // The long press returns false, which is why the test clicks afterwards as the release
        // would.
        assertFalse(home.findViewById(R.id.img_dailerBackSpace).performLongClick());
        home.findViewById(R.id.img_dailerBackSpace).performClick();
    }

    static String field(Home_4 home) {
        return ((EditText) home.findViewById(R.id.edt_dailNumber1)).getText().toString();
    }

    @Test
    public void keypadInsertsAtTheCursorDeletesAndFiltersTheContacts() {
        contacts();
        Home_4 home = TestSupport.openHome();
        // "+4477" matches Alice's "+44 7700 900001" and not Bob's "+94" number, so one row
        // remains.
        dial(home, "+4477");
        assertEquals("+4477", field(home));
        RecyclerView list = home.findViewById(R.id.recycler_view_dialer);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getVisibility());

        // A touch at the left edge of the first character puts the cursor at the start.
        EditText number = home.findViewById(R.id.edt_dailNumber1);
        // Measuring and laying out the field gives it a size, so touch coordinates can be mapped
        // to a character position.
        number.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        number.layout(0, 0, 1080, 150);
        // A touch at x = 0, y = 10 lands at the left edge of the first character.
        number.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 10, 0));
        assertEquals(0, number.getSelectionStart());

        // A touch just after the "+" leaves the cursor there; Robolectric's text has no widths to
        // find it by, so it is set as the touch listener sets it.
        ApiConfig.cursorPosition = 1;
        ((EditText) home.findViewById(R.id.edt_dailNumber1)).setSelection(1);
        // With the cursor after "+", the 9 goes between "+" and "4477", giving "+94477".
        dial(home, "9");
        assertEquals("+94477", field(home));
        // No contact matches "+94477", so the list is empty.
        assertEquals(0, list.getAdapter().getItemCount());
        // Backspace deletes the character before the cursor, which is the 9 just inserted.
        home.findViewById(R.id.img_dailerBackSpace).performClick();
        assertEquals("+4477", field(home));

        clear(home);
        assertEquals("", field(home));
        // An empty field lists both contacts again.
        assertEquals(2, list.getAdapter().getItemCount());
        dial(home, "*#");
        assertEquals("*#", field(home));
    }

    @Test
    public void longPressOnTheNumberPastesTheClipboardAtTheCursor() {
        Home_4 home = TestSupport.openHome();
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds "7700", ready to paste.
        clipboard.setPrimaryClip(ClipData.newPlainText("number", "7700"));
        dial(home, "44");
        EditText number = home.findViewById(R.id.edt_dailNumber1);
        // The cursor sits between the two 4s.
        number.setSelection(1);
        // The long click is consumed, and it opens the paste popup.
        assertTrue(number.performLongClick());
        PopupWindow popup = shadowOf(TestSupport.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        TextView paste = popup.getContentView().findViewById(R.id.tv_title);
        assertEquals("PASTE", paste.getText().toString());
        ((View) paste.getParent()).performClick();
        assertEquals("477004", field(home));
        assertFalse(popup.isShowing());
    }

    @Test
    public void callButtonOnAnEmptyFieldTakesTheFirstContact() {
        Home_4 home = TestSupport.openHome();
        dial(home, "");
        // With no contacts, the call button leaves the empty field alone.
        home.findViewById(R.id.imgCallButton).performClick();
        assertEquals("", field(home));
        contacts();
        home.findViewById(R.id.imgCallButton).performClick();
        assertEquals("+44 7700 900001", field(home));
        // Filling in the contact places no call; a second press would place it.
        assertEquals(0, CallController.getCore().getCallsNb());
    }

    @Test
    public void serviceCodesCheckForUpdatesAndRedeemVouchers() {
        Home_4 home = TestSupport.openHome();
        dial(home, "*999#");
        home.findViewById(R.id.imgCallButton).performClick();
        // "*999#" runs an update check. The first check reports a new update, and the second,
        // below, reports none.
        TestSupport.waitFor(() -> home.getString(R.string.new_update).equals(TestSupport.dialogHeading()));
        home.findViewById(R.id.imgCallButton).performClick();
        TestSupport.waitFor(() -> home.getString(R.string.no_update).equals(TestSupport.dialogHeading()));

        clear(home);
        // This code redeems the voucher 1234567890, which adds 10.00 to 12.50 for 22.50 in the
        // backend; redeeming it again is refused as invalid.
        dial(home, "*777*1234567890#");
        home.findViewById(R.id.imgCallButton).performClick();
        TestSupport.waitFor(() -> home.getString(R.string.success).equals(TestSupport.dialogHeading()));
        assertEquals("Voucher redeemed: 10.00 credits added", TestSupport.dialogMessage());
        assertEquals("22.50", backend.balance(TestSupport.MOBILE));
        home.findViewById(R.id.imgCallButton).performClick();
        TestSupport.waitFor(() -> home.getString(R.string.failed).equals(TestSupport.dialogHeading()));
        assertEquals("Invalid voucher", TestSupport.dialogMessage());

        TestSupport.offline();
        home.findViewById(R.id.imgCallButton).performClick();
        // Offline, the error dialog is there right after the click, with no request sent.
        assertEquals(home.getString(R.string.network_connection_error), TestSupport.dialogHeading());
    }

    @Test
    public void serverErrorsShowTheFailedBalanceAndCloseTheUpdateCheck() throws IOException {
        MockWebServer server = TestSupport.serverAnswering(new MockResponse().setResponseCode(500));
        Home_4 home = TestSupport.openHome();
        TextView credits = home.findViewById(R.id.txtCreditValue);
        // Every request gets a 500, so the credits view ends up showing the failed-credits text.
        TestSupport.waitFor(() -> credits.getText().toString().equals(home.getString(R.string.credits_failed)));

        dial(home, "*999#");
        home.findViewById(R.id.imgCallButton).performClick();
        // The update check's loading dialog is closed even when the server fails.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // an empty answer closes the loading dialog too
        server.enqueue(new MockResponse());
        home.findViewById(R.id.imgCallButton).performClick();
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        server.shutdown();
    }

    @Test
    public void contactsPageListsSearchesAndCallsAndThePagesSetTheHeader() {
        contacts();
        Home_4 home = TestSupport.openHome();
        // The dialer's call button first (it fills in the first contact), so a typed call came last.
        home.findViewById(R.id.imgCallButton).performClick();
        ViewPager pager = home.findViewById(R.id.viewpager);
        TextView title = home.findViewById(R.id.txtPageName);
        View action = home.findViewById(R.id.dialer_fab);
        // Pages change without scrolling, and settle then runs the page-change callbacks that set
        // the header and the action button.
        pager.setCurrentItem(2, false);
        settle();
        assertEquals("Settings", title.getText().toString());
        // The action button is hidden on the settings page and shown on the others.
        assertFalse(action.isShown());
        pager.setCurrentItem(0, false);
        settle();
        assertEquals("Contacts", title.getText().toString());
        assertTrue(action.isShown());

        RecyclerView contacts = home.findViewById(R.id.recycler_view_contacts);
        assertEquals(2, contacts.getAdapter().getItemCount());
        // searchField is static in ApiConfig, so its text filters the contacts page on screen.
        ApiConfig.searchField.setText("bob");
        assertEquals(1, contacts.getAdapter().getItemCount());
        TestSupport.tapRow(contacts, 0);
        // Tapping a contact calls its number with the spaces removed.
        assertEquals("+94771234567", CallController.getCore().getCurrentCall().getRemoteAddress().getUserName());
        CallingScreen screen = TestSupport.follow(home, CallingScreen.class);
        assertEquals("Bob", ((TextView) screen.findViewById(R.id.txtCallName)).getText().toString());
        screen.findViewById(R.id.btnHangUp).performClick();

        pager.setCurrentItem(1, false);
        settle();
        assertEquals("Home", title.getText().toString());
        // Leaving the contacts page clears the search field.
        assertEquals("", ApiConfig.searchField.getText().toString());
        action.performClick();
        View overlay = home.findViewById(R.id.dialer_relativeCoor);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The first back press closes the dialer overlay; the second asks to exit.
        home.onBackPressed();
        assertEquals(View.GONE, overlay.getVisibility());
        home.onBackPressed();
        assertEquals("Exit", TestSupport.dialogHeading());
    }

    static void settle() {
        // idleFor moves the main looper's clock one second on, which runs tasks delayed up to that
        // point as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void afterSignUpTheServerSettingsReachTheCore() {
        BuddyStore store = TestSupport.signIn();
        TestSupport.startCallService();
        // AccountSaver.save writes the signed-in account before home opens.
        new AccountSaver(TestSupport.app()).save();
        TestSupport.openHome();
        // The test waits until "launchStatus" is false before it checks what the server settings
        // put into the core.
        TestSupport.waitFor(() -> !store.preferences.getBoolean("launchStatus", true));

        LinphoneCore lc = CallController.getCore();
        assertEquals("stun.buddy.test", lc.getStunServer());
        assertEquals(Arrays.asList("tunnel.buddy.test:443", "tunnel2.buddy.test:443"), lc.tunnelGetServers());
        assertTrue(lc.tunnelDualModeEnabled());
        assertEquals("enable", lc.tunnelGetMode());
        LinphoneProxyConfig account = lc.getDefaultProxyConfig();
        assertEquals("sip:sip.buddy.test:5060", account.getProxy());
        assertEquals("sip:" + TestSupport.MOBILE + "@sip.buddy.test", account.getIdentity());
        assertEquals("udp", account.getTransport());
        assertEquals(LinphoneCore.MediaEncryption.SRTP, lc.getMediaEncryption());
        // Of the codecs checked, G729 is enabled and PCMU and OPUS are disabled, and G729 receives
        // "annexb=no".
        assertTrue(lc.isPayloadTypeEnabled(lc.findPayloadType("G729")));
        assertFalse(lc.isPayloadTypeEnabled(lc.findPayloadType("PCMU")));
        assertFalse(lc.isPayloadTypeEnabled(lc.findPayloadType("OPUS")));
        assertEquals("annexb=no", lc.findPayloadType("G729").getRecvFmtp());
        assertEquals("api.buddy.test", store.getGae());
    }

    @Test
    public void backgroundPartsKeepTheCoreBalanceAndPushTopics() {
        // FCMRefresh is set before home opens, so on opening it subscribes the push topics and
        // logs "StatusFCM == true".
        PreferenceManager.getDefaultSharedPreferences(TestSupport.app()).edit().putBoolean("FCMRefresh", true).commit();
        Home_4 home = TestSupport.openHome();
        TextView credits = home.findViewById(R.id.txtCreditValue);
        TestSupport.waitFor(() -> credits.getText().toString().equals("Credits: 12.50"));
        assertTrue(FirebaseMessaging.getInstance().getTopics().containsAll(Arrays.asList("Android", "Android-44")));
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag("Linphone").stream().anyMatch(log -> log.msg.equals("StatusFCM == true")));

        // A network change registers the account again.
        LinphoneCore lc = CallController.getCore();
        LinphoneProxyConfig account = lc.getDefaultProxyConfig();
        // Turning registration off and then on leaves the account to be registered by the
        // connectivity broadcast.
        account.enableRegister(false);
        account.enableRegister(true);
        TestSupport.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(account.isRegistered());

        // A GSM call pauses the SIP call and holds new ones back until it ends.
        LinphoneCall call = lc.receiveCall("sip:447700900777@sip.buddy.test", "Carol");
        home.findViewById(R.id.imgCallButton).performClick();
        // A GSM call going off-hook pauses the SIP call answered just above.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertEquals(LinphoneCall.State.Paused, call.getState());
        CallController.getInstance().newOutgoingCall("447700900888", "");
        // While the GSM call is off-hook, a new outgoing call is not placed, so the count stays at
        // 1.
        assertEquals(1, lc.getCallsNb());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        CallController.getInstance().newOutgoingCall("447700900888", "");
        // Once the phone is idle again, the same call goes through, which gives two calls.
        assertEquals(2, lc.getCallsNb());

        TestSupport.stopCallService();
        // Stopping the call service leaves CallController not ready until the service starts
        // again.
        assertFalse(CallController.isReady());
        TestSupport.startCallService();
        assertTrue(CallController.isReady());
    }

    static void phoneState(String state) {
        // The phone state is sent as a broadcast with the state extra, and idling lets the
        // receivers handle it before the caller asserts.
        TestSupport.app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
