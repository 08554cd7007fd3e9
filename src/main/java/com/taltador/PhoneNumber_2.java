/*
 * Collects a phone number and country code, formats the number while it is typed, and starts phone
 * verification once the terms box is checked. Submitting, by button or by Enter or D-pad center in
 * the field, strips separators and compares country code plus digits with the number received in
 * the "PhoneNumber" extra. A match verifies that number through OtpVerifier with verify type
 * "auto", on the porting path when ApiConfig.porting is set. Any other number asks OtpVerifier to
 * send a code, with verify type "otp". The form rows slide in one after another when the screen
 * opens.
 */
package com.taltador;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.taltador.buddy.R;
import com.taltador.buddyLibs.AppConfig;
import com.taltador.buddySupportMods.ApiConfig;
import com.taltador.buddySupportMods.BuddyStore;
import com.taltador.buddySupportMods.CountryCodePicker;
import com.taltador.buddySupportMods.MessageNotifier;
import com.taltador.otp.OtpVerifier;

public class PhoneNumber_2 extends AppCompatActivity {

    EditText phoneNumberInput;
    TextView termsText;
    Button submitButton;
    String selectedCountryCode, porting;
    /**
     * Guard for afterTextChanged. It is set just before the leading-zero setText, so the nested
     * afterTextChanged call that setText triggers skips the removal.
     */
    boolean isRemovingZero = false;
    CountryCodePicker countryCodePicker;
    AppConfig manager;
    BuddyStore session;
    CheckBox termsCheckBox;
    TableRow tableRow1, tableRow2, tableRowView;
    LinearLayout termsLayout;
    /**
     * Static, so these hold the views and animation of the most recently created instance and can
     * be reached through the class name. showLoading replaces loadAnimation each time it runs.
     */
    public static ImageView loadImage;
    public static AnimationDrawable loadAnimation;
    public static View viewRevealLayout, revealLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen runs full screen with no title, and the keyboard stays hidden when the window
        // gains focus. requestWindowFeature has to run before setContentView, or the framework
        // throws.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.phonenumber);

        session = new BuddyStore(this);
        manager = AppConfig.getInstance();

        // Get from bundle
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The incoming number is kept in ApiConfig.mobileNumber. On submit it is compared with
            // the typed number to choose verify over generate.
            ApiConfig.mobileNumber = bundle.getString("PhoneNumber");
            porting = bundle.getString("Porting");
        }

        countryCodePicker = (CountryCodePicker) findViewById(R.id.countryCode);
        phoneNumberInput = (EditText) findViewById(R.id.enter_phone_number_et);
        submitButton = (Button) findViewById(R.id.enter_submit_phone_number_iv);
        termsCheckBox = (CheckBox) findViewById(R.id.checkbox_terms);
        termsText = (TextView) findViewById(R.id.txt_term_condition);
        loadImage = (ImageView) findViewById(R.id.load_image);
        loadImage.setVisibility(View.GONE);

        tableRow1 = (TableRow) findViewById(R.id.tableRow1);
        tableRow2 = (TableRow) findViewById(R.id.tableRow2);
        tableRowView = (TableRow) findViewById(R.id.tableRow_view);
        termsLayout = (LinearLayout) findViewById(R.id.layout_terms);
        // The image is set to GONE above and then INVISIBLE here, so it ends up hidden but still
        // takes its space until showLoading reveals it.
        loadImage.setVisibility(View.INVISIBLE);
        revealLayout = (View) findViewById(R.id.linear_reval);
        revealLayout.setVisibility(View.INVISIBLE);
        viewRevealLayout = (View) findViewById(R.id.linear_View_reveal);
        // Later views get larger values, so each starts farther right and takes longer, and they
        // arrive one after another. For example, tableRow1 moves 1000 px in 1 s, while the submit
        // button moves 3000 px in 3 s.
        slideIn(tableRow1, 1000);
        slideIn(tableRow2, 1500);
        slideIn(tableRowView, 2000);
        slideIn(termsLayout, 2500);
        slideIn(submitButton, 3000);
        // Puts the cursor after any existing text.
        phoneNumberInput.setSelection(phoneNumberInput.getText().length());
        // setError with an icon needs the drawable's bounds set, so they are set to its intrinsic
        // size.
        final Drawable errIcon = getResources().getDrawable(R.drawable.tosterroricon);
        if (errIcon != null)
            errIcon.setBounds(0, 0, errIcon.getIntrinsicWidth(), errIcon.getIntrinsicHeight());

        termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking or unchecking the box closes the keyboard.
                hideKeyboard();
            }
        });

        phoneNumberInput.addTextChangedListener(new TextWatcher() {
            // The text as it was before each change, kept so a rejected edit can be undone.
            String previousString = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                previousString = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Fires only when the whole content is exactly "0", e.g. a 0 typed into an empty
                // field. The previous text ("" in that case) is put back, the cursor is clamped to
                // at least 0, and the error is shown in white with the prepared icon. A 0 after
                // other digits passes this check.
                if (charSequence.toString().trim().length() > 0 && charSequence.toString().equals("0")) {
                    phoneNumberInput.setText(previousString);
                    phoneNumberInput.setSelection(Math.max(previousString.length() - 1, 0));
                    phoneNumberInput.setError(Html.fromHtml("<font color='white'>0 is not allowed</font>"), errIcon);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces are managed only while the text has 1 to 8 characters; from 9 on, nothing
                // is inserted or removed here.
                if (s.length() > 0 && s.length() < 9) {
                    // At a length divisible by 4, a trailing space means the user backspaced over
                    // a digit, so the space goes too. For example, deleting "4" from "123 4"
                    // leaves "123 ", which becomes "123".
                    if (s.length() > 0 && (s.length() % 4) == 0) {
                        char c = s.charAt(s.length() - 1);
                        if (' ' == c) {
                            s.delete(s.length() - 1, s.length());
                        }
                    }
                    // At a length divisible by 4 that ends in a digit, a space goes in before that
                    // digit while the text has at most 3 groups. Typing "1234" gives "123 4", and
                    // "123 4567" gives "123 456 7". The insert re-enters this method at length 5
                    // or 9, where nothing more happens.
                    if (s.length() > 0 && (s.length() % 4) == 0 && Character.isDigit(s.charAt(s.length() - 1))
                            && TextUtils.split(s.toString(), " ").length <= 3) {
                        s.insert(s.length() - 1, " ");
                    }
                }
                // The leading "0" (or several) is removed and inner ones stay, e.g. "0102" becomes
                // "102".
                if (!isRemovingZero) {
                    // setText re-enters afterTextChanged, so isRemovingZero is set first to make
                    // that nested call skip this block.
                    if (phoneNumberInput.getText().toString().startsWith("0")) {
                        isRemovingZero = true;
                        phoneNumberInput.setText(phoneNumberInput.getText().toString().replaceFirst("^0+", ""));
                    }
                }
                // Reset after both the nested call and the outer call, so the next ordinary edit
                // is checked again.
                isRemovingZero = false;
            }
        });

        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TermsService shows the privacy policy only for id 1, so 0 opens the terms of
                // service.
                Intent intent = new Intent(getApplicationContext(), TermsService.class);
                intent.putExtra("id", 0);
                startActivity(intent);
            }
        });

        phoneNumberInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on key down, so each press is handled once. Returning true consumes
                // Enter and D-pad center; other keys fall through to default handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            // The same flow as the submit button below, except that the keyboard
                            // is not hidden first; a change to the submit rules has to be made in
                            // both places.
                            if (termsCheckBox.isChecked()) {
                                // Removes '-', '+', '.', '^', ':', ',' and spaces, e.g. "123 456
                                // 7" becomes "1234567".
                                String mob = phoneNumberInput.getText().toString().replaceAll("[-+.^:, ]", "");
                                // parseInt throws if the picker's code is not numeric.
                                ApiConfig.countryCode = Integer.parseInt(countryCodePicker.getSelectedCountryCode());
                                // Only the raw text is checked for empty, so a field holding
                                // nothing but separators goes on with an empty mob.
                                if (phoneNumberInput.getText().toString().equalsIgnoreCase("")) {
                                    phoneNumberInput.setError("Enter valid number");
                                } else if (ApiConfig.mobileNumber.equalsIgnoreCase(countryCodePicker.getSelectedCountryCode() + mob) && ApiConfig.countryCode
                                        == Integer.parseInt(countryCodePicker.getSelectedCountryCode())) {
                                    // Reached when the extra equals picker code plus digits. For
                                    // example, the extra "441234567" with picker "44" and typed
                                    // "123 456 7" gives "44" + "1234567", which matches.
                                    // ApiConfig.mobileNumber must be non-null here, so the screen
                                    // has to be opened with a "PhoneNumber" extra.
                                    selectedCountryCode = countryCodePicker.getSelectedCountryCode();
                                    showLoading();
                                    // The typed number matches the one passed in, so it is
                                    // verified. With ApiConfig.porting set, the porting verify
                                    // path is used.
                                    if (ApiConfig.porting != null) {
                                        OtpVerifier otpVerifier = new OtpVerifier(PhoneNumber_2.this,
                                                selectedCountryCode + mob, "portingVerify", manager, ApiConfig.porting);
                                        session.setMobileVerifyType("auto");
                                        otpVerifier.verifyOtp();
                                    } else {
                                        showLoading();
                                        OtpVerifier otpVerifier = new OtpVerifier(PhoneNumber_2.this,
                                                selectedCountryCode + mob, "verify", manager);
                                        session.setMobileVerifyType("auto");
                                        otpVerifier.verifyOtp();
                                    }
                                } else {
                                    // Any other number gets a fresh code sent, and the verify type
                                    // becomes "otp".
                                    showLoading();
                                    selectedCountryCode = countryCodePicker.getSelectedCountryCode();
                                    OtpVerifier otpVerifier = new OtpVerifier(PhoneNumber_2.this,
                                            selectedCountryCode + mob, "generate");
                                    session.setMobileVerifyType("otp");
                                    otpVerifier.sendOtp();
                                }
                            } else {
                                // Builds the toast by hand from the MessageNotifier's context,
                                // message and duration. It inflates toast_custom_white and places
                                // it at the bottom, 100 px up.
                                MessageNotifier notifier = new MessageNotifier(PhoneNumber_2.this,
                                        "Please accept the terms and condition", Toast.LENGTH_LONG);
                                View toastView = ((LayoutInflater) notifier.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                        .inflate(R.layout.toast_custom_white,
                                        (ViewGroup) ((Activity) notifier.context).findViewById(R.id.toast_layout_root));
                                ((TextView) toastView.findViewById(R.id.toastMessage)).setText(notifier.message);
                                Toast toast = new Toast(notifier.context);
                                toast.setGravity(Gravity.BOTTOM, 0, 100);
                                toast.setDuration(notifier.duration);
                                toast.setView(toastView);
                                toast.show();
                            }
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard first, so it does not cover the loading image or the toast.
                hideKeyboard();
                if (termsCheckBox.isChecked()) {
                    String mob = phoneNumberInput.getText().toString().replaceAll("[-+.^:, ]", "");
                    ApiConfig.countryCode = Integer.parseInt(countryCodePicker.getSelectedCountryCode());
                    if (phoneNumberInput.getText().toString().equalsIgnoreCase("")) {
                        phoneNumberInput.setError("Enter valid number");
                    } else if (ApiConfig.mobileNumber.equalsIgnoreCase(countryCodePicker.getSelectedCountryCode() + mob) && ApiConfig.countryCode
                            == Integer.parseInt(countryCodePicker.getSelectedCountryCode())) {
                        selectedCountryCode = countryCodePicker.getSelectedCountryCode();
                        showLoading();
                        if (ApiConfig.porting != null) {
                            OtpVerifier otpVerifier = new OtpVerifier(PhoneNumber_2.this,
                                    selectedCountryCode + mob, "portingVerify", manager, ApiConfig.porting);
                            session.setMobileVerifyType("auto");
                            otpVerifier.verifyOtp();
                        } else {
                            showLoading();
                            OtpVerifier otpVerifier = new OtpVerifier(PhoneNumber_2.this,
                                    selectedCountryCode + mob, "verify", manager);
                            session.setMobileVerifyType("auto");
                            otpVerifier.verifyOtp();
                        }
                    } else {
                        showLoading();
                        selectedCountryCode = countryCodePicker.getSelectedCountryCode();
                        OtpVerifier otpVerifier = new OtpVerifier(PhoneNumber_2.this,
                                selectedCountryCode + mob, "generate");
                        session.setMobileVerifyType("otp");
                        otpVerifier.sendOtp();
                    }
                } else {
                    MessageNotifier notifier = new MessageNotifier(PhoneNumber_2.this,
                            "Please accept the terms and condition", Toast.LENGTH_LONG);
                    View toastView = ((LayoutInflater) notifier.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.toast_custom_white,
                            (ViewGroup) ((Activity) notifier.context).findViewById(R.id.toast_layout_root));
                    ((TextView) toastView.findViewById(R.id.toastMessage)).setText(notifier.message);
                    Toast toast = new Toast(notifier.context);
                    toast.setGravity(Gravity.BOTTOM, 0, 100);
                    toast.setDuration(notifier.duration);
                    toast.setView(toastView);
                    toast.show();
                }
            }
        });
    }

    // Loading symbol
    private void showLoading() {
        // Sets image_load as the background and casts it to AnimationDrawable, so that resource
        // has to be an animation drawable or the cast throws. start is posted so it runs on a
        // later turn of the view's message queue rather than immediately.
        loadImage.setVisibility(View.VISIBLE);
        loadImage.setBackgroundResource(R.drawable.image_load);
        loadAnimation = (AnimationDrawable) loadImage.getBackground();
        loadImage.post(new Runnable() {
            @Override
            public void run() {
                loadAnimation.start();
            }
        });
    }

    public final void hideKeyboard() {
        // Hide the keyboard only when a view has focus
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(this.getCurrentFocus()
                    .getWindowToken(), 0);
        }
    }

    /**
     * Slides v from delay pixels right of its place to its place over delay milliseconds, then
     * holds it there because fill-after is set. With this constructor the offsets are absolute
     * pixels.
     */
    private static void slideIn(View v, int delay) {
        TranslateAnimation slide = new TranslateAnimation(delay, 0, 0, 0);
        slide.setDuration(delay);
        slide.setFillAfter(true);
        slide.start();
        v.startAnimation(slide);
    }
}
