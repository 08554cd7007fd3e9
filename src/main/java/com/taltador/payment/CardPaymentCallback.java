/*
 * Turns the server's reply to a card-saving request into dialogs and stored card data. It reads
 * the body as text, closes the loading dialog that its PaymentProcessor opened before the request,
 * and parses the JSON. A "true" status copies the payment form's fields into the app's default
 * shared preferences and shows a success dialog; any other status shows a failure dialog.
 * PaymentProcessor.processStripeSaveCard enqueues this callback after calling showLoading, and
 * PaymentProcessor's own callbacks reuse lastFour when they store a card number.
 */
package com.taltador.payment;

import okhttp3.ResponseBody;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.taltador.buddy.R;
import com.taltador.buddyFragments.PaymentFormFragment;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// Handles a payment response that always stores the entered card details on success: of the
// number only its last four digits, and never the CVC.
public final class CardPaymentCallback implements Callback<ResponseBody> {
  /**
   * Supplies the activity that hosts the dialogs and preferences, and the loadingDialog this
   * callback dismisses. showLoading must have set that dialog before a response can arrive.
   */
  public CardPaymentCallback(PaymentProcessor processor) {
	this.processor = processor;
}
  /**
   * Its loadingDialog is read when the reply arrives, not when the request is sent, so the dialog
   * dismissed is whichever one showLoading stored last.
   */
  final PaymentProcessor processor;  

  /**
   * Keeps at most the last four characters. "4242424242424242" gives max(0, 16 - 4) = 12 and
   * returns "4242". A three-character input gives max(0, -1) = 0 and is returned whole, and an
   * empty string returns empty. A null argument throws NullPointerException from length().
   */
  static String lastFour(String cardNumber) {
    return cardNumber.substring(Math.max(0, cardNumber.length() - 4));
  }
  
  /**
   * Retrofit calls this for every HTTP reply, including error statuses whose body() is null. That
   * null, like an IOException while reading, is passed to onFailure so the loading dialog still
   * closes.
   */
  @Override
  public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
    String responseString = "NULL";
    try {
      responseString = new String(response.body().bytes());
    } catch (IOException | NullPointerException e) {
      e.printStackTrace();
      onFailure(call, e);
      return;
    } 
    try {
      // An empty reply only closes the loading dialog: no message is shown and the activity stays
      // open.
      if (TextUtils.isEmpty(responseString)) {
        processor.loadingDialog.loadingDialog.dismiss();
        return;
      } 
      // Dismissed before parsing, so a JSONException below, which is only printed, cannot leave
      // the loading dialog on screen.
      processor.loadingDialog.loadingDialog.dismiss();
      try {
        final JSONObject jsonObject = new JSONObject(responseString);
        String status = jsonObject.getString("status");
        // Both keys are required, since getString throws JSONException if either is missing. The
        // "error" text becomes the dialog message on success as well as on failure.
        String error = jsonObject.getString("error");
        // Ignores case, so "True" also counts as success, unlike the exact match used in
        // PaymentProcessor.
        if (status.equalsIgnoreCase("true")) {
          // Reads PaymentFormFragment's static input views at response time, so they must still
          // hold the submitted values. Each key gets its own edit and apply.
          PreferenceManager.getDefaultSharedPreferences(processor.activity).edit().putString("CardNumber", lastFour(PaymentFormFragment.cardNumberInput.getText().toString())).apply();
          PreferenceManager.getDefaultSharedPreferences(processor.activity).edit().putString("CardYear",  PaymentFormFragment.cardYearInput.getText().toString()).apply();
          PreferenceManager.getDefaultSharedPreferences(processor.activity).edit().putString("CardMonth", PaymentFormFragment.cardMonthInput.getText().toString()).apply();
          PreferenceManager.getDefaultSharedPreferences(processor.activity).edit().putString("CardName", PaymentFormFragment.cardNameInput.getText().toString()).apply();
          PreferenceManager.getDefaultSharedPreferences(processor.activity).edit().putString("CardEmail",  PaymentFormFragment.cardEmailInput.getText().toString()).apply();
          PreferenceManager.getDefaultSharedPreferences(processor.activity).edit().putString("CardAddress", PaymentFormFragment.cardAddressInput.getText().toString()).apply();
          PreferenceManager.getDefaultSharedPreferences(processor.activity).edit().putString("CardCity",  PaymentFormFragment.cardCityInput.getText().toString()).apply();
          PreferenceManager.getDefaultSharedPreferences(processor.activity).edit().putString("CardZipCode",  PaymentFormFragment.cardZipCodeInput.getText().toString()).apply();
          PreferenceManager.getDefaultSharedPreferences(processor.activity).edit().putString("CardCountry",  PaymentFormFragment.countryPicker.getSelectedCountryName()).apply();
          PreferenceManager.getDefaultSharedPreferences(processor.activity).edit().putString("CardDetailsSaveInStripe", "true").apply();
          PreferenceManager.getDefaultSharedPreferences(processor.activity).edit().putString("CardDetailsSaveInApp", "true").apply();

          final Dialog dialog = new Dialog(processor.activity);
          dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
          dialog.setContentView(R.layout.frendy_common_dialog);
          TextView textView2 = (TextView) dialog.findViewById(R.id.txtHeading);
          textView2.setText(R.string.success);
          TextView textView = (TextView) dialog.findViewById(R.id.txtMessage);
          Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
          textView.setText(error);
          btnOk.setText(processor.activity.getResources().getString(R.string.ok));
          btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
              dialog.dismiss();
              processor.activity.finish();
            }
          });
          dialog.show();
          return;
        } 
        // Reached for any status other than "true". Unlike PaymentProcessor's failure dialogs, its
        // OK button also finishes the activity.
        final Dialog dialog2 = new Dialog(processor.activity);
        dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog2.setContentView(R.layout.frendy_common_dialog);
        TextView textView3 = (TextView) dialog2.findViewById(R.id.txtHeading);
        textView3.setText(processor.activity.getResources().getString(R.string.failure));
        TextView textView1 = (TextView) dialog2.findViewById(R.id.txtMessage);
        Button btnOk1 = (Button) dialog2.findViewById(R.id.btnOk);
        textView1.setText(error);
        btnOk1.setText(processor.activity.getResources().getString(R.string.ok));
        btnOk1.setOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View v) {
            dialog2.dismiss();
            processor.activity.finish();
          }
        });
        dialog2.show();
        return;
      } catch (JSONException e) {
        e.printStackTrace();
        return;
      } 
    } catch (NumberFormatException e) {
      e.printStackTrace();
      return;
    } 
  }
  
  /**
   * Only dismisses the loading dialog; the user sees no failure message. onResponse also routes
   * body-read errors here.
   */
  @Override
  public final void onFailure(Call<ResponseBody> call, Throwable t) {
	  processor.loadingDialog.loadingDialog.dismiss();
  
  }
}
