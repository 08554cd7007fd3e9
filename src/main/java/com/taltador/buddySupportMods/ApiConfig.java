/*
 * Keeps process-wide state in public static fields that any class can read or overwrite: view
 * references shared between screens, endpoint path strings that are joined to a host at request
 * time, and flags, counters and the current number details. No field here is final, and none is
 * guarded by synchronization. The values last only as long as the process. The view fields hold
 * null until some code assigns them, and the others start from the literals below.
 */
package com.taltador.buddySupportMods;

import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltador.talk.TalkEntry;

import java.util.ArrayList;
import java.util.List;

public final class ApiConfig {
    /**
     * Each assignment replaces the view for every reader in the process, since all of them share
     * this one static slot.
     */
    public static RelativeLayout actionBarLayout;
    public static LinearLayout footerLayout;
    public static TextView statusText;
    public static EditText phoneNumberInput;
    public static TextView infoText;
    public static SlidePanel slidePanel;
    public static EditText searchField;
    public static EditText inputField;
    public static ImageView searchIcon;
    public static LinearLayout contentLayout;
    public static FloatingActionButton actionButton;
    public static View overlayView;

    /**
     * baseHost ends with a slash and baseUrlPath has none, so baseHost + baseUrlPath joins with
     * exactly one separator. Most other paths begin with a slash and so suit a host that has no
     * trailing one.
     */
    public static String baseHost = "https://raw.githubusercontent.com/";
    /**
     * The trailing question mark lets query parameters be appended directly after this path.
     */
    public static String packsPath = "/flexibeta/WebServices/fetchPacksAndDeals.json?";
    public static String baseUrlPath = "demo-account/buddy/master/baseurl.json";
    public static String countryCodePath = "/getCountryCode.php";
    public static String smsPath = "/sendSMS.php";
    public static String stripePath = "/frendyStripe.php";
    public static String serviceCodePath = "/serviceCode_v2.php";
    public static String balancePath = "/getBalance.php";
    public static String promoSignUpPath = "/flexibeta/webServices/promoSignUp.json";
    public static String voucherPath = "/rechargeVoucher.php";
    public static String rechargeHistoryPath = "/rechargeHistory.php";
    public static String subscriberPath = "/subscriberInfo.php";
    public static String transferPath = "/frendyTransfer.php";
    /**
     * purchaseOrigin, connectionType and mobileNumber start empty rather than null, unlike porting.
     */
    public static String purchaseOrigin = "";
    public static String connectionType = "";
    public static String accountRatesPath = "/flexibeta/webServices/getAccountRates.json";
    /**
     * These flags are boxed Boolean values; assigning null to one makes any later unboxing, such
     * as an if test, throw NullPointerException.
     */
    public static Boolean loadingFlag = false;
    public static Boolean isBusy = false;

    public static int cursorPosition = 0;
    public static int pendingCount = 0;
    public static String mobileNumber = "";
    public static String appCode = "2245";
    /**
     * porting starts null while portingNumber starts empty, so a null check and an isEmpty check
     * are not interchangeable for these two.
     */
    public static String porting = null;
    public static String portingNumber = "";

    /**
     * A plain ArrayList shared by the whole process; it is not synchronized, so changes from
     * several threads need outside locking.
     */
    public static List<TalkEntry> talkEntries = new ArrayList<>();

    public static Boolean isReady = true;

    public static Boolean creditsPanelOpen = false;
    public static String planHistoryPath = "/flexibeta/webServices/fetchMyPlanHistory.json";
    public static String packsAndDealsPath = "/flexibeta/webServices/fetchPacksAndDeals.json";
    public static String allPacksAndDealsPath = "/flexibeta/webServices/fetchAllPacksAndDeals.json";
    public static String packsByCountryPath = "/flexibeta/webServices/fetchPacksAndDealsByCountry.json";
    public static String changeAutoDebitPath = "/flexibeta/webServices/changeAutoDebit.json";
    public static String deactivatePlanPath = "/flexibeta/webServices/deactivatePlan.json";
    public static String planActivationCheckPath = "/flexibeta/webServices/checkPlanActivation.json";
    public static String rechargePackPath = "/flexibeta/webServices/rechargePackAndDeal.json";
    public static String didCountryListPath = "/flexibeta/webServices/getDidCountryList.json";
    public static String generateNumbersPath = "/flexibeta/webServices/generateNumbers.json";
    public static String didSubscriptionListPath = "/flexibeta/webServices/didSubscriptionList.json";
    public static String didUnsubscribePath = "/flexibeta/webServices/didUnSubscribe.json";
    public static String purchaseDidCheckPath = "/flexibeta/webServices/purchaseDidCheck.json";
    public static String purchaseDidPath = "/flexibeta/webServices/purchaseDid.json";
    public static String didRenewalPath = "/flexibeta/webServices/didRenewal.json";
    /**
     * An int starting at 1, unlike the string country code that BuddyStore keeps.
     */
    public static int countryCode = 1;
    public static String callInfoPath = "/flexibeta/webServices/getCallInfo.json";

    public static boolean isCallActive = false;

}
