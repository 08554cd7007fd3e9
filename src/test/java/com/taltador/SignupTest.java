/*
 * Robolectric tests that walk sign-up from PhoneNumber_2 through VerifyPhoneNumber_3 to
 * Launcher_1, which then starts Home_4, using the BackendServer to learn codes and account ids. A
 * code reaches the screen in one of three ways: typed one character at a time, through an SMS
 * broadcast built from a raw PDU, or through a phone-state broadcast for a missed call. The tests
 * check that the SMS and missed-call receivers are enabled only while a code is awaited. The
 * porting tests enter PhoneNumber_2 from settings row 7. The failure test swaps in a MockWebServer
 * with a fixed queue of answers and counts the dialogs shown. tearDown restores the shared state,
 * including the OtpSender fields that a resend fills.
 */
package com.taltador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Telephony;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.taltador.buddy.R;
import com.taltador.buddySupportMods.ApiConfig;
import com.taltador.buddySupportMods.BuddyStore;
import com.taltador.buddySupportMods.CountryCodePicker;
import com.taltador.buddySupportMods.MissedCallBroadCastReceiver;
import com.taltador.buddySupportMods.SmsBroadCastReceiver;
import com.taltador.verification.OtpSender;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import backend.BackendServer;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

/**
 * Sign-up as a new user runs it: number entry, the code typed, by SMS or by missed call, resend,
 * porting from the settings, and the error dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class SignupTest {
    /**
     * Picking "+44 United Kingdom" and typing 7700900456 yields this number, as the intent extra
     * checked in newNumberOpensTheCodeScreen shows. Unlike TestSupport.MOBILE, it goes to the code
     * screen instead of straight home.
     */
    static final String NEW = "447700900456";

    @After
    public void tearDown() {
        TestSupport.reset();
        // A resend fills these statics on another thread, and one test waits for otpStart to
        // become non-empty, so leftovers from an earlier test would end that wait at once.
        OtpSender.apiKey = "";
        OtpSender.otpStart = "";
    }

    @Test
    public void newNumberOpensTheCodeScreen() {
        BackendServer backend = TestSupport.backend();
        // With no stored account, launch() ends on PhoneNumber_2; any other screen would make this
        // cast throw.
        PhoneNumber_2 screen = (PhoneNumber_2) TestSupport.launch();
        submit(screen, "+44 United Kingdom", "7700900456", true);
        TestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        VerifyPhoneNumber_3 verify = TestSupport.follow(screen, VerifyPhoneNumber_3.class);
        assertEquals(NEW, verify.getIntent().getStringExtra("phonenumber"));
        assertNotNull(backend.smsCode(NEW));
        // The SMS receiver is switched on while the code screen is waiting for a code.
        assertTrue(enabled(SmsBroadCastReceiver.class));
    }

    @Test
    public void knownDeviceSignsInStraightAwayWithEnter() {
        BackendServer backend = TestSupport.backend();
        PhoneNumber_2 screen = (PhoneNumber_2) TestSupport.launch();
        EditText number = screen.findViewById(R.id.enter_phone_number_et);
        pick(screen, "+44 United Kingdom");
        type(number, "7700900123");
        ((CheckBox) screen.findViewById(R.id.checkbox_terms)).setChecked(true);
        // Enter on the number field submits just as the submit button does. This seeded number
        // then goes straight home, with no code screen.
        number.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        opensHome(screen, backend, TestSupport.MOBILE);
    }

    @Test
    public void numberEntryRules() {
        BackendServer backend = TestSupport.backend();
        PhoneNumber_2 screen = (PhoneNumber_2) TestSupport.launch();
        EditText number = screen.findViewById(R.id.enter_phone_number_et);
        // terms not ticked: the white toast, nothing sent
        submit(screen, "+44 United Kingdom", "7700900456", false);
        assertEquals("Please accept the terms and condition",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastMessage)).getText().toString());
        // empty number
        number.setText("");
        // Submitting an empty number puts an error on the field instead of sending anything.
        submit(screen, "+44 United Kingdom", "", true);
        assertEquals("Enter valid number", number.getError().toString());
        // a leading 0 is refused, alone or before other digits
        type(number, "0");
        assertEquals("", number.getText().toString());
        assertEquals("0 is not allowed", number.getError().toString());
        // A leading 0 is dropped even when other digits follow it, so "05" becomes "5".
        number.setText("05");
        assertEquals("5", number.getText().toString());
        // a pasted number loses its leading 0 only
        number.setText("07700 900456");
        assertEquals("7700 900456", number.getText().toString());
        // The looper is run so that any request would have been made. None of the submissions
        // above was valid, so no code was sent and no screen started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(backend.smsCode(NEW));
        assertNull(shadowOf(screen).peekNextStartedActivity());
        // the terms link
        screen.findViewById(R.id.txt_term_condition).performClick();
        // The -1 default tells a missing extra apart from the expected id 0.
        assertEquals(0, TestSupport.follow(screen, TermsService.class).getIntent().getIntExtra("id", -1));
    }

    @Test
    public void typedCodeVerifiesAndAWrongOneIsCleared() {
        BackendServer backend = TestSupport.backend();
        VerifyPhoneNumber_3 verify = codeScreen();
        String code = backend.smsCode(NEW);
        EditText field = verify.findViewById(R.id.edittext_otp);
        // With the code "123456", wrong() types "234567". The field verifies on its own once the
        // code is complete, and a failure empties the field and leaves it enabled.
        type(field, wrong(code));
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Verification failed", TestSupport.dialogHeading());
        assertEquals("", field.getText().toString());
        assertTrue(field.isEnabled());
        type(field, code.substring(0, 3));
        // After three digits the field adds the dash itself.
        assertEquals(code.substring(0, 3) + "-", field.getText().toString());
        // Deleting the dash leaves three digits without it coming back, so the test types the dash
        // along with the rest of the code to reach the 3-3 form.
        field.getText().delete(3, 4);
        assertEquals(code.substring(0, 3), field.getText().toString());
        type(field, "-" + code.substring(3));
        opensHome(verify, backend, NEW);
    }

    @Test
    public void codeBySmsFillsTheFieldAndVerifies() {
        BackendServer backend = TestSupport.backend();
        VerifyPhoneNumber_3 verify = codeScreen();
        String code = backend.smsCode(NEW);
        // Goes to the platform broadcast, and the SMS receiver takes the code from the message
        // text.
        TestSupport.app().sendBroadcast(sms("Your verification code is " + code));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(code.substring(0, 3) + "-" + code.substring(3),
                ((EditText) verify.findViewById(R.id.edittext_otp)).getText().toString());
        opensHome(verify, backend, NEW);
        // The SMS receiver is switched off again once verification succeeds.
        assertFalse(enabled(SmsBroadCastReceiver.class));
        // a screen that has stopped takes no code; the code field is the newest screen's
        Intent intent = new Intent(TestSupport.app(), VerifyPhoneNumber_3.class).putExtra("phonenumber", NEW);
        // One screen is stopped and a fresh one started, then the local broadcast is sent. The
        // stopped screen must leave smsOtp null.
        ActivityController<VerifyPhoneNumber_3> stopped = Robolectric.buildActivity(VerifyPhoneNumber_3.class, intent).setup().pause().stop();
        Robolectric.buildActivity(VerifyPhoneNumber_3.class, intent).setup();
        LocalBroadcastManager.getInstance(TestSupport.app()).sendBroadcast(new Intent("com.friendytalk.VerifyPhoneNumber_3")
                .putExtra("type", "sms").putExtra("smsotp", code));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(stopped.get().smsOtp);
    }

    @Test
    public void resendAfterTheCountdownThenMissedCallVerifies() {
        BackendServer backend = TestSupport.backend();
        VerifyPhoneNumber_3 verify = codeScreen();
        Button resend = verify.findViewById(R.id.btn_resendotp);
        Button missCall = verify.findViewById(R.id.btn_misscall);
        assertFalse(resend.isEnabled());
        // Moving the looper clock past the 60-second countdown enables resend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(resend.isEnabled());
        resend.performClick();
        // The resend runs on another thread, so the wait ends once OtpSender.otpStart has been
        // filled.
        TestSupport.waitFor(() -> !OtpSender.otpStart.isEmpty());
        assertFalse(OtpSender.apiKey.isEmpty());
        // The resend starts a new countdown that keeps the missed-call button disabled until 61
        // more seconds have passed.
        assertFalse(missCall.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Asking for a missed call swaps the receivers: the missed-call receiver is enabled and
        // the SMS receiver disabled.
        missCall.performClick();
        assertTrue(enabled(MissedCallBroadCastReceiver.class));
        assertFalse(enabled(SmsBroadCastReceiver.class));
        // The backend records the number it calls from, and the test rings the app with that same
        // number.
        TestSupport.waitFor(() -> backend.missedCallNumber(NEW) != null);
        String caller = backend.missedCallNumber(NEW);
        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, caller);
        TestSupport.app().sendBroadcast(ringing);
        shadowOf(Looper.getMainLooper()).idle();
        // The code is the last six digits of the caller, so a caller ending in 987654 fills the
        // field with "987-654".
        String last6 = caller.substring(caller.length() - 6);
        assertEquals(last6.substring(0, 3) + "-" + last6.substring(3),
                ((EditText) verify.findViewById(R.id.edittext_otp_miss)).getText().toString());
        opensHome(verify, backend, NEW);
        assertFalse(enabled(MissedCallBroadCastReceiver.class));
    }

    @Test
    public void portingReverifiesTheNumberPassedIn() {
        BackendServer backend = TestSupport.backend();
        PhoneNumber_2 screen = portNumber();
        BuddyStore store = new BuddyStore(TestSupport.app());
        // Porting to the same number clears the stored balance but keeps account "1001".
        store.setBalance("12.50");
        submit(screen, "+44 United Kingdom", "7700900123", true);
        opensHome(screen, backend, TestSupport.MOBILE);
        assertNull(store.getBalance());
        assertEquals("1001", backend.accountId(TestSupport.MOBILE));
    }

    @Test
    public void portingToANewNumberMovesTheAccountThroughTheCode() {
        BackendServer backend = TestSupport.backend();
        PhoneNumber_2 screen = portNumber();
        submit(screen, "+44 United Kingdom", "7700900456", true);
        TestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        VerifyPhoneNumber_3 verify = TestSupport.follow(screen, VerifyPhoneNumber_3.class);
        type((EditText) verify.findViewById(R.id.edittext_otp), backend.smsCode(NEW));
        opensHome(verify, backend, NEW);
        // The account id moves from MOBILE to NEW once the code for NEW is verified.
        assertEquals("1001", backend.accountId(NEW));
        assertNull(backend.accountId(TestSupport.MOBILE));
    }

    @Test
    public void backendFailureAndOfflineShowTheNetworkDialog() throws Exception {
        MockWebServer server = new MockWebServer();
        // The queue is consumed in order: an error body, then a dropped connection, then five 500
        // replies, seven answers in all. That matches the request count checked at the end.
        server.enqueue(new MockResponse().setBody("{\"status\":\"false\",\"error\":\"Service down\"}"));
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        for (int i = 0; i < 5; i++) {
            server.enqueue(new MockResponse().setResponseCode(500));
        }
        server.start();
        new BuddyStore(TestSupport.app()).setApiUrl(server.url("/").toString());
        // Both screens are built directly, not through launch(), so each one sends its own
        // requests to the mock server.
        PhoneNumber_2 screen = Robolectric.buildActivity(PhoneNumber_2.class).setup().get();
        VerifyPhoneNumber_3 verify = Robolectric.buildActivity(VerifyPhoneNumber_3.class,
                new Intent(TestSupport.app(), VerifyPhoneNumber_3.class).putExtra("phonenumber", NEW)).setup().get();
        EditText code = verify.findViewById(R.id.edittext_otp);
        submit(screen, "+44 United Kingdom", "7700900456", true);
        // The first submission gets the status "false" body and shows dialog 1; the first typed
        // code hits the dropped connection and shows dialog 2.
        networkDialog(1);
        type(code, "123456");
        networkDialog(2);
        // server errors: sending, the typed code, the number passed in, a resend, a missed call
        screen.findViewById(R.id.enter_submit_phone_number_iv).performClick();
        networkDialog(3);
        code.setText("");
        type(code, "111111");
        networkDialog(4);
        // With ApiConfig.mobileNumber set, the next submission takes the passed-in-number path and
        // gets its own 500.
        ApiConfig.mobileNumber = "447700900456";
        screen.findViewById(R.id.enter_submit_phone_number_iv).performClick();
        networkDialog(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        verify.findViewById(R.id.btn_resendotp).performClick();
        networkDialog(6);
        ((EditText) verify.findViewById(R.id.edittext_otp_miss)).setText("123-456");
        networkDialog(7);
        // Offline, submitting and typing a code show dialogs 8 and 9 without reaching the server,
        // so the count stays at 7.
        TestSupport.offline();
        screen.findViewById(R.id.enter_submit_phone_number_iv).performClick();
        networkDialog(8);
        code.setText("");
        type(code, "654321");
        networkDialog(9);
        assertEquals(7, server.getRequestCount());
        // None of the failures started another screen.
        assertNull(shadowOf(screen).peekNextStartedActivity());
        server.shutdown();
    }

    // --- helpers

    /** The code screen of NEW, reached from the number screen. */
    static VerifyPhoneNumber_3 codeScreen() {
        PhoneNumber_2 screen = (PhoneNumber_2) TestSupport.launch();
        submit(screen, "+44 United Kingdom", "7700900456", true);
        TestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return TestSupport.follow(screen, VerifyPhoneNumber_3.class);
    }

    /** Settings row 7 of the seeded account's home screen, confirmed. */
    static PhoneNumber_2 portNumber() {
        // openHome() signs in and starts the call service. Row 7 is tapped with touch events, and
        // OK on the confirm dialog sets ApiConfig.porting.
        Home_4 home = TestSupport.openHome();
        TestSupport.tapRow((RecyclerView) home.findViewById(R.id.recycler_view_setting), 7);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertEquals("Porting", ApiConfig.porting);
        return TestSupport.follow(home, PhoneNumber_2.class);
    }

    /** The account of the mobile stored, and the app opened through Launcher_1, which goes on to Home_4. */
    static void opensHome(Activity from, BackendServer backend, String mobile) {
        // Waits until the verifying screen starts its next activity, then checks what sign-up
        // stored in BuddyStore.
        TestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        BuddyStore store = new BuddyStore(TestSupport.app());
        assertEquals(mobile, store.getUsername());
        assertEquals("44", store.getCountryCode());
        assertEquals(backend.accountId(mobile), store.getAccountNo());
        assertTrue(from.isFinishing());
        // The contacts permission is granted so that Launcher_1 does not stop to ask for it, and
        // so finishes and starts Home_4.
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Launcher_1 launcher = TestSupport.follow(from, Launcher_1.class);
        TestSupport.waitFor(launcher::isFinishing);
        assertEquals(Home_4.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    /** The network error dialog, the given number of dialogs shown so far. */
    static void networkDialog(int shown) {
        // getShownDialogs() counts every dialog since the last reset, so shown must be the running
        // total for the test, not a per-step count.
        TestSupport.waitFor(() -> ShadowDialog.getShownDialogs().size() == shown);
        assertEquals("No connection", TestSupport.dialogHeading());
    }

    /** Each digit of the code moved by one, so never the code. */
    static String wrong(String code) {
        StringBuilder wrong = new StringBuilder();
        for (char c : code.toCharArray()) {
            // Adding 1 modulo 10 turns 9 into 0, so "905" becomes "016". Every digit changes, and
            // the input is expected to be digits only.
            wrong.append((char) ('0' + (c - '0' + 1) % 10));
        }
        return wrong.toString();
    }

    /** An incoming SMS as the phone delivers it: one GSM SMS-DELIVER PDU, text in UCS-2. */
    static Intent sms(String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // UTF-16BE gives two bytes per character, so "Your verification code is 123456" (32
        // characters) gives a 64-byte body.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // no SMSC; SMS-DELIVER; sender "12345"; PID 0; UCS-2; a time stamp; body length
        byte[] head = {0x00, 0x04, 0x05, (byte) 0x81, 0x21, 0x43, (byte) 0xF5, 0x00, 0x08,
                0x62, 0x21, 0x61, (byte) 0x91, 0x03, 0x00, 0x00, (byte) body.length};
        // The last header byte is the body length in bytes, so the body must stay within what a
        // single byte holds.
        pdu.write(head, 0, head.length);
        pdu.write(body, 0, body.length);
        // The "format" extra tells the platform's SMS parsing how to read the PDU bytes.
        return new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp");
    }

    static void pick(PhoneNumber_2 screen, String country) {
        CountryCodePicker picker = screen.findViewById(R.id.countryCode);
        // The loop does not break, so the last matching entry is selected; if nothing matches, the
        // selection is left as it was.
        for (int i = 0; i < picker.getCount(); i++) {
            if (country.equals(picker.getItemAtPosition(i))) {
                picker.setSelection(i);
            }
        }
    }

    static void submit(PhoneNumber_2 screen, String country, String number, boolean terms) {
        pick(screen, country);
        type((EditText) screen.findViewById(R.id.enter_phone_number_et), number);
        ((CheckBox) screen.findViewById(R.id.checkbox_terms)).setChecked(terms);
        screen.findViewById(R.id.enter_submit_phone_number_iv).performClick();
    }

    static void type(EditText field, String text) {
        for (char c : text.toCharArray()) {
            // Appending one character at a time makes the field's watchers run on every keystroke,
            // which is what fires the automatic dash and the leading-zero rule.
            field.append(String.valueOf(c));
        }
    }

    static boolean enabled(Class<?> receiver) {
        // Only the explicit ENABLED state counts, so a receiver still in its default state reads
        // as false.
        return TestSupport.app().getPackageManager().getComponentEnabledSetting(new ComponentName(TestSupport.app(), receiver))
                == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }
}
