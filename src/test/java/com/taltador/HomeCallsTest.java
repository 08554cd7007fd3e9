/*
 * Tests outgoing and incoming calls against the call core that CallController exposes. setUp signs
 * in, sets the SIP domain, starts the call service and builds Home_4 through resume, then waits
 * for the balance so every test starts from a known 12.50. call() dials a number from the home
 * screen, pauses home as leaving it would, and returns the CallingScreen it opened. Robolectric
 * does not hand results between activities, so the cost test passes the calling screen's result
 * back to home itself before resuming it.
 */
package com.taltador;

import static com.taltador.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.taltador.buddy.R;
import com.taltador.buddyLibs.CallController;
import com.taltador.buddySupportMods.BuddyStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Calls from and to the home screen: the calling screen, its cost report afterwards, and the
 * incoming call screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeCallsTest {
    BuddyStore store;
    /**
     * The controller is kept so tests can pause and resume the home screen themselves.
     */
    ActivityController<Home_4> controller;
    Home_4 home;

    @Before
    public void setUp() {
        TestSupport.backend();
        store = TestSupport.signIn();
        // The SIP domain, as the server settings store it.
        store.setDomain("sip.buddy.test");
        TestSupport.startCallService();
        controller = Robolectric.buildActivity(Home_4.class).setup();
        home = controller.get();
        // The balance request runs after resume, and the cost test compares against the 12.50 it
        // loads.
        TestSupport.waitFor(() -> store.getBalance() != null);
    }

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    CallingScreen call(String number) {
        // Dialing no keys only makes sure the dialer overlay is open before the number is typed
        // in.
        HomeTest.dial(home, "");
        ((EditText) home.findViewById(R.id.edt_dailNumber1)).setText(number);
        home.findViewById(R.id.imgCallButton).performClick();
        // Pausing home here is what leaving it for the calling screen would do, and home's resume
        // later relies on it.
        controller.pause();
        return TestSupport.follow(home, CallingScreen.class);
    }

    @Test
    public void callButtonCallsTheNumberOnTheCallingScreenUntilHangUp() {
        CallingScreen screen = call("+44 (7700) 900456");
        LinphoneCall call = CallController.getCore().getCurrentCall();
        // Spaces and parentheses are stripped from the typed number before it becomes the user
        // part of a sip URI on the stored domain.
        assertEquals("sip:+447700900456@sip.buddy.test", call.getRemoteAddress().asStringUriOnly());
        assertEquals("+44 (7700) 900456", text(screen, R.id.txtCallName));
        assertEquals(screen.getString(R.string.call_calling), text(screen, R.id.txtCallState));
        // The called number is stored in the same stripped form, and the "callingscreen" flag
        // records that the call screen is up.
        assertEquals("+447700900456", store.getCalledNumber());
        assertTrue(store.preferences.getBoolean("callingscreen", false));

        screen.findViewById(R.id.btnHangUp).performClick();
        assertEquals(0, CallController.getCore().getCallsNb());
        assertTrue(screen.isFinishing());
        // Hanging up finishes the screen with result code 1, which home reads once it gets the
        // result.
        assertEquals(1, shadowOf(screen).getResultCode());
    }

    @Test
    public void backFromACallTheHomeScreenShowsItsCost() {
        assertEquals("12.50", store.getBalance());
        CallingScreen screen = call("+447700900456");
        screen.findViewById(R.id.btnHangUp).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
        // The screen's result is delivered to home by hand, and resume then makes home fetch the
        // new balance and open the cost report.
        shadowOf(home).receiveResult(opened.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        controller.resume();
        // 12.50 less the 0.02 call cost gives 12.48.
        TestSupport.waitFor(() -> "12.48".equals(store.getBalance()));
        assertEquals("Credits: 12.48", text(home, R.id.txtCreditValue));
        FCMNotificationCallInfo info = TestSupport.follow(home, FCMNotificationCallInfo.class);
        assertEquals("Called: +447700900456", text(info, R.id.txtCalledNumber));
        assertEquals("Call cost: 0.02\nDuration: 1 min", text(info, R.id.txtCostDuration));
        assertEquals("Balance: 12.48", text(info, R.id.txtBalance));
    }

    @Test
    public void incomingCallsAreAnsweredOrDeclined() {
        LinphoneCore lc = CallController.getCore();
        // receiveCall on the core makes an incoming call, which opens IncomingCall over home.
        LinphoneCall first = lc.receiveCall("sip:447700900777@sip.buddy.test", "Carol");
        IncomingCall incoming = TestSupport.follow(home, IncomingCall.class);
        assertEquals("Carol", text(incoming, R.id.txtCallerName));
        assertEquals("447700900777", text(incoming, R.id.txtCallerNumber));
        incoming.findViewById(R.id.btnAnswer).performClick();
        assertEquals(LinphoneCall.State.StreamsRunning, first.getState());
        CallingScreen screen = TestSupport.follow(incoming, CallingScreen.class);
        assertEquals("Carol", text(screen, R.id.txtCallName));
        assertEquals(screen.getString(R.string.call_connected), text(screen, R.id.txtCallState));
        assertTrue(incoming.isFinishing());
        // Answering an incoming call stores no called number; only outgoing calls set it.
        assertNull(store.getCalledNumber());

        lc.receiveCall("sip:447700900888@sip.buddy.test", null);
        incoming = TestSupport.follow(home, IncomingCall.class);
        // With no display name, the caller's number is shown in the name field.
        assertEquals("447700900888", text(incoming, R.id.txtCallerName));
        incoming.findViewById(R.id.btnDecline).performClick();
        // Declining ends only the new call, so the answered first call is the one left.
        assertEquals(1, lc.getCallsNb());
        assertTrue(incoming.isFinishing());

        // The home screen's call button answers a pending call.
        LinphoneCall third = lc.receiveCall("sip:447700900999@sip.buddy.test", "Dan");
        home.findViewById(R.id.imgCallButton).performClick();
        // The call button answers the pending call instead of dialing.
        assertEquals(LinphoneCall.State.StreamsRunning, third.getState());
    }
}
