/*
 * Shows the payment options for a purchase whose credits, local price and source page arrive as
 * intent extras. The user can pay with a card saved earlier or go on to add a card. Saved-card
 * state comes from default shared preferences through getPreference: "CardDetailsSaveInApp" and
 * "CardDetailsSaveInStripe" must both read "true" before the saved card can be charged or deleted.
 * Tapping the card row confirms the amount and then hands off to PaymentProcessor, which method
 * depending on the page name. Tapping add credit either offers to delete the existing card through
 * a remote call, or opens PaymentActivity with the same extras and closes this screen.
 */
package com.taltador;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltador.buddy.R;
import com.taltador.buddyInterface.APIService;
import com.taltador.buddySupportMods.ApiConfig;
import com.taltador.buddySupportMods.BuddyStore;
import com.taltador.buddySupportMods.LoadingDialog;
import com.taltador.buddySupportMods.MessageNotifier;
import com.taltador.buddySupportMods.NetworkChecker;
import com.taltador.payment.AccountService;
import com.taltador.payment.CardDeleteCallback;
import com.taltador.payment.PaymentProcessor;

import retrofit2.Retrofit;

public class PaymentOptions extends FragmentActivity {
    LinearLayout backArrowLayout, addCreditLayout;
    BuddyStore session;
    TextView headerText, visaNumberText;
    RelativeLayout cardsLayout;
    /**
     * Copied from the intent extras in onCreate and passed on unchanged to PaymentProcessor or
     * PaymentActivity. pageName stays null and didNumberId stays empty when no extras or no
     * matching key arrive, and didNumberId is only filled for the "DIDNumber" page.
     */
    String credits, localPrice, pageName = null, didNumberId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets a touch that wakes the screen also reach this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING, WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING);
        // Bar colours can only be set from API 21 on; on older versions the window keeps its theme
        // defaults and the gradient background is not applied either.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            Drawable d = getResources().getDrawable(R.drawable.action_back_gradient);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(getResources().getColor(android.R.color.white));
            window.setBackgroundDrawable(d);
        }
        setContentView(R.layout.activity_payment_option);

        // The session is handed to PaymentProcessor, and it supplies the account number, username
        // and country code for the generic payment path.
        session = new BuddyStore(this);

        addCreditLayout = (LinearLayout) findViewById(R.id.layout_addcredit);
        cardsLayout = (RelativeLayout) findViewById(R.id.layout_cards);
        visaNumberText = (TextView) findViewById(R.id.txt_visanumber);
        backArrowLayout = (LinearLayout) findViewById(R.id.LayImgBackArrow);
        headerText = (TextView) findViewById(R.id.header_text);
        headerText.setText(getResources().getString(R.string.payment_options));

        // getExtras returns null when the intent carries no extras, which leaves every field at
        // its default.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            credits = bundle.getString("Credits");
            localPrice = bundle.getString("LocalPrice");
            pageName = bundle.getString("PageName");
            if ("DIDNumber".equals(pageName)) {
                try {
                    didNumberId = bundle.getString("DIDNumberID");
                } catch (Exception e) {
                }
            }
        }

        // Check card details available or not
        String cardDetailAvailable = getPreference("CardDetailsSaveInApp");
        // getPreference returns "" for a missing key, so equalsIgnoreCase never meets null here.
        // With no saved card the row keeps whatever visibility the layout gives it.
        if (cardDetailAvailable.equalsIgnoreCase("true")) {
            cardsLayout.setVisibility(View.VISIBLE);
            String cardNumber = getPreference("CardNumber");
            // Only the last four digits are stored, e.g. "3456", and shown as "x-3456". The stored
            // number must have at least four characters, or substring throws.
            visaNumberText.setText("x-" + cardNumber.substring(cardNumber.length() - 4));
        }

        cardsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Charging the saved card needs both flags to be "true" and any page other than
                // "PaymentSetUp"; otherwise the tap does nothing. A null pageName fails the equals
                // check, so the tap goes on and later falls into the generic Stripe path.
                if (!"PaymentSetUp".equals(pageName) && getPreference("CardDetailsSaveInApp").equalsIgnoreCase("true")
                        && getPreference("CardDetailsSaveInStripe").equalsIgnoreCase("true")) {
                    final Dialog dialog = new Dialog(PaymentOptions.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.frendy_common_dialog);
                    dialog.setCanceledOnTouchOutside(false);
                    TextView txtHeading = (TextView) dialog.findViewById(R.id.txtHeading);
                    txtHeading.setText(getResources().getString(R.string.alert));
                    TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
                    Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
                    // The message joins the about-purchase text, the credits, the "worth" text and
                    // the local price with spaces, e.g. credits "100" and price "4.99" give
                    // "<about_purchase> 100 <worth> 4.99". A missing extra prints as "null".
                    txtMessage.setText(getResources().getString(R.string.about_purchase) + " "
                            + credits + " " + getResources().getString(R.string.worth) + " " + localPrice);
                    btnOk.setText(getResources().getString(R.string.ok));
                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The confirmation is closed before the payment call starts, so it is
                            // no longer on screen while payment runs.
                            dialog.dismiss();
                            // Routing by source page: "AddPack" and "AddDeal" share the
                            // pack-or-deal payment, and "DIDNumber" uses the DID payment with the
                            // id from the extras. Any other page, null included, uses the generic
                            // Stripe payment built from session data.
                            if ("AddPack".equals(pageName) || "AddDeal".equals(pageName)) {
                                PaymentProcessor processor = new PaymentProcessor(PaymentOptions.this, "alreadySaved", getPreference("CardEmail"), credits, "PackOrDeal", session);
                                processor.processPackDealPayment();
                            } else {
                                if ("DIDNumber".equals(pageName)) {
                                    PaymentProcessor processor = new PaymentProcessor(PaymentOptions.this, "alreadySaved", getPreference("CardEmail"), credits, "DID", session);
                                    processor.processDidPayment(didNumberId);
                                } else {
                                    PaymentProcessor processor = new PaymentProcessor(PaymentOptions.this, session);
                                    // The generic path takes the account number, username and
                                    // country code from the session, the card email from
                                    // preferences, and two empty strings as its last arguments.
                                    processor.processStripePayment(session.getAccountNo(), credits, session.getUsername(), session.getCountryCode(), getPreference("CardEmail"), "", "");
                                }
                            }
                        }
                    });
                    dialog.show();
                }
            }
        });

        // On add card click
        addCreditLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check card details available or not
                if (getPreference("CardDetailsSaveInApp").equalsIgnoreCase("true")
                        && getPreference("CardDetailsSaveInStripe").equalsIgnoreCase("true")) {
                    final Dialog d = new Dialog(PaymentOptions.this);
                    d.setContentView(R.layout.frendy_common_dialog_with_close);
                    // A transparent window background lets only the dialog layout's own shape
                    // show.
                    d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    TextView txtHeading = (TextView) d.findViewById(R.id.txtHeading);
                    TextView txtMessage = (TextView) d.findViewById(R.id.txtMessage);
                    Button btnOk = (Button) d.findViewById(R.id.btnOk);
                    ImageView closeTxt = (ImageView) d.findViewById(R.id.closeTxt);
                    txtHeading.setText(getResources().getString(R.string.add_card));
                    txtMessage.setText(getResources().getString(R.string.existing_card));
                    btnOk.setText(getResources().getString(R.string.delete));
                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Call delete stripe card details service
                            AccountService accountService = new AccountService(PaymentOptions.this, cardsLayout);
                            // When offline, the tap shows a toast and sends nothing. In both cases
                            // the dialog is dismissed at the end of this handler.
                            if (new NetworkChecker(accountService.context).isConnected()) {
                                // The loading dialog is stored on the AccountService that
                                // CardDeleteCallback receives; nothing in this handler dismisses
                                // it.
                                accountService.loadingDialog = new LoadingDialog(accountService.context, "");
                                accountService.loadingDialog.show();
                                try {
                                    // Builds a client on the session's API base URL and queues the
                                    // delete request asynchronously. The catch only covers
                                    // building and queueing; the request's own outcome goes to
                                    // CardDeleteCallback.
                                    new Retrofit.Builder().baseUrl(accountService.session.getApiUrl()).build().create(APIService.class)
                                            .deleteStripePaymentCardSaved(ApiConfig.stripePath, accountService.session.getUsername(), "true")
                                            .enqueue(new CardDeleteCallback(accountService));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                new MessageNotifier(accountService.context, "Please try again", Toast.LENGTH_LONG).showToast();
                            }
                            // Runs straight after the request is queued, before any response
                            // arrives.
                            d.dismiss();
                        }
                    });
                    closeTxt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            d.dismiss();
                        }
                    });
                    d.show();
                } else {
                    // Go to add card page
                    if (pageName != null) {
                        // Forwards pageName and, for "DIDNumber", the id, so PaymentActivity
                        // receives the same extras this screen got.
                        Intent intent = new Intent(PaymentOptions.this, PaymentActivity.class);
                        intent.putExtra("Credits", credits);
                        intent.putExtra("LocalPrice", localPrice);
                        intent.putExtra("PageName", pageName);
                        if (pageName.equals("DIDNumber")) {
                            intent.putExtra("DIDNumberID", didNumberId);
                        }
                        startActivity(intent);
                    } else {
                        // With no page name, only credits and local price are forwarded.
                        Intent intent = new Intent(PaymentOptions.this, PaymentActivity.class);
                        intent.putExtra("Credits", credits);
                        intent.putExtra("LocalPrice", localPrice);
                        startActivity(intent);
                    }
                    // Closes this screen once the add-card page is started, so going back from
                    // there does not return here.
                    finish();
                }
            }
        });

        backArrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // Get preference
    public final String getPreference(String key) {
        // Reads the app's default shared preferences and returns "" when the key is absent.
        // Callers therefore use equalsIgnoreCase on the result without a null check.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PaymentOptions.this);
        return preferences.getString(key, "");
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
