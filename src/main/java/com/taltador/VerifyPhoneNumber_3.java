/*
 * Runs the screen where a user confirms a phone number with a six-digit code that arrives by SMS
 * or through a missed call. A 60-second resend countdown starts in onCreate; when it ends, the
 * user can request the code again. A missed-call countdown then has to run out before the
 * missed-call route can be chosen. Codes come in as local broadcasts that otpReceiver writes into
 * one of two input fields. Each field's watcher sends a full seven-character entry to OtpSender.
 * The back key is ignored until a 16-second timer, started by the missed-call request, has
 * finished.
 */
package com.taltador;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.taltador.buddy.R;
import com.taltador.buddySupportMods.ComponentToggle;
import com.taltador.buddySupportMods.MissedCallBroadCastReceiver;
import com.taltador.buddySupportMods.SmsBroadCastReceiver;
import com.taltador.verification.OtpSender;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;

public class VerifyPhoneNumber_3 extends Activity {


    /**
     * Both countdowns use resendTimeoutMs (60 s) and tick every second; backTimeoutMs (16 s)
     * delays back navigation. lastOtp starts empty, so the first full entry never matches it and
     * is always sent.
     */
    public VerifyPhoneNumber_3() {
        this.resendTimeoutMs = 60000;
        this.backTimeoutMs = 16000;
        this.tickIntervalMs = 1000;
        this.timerRunning = false;
        this.resendPressed = false;
        this.missCallStarted = false;
        this.backAllowed = false;
        this.lastOtp = "";
    }

    String smsOtp;
    String missCallOtp;
    /**
     * These views and the animation are static, so they hold one value shared by all instances,
     * and each onCreate replaces them.
     */
    public static EditText otpEditText;

    TextView messageText;

    TextView timerText;
    Button resendButton;
    Button missCallButton;
    TextView codeHintText;
    RelativeLayout timerLayout;
    RelativeLayout otpInputLayout;
    RelativeLayout missCallInputLayout;
    MissCallTimer missCallTimer;
    BackEnableTimer backTimer;
    public static EditText missCallEditText;

    OtpSender otpSession;
    public static ImageView loadImage;
    public static AnimationDrawable loadingAnimation;
    /**
     * Last seven-character text seen by either input watcher. Both watchers share it, so typing
     * the same text again does not send it for checking again.
     */
    String lastOtp;

    public static View revealView;

    public static View revealLayout;

    private final long resendTimeoutMs;
    private final long backTimeoutMs;
    private final long tickIntervalMs;
    /**
     * timerRunning, resendPressed and missCallStarted each flip on every call of the branch that
     * reads them. backAllowed is set by BackEnableTimer and cleared by onBackPressed.
     */
    private boolean timerRunning;
    private boolean resendPressed;
    private boolean missCallStarted;
    private boolean backAllowed;

    ResendTimer resendTimer;

    String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        // Requests a full-screen window with no title bar before setContentView, because window
        // features must be requested before content is added.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.verifyphonenumber);
        ButterKnife.bind(this);


        this.otpEditText = (EditText) this.findViewById(R.id.edittext_otp);
        this.messageText = (TextView) this.findViewById(R.id.msg);
        this.resendButton = (Button) this.findViewById(R.id.btn_resendotp);
        this.timerText = (TextView) this.findViewById(R.id.txtview_timer);
        this.missCallButton = (Button) this.findViewById(R.id.btn_misscall);
        this.otpInputLayout = (RelativeLayout) this.findViewById(R.id.input_otp_msg);
        this.missCallInputLayout = (RelativeLayout) this.findViewById(R.id.input_otp_misscall);
        this.missCallEditText = (EditText) this.findViewById(R.id.edittext_otp_miss);
        this.codeHintText = (TextView) this.findViewById(R.id.enterVerificationCode);
        this.timerLayout = (RelativeLayout) this.findViewById(R.id.layout_timer_otp);
        this.resendTimer = new ResendTimer();
        this.loadImage = (ImageView) this.findViewById(R.id.load_image);


        this.revealView = this.findViewById(R.id.linear_reval);
        this.revealView.setVisibility(View.INVISIBLE);
        this.revealLayout = this.findViewById(R.id.linear_View_reveal);

        // Five views slide in one after another, each starting further right and taking longer:
        // 1000 px over 1 s up to 3500 px over 3.5 s.
        slideIn(loadImage, 1000, 1000);
        slideIn(codeHintText, 1500, 1500);
        slideIn(otpInputLayout, 2000, 2000);
        slideIn(this.messageText, 3000, 3000);
        slideIn(timerLayout, 3500, 3500);


        // A new instance has timerRunning false, so the resend countdown starts here. The resend
        // button stays disabled until ResendTimer.onFinish enables it.
        if (!this.timerRunning) {
            this.resendTimer.start();
            this.resendButton.setEnabled(false);
            this.timerRunning = true;
        } else {
            this.resendTimer.cancel();
            this.timerRunning = false;
        }

        Bundle bundle = getIntent().getExtras();

        // If the intent has no extras, phoneNumber stays null and the message below shows "+null".
        if (bundle != null) {
            this.phoneNumber = bundle.getString("phonenumber");
        }

        this.loadImage = (ImageView) this.findViewById(R.id.load_image);

        this.messageText.setText(getResources().getString(R.string.sent_to_code) + " +" + phoneNumber + ". " + getResources().getString(R.string.code_in));


        // Handles the local broadcasts registered in onStart. The "type" extra chooses which field
        // gets the code, written as two halves joined by a dash so it reaches the seven-character
        // length the watchers act on.
        otpReceiver = new BroadcastReceiver() {
            @SuppressLint("NewApi")
            @Override
            public void onReceive(Context context, Intent intent) {

                final String otpType = intent.getStringExtra("type");

                if (otpType.equalsIgnoreCase("sms")) {

                    smsOtp = intent.getStringExtra("smsotp");

                    // For "123456", middle is 3, so the field gets "123-456". setText reports
                    // seven inserted characters, so the watcher's three-character dash rule does
                    // not fire.
                    int middle = smsOtp.length() / 2;
                    String firstHalf = smsOtp.substring(0, middle);

                    String secondHalf = smsOtp.substring(middle);

                    otpEditText.setText(firstHalf + "-" + secondHalf);
                    
                } else if (otpType.equalsIgnoreCase("miscall")) {

                    missCallOtp = intent.getStringExtra("misscallotp");
                    // Keeps at most the last six characters: a ten-character value keeps its final
                    // six, and a shorter one is kept whole. The value is written to the field only
                    // if it contains OtpSender.otpStart.
                    String lastDigits = missCallOtp.substring(Math.max(missCallOtp.length() - 6, 0));

                    int middle = lastDigits.length() / 2;
                    String[] strings = {lastDigits.substring(0, middle), lastDigits.substring(middle)};

                    if (missCallOtp.contains(OtpSender.otpStart))
                        missCallEditText.setText(strings[0] + "-" + strings[1]);
                }
            }
        };

        // Returning false from onCreateActionMode stops the text-selection action mode from
        // starting, so no copy or paste menu appears for this field. The missed-call field uses
        // the same callback.
        this.otpEditText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
        });

        this.otpEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Seven characters means three digits, the auto-inserted dash and three more
                // digits.
                if (otpEditText.getText().toString().length() == 7) {
                    startLoadingAnimation();
                    if (!lastOtp.equals(otpEditText.getText().toString())) {

                        // Removes dashes, plus signs, dots, carets, colons and commas, so
                        // "123-456" becomes "123456". The field is disabled while OtpSender checks
                        // the code.
                        smsOtp = otpEditText.getText().toString().replaceAll("[\\-\\+\\.\\^:,]", "");
                        otpEditText.setEnabled(false);
                        otpSession = new OtpSender(VerifyPhoneNumber_3.this, phoneNumber, smsOtp, (byte) 0);
                        otpSession.verifyOTP(); // verify the otp entered
                    }

                    // Updated even when the text matched, so a later edit back to this same text
                    // is not sent again.
                    lastOtp = otpEditText.getText().toString();
                } else {
                    // Below seven characters the spinner is reset and the field re-enabled.
                    // loadingAnimation stays null until startLoadingAnimation has run once, and
                    // any exception here is caught and ignored.
                    try {
                        loadingAnimation.stop();
                        loadImage.setBackgroundResource(R.drawable.loading_animation1);
                        otpEditText.setEnabled(true);
                    } catch (Exception e) {
                    }

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // After the third character is typed a dash is appended: "123" becomes "123-". The
                // append fires the watchers again at length 4, so it does not repeat. A deletion
                // back to three characters adds none.
                if (count > 0 && otpEditText.getText().toString().length() == 3) {
                    otpEditText.getText().append("-");


                }
            }
        });

        this.missCallEditText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
        });

        this.missCallEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (missCallEditText.getText().toString().length() == 7) {
                    startLoadingAnimation();

                    if (!lastOtp.equals(missCallEditText.getText().toString())) {
                        missCallOtp = missCallEditText.getText().toString().replaceAll("[\\-\\+\\.\\^:,]", "");

                        // Moves the cursor to the end of the entered text.
                        int missCallLength = missCallEditText.getText().length();
                        missCallEditText.setSelection(missCallLength);
                        // Drops the first character after punctuation is removed: "123-456"
                        // becomes "123456" and then "23456".
                        missCallOtp = missCallOtp.substring(1);

                        missCallEditText.setEnabled(false);
                        otpSession = new OtpSender(VerifyPhoneNumber_3.this, phoneNumber, missCallOtp, (byte) 0);
                        otpSession.verifyMissCall();
                    }

                    lastOtp = missCallEditText.getText().toString();
                } else {
                    try {
                        loadingAnimation.stop();
                        loadImage.setBackgroundResource(R.drawable.loading_animation1);
                        missCallEditText.setEnabled(true);
                    } catch (Exception e) {
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        this.resendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!resendPressed) {
                    // missCallTimer is created only in ResendTimer.onFinish, the only place that
                    // enables this button, so it exists by the time of the first press. The first
                    // press asks OtpSender to send again and swaps this button for a greyed,
                    // disabled missed-call button. MissCallTimer.onFinish re-enables that button.
                    missCallTimer.start();

                    otpSession = new OtpSender(VerifyPhoneNumber_3.this, phoneNumber, "resend");
                    otpSession.sendOtp(); // request the code again

                    resendPressed = true;
                    resendButton.setVisibility(View.GONE);
                    missCallButton.setVisibility(View.VISIBLE);

                    missCallButton.setTextColor(Color.GRAY);
                    missCallButton.setEnabled(false);
                } else {
                    missCallTimer.cancel();
                    resendPressed = false;
                }
            }
        });

        this.missCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Turns the SmsBroadCastReceiver toggle off and the MissedCallBroadCastReceiver
                // toggle on. The screen then switches from the SMS input layout to the missed-call
                // input layout.
                ComponentToggle smsToggle = new ComponentToggle(VerifyPhoneNumber_3.this, SmsBroadCastReceiver.class);
                smsToggle.disable();
                ComponentToggle callToggle = new ComponentToggle(VerifyPhoneNumber_3.this, MissedCallBroadCastReceiver.class);
                callToggle.enable();

                messageText.setText(getResources().getString(R.string.missed_received));
                otpInputLayout.setVisibility(View.GONE);
                missCallInputLayout.setVisibility(View.VISIBLE);
                missCallEditText.requestFocus();

                missCallButton.setTextColor(Color.GRAY);
                missCallButton.setEnabled(false);

                otpSession = new OtpSender(VerifyPhoneNumber_3.this, phoneNumber, "missed_call");
                otpSession.sendOtp();



                // A new BackEnableTimer is built on every press. On the first press it starts, and
                // back navigation stays blocked for its 16 seconds.
                backTimer = new BackEnableTimer();
                if (!missCallStarted) {
                    backTimer.start();
                    resendButton.setEnabled(false);
                    missCallStarted = true;
                } else {
                    backTimer.cancel();
                    missCallStarted = false;
                }


            }
        });

        // API client used to report the page view actions
        apiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Counts down backTimeoutMs. Its only effect is setting backAllowed when it finishes.
     */
    public final class BackEnableTimer extends CountDownTimer {

        public BackEnableTimer() {
            super(backTimeoutMs, tickIntervalMs);
        }

        @Override
        public final void onTick(long millisUntilFinished) {

        }

        @Override
        public final void onFinish() {
            backAllowed = true;
        }
    }

    /**
     * Shows the same countdown text as ResendTimer, but when it finishes it re-enables the
     * missed-call button instead of the resend button.
     */
    public final class MissCallTimer extends CountDownTimer {

        public MissCallTimer() {
            super(resendTimeoutMs, tickIntervalMs);
        }

        @Override
        public final void onTick(long millisUntilFinished) {
            // The label shows whole seconds one below the remaining time. With 59000 ms left,
            // (59000 - 1000) / 1000 shows "58s", and with 1500 ms left it shows "0s". Either "0s"
            // case turns the label grey.
            if (millisUntilFinished == tickIntervalMs) {
                timerText.setText("0s");
                timerText.setTextColor(Color.GRAY);
            } else {
                timerText.setText((millisUntilFinished - tickIntervalMs) / tickIntervalMs + "s");
                if (timerText.getText().toString().equalsIgnoreCase("0s")) {
                    timerText.setTextColor(Color.GRAY);
                } else {
                    timerText.setTextColor(Color.WHITE);
                }
            }
        }

        @Override
        public final void onFinish() {
            missCallButton.setTextColor(Color.WHITE);
            missCallButton.setEnabled(true);
        }
    }

    public final class ResendTimer extends CountDownTimer {

        public ResendTimer() {
            super(resendTimeoutMs, tickIntervalMs);
        }

        /**
         * Shows the same countdown label as MissCallTimer. It also keeps the resend button grey
         * until the label reaches "0s", then turns it white.
         */
        @Override
        public final void onTick(long millisUntilFinished) {
            if (millisUntilFinished == tickIntervalMs) {
                timerText.setText("0s");
                timerText.setTextColor(Color.GRAY);
                resendButton.setTextColor(Color.WHITE);
            } else {
                timerText.setText((millisUntilFinished - tickIntervalMs) / tickIntervalMs + "s");
                if (timerText.getText().toString().equalsIgnoreCase("0s")) {
                    timerText.setTextColor(Color.GRAY);
                    resendButton.setTextColor(Color.WHITE);
                } else {
                    timerText.setTextColor(Color.WHITE);
                    resendButton.setTextColor(Color.GRAY);
                }
            }
        }

        @Override
        public final void onFinish() {
            resendButton.setTextColor(Color.WHITE);
            resendButton.setEnabled(true);
            // Creates the timer that the resend click starts. A new one is made each time this
            // countdown finishes.
            missCallTimer = new MissCallTimer();
        }
    }

    /**
     * Builds a schema.org view action for this page. onStart passes it to AppIndex start, and
     * onStop passes it to AppIndex end.
     */
    private static Action buildAppIndexAction() {
        Thing object = new Thing.Builder().setName("VerifyPhoneNumber_3 Page").
                setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]")).build();

        return new Action.Builder("http://schema.org/ViewAction").setObject(object).
                setActionStatus("http://schema.org/CompletedActionStatus").build();
    }

    private BroadcastReceiver otpReceiver;

    private GoogleApiClient apiClient;

    @Override
    protected void onStart() {


        // Codes are received only between onStart and onStop, because the receiver is registered
        // here and removed in onStop.
        LocalBroadcastManager.getInstance(this).registerReceiver
                (otpReceiver, new IntentFilter("com.friendytalk.VerifyPhoneNumber_3"));

        super.onStart();
        this.apiClient.connect();
        AppIndex.AppIndexApi.start(this.apiClient, buildAppIndexAction());
    }

    @Override
    protected void onStop() {

        LocalBroadcastManager.getInstance(this).unregisterReceiver(otpReceiver);

        super.onStop();

        AppIndex.AppIndexApi.end(this.apiClient, buildAppIndexAction());
        this.apiClient.disconnect();
    }

    @Override
    public void onBackPressed() {

        // Back does nothing until BackEnableTimer has finished. After that, one press opens
        // PhoneNumber_2 and closes this screen, and the flag is cleared first.
        if (backAllowed) {
            backAllowed = false;
            Intent verificationIntent = new Intent(VerifyPhoneNumber_3.this, PhoneNumber_2.class);
            startActivity(verificationIntent);
            finish();

        }
    }


    public final void startLoadingAnimation() {
        // The background is replaced with the image_load drawable, which the cast assumes is an
        // AnimationDrawable. Its start is posted to the view's message queue, so it runs on the UI
        // thread after the work already queued there.
        loadImage.setBackgroundResource(R.drawable.image_load);
        loadingAnimation = (AnimationDrawable) loadImage.getBackground();
        loadImage.post(new Runnable() {
            public void run() {
                loadingAnimation.start();
            }
        });
    }

    /**
     * fromX is a pixel offset on the x axis. The view moves from fromX pixels right of its place
     * back to its place over duration milliseconds.
     */
    private static void slideIn(View view, int duration, int fromX) {
        TranslateAnimation slide = new TranslateAnimation(fromX, 0, 0, 0);
        slide.setDuration(duration);
        // keep the end position once the animation finishes
        slide.setFillAfter(true);
        // animation must be started explicitly
        slide.start();
        view.startAnimation(slide);
    }
}
