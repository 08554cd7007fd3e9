/*
 * Handles the reply to the SMS code check that OtpSender.verifyOTP enqueues. A status of true in
 * any letter case takes accountId from the reply and writes it, with the country code and phone
 * number, to the store. It then disables the SMS broadcast receiver and saves the account through
 * AccountSaver, wiping the store and session first when ApiConfig.porting is set. Any other status
 * clears and re-enables the OTP field on VerifyPhoneNumber_3 and shows a verification failed
 * dialog. Transport errors, read errors and JSON errors end in the network error dialog.
 */
package com.taltador.verification;

import okhttp3.ResponseBody;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.taltador.VerifyPhoneNumber_3;
import com.taltador.buddy.R;
import com.taltador.buddySupportMods.ApiConfig;
import com.taltador.buddySupportMods.BuddyStore;
import com.taltador.buddySupportMods.ComponentToggle;
import com.taltador.buddySupportMods.MessageNotifier;
import com.taltador.buddySupportMods.SmsBroadCastReceiver;
import com.taltador.dialing.AccountSaver;
import com.taltador.session.AppSession;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class SmsVerifyCallback implements Callback<ResponseBody> {

    /**
     * Built by verifyOTP, which read the API URL from it and, when porting, the old username. Here
     * it receives the verified account.
     */
    final BuddyStore store;
    final OtpSender sender;

    public SmsVerifyCallback(OtpSender sender, BuddyStore store) {
        this.sender = sender;
        this.store = store;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        String otpVerifyResponse = "NULL";
        JSONObject jsonObject;

        try {
            // A failed read, or an error status with no body, is answered as a failed request.
            otpVerifyResponse = new String(response.body().bytes());
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
            onFailure(call, e);
            return;
        }

        try {
            if (TextUtils.isEmpty(otpVerifyResponse))
            {
                new MessageNotifier(sender.context, sender.context.getResources().getString(R.string.network_connection_error), sender.context.getResources().getString(R.string.network_connection_error_mgs)).showErrorDialog();
            }
            else
            {
                try
                {
                    jsonObject = new JSONObject(otpVerifyResponse);
                    String verifyStatus = jsonObject.getString("status");
                    // Example: "True" passes, while "false" or any other text goes to the failure
                    // dialog below.
                    if (verifyStatus.equalsIgnoreCase("true"))
                    {
                        // Read before the porting branch, so a reply without accountId throws
                        // JSONException before clearAll and leaves the store and session
                        // untouched.
                        String serverAccountNo = jsonObject.getString("accountId");
                        // A non-null porting wipes the store and both session states first.
                        // clearAll must run before the setters, or it would erase the new values.
                        if (ApiConfig.porting != null)
                        {
                            store.clearAll();
                            AppSession session = new AppSession(sender.context, sender.helper);
                            AppSession.reset();
                            session.clear();
                            store.setAccountNo(serverAccountNo);
                            // The empty-string concatenation stores the text form of countryCode.
                            store.setCountryCode("" + ApiConfig.countryCode);
                            store.setUsername(sender.phoneNumber);
                            // This path disables SmsBroadCastReceiver rather than the missed-call
                            // receiver, and AccountSaver runs after the store writes.
                            ComponentToggle componentToggle = new ComponentToggle(sender.context, SmsBroadCastReceiver.class);
                            componentToggle.disable();
                            new AccountSaver(sender.context).save();
                        }
                        else
                        {
                            // Without porting nothing is cleared, and the verified values
                            // overwrite what the store held.
                            store.setAccountNo(serverAccountNo);
                            store.setCountryCode("" + ApiConfig.countryCode);
                            store.setUsername(sender.phoneNumber);
                            ComponentToggle componentToggle = new ComponentToggle(sender.context, SmsBroadCastReceiver.class);
                            componentToggle.disable();
                            new AccountSaver(sender.context).save();
                        }
                    }
                    else
                    {
                        // The static otpEditText is emptied and re-enabled so the user can type a
                        // new code. A null field gives a NullPointerException that the generic
                        // catch only prints.
                        VerifyPhoneNumber_3.otpEditText.setText("");
                        VerifyPhoneNumber_3.otpEditText.setEnabled(true);
                        final Dialog verifyDialog = new Dialog(sender.context);
                        verifyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        verifyDialog.setContentView(R.layout.frendy_common_dialog);
                        TextView title_txt = (TextView) verifyDialog.findViewById(R.id.txtHeading);
                        title_txt.setText(sender.context.getResources().getString(R.string.verification_failed));
                        // Only outside touches are blocked. The back key still closes the dialog,
                        // since setCancelable is left at its default.
                        verifyDialog.setCanceledOnTouchOutside(false);
                        TextView message_txt = (TextView) verifyDialog.findViewById(R.id.txtMessage);
                        Button btn_dialog = (Button) verifyDialog.findViewById(R.id.btnOk);
                        message_txt.setText(sender.context.getResources().getString(R.string.enter_verification));
                        btn_dialog.setText(sender.context.getResources().getString(R.string.ok));
                        btn_dialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                verifyDialog.dismiss();
                            }
                        });
                        verifyDialog.show();
                    }
                }
                catch (final JSONException e) {
                    // A malformed body, or a missing status or accountId, ends in the network
                    // error dialog.
                    e.printStackTrace();
                    onFailure(call, e);
                } catch (final Exception e) {
                    // Any other exception is printed, and the user gets no message.
                    e.printStackTrace();
                }
            }
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // Shared by Retrofit transport failures and by the read and JSON errors above, so all of
        // them show the same network error dialog.
        new MessageNotifier(sender.context, sender.context.getResources().getString(R.string.network_connection_error), sender.context.getResources().getString(R.string.network_connection_error_mgs)).showErrorDialog();
    }

}
