/*
 * Opens each account screen either through its settings row on Home_4 or directly with
 * Robolectric.buildActivity, then checks what it shows and what it starts. Backend state is
 * prepared beforehand with get, which calls backend URLs outside the app, for example to verify a
 * second number or redeem a voucher. Balances are read back from the backend to confirm the
 * server-side effects. nextStarted takes one started intent at a time, so each check sees the
 * intent of the click just before it. Replies are polled with waitFor, and
 * TestSupport.serverAnswering provides a server that answers 500 where an error reply is needed.
 */
package com.taltador;

import static com.taltador.TestSupport.MOBILE;
import static com.taltador.TestSupport.app;
import static com.taltador.TestSupport.dialogHeading;
import static com.taltador.TestSupport.dialogMessage;
import static com.taltador.TestSupport.follow;
import static com.taltador.TestSupport.tapRow;
import static com.taltador.TestSupport.waitFor;
import static com.taltador.TestSupport.row;
import static com.taltador.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taltador.buddy.R;
import com.taltador.buddySupportMods.BuddyStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import backend.BackendServer;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The account screens the settings rows open: transfer, recharge history, profile, about, and
 * the screens pushed messages open.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @After
    public void tearDown() {
        TestSupport.reset();
    }

    /** What the stand-in backend answers to a request made outside the app. */
    static String get(BackendServer backend, String pathAndQuery) throws IOException {
        // Reads the whole reply as UTF-8 text. A reply with status 400 or higher makes openStream
        // throw IOException, which the caller passes on.
        try (InputStream in = new URL(backend.url() + pathAndQuery).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static Home_4 openRow(int row) {
        Home_4 home = TestSupport.openHome();
        // Drains the intents started while home opened, so the caller's next read returns only
        // what the row tap started.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        tapRow(AccountSettingsTest.settings(home), row);
        return home;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String nextStarted(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // An explicit intent yields its target class name, an implicit one (no component) yields
        // its data URI, and null means nothing was started.
        return next == null ? null : next.getComponent() == null ? next.getDataString() : next.getComponent().getClassName();
    }

    @Test
    public void transferSendsCreditsToTheTypedNumber() throws Exception {
        BackendServer backend = TestSupport.backend();
        // The second number is registered and verified through the backend first, so it can
        // receive the transfer.
        String other = "447700900555";
        get(backend, "sendSMS.php?requestType=generate&deviceID=other&mobileNumber=" + other);
        get(backend, "sendSMS.php?requestType=verify&mobileNumber=" + other + "&smsOTP=" + backend.smsCode(other));
        TransferCredits screen = follow(openRow(5), TransferCredits.class);
        assertEquals(screen.getString(R.string.transfercredits), text(screen, R.id.header_text));
        type(screen, R.id.edt_transfer_number, other);
        type(screen, R.id.edt_transfer_amount, "5");
        screen.findViewById(R.id.btn_transfer).performClick();
        waitFor(() -> "Success".equals(dialogHeading()));
        assertEquals("Transferred 5.00 credits to +" + other, dialogMessage());
        // 12.50 - 5 leaves the sender with 7.50.
        assertEquals("7.50", backend.balance(MOBILE));
        assertEquals("5.00", backend.balance(other));
    }

    @Test
    public void transferRefusesEmptyFieldsAndShowsTheRefusal() {
        BackendServer backend = TestSupport.backend();
        TestSupport.signIn();
        TransferCredits screen = Robolectric.buildActivity(TransferCredits.class).setup().get();
        View send = screen.findViewById(R.id.btn_transfer);
        // An empty number puts an error on the number field. The amount is checked only once a
        // number is present.
        send.performClick();
        assertNotNull(((EditText) screen.findViewById(R.id.edt_transfer_number)).getError());
        type(screen, R.id.edt_transfer_number, "447700900555");
        send.performClick();
        assertNotNull(((EditText) screen.findViewById(R.id.edt_transfer_amount)).getError());
        // Neither refusal sends a request or opens a dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // 50 is more than the 12.50 balance. The backend refuses it, and the balance stays
        // unchanged.
        type(screen, R.id.edt_transfer_amount, "50");
        send.performClick();
        waitFor(() -> "Failed".equals(dialogHeading()));
        assertEquals("Insufficient balance", dialogMessage());
        assertEquals("12.50", backend.balance(MOBILE));

        TestSupport.offline();
        // Offline, the same filled form shows the network error dialog instead of sending.
        send.performClick();
        assertEquals(screen.getString(R.string.network_connection_error), dialogHeading());
    }

    @Test
    public void rechargeHistoryListsTheRecharges() throws Exception {
        BackendServer backend = TestSupport.backend();
        get(backend, "rechargeVoucher.php?voucher=1234567890&mobileNumber=" + MOBILE);
        RechargeHistory screen = follow(openRow(9), RechargeHistory.class);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view_recharge_history);
        // The adapter is set only when the reply arrives, so the test waits for it.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = row(list, 0);
        assertEquals("Voucher", ((TextView) row.findViewById(R.id.txt_description)).getText().toString());
        assertEquals("10.00", ((TextView) row.findViewById(R.id.txt_amount)).getText().toString());
        // The voucher was redeemed during this test, so its date is today's ISO date.
        assertEquals(LocalDate.now().toString(), ((TextView) row.findViewById(R.id.txt_date)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.txt_no_data).getVisibility());
    }

    @Test
    public void rechargeHistoryWithoutRechargesShowsTheEmptyText() {
        TestSupport.backend();
        TestSupport.signIn();
        RechargeHistory screen = Robolectric.buildActivity(RechargeHistory.class).setup().get();
        // With no recharges, the empty text shows and the list is hidden.
        waitFor(() -> screen.findViewById(R.id.txt_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.recycler_view_recharge_history).getVisibility());
    }

    @Test
    public void myProfileShowsTheAccountAndGotoOpensTheSectionsScreen() throws Exception {
        BackendServer backend = TestSupport.backend();
        backend.setChargesPay(true);
        get(backend, "flexibeta/webServices/rechargePackAndDeal.json?iaccount=1001&packId=501&stripeToken=tok_1&mobileNumber=" + MOBILE);
        Home_4 home = TestSupport.openHome();
        // The balance arrives asynchronously; the profile screen then shows it.
        waitFor(() -> "12.50".equals(new BuddyStore(app()).getBalance()));
        tapRow(AccountSettingsTest.settings(home), 11);
        MyProfile screen = follow(home, MyProfile.class);
        assertEquals("12.50", text(screen, R.id.AmountVal));
        assertEquals("+" + MOBILE, text(screen, R.id.txt_NameTop));
        assertEquals("+" + MOBILE, text(screen, R.id.txt_contact));
        // The plan count arrives after the profile's own request. It reads 1 after the pack
        // recharge made through the backend above.
        waitFor(() -> "1".equals(text(screen, R.id.txt_plan)));

        View gotoRow = screen.findViewById(R.id.linear_goto);
        // The goto row starts whatever the last selected section points to: the default goes to
        // AddCredits, ActivePlan goes to MyPlans, and powerPoint starts nothing.
        assertEquals(screen.getString(R.string.my_profile_add), text(screen, R.id.txt_planDetails));
        gotoRow.performClick();
        assertEquals(AddCredits.class.getName(), nextStarted(screen));
        screen.findViewById(R.id.linear_ActivePlan).performClick();
        assertEquals(screen.getString(R.string.packets), text(screen, R.id.txt_planDetails));
        gotoRow.performClick();
        assertEquals(MyPlans.class.getName(), nextStarted(screen));
        screen.findViewById(R.id.linear_powerPoint).performClick();
        assertEquals(screen.getString(R.string.achievements), text(screen, R.id.txt_planDetails));
        gotoRow.performClick();
        assertNull(nextStarted(screen));

        // A server error leaves the screen as it opened.
        MockWebServer server = TestSupport.serverAnswering(new MockResponse().setResponseCode(500));
        MyProfile failed = Robolectric.buildActivity(MyProfile.class).setup().get();
        // Requires half a second after the 500 is served, so the error reply has been handled and
        // not just received.
        long answered = System.currentTimeMillis() + 500;
        waitFor(() -> server.getRequestCount() == 1 && System.currentTimeMillis() > answered);
        // The failed request leaves the stored balance shown.
        assertEquals("12.50", text(failed, R.id.AmountVal));
        server.shutdown();
    }

    /** Opens the social icon's menu and picks the entry at index; returns what it started. */
    private static Intent pick(About about, int icon, int index) {
        about.findViewById(icon).performClick();
        assertEquals(View.VISIBLE, about.findViewById(R.id.layout_popup).getVisibility());
        // The menu is the latest PopupWindow the app created. Entry 0 is "Share" and entry 1 is
        // "Go to...".
        PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        ViewGroup entries = (ViewGroup) menu.getContentView();
        assertEquals(index == 0 ? "Share" : "Go to...",
                ((TextView) entries.getChildAt(index).findViewById(R.id.txt_entry)).getText().toString());
        entries.getChildAt(index).performClick();
        // Picking an entry closes the menu and hides the popup layout again.
        assertTrue(!menu.isShowing());
        assertEquals(View.GONE, about.findViewById(R.id.layout_popup).getVisibility());
        return shadowOf(about).getNextStartedActivity();
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheSocialPagesAndTerms() {
        About about = Robolectric.buildActivity(About.class).setup().get();
        // The version text combines the version name and the build number in this format.
        assertEquals("1.0 (build - 1)", text(about, R.id.txtversion));

        // For the first icon, Share starts a URL with the text as query, and "Go to..." starts its
        // page.
        assertTrue(pick(about, R.id.img_tw, 0).getDataString().startsWith("https://twitter.com/intent/tweet?text="));
        assertEquals("https://twitter.com/callhopapp", pick(about, R.id.img_tw, 1).getDataString());
        Intent share = pick(about, R.id.img_fb, 0);
        // The second icon's Share goes through a chooser, so the page link is in the EXTRA_TEXT of
        // the wrapped intent.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("https://www.facebook.com/callhopapp",
                share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("https://www.facebook.com/callhopapp", pick(about, R.id.img_fb, 1).getDataString());

        // The last two icons start their pages directly, with no menu.
        about.findViewById(R.id.img_ig).performClick();
        assertEquals("http://instagram.com/_u/callhopapp", nextStarted(about));
        about.findViewById(R.id.img_web).performClick();
        assertEquals("http://callhop.example/", nextStarted(about));

        // Both links open TermsService, and the header tells which document it shows.
        about.findViewById(R.id.linear_Serviceid).performClick();
        TermsService terms = follow(about, TermsService.class);
        assertEquals(terms.getString(R.string.terms_of_service), text(terms, R.id.header_text));
        about.findViewById(R.id.linear_Privacyid).performClick();
        TermsService privacy = follow(about, TermsService.class);
        assertEquals(privacy.getString(R.string.privacy_policy), text(privacy, R.id.header_text));
    }

    @Test
    public void aboutSocialIconsOfflineShowTheNetworkError() {
        About about = Robolectric.buildActivity(About.class).setup().get();
        TestSupport.offline();
        for (int icon : new int[]{R.id.img_tw, R.id.img_fb, R.id.img_ig, R.id.img_web}) {
            // Reset on each pass, so dialogHeading reads the dialog that this click opened.
            ShadowDialog.reset();
            about.findViewById(icon).performClick();
            assertEquals(about.getString(R.string.network_connection_error), dialogHeading());
        }
        // Offline, no menu was created and nothing was started.
        assertNull(shadowOf(app()).getLatestPopupWindow());
        assertNull(shadowOf(about).getNextStartedActivity());
    }

    @Test
    public void pushScreensShowWhatTheirIntentCarriesAndClose() {
        // The plain message screen shows its title and message extras, and OK finishes it.
        Intent message = new Intent(app(), FCMNotification.class).putExtra("title", "Hello").putExtra("message", "Rates fell");
        FCMNotification note = Robolectric.buildActivity(FCMNotification.class, message).setup().get();
        assertEquals("Hello", text(note, R.id.txtHeading));
        assertEquals("Rates fell", text(note, R.id.txtMessage));
        note.findViewById(R.id.btnOK).performClick();
        assertTrue(note.isFinishing());

        Intent image = new Intent(app(), FCMNotificationImage.class).putExtra("title", "Offer")
                .putExtra("image", "android.resource://com.taltador.buddy/" + R.drawable.ic_share);
        FCMNotificationImage picture = Robolectric.buildActivity(FCMNotificationImage.class, image).setup().get();
        assertEquals("Offer", text(picture, R.id.txtHeading));
        ImageView loaded = (ImageView) picture.findViewById(R.id.image_load);
        // The image from the URI loads asynchronously, so the test waits for a drawable.
        waitFor(() -> loaded.getDrawable() != null);
        picture.findViewById(R.id.closeTxt).performClick();
        assertTrue(picture.isFinishing());

        Intent call = new Intent(app(), FCMNotificationCallInfo.class).putExtra("duration", "1")
                .putExtra("calledNumber", "94771234567").putExtra("callCost", "0.10")
                .putExtra("balance", "12.4").putExtra("flashMessage", "Thank you for calling");
        FCMNotificationCallInfo info = Robolectric.buildActivity(FCMNotificationCallInfo.class, call).setup().get();
        // Cost and duration share one text on two lines, with "min" added after the duration.
        assertEquals("Call cost: 0.10\nDuration: 1 min", text(info, R.id.txtCostDuration));
        assertEquals("Called: +94771234567", text(info, R.id.txtCalledNumber));
        // A balance of "12.4" is shown with two decimals as 12.40.
        assertEquals("Balance: 12.40", text(info, R.id.txtBalance));
        assertEquals("Thank you for calling", text(info, R.id.txtFlashMessage));
        info.findViewById(R.id.btnOK).performClick();
        assertTrue(info.isFinishing());
    }
}
