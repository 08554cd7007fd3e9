/*
 * Collects card details from a form fragment, checks the fields one at a time, and turns them into
 * a Stripe card token that is passed to a PaymentProcessor method chosen by the page that opened
 * this screen. The intent extras read in onCreate set pageName, creditsAmount, localPrice and
 * didNumberId, and pageName then decides which branch of the Done handler and of processCard runs.
 * On purchase pages, Done opens a slide-up panel whose Proceed and Save-and-Proceed buttons, wired
 * in onResume, show a price confirmation and then call processCard with saveFlag "false" or
 * "true". The static backAllowed flag makes the back key close that panel while it is open,
 * instead of finishing the activity.
 */
package com.taltador;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltador.buddy.R;
import com.taltador.buddyFragments.PaymentFormFragment;
import com.taltador.buddySupportMods.BuddyStore;
import com.taltador.buddySupportMods.LoadingDialog;
import com.taltador.buddySupportMods.SlidePanel;
import com.taltador.buddySupportMods.TalkStore;
import com.taltador.model.CardFormData;
import com.taltador.payment.PaymentProcessor;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

/**
 * Holds view references and the purchase details taken from the intent. creditsAmount, localPrice,
 * backAllowed and instance are static, so they are shared by every instance of this activity and
 * keep their values after an instance is gone.
 */
public class PaymentActivity extends FragmentActivity {
    private SlidePanel slideUpPanel;
    private View slideUpView;
    /**
     * True when the back key may finish the activity. Done sets it to false while the slide-up
     * panel is shown, and a tap on popupLayout or a back press sets it to true again. onCreate
     * does not reset it because it is static, so a new instance starts with whatever value the
     * last one left.
     */
    private static Boolean backAllowed = true;
    /**
     * Id of the most recent token, written in the token callbacks just before it is handed to the
     * processor.
     */
    String tokenId;
    TextView headerText;
    /**
     * Read from the "Credits" extra, then shown in the confirmation text and sent to the
     * processor.
     */
    public static String creditsAmount;
    /**
     * Read from the "LocalPrice" extra and used only in the confirmation message.
     */
    public static String localPrice;
    LinearLayout popupLayout, layBackArrow;
    Button btnDone, btnProceed, btnSaveAndProceed;
    TalkStore paymentHelper;
    /**
     * Passed as a string, "true" or "false", to the processor. The setup branch and
     * Save-and-Proceed set "true", and Proceed sets "false".
     */
    String saveFlag = "";
    /**
     * From the "PageName" extra. PaymentSetUp, AddPack, AddDeal and DIDNumber each choose a branch
     * in Done and in processCard, and any other value takes the default credits path.
     */
    String pageName = null;
    /**
     * Filled only when pageName is DIDNumber. Otherwise it stays the empty string.
     */
    String didNumberId = "";
    BuddyStore userProfile;
    /**
     * Replaced on each showLoadingDialog call. The token callbacks dismiss its inner dialog, so
     * showLoadingDialog must run before createToken is called.
     */
    LoadingDialog loadingDialog;
    /**
     * Static reference to the most recently created activity, assigned in onCreate.
     */
    public static PaymentActivity instance;
    private View dimView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing the same constant as both value and mask sets only that one window flag and
        // leaves the others unchanged.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING, WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING);
        // Status and navigation bar colours can only be set on API 21 and later. Older devices
        // keep the theme's own bar colours and background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            Drawable background = getResources().getDrawable(R.drawable.action_back_gradient);
            // Bar colours set on the window take effect only while this flag is on, so it must be
            // added before the two colour calls.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(getResources().getColor(android.R.color.white));
            // With a transparent status bar, this gradient background shows through behind it.
            window.setBackgroundDrawable(background);
        }
        setContentView(R.layout.payment_activity);
        // Assigned after setContentView, so the activity that the static reference points to
        // already has its views inflated.
        instance = this;
        headerText = findViewById(R.id.header_text);
        headerText.setText(getResources().getString(R.string.enter_card_details));
        btnDone = this.findViewById(R.id.btnPaymentDone);
        btnProceed = this.findViewById(R.id.btnProceed);
        btnSaveAndProceed = this.findViewById(R.id.btnSaveAndProceed);
        popupLayout = findViewById(R.id.layout_popup);
        slideUpView = findViewById(R.id.content_slide_up_view);
        dimView = (View) findViewById(R.id.view);
        layBackArrow = findViewById(R.id.LayImgBackArrow);
        paymentHelper = new TalkStore(PaymentActivity.this);
        userProfile = new BuddyStore(PaymentActivity.this);
        // With no extras, every static field keeps what an earlier instance stored and pageName
        // stays null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            creditsAmount = bundle.getString("Credits");
            localPrice = bundle.getString("LocalPrice");
            pageName = bundle.getString("PageName");
            // The DID number id is read only for that page. Other pages leave didNumberId empty.
            if (pageName.equals("DIDNumber")) {
                try {
                    didNumberId = bundle.getString("DIDNumberID");
                } catch (Exception e) {

                }
            }
        }
        // The panel wraps the slide-up view and is hidden at once, so the card form is what shows
        // first and only Done brings the panel up.
        slideUpPanel = new SlidePanel(slideUpView);
        slideUpPanel.hideImmediately();
        // A tap on the popup backdrop closes the panel and lets back finish again. These are the
        // same steps as the else branch of onBackPressed.
        popupLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupLayout.setVisibility(View.GONE);
                slideUpPanel.hide();
                backAllowed = true;
            }

        });
        // Checks the fields in a fixed order: number, month, year, CVC, name, address, city, zip,
        // then email. The first field that fails shows its own dialog and stops the check, so one
        // tap gives at most one dialog. An empty check means exactly "", so a field holding only
        // spaces passes. The inputs are static fields of PaymentFormFragment, so the fragment must
        // have set them before Done is tapped.
        btnDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (PaymentFormFragment.cardNumberInput.getText().toString().equalsIgnoreCase("")) {
                    // Each error dialog uses the shared common layout with no title bar. It cannot
                    // be closed by tapping outside, so only its OK button dismisses it.
                    final Dialog dialog = new Dialog(PaymentActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.frendy_common_dialog);
                    dialog.setCanceledOnTouchOutside(false);
                    TextView heading = dialog.findViewById(R.id.txtHeading);
                    heading.setText(getResources().getString(R.string.validationErrors));
                    TextView txtMsg = dialog.findViewById(R.id.txtMessage);
                    Button btnok = dialog.findViewById(R.id.btnOk);
                    txtMsg.setText(PaymentActivity.this.getResources().getString(R.string.enter_card_number));

                    btnok.setText(getResources().getString(R.string.ok));
                    btnok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else if (PaymentFormFragment.cardMonthInput.getText().toString().equalsIgnoreCase("")) {
                    final Dialog dialog = new Dialog(PaymentActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.frendy_common_dialog);
                    dialog.setCanceledOnTouchOutside(false);
                    TextView heading = dialog.findViewById(R.id.txtHeading);
                    heading.setText(getResources().getString(R.string.validationErrors));
                    TextView txtMsg = dialog.findViewById(R.id.txtMessage);
                    Button btnok = dialog.findViewById(R.id.btnOk);
                    txtMsg.setText(PaymentActivity.this.getResources().getString(R.string.enter_card_ex));

                    btnok.setText(getResources().getString(R.string.ok));
                    btnok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else if (PaymentFormFragment.cardYearInput.getText().toString().equalsIgnoreCase("")) {
                    final Dialog dialog = new Dialog(PaymentActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.frendy_common_dialog);
                    dialog.setCanceledOnTouchOutside(false);
                    TextView heading = dialog.findViewById(R.id.txtHeading);
                    heading.setText(getResources().getString(R.string.validationErrors));
                    TextView txtMsg = dialog.findViewById(R.id.txtMessage);
                    Button btnok = dialog.findViewById(R.id.btnOk);
                    txtMsg.setText(PaymentActivity.this.getResources().getString(R.string.enter_year));

                    btnok.setText(getResources().getString(R.string.ok));
                    btnok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else if (PaymentFormFragment.cardCvcInput.getText().toString().equalsIgnoreCase("")) {
                    final Dialog dialog = new Dialog(PaymentActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.frendy_common_dialog);
                    dialog.setCanceledOnTouchOutside(false);
                    TextView heading = dialog.findViewById(R.id.txtHeading);
                    heading.setText(getResources().getString(R.string.validationErrors));
                    TextView txtMsg = dialog.findViewById(R.id.txtMessage);
                    Button btnok = dialog.findViewById(R.id.btnOk);
                    txtMsg.setText(PaymentActivity.this.getResources().getString(R.string.enter_cvc));

                    btnok.setText(getResources().getString(R.string.ok));
                    btnok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else if (PaymentFormFragment.cardNameInput.getText().toString().equalsIgnoreCase("")) {
                    final Dialog dialog = new Dialog(PaymentActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.frendy_common_dialog);
                    dialog.setCanceledOnTouchOutside(false);
                    TextView heading = dialog.findViewById(R.id.txtHeading);
                    heading.setText(getResources().getString(R.string.validationErrors));
                    TextView txtMsg = dialog.findViewById(R.id.txtMessage);
                    Button btnok = dialog.findViewById(R.id.btnOk);
                    txtMsg.setText(PaymentActivity.this.getResources().getString(R.string.enter_name));

                    btnok.setText(getResources().getString(R.string.ok));
                    btnok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else if (PaymentFormFragment.cardAddressInput.getText().toString().equalsIgnoreCase("")) {
                    final Dialog dialog = new Dialog(PaymentActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.frendy_common_dialog);
                    dialog.setCanceledOnTouchOutside(false);
                    TextView heading = dialog.findViewById(R.id.txtHeading);
                    heading.setText(getResources().getString(R.string.validationErrors));
                    TextView txtMsg = dialog.findViewById(R.id.txtMessage);
                    Button btnok = dialog.findViewById(R.id.btnOk);
                    txtMsg.setText(PaymentActivity.this.getResources().getString(R.string.enter_address));

                    btnok.setText(getResources().getString(R.string.ok));
                    btnok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else if (PaymentFormFragment.cardCityInput.getText().toString().equalsIgnoreCase("")) {
                    final Dialog dialog = new Dialog(PaymentActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.frendy_common_dialog);
                    dialog.setCanceledOnTouchOutside(false);
                    TextView heading = dialog.findViewById(R.id.txtHeading);
                    heading.setText(getResources().getString(R.string.validationErrors));
                    TextView txtMsg = dialog.findViewById(R.id.txtMessage);
                    Button btnok = dialog.findViewById(R.id.btnOk);
                    txtMsg.setText(PaymentActivity.this.getResources().getString(R.string.enter_city));

                    btnok.setText(getResources().getString(R.string.ok));
                    btnok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else if (PaymentFormFragment.cardZipCodeInput.getText().toString().equalsIgnoreCase("")) {
                    final Dialog dialog = new Dialog(PaymentActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.frendy_common_dialog);
                    dialog.setCanceledOnTouchOutside(false);
                    TextView heading = dialog.findViewById(R.id.txtHeading);
                    heading.setText(getResources().getString(R.string.validationErrors));
                    TextView txtMsg = dialog.findViewById(R.id.txtMessage);
                    Button btnok = dialog.findViewById(R.id.btnOk);
                    txtMsg.setText(PaymentActivity.this.getResources().getString(R.string.enter_zip_code));
                    btnok.setText(getResources().getString(R.string.ok));
                    btnok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else if (!PaymentFormFragment.isValidEmail(PaymentFormFragment.cardEmailInput.getText().toString().trim())) {
                    final Dialog dialog = new Dialog(PaymentActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.frendy_common_dialog);
                    dialog.setCanceledOnTouchOutside(false);
                    TextView heading = dialog.findViewById(R.id.txtHeading);
                    heading.setText(getResources().getString(R.string.validationErrors));
                    TextView txtMsg = dialog.findViewById(R.id.txtMessage);
                    Button btnok = dialog.findViewById(R.id.btnOk);
                    txtMsg.setText(PaymentActivity.this.getResources().getString(R.string.enter_email));
                    btnok.setText(getResources().getString(R.string.ok));
                    btnok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {

                    // The setup page only saves the card with Stripe, no purchase is made
                    if (pageName.equals("PaymentSetUp")) {
                        // The setup page always asks for the card to be saved, so the flag is
                        // "true" here.
                        saveFlag = "true";
                        // Local copies let the anonymous callback use these values. flag holds
                        // saveFlag as it is now, so a later change to the field does not affect
                        // the callback.
                        PaymentActivity activity = PaymentActivity.this;
                        CardFormData data = PaymentFormFragment.cardData;
                        String flag = saveFlag;
                        Card card = new Card(data.getNumber(),
                                data.getExpMonth(),
                                data.getExpYear(),
                                data.getCvc(),
                                data.getName(),
                                data.getAddressLine1(),
                                null,
                                data.getAddressCity(),
                                null,
                                data.getAddressZip(),
                                data.getAddressCountry(),
                                null);
                        // If the whole-card check fails, the else-if chain names the first part
                        // that fails: number, then expiry date, then CVC. If all three pass on
                        // their own, a general message is shown.
                        if (card.validateCard()) {
                            // The loading dialog is shown before the token request, and both
                            // callbacks dismiss it.
                            activity.showLoadingDialog();
                            // createToken returns at once. One of the two callbacks runs later
                            // with the outcome.
                            new Stripe(activity).createToken(card, "YOUR_STRIPE_PUBLISHABLE_KEY", new TokenCallback() {
                                public void onSuccess(Token token) {
                                    activity.tokenId = token.getId();
                                    activity.loadingDialog.loadingDialog.dismiss();
                                    PaymentProcessor processor = new PaymentProcessor(activity, activity.userProfile);
                                    // The setup path sends only the token, the flag and the
                                    // username, with no amount.
                                    processor.processStripeSaveCard(activity.tokenId, flag, activity.userProfile.getUsername());
                                }

                                public void onError(Exception error) {
                                    // On failure the library's localized message appears in the
                                    // error dialog, which carries the validation heading.
                                    activity.showError(error.getLocalizedMessage());
                                    activity.loadingDialog.loadingDialog.dismiss();
                                }
                            });
                        }else if(!card.validateNumber()){
                            activity.showError("The card number that you entered is invalid");
                        } else if(!card.validateExpiryDate()){
                            activity.showError("The expiration date that you entered is invalid");
                        } else if(!card.validateCVC()){
                            activity.showError("The CVC code that you entered is invalid");
                        } else {
                            activity.showError("The card details that you entered are invalid");
                        }
                    } else if (pageName.equals("AddPack") || pageName.equals("AddDeal") || pageName.equals("DIDNumber")) {
                        // Stops the back key from finishing the activity while the panel is open.
                        backAllowed = false;
                        btnProceed.setVisibility(View.GONE);
                        slideUpPanel.show();
                        popupLayout.setVisibility(View.VISIBLE);
                        // INVISIBLE keeps Done's space in the layout. notifyVisibility makes it
                        // visible again when the panel reports GONE.
                        btnDone.setVisibility(View.INVISIBLE);
                    } else {
                        backAllowed = false;
                        slideUpPanel.show();
                        popupLayout.setVisibility(View.VISIBLE);
                        btnDone.setVisibility(View.INVISIBLE);
                    }


                }
            }
        });
        // notifyProgress turns panel progress into the dim view's alpha. On a 0 to 100 scale,
        // alpha goes from 1 at 0 to 0 at 100. For example, 25 gives 1 - 0.25 = 0.75.
        slideUpPanel.listener = new SlidePanel.SlideListener() {
            @Override
            public void notifyProgress(float progress) {
                dimView.setAlpha(1.0f - progress / 100.0f);
            }

            @Override
            public void notifyVisibility(int visibility) {
                // When the panel becomes GONE, the popup is hidden and Done is shown again,
                // undoing what the Done handler did.
                if (visibility == View.GONE) {
                    popupLayout.setVisibility(View.GONE);
                    btnDone.setVisibility(View.VISIBLE);
                }
            }
        };
        // The back arrow finishes the activity directly and does not check backAllowed. onResume
        // sets the same listener again.
        layBackArrow = (LinearLayout) findViewById(R.id.LayImgBackArrow);
        layBackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // These listeners are set in onResume, so they are attached again each time the activity
        // resumes, and each new listener replaces the last.
        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is hidden before the confirmation dialog appears, so the dialog stands
                // alone.
                slideUpPanel.hide();
                final Dialog dialog = new Dialog(PaymentActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.frendy_common_dialog);
                dialog.setCanceledOnTouchOutside(false);
                TextView heading = dialog.findViewById(R.id.txtHeading);
                heading.setText(R.string.alert);
                TextView txtMsg = dialog.findViewById(R.id.txtMessage);
                Button btnok = dialog.findViewById(R.id.btnOk);
                // The text is the about_purchase string, the amount, the worth string and the
                // price, joined by single spaces. With creditsAmount "100" and localPrice "4.99",
                // it reads about_purchase, then 100, then worth, then 4.99.
                txtMsg.setText(getResources().getString(R.string.about_purchase) + " " + creditsAmount + " " + getResources().getString(R.string.worth) + " " + localPrice);
                btnok.setText(getResources().getString(R.string.ok));
                btnok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Proceed passes "false" as the save choice. Save-and-Proceed below passes
                        // "true".
                        saveFlag = "false";
                        // cardData is read when OK is tapped, so any edits made after Done still
                        // reach processCard.
                        processCard(PaymentFormFragment.cardData,saveFlag);
                    }
                });
                dialog.show();
            }

        });
        btnSaveAndProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideUpPanel.hide();
                final Dialog dialog = new Dialog(PaymentActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.frendy_common_dialog);
                dialog.setCanceledOnTouchOutside(false);
                TextView heading = dialog.findViewById(R.id.txtHeading);
                heading.setText(getResources().getString(R.string.alert));
                TextView txtMsg = dialog.findViewById(R.id.txtMessage);
                Button btnok = dialog.findViewById(R.id.btnOk);
                txtMsg.setText(getResources().getString(R.string.about_purchase) + " " + creditsAmount + " " + getResources().getString(R.string.worth) + " " + localPrice);
                btnok.setText(getResources().getString(R.string.ok));
                btnok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        saveFlag = "true";
                        processCard(PaymentFormFragment.cardData,saveFlag);
                    }
                });
                dialog.show();
            }

        });
        // Sets the back arrow's listener again with the same finish behaviour as in onCreate.
        layBackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds a Card from the form data, validates it, asks Stripe for a token, and sends the token
     * to a processor chosen by pageName. flag is final so the token callback can read it.
     */
    public final void processCard(CardFormData data, final String flag) {
        Card card = new Card(data.getNumber(),
                data.getExpMonth(),
                data.getExpYear(),
                data.getCvc(),
                data.getName(),
                data.getAddressLine1(),
                null,
                data.getAddressCity(),
                null,
                data.getAddressZip(),
                data.getAddressCountry(),
                null);
        if (card.validateCard()) {
            // Must come before createToken, because both callbacks dismiss loadingDialog.
            showLoadingDialog();

            Stripe stripe = new Stripe(PaymentActivity.this);
            // The token request runs asynchronously, and the routing below happens only in
            // onSuccess.
            stripe.createToken(card, "YOUR_STRIPE_PUBLISHABLE_KEY", new TokenCallback() {
                public void onSuccess(Token token) {
                    tokenId = token.getId();
                    // The loading dialog is dismissed before the processor is started, so any UI
                    // the processor opens is not hidden behind it.
                    loadingDialog.loadingDialog.dismiss();
                    // AddPack and AddDeal share one processor call tagged "PackOrDeal". DIDNumber
                    // is tagged "DIDNumber" and also passes didNumberId.
                    if (pageName.equals("AddPack") || pageName.equals("AddDeal")) {
                        PaymentProcessor processor = new PaymentProcessor(PaymentActivity.this, tokenId, flag, data.getEmail(), creditsAmount, userProfile, "PackOrDeal");
                        processor.processPackDealPayment();
                    } else if (pageName.equals("DIDNumber")) {
                        PaymentProcessor processor = new PaymentProcessor(PaymentActivity.this, tokenId, flag, data.getEmail(), creditsAmount, userProfile, "DIDNumber");
                        processor.processDidPayment(didNumberId);
                    } else {
                        // Any other page uses the credits path. It passes the account number,
                        // username and country code from userProfile, together with the amount,
                        // email, token and flag.
                        PaymentProcessor processor = new PaymentProcessor(PaymentActivity.this, userProfile);
                        processor.processStripePayment(userProfile.getAccountNo(), creditsAmount, userProfile.getUsername(), userProfile.getCountryCode(), data.getEmail(), tokenId, flag);
                    }
                }
                // Token errors are shown, and then the loading dialog is dismissed.
                public void onError(Exception error) {
                    showError(error.getLocalizedMessage());
                    loadingDialog.loadingDialog.dismiss();
                }
            });
        } else if(!card.validateNumber()){
            showError("The card number that you entered is invalid");
        } else if(!card.validateExpiryDate()){
            showError("The expiration date that you entered is invalid");
        } else if(!card.validateCVC()){
            showError("The CVC code that you entered is invalid");
        } else {
            showError("The card details that you entered are invalid");
        }
    }

    /**
     * Creates a new LoadingDialog with an empty message each time and stores it in the field,
     * replacing any earlier one.
     */
    final void showLoadingDialog() {
        loadingDialog = new LoadingDialog(PaymentActivity.this, "");
        loadingDialog.show();
    }

    /**
     * Shows a message in the common dialog under the validation heading. It is used for both local
     * card checks and token-request errors.
     */
    final void showError(String errorMessage) {
        final Dialog dialog = new Dialog(PaymentActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.frendy_common_dialog);
        dialog.setCanceledOnTouchOutside(false);
        TextView txtMsg = dialog.findViewById(R.id.txtMessage);
        TextView heading = dialog.findViewById(R.id.txtHeading);
        heading.setText(getResources().getString(R.string.validationErrors));
        Button btnok = dialog.findViewById(R.id.btnOk);
        txtMsg.setText(errorMessage);
        btnok.setText(getResources().getString(R.string.ok));
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * While the panel is open, the first back press closes it and sets backAllowed to true again.
     * The next back press finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (backAllowed) {
            finish();
        } else {
            popupLayout.setVisibility(View.GONE);
            slideUpPanel.hide();
            backAllowed = true;
        }
    }
}
