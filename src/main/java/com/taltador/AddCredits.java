/*
 * Lets the user pick one of three credit packages and passes the choice on to PaymentOptions.
 * Package data comes from the static list ApiConfig.talkEntries. When that list is empty, a
 * CreditsPresenter is handed the three buttons and two labels to fill from the server; otherwise
 * the first three entries are shown at once. Each amount button marks itself selected, resets the
 * other two and copies its entry's credits and local price into creditValueText and priceText,
 * which the two pay buttons then read. A SlidePanel with a dimming view and a popup overlay is
 * hidden by tapping the overlay or on back.
 */
package com.taltador;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltador.buddy.R;
import com.taltador.buddySupportMods.ApiConfig;
import com.taltador.buddySupportMods.MessageNotifier;
import com.taltador.buddySupportMods.BuddyStore;
import com.taltador.buddySupportMods.SlidePanel;
import com.taltador.payment.CreditsPresenter;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * All wiring happens in onCreate; the labels creditValueText and priceText carry the current
 * selection between the amount buttons and the pay buttons.
 */
public class AddCredits extends Activity {

    TextView headerText, priceText, creditValueText;
    Button addCreditsButton, creditAmount1Button, creditAmount2Button, creditAmount3Button, creditCardButton;
    BuddyStore creditsHelper;
    CreditsPresenter creditsPresenter;
    LinearLayout backArrowLayout, popupLayout;
    private SlidePanel slidePanel;
    private View dimView, slideView;
    /**
     * Read by onBackPressed: true means no panel needs closing, and the overlay tap handler sets
     * it back to true.
     */
    private Boolean panelClosed = true;
    private FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bar colours can only be set from Lollipop on; the flag lets the window paint them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();
            Drawable background = getResources().getDrawable(R.drawable.action_back_gradient);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(getResources().getColor(android.R.color.white));
            window.setBackgroundDrawable(background);
        }
        setContentView(R.layout.add_credits);

        analytics = FirebaseAnalytics.getInstance(this);

        creditsHelper = new BuddyStore(this);

        creditValueText = (TextView) findViewById(R.id.txtCreditValue);

        headerText = (TextView) findViewById(R.id.header_text);

        // The header is set in code, so this screen's layout can share a common header view.
        headerText.setText(getString(R.string.addcredits));

        priceText = (TextView) findViewById(R.id.creditpriceMain);

        addCreditsButton = (Button) findViewById(R.id.btnAddCredits);


        creditAmount1Button = (Button) findViewById(R.id.creditAmount1);
        creditAmount2Button = (Button) findViewById(R.id.creditAmount2);
        creditAmount3Button = (Button) findViewById(R.id.creditAmount3);
        backArrowLayout = (LinearLayout) findViewById(R.id.LayImgBackArrow);
        popupLayout = (LinearLayout) findViewById(R.id.layout_popup);
        // The first amount button starts selected, matching entry 0, which is put into
        // creditValueText below when the list is already loaded.
        creditAmount1Button.setTextColor(Color.WHITE);
        creditAmount1Button.setBackgroundResource(R.drawable.credit_selected);
        slideView = findViewById(R.id.slideView);
        dimView = findViewById(R.id.dim);

        creditCardButton = (Button) findViewById(R.id.btnCreditCard);


        // The panel starts hidden without animating, so it does not slide away on screen entry.
        slidePanel = new SlidePanel(slideView);
        slidePanel.hideImmediately();
        slidePanel.listener = new SlidePanel.SlideListener() {
            @Override
            public void notifyProgress(float progress) {
                // Progress runs from 0 to 100 and the dimming fades linearly: progress 0 gives
                // alpha 1, 50 gives 0.5 and 100 gives 0.
                dimView.setAlpha(1 - (progress / 100));
            }


            @Override
            public void notifyVisibility(int newVisibility) {
                // When the panel has fully hidden, the overlay goes too, so it cannot be left
                // covering the screen.
                if (newVisibility == View.GONE) {
                    popupLayout.setVisibility(View.GONE);
                }
            }
        };

        // Tapping the overlay hides it, slides the panel out and marks the panel closed for
        // onBackPressed.
        popupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupLayout.setVisibility(View.GONE);
                slidePanel.hide();
                panelClosed = true;
            }
        });

        // An empty list means prices are not loaded yet, so the presenter gets the views to fill
        // from the server. The other branch reads indexes 0 to 2, so it relies on the list holding
        // at least three entries whenever it is not empty.
        if (ApiConfig.talkEntries.size() == 0) {

            creditsPresenter = new CreditsPresenter(AddCredits.this, creditAmount1Button, creditAmount2Button, creditAmount3Button, creditValueText, priceText);
            creditsPresenter.getTalkValueFromServer();
        } else {

            creditAmount1Button.setText(ApiConfig.talkEntries.get(0).credits);
            creditValueText.setText(ApiConfig.talkEntries.get(0).credits);

            creditAmount2Button.setText(ApiConfig.talkEntries.get(1).credits);
            creditAmount3Button.setText(ApiConfig.talkEntries.get(2).credits);

            priceText.setText(ApiConfig.talkEntries.get(0).localPrice);
        }
        creditAmount1Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With an empty list the selection styling still changes, then get(0) throws and
                // the catch leaves both labels with their previous text.
                try {
                    creditAmount1Button.setBackgroundResource(R.drawable.credit_selected);
                    creditAmount2Button.setBackgroundResource(R.drawable.credit_unselected);
                    creditAmount3Button.setBackgroundResource(R.drawable.credit_unselected);

                    creditAmount1Button.setTextColor(Color.WHITE);
                    creditAmount2Button.setTextColor(getResources().getColor(R.color.ColorPrimary));
                    creditAmount3Button.setTextColor(getResources().getColor(R.color.ColorPrimary));
                    creditValueText.setText(ApiConfig.talkEntries.get(0).credits);

                    priceText.setText(ApiConfig.talkEntries.get(0).localPrice);
                } catch (Exception e) {
                }
            }
        });

        creditAmount2Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Same pattern as the first button, selecting entry 1 and resetting the other
                    // two buttons to the unselected look.
                    creditAmount2Button.setBackgroundResource(R.drawable.credit_selected);
                    creditAmount1Button.setBackgroundResource(R.drawable.credit_unselected);
                    creditAmount3Button.setBackgroundResource(R.drawable.credit_unselected);

                    creditAmount2Button.setTextColor(Color.WHITE);
                    creditAmount1Button.setTextColor(getResources().getColor(R.color.ColorPrimary));
                    creditAmount3Button.setTextColor(getResources().getColor(R.color.ColorPrimary));
                    creditValueText.setText(ApiConfig.talkEntries.get(1).credits);
                    priceText.setText(ApiConfig.talkEntries.get(1).localPrice);

                    priceText.setText(ApiConfig.talkEntries.get(1).localPrice);
                } catch (Exception e) {
                }
            }
        });

        creditAmount3Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Same pattern again for entry 2.
                    creditAmount3Button.setBackgroundResource(R.drawable.credit_selected);
                    creditAmount2Button.setBackgroundResource(R.drawable.credit_unselected);
                    creditAmount1Button.setBackgroundResource(R.drawable.credit_unselected);
                    creditAmount3Button.setTextColor(Color.WHITE);
                    creditAmount2Button.setTextColor(getResources().getColor(R.color.ColorPrimary));
                    creditAmount1Button.setTextColor(getResources().getColor(R.color.ColorPrimary));
                    creditValueText.setText(ApiConfig.talkEntries.get(2).credits);
                    priceText.setText(ApiConfig.talkEntries.get(2).localPrice);

                    priceText.setText(ApiConfig.talkEntries.get(2).localPrice);
                } catch (Exception e) {
                }

            }
        });

        addCreditsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The analytics event is logged on every tap, before the selection check, so taps
                // that only produce the toast are counted too.
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "100");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "credits_purchase");
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "add_credits");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                // A credits label of "0" counts as no package chosen; only a toast is shown and
                // the screen stays.
                if (creditValueText.getText().toString().equals("0")) {

                    MessageNotifier messageNotifier = new MessageNotifier(AddCredits.this, "Please select any Credits", Toast.LENGTH_LONG);
                    messageNotifier.showToast();

                } else {
                    // The extras first take the displayed label texts. A label of "5", "10" or
                    // "15" then replaces them with entry 0, 1 or 2 from talkEntries, so for
                    // example "10" sends the credits and localPrice of entry 1.
                    Intent paymentOptionIntent = new Intent(AddCredits.this, PaymentOptions.class);
                    paymentOptionIntent.putExtra("Credits", creditValueText.getText().toString());
                    paymentOptionIntent.putExtra("LocalPrice", priceText.getText().toString());
                    paymentOptionIntent.putExtra("PageName", "Add Credits");
                    if (creditValueText.getText().toString().equals("5")) {


                        paymentOptionIntent.putExtra("Credits", ApiConfig.talkEntries.get(0).credits);
                        paymentOptionIntent.putExtra("LocalPrice", ApiConfig.talkEntries.get(0).localPrice);


                    } else if (creditValueText.getText().toString().equals("10")) {


                        paymentOptionIntent.putExtra("Credits", ApiConfig.talkEntries.get(1).credits);
                        paymentOptionIntent.putExtra("LocalPrice", ApiConfig.talkEntries.get(1).localPrice);

                    } else if (creditValueText.getText().toString().equals("15")) {


                        paymentOptionIntent.putExtra("Credits", ApiConfig.talkEntries.get(2).credits);
                        paymentOptionIntent.putExtra("LocalPrice", ApiConfig.talkEntries.get(2).localPrice);

                    }
                    // Finishing here means back from PaymentOptions does not return to this
                    // screen.
                    startActivity(paymentOptionIntent);
                    finish();
                }
            }
        });

        creditCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Here only the labels "2", "5" and "7" map to entries 0, 1 and 2. Any other label
                // starts PaymentOptions with no Credits or LocalPrice extras.
                Intent paymentOptionIntent = new Intent(AddCredits.this, PaymentOptions.class);
                if (creditValueText.getText().toString().equals("2")) {
                    paymentOptionIntent.putExtra("Credits", ApiConfig.talkEntries.get(0).credits);
                    paymentOptionIntent.putExtra("LocalPrice", ApiConfig.talkEntries.get(0).localPrice);


                } else if (creditValueText.getText().toString().equals("5")) {
                    paymentOptionIntent.putExtra("Credits", ApiConfig.talkEntries.get(1).credits);
                    paymentOptionIntent.putExtra("LocalPrice", ApiConfig.talkEntries.get(1).localPrice);

                } else if (creditValueText.getText().toString().equals("7")) {
                    paymentOptionIntent.putExtra("Credits", ApiConfig.talkEntries.get(2).credits);
                    paymentOptionIntent.putExtra("LocalPrice", ApiConfig.talkEntries.get(2).localPrice);

                }


                startActivity(paymentOptionIntent);
                finish();
            }
        });

        backArrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

    }

    /**
     * Finishes the activity first, then, if the panel is marked open, also hides the overlay and
     * the panel and marks them closed.
     */
    @Override
    public void onBackPressed() {
        finish();
        if (!panelClosed) {
            popupLayout.setVisibility(View.GONE);
            slidePanel.hide();
            panelClosed = true;
        }
    }
}
