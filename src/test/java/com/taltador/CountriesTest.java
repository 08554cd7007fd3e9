/*
 * Each test drives the country screens under Robolectric and checks what they show. A screen is
 * reached in one of two ways: through a row of the Home_4 settings list, using openRow, or by
 * building the activity directly with the extras it reads. The test then waits for the screen's
 * loading dialog to close or its adapter to appear before asserting on views, dialogs and the next
 * started activity. setUp takes a backend from TestSupport before each test, and tearDown calls
 * TestSupport.reset after each one. The failure tests instead point the screens at a MockWebServer
 * that holds scripted answers.
 */
package com.taltador;

import static com.taltador.TestSupport.row;
import static com.taltador.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltador.buddy.R;
import com.taltador.buddySupportMods.BuddyStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

/**
 * Country list, country details with the rate check, packs and deals, and buying one, from the
 * settings list of Home_4 against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class CountriesTest {

    /**
     * Kept because the payment and active-plan tests use it to set up a saved card and an active
     * plan before the screens ask for them.
     */
    BackendServer backend;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, including ones that fail, so a failed test still has
        // its state reset before the next one.
        TestSupport.reset();
    }

    /** Opens the screen of a settings row of Home_4. */
    static <T extends Activity> T openRow(int row, Class<T> screen) {
        // Row indexes are positions in the settings recycler; the tests use 2 for CountryList and
        // 3 for PacksAndDeals.
        Home_4 home = TestSupport.openHome();
        TestSupport.tapRow((RecyclerView) home.findViewById(R.id.recycler_view_setting), row);
        // follow is given the home screen and the expected class, so the tap has to start that
        // exact activity for the cast type to hold.
        return TestSupport.follow(home, screen);
    }

    static CountryList countryList() {
        CountryList list = openRow(2, CountryList.class);
        // The countries and their counts arrive while the loading dialog shows, so filtering
        // before it closes would test an unfinished list.
        TestSupport.waitFor(() -> !list.progressDialog.loadingDialog.isShowing());
        return list;
    }

    static CountryDetails details(String name, String code) {
        // These are the same extras a tapped list row passes on, as the first test checks, minus
        // the two transition names.
        Intent intent = new Intent(TestSupport.app(), CountryDetails.class).putExtra("country_name", name)
                .putExtra("country_phone_code", code).putExtra("flagId", R.drawable.flag_placeholder);
        // setup() takes the activity through create, start and resume, so its requests for rates
        // and packs are already sent when this returns.
        CountryDetails details = Robolectric.buildActivity(CountryDetails.class, intent).setup().get();
        TestSupport.waitFor(() -> !details.progressDialog.loadingDialog.isShowing());
        return details;
    }

    static AddPack addPack() {
        // Voucher 501 is the pack the packs list shows as "Sri Lanka 100" for £10.
        Intent intent = new Intent(TestSupport.app(), AddPack.class).putExtra("voucherId", "501").putExtra("region", "asia");
        return Robolectric.buildActivity(AddPack.class, intent).setup().get();
    }

    @Test
    public void countryListCountsFiltersAndOpensDetails() {
        CountryList list = countryList();
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        // searchInput is static on CountryList, so setting its text here filters the list that is
        // on screen.
        CountryList.searchInput.setText("sri");
        // "sri" matches one of the 20 countries the unfiltered list holds.
        assertEquals(1, recycler.getAdapter().getItemCount());
        View sriLanka = row(recycler, 0);
        assertEquals("Sri Lanka", text(sriLanka, R.id.country_name));
        assertEquals("Packs 1 · Deals 1", text(sriLanka, R.id.country_counts));

        TestSupport.tapRow(recycler, 0);
        CountryDetails details = TestSupport.follow(list, CountryDetails.class);
        Intent intent = details.getIntent();
        assertEquals("94", intent.getStringExtra("country_phone_code"));
        assertEquals(R.drawable.flag_placeholder, intent.getIntExtra("flagId", 0));
        // The row's flag and name transition names travel under the keys "img_transtion" and
        // "txt_transtion", spelled as the screens spell them.
        assertEquals(sriLanka.findViewById(R.id.country_flag).getTransitionName(), intent.getStringExtra("img_transtion"));
        assertEquals(sriLanka.findViewById(R.id.country_name).getTransitionName(), intent.getStringExtra("txt_transtion"));
        assertEquals(intent.getStringExtra("img_transtion"), details.findViewById(R.id.flag_pic_single).getTransitionName());
        assertEquals("Sri Lanka", text(details, R.id.country_name_single));
        ImageView flag = details.findViewById(R.id.flag_pic_single);
        // The flag image is set later than the text, so the test waits for a drawable instead of
        // checking it at once.
        TestSupport.waitFor(() -> flag.getDrawable() != null);

        // Back resets the list's search.
        details.findViewById(R.id.LayImgBackArrow).performClick();
        assertTrue(details.isFinishing());
        // Closing details clears the static search field, which brings all 20 rows back in the
        // list below.
        assertEquals("", CountryList.searchInput.getText().toString());
        assertEquals(20, recycler.getAdapter().getItemCount());
    }

    @Test
    public void offlineCountryListHasNoCounts() {
        TestSupport.signIn();
        // Going offline before the list is built means the count request never succeeds; the list
        // still shows the countries but hides each row's counts view.
        TestSupport.offline();
        CountryList list = Robolectric.buildActivity(CountryList.class).setup().get();
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        CountryList.searchInput.setText("Sri Lanka");
        assertEquals(View.GONE, row(recycler, 0).findViewById(R.id.country_counts).getVisibility());
    }

    @Test
    public void countryListIsBuiltWhenTheCountRequestFails() throws IOException {
        TestSupport.signIn();
        MockWebServer server = TestSupport.serverAnswering(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        server.enqueue(new MockResponse().setResponseCode(500).setHeadersDelay(1, TimeUnit.SECONDS));
        // Clearing the static adapter makes each pass below build its own adapter instead of
        // reusing one left from an earlier test.
        CountryList.countryAdapter = null;
        // the first answer comes late, and the search is typed in before it; the second fails
        for (int i = 0; i < 2; i++) {
            CountryList list = Robolectric.buildActivity(CountryList.class).setup().get();
            CountryList.searchInput.setText("Sri Lanka");
            RecyclerView recycler = list.findViewById(R.id.recycler_view);
            // Each pass only needs an adapter to appear, whichever scripted answer it got.
            TestSupport.waitFor(() -> recycler.getAdapter() != null);
        }
        // Shutting the server down stops its scripted answers from reaching later tests.
        server.shutdown();
    }

    @Test
    public void rateCheckFillsTheResponsePanelAndSwapsBack() {
        TestSupport.signIn();
        CountryDetails details = details("Sri Lanka", "94");
        ((TextView) details.findViewById(R.id.numberCheckRatesEdt)).setText("771234567");
        // The first click sends the rate check and swaps the request panel for the response panel.
        details.findViewById(R.id.checkRateButn).performClick();
        View response = details.findViewById(R.id.viewResponceCheckRate);
        TestSupport.waitFor(() -> response.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, details.findViewById(R.id.viewRequestCheckRate).getVisibility());
        // The shown number is "+" followed by the country code "94" and then the typed
        // "771234567".
        assertEquals("+94771234567", text(details, R.id.numberSerchTxt));
        assertEquals("0.10 credits a minute", text(details, R.id.ratePerMintsTxt));
        assertEquals("100 minutes for 10 credits", text(details, R.id.mintsInTenCreditsTxt));
        // 12.50 / 0.10 = 125 minutes, and the line above gives 10 / 0.10 = 100 minutes for 10
        // credits.
        assertEquals("Your balance of 12.50 lasts 125 minutes", text(details, R.id.balanceMints_txt));

        // The same button goes back to the request panel once the response is showing.
        details.findViewById(R.id.checkRateButn).performClick();
        assertEquals(View.VISIBLE, details.findViewById(R.id.viewRequestCheckRate).getVisibility());
        assertEquals(View.GONE, response.getVisibility());
    }

    @Test
    public void rateWithoutPriceShowsTheBackendsMessageAndNoPacksShowComingSoon() {
        TestSupport.signIn();
        CountryDetails details = details("Nepal", "977");
        // Nepal has no packs or deals, so the coming-soon card shows where the pack list would be.
        assertEquals(View.VISIBLE, details.findViewById(R.id.card_view_coming_soon).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.recycler_pack_deal).getVisibility());

        TextView number = details.findViewById(R.id.numberCheckRatesEdt);
        number.setText("1234567");
        // Enter on the number field starts the same check as the rate button.
        number.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        TestSupport.waitFor(() -> "Failed".equals(TestSupport.dialogHeading()));
        assertEquals("No rate for this number", TestSupport.dialogMessage());
        // When the check fails, the request panel stays up so the number can be changed.
        assertEquals(View.VISIBLE, details.findViewById(R.id.viewRequestCheckRate).getVisibility());
    }

    @Test
    public void packsAndDealsTabsListWithRegionFlags() {
        PacksAndDeals screen = openRow(3, PacksAndDeals.class);
        RecyclerView recycler = screen.findViewById(R.id.packDealRecycler);
        TestSupport.waitFor(() -> recycler.getAdapter() != null);
        // The packs tab lists three packs; the third, USA 500, gets its region image from the
        // pack's region.
        assertEquals(3, recycler.getAdapter().getItemCount());
        View usa = row(recycler, 2);
        assertEquals("USA 500", text(usa, R.id.pack_name));
        assertEquals("£5", text(usa, R.id.pack_price));
        assertEquals(R.drawable.north_america,
                shadowOf(((ImageView) usa.findViewById(R.id.pack_region)).getDrawable()).getCreatedFromResId());

        // The deals tab reuses the same recycler and swaps its contents, so the count drops to the
        // one deal.
        screen.findViewById(R.id.linear_deals).performClick();
        assertEquals(1, recycler.getAdapter().getItemCount());
        assertEquals("Sri Lanka weekend", text(row(recycler, 0), R.id.pack_name));
    }

    @Test
    public void emptyTabsShowTheirMessages() {
        // Signing in with country code 61 gives a country that has neither packs nor deals.
        TestSupport.signIn().setCountryCode("61");
        PacksAndDeals screen = Robolectric.buildActivity(PacksAndDeals.class).setup().get();
        // This screen names its loading helper progressHelper, not progressDialog as the other
        // screens do.
        TestSupport.waitFor(() -> !screen.progressHelper.loadingDialog.isShowing());
        assertEquals("No packs available", text(screen, R.id.txtMesage));
        screen.findViewById(R.id.linear_deals).performClick();
        assertEquals("No deals available", text(screen, R.id.txtMesage));
        // With an empty tab the message replaces the recycler, which is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.packDealRecycler).getVisibility());
    }

    @Test
    public void packsAndDealsShowTheBackendsRefusalAndServerErrors() throws IOException {
        TestSupport.signIn();
        MockWebServer server = TestSupport.serverAnswering(new MockResponse().setResponseCode(500));
        // Between them, the two screens built below get a 500 and a 200 whose status is "failed".
        // The failed status shows its errorMessage under "Failed", and the 500 shows "No
        // connection".
        server.enqueue(new MockResponse().setBody("{\"status\":\"failed\",\"errorMessage\":\"No packs today\"}"));
        Robolectric.buildActivity(PacksAndDeals.class).setup();
        TestSupport.waitFor(() -> "Failed".equals(TestSupport.dialogHeading()));
        assertEquals("No packs today", TestSupport.dialogMessage());
        Robolectric.buildActivity(PacksAndDeals.class).setup();
        TestSupport.waitFor(() -> "No connection".equals(TestSupport.dialogHeading()));
        server.shutdown();
    }

    @Test
    public void packRowOpensAddPackWhichStoresItAndGoesToPayment() {
        PacksAndDeals screen = openRow(3, PacksAndDeals.class);
        RecyclerView recycler = screen.findViewById(R.id.packDealRecycler);
        TestSupport.waitFor(() -> recycler.getAdapter() != null);
        TestSupport.tapRow(recycler, 0);
        AddPack addPack = TestSupport.follow(screen, AddPack.class);
        assertEquals("Sri Lanka 100", text(addPack, R.id.pack_name));
        assertEquals("£10", text(addPack, R.id.pack_price));
        // Opening AddPack writes the pack's voucher id into BuddyStore, which is where the payment
        // step later finds it.
        assertEquals("501", new BuddyStore(addPack).getVoucherId());

        addPack.findViewById(R.id.buy_pack_butn).performClick();
        TestSupport.waitFor(() -> shadowOf(addPack).peekNextStartedActivity() != null);
        Intent payment = shadowOf(addPack).getNextStartedActivity();
        assertEquals(PaymentOptions.class.getName(), payment.getComponent().getClassName());
        // PageName tells PaymentOptions which flow sent it; Credits and LocalPrice carry the
        // pack's 10 credits and £10 price.
        assertEquals("AddPack", payment.getStringExtra("PageName"));
        assertEquals("10", payment.getStringExtra("Credits"));
        assertEquals("£10", payment.getStringExtra("LocalPrice"));
    }

    @Test
    public void dealRowOfCountryDetailsGoesToPaymentAsADeal() {
        TestSupport.signIn();
        CountryDetails details = details("Sri Lanka", "94");
        ListView packs = details.findViewById(R.id.recycler_pack_deal);
        // Sri Lanka has one pack and one deal, which matches its "Packs 1 · Deals 1" row, so
        // position 1 is the deal.
        assertEquals(2, packs.getAdapter().getCount());
        // The row view is built straight from the adapter and clicked, because a ListView has no
        // laid-out children here.
        packs.getAdapter().getView(1, null, packs).performClick();
        AddPack addPack = TestSupport.follow(details, AddPack.class);
        assertEquals("502", new BuddyStore(addPack).getVoucherId());
        addPack.findViewById(R.id.buy_pack_butn).performClick();
        TestSupport.waitFor(() -> shadowOf(addPack).peekNextStartedActivity() != null);
        // A row that comes from a deal sends "AddDeal" as the page name, where a pack sends
        // "AddPack".
        assertEquals("AddDeal", shadowOf(addPack).getNextStartedActivity().getStringExtra("PageName"));
    }

    @Test
    public void paidPackFinishesAddPackAndTheList() throws Exception {
        PacksAndDeals screen = openRow(3, PacksAndDeals.class);
        RecyclerView recycler = screen.findViewById(R.id.packDealRecycler);
        TestSupport.waitFor(() -> recycler.getAdapter() != null);
        TestSupport.tapRow(recycler, 0);
        AddPack addPack = TestSupport.follow(screen, AddPack.class);
        addPack.findViewById(R.id.buy_pack_butn).performClick();
        TestSupport.waitFor(() -> shadowOf(addPack).peekNextStartedActivity() != null);
        // A card is saved in the backend before the payment screen opens, so payWithSavedCard can
        // pay with it.
        PlansTest.saveCard(backend);
        PaymentOptions payment = TestSupport.follow(addPack, PaymentOptions.class);
        PlansTest.payWithSavedCard(payment);
        TestSupport.waitFor(() -> "Success".equals(TestSupport.dialogHeading()));
        assertEquals("Sri Lanka 100 is active", TestSupport.dialogMessage());
        // OK on the success dialog finishes the whole chain: the payment screen, AddPack and the
        // packs list.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertTrue(payment.isFinishing());
        assertTrue(addPack.isFinishing());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void alreadyActivePlanIsRefusedWithTheBackendsMessage() throws Exception {
        TestSupport.signIn();
        // Voucher 501 is made active before AddPack opens, so the buy request is refused.
        PlansTest.activatePlan(backend, "501");
        AddPack addPack = addPack();
        addPack.findViewById(R.id.buy_pack_butn).performClick();
        TestSupport.waitFor(() -> "Failed".equals(TestSupport.dialogHeading()));
        assertEquals("This plan is already active", TestSupport.dialogMessage());
        // A refused buy starts no payment screen.
        assertNull(shadowOf(addPack).peekNextStartedActivity());
    }

    @Test
    public void offlineScreensShowTheNetworkErrorDialog() {
        TestSupport.signIn();
        TestSupport.offline();
        Intent intent = new Intent(TestSupport.app(), CountryDetails.class).putExtra("country_name", "Sri Lanka")
                .putExtra("country_phone_code", "94").putExtra("flagId", R.drawable.flag_placeholder);
        CountryDetails details = Robolectric.buildActivity(CountryDetails.class, intent).setup().get();
        // No wait is needed here: offline, the details screen shows the error dialog while it is
        // being created.
        assertEquals("No connection", TestSupport.dialogHeading());
        // Resetting the shadow's dialog record makes each later check see only the dialog that the
        // next action opens.
        ShadowDialog.reset();
        ((TextView) details.findViewById(R.id.numberCheckRatesEdt)).setText("771234567");
        details.findViewById(R.id.checkRateButn).performClick();
        assertEquals("No connection", TestSupport.dialogHeading());
        ShadowDialog.reset();
        Robolectric.buildActivity(PacksAndDeals.class).setup();
        assertEquals("No connection", TestSupport.dialogHeading());
        ShadowDialog.reset();
        AddPack addPack = addPack();
        addPack.findViewById(R.id.buy_pack_butn).performClick();
        // The buy button checks the connection before sending anything, so the dialog is there
        // right after the click.
        assertEquals("No connection", TestSupport.dialogHeading());
    }
}
