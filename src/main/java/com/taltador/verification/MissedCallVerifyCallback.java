/*
 * Handles the reply to the missed-call verification that OtpSender.verifyMissCall enqueues. A
 * status of true in any letter case saves the returned account, the country code and the phone
 * number to the store, disables the missed-call broadcast receiver and saves the account through
 * AccountSaver. With ApiConfig.porting set, the store and session are wiped first. Any other
 * status clears and re-enables the missed-call field on VerifyPhoneNumber_3 and shows a
 * verification failed dialog. Transport errors, read errors and JSON errors show the network error
 * dialog through onFailure.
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
import com.taltador.buddySupportMods.MissedCallBroadCastReceiver;
import com.taltador.dialing.AccountSaver;
import com.taltador.session.AppSession;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class MissedCallVerifyCallback implements Callback<ResponseBody> {

    final OtpSender sender;
    /**
     * Built by verifyMissCall, which read the API URL from it and, when porting, the old username.
     * Here it receives the verified account.
     */
    final BuddyStore store;

    public MissedCallVerifyCallback(OtpSender sender, BuddyStore store) {
        this.sender = sender;
        this.store = store;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        String verifyPinResponse = "NULL";

        try {
            // A failed read, or an error status with no body, is answered as a failed request.
            verifyPinResponse = new String(response.body().bytes());
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
            onFailure(call, e);
            return;
        }

        try {
            if (TextUtils.isEmpty(verifyPinResponse))
            {
                new MessageNotifier(sender.context, sender.context.getResources().getString(R.string.network_connection_error), sender.context.getResources().getString(R.string.network_connection_error_mgs)).showErrorDialog();
            }
            else
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(verifyPinResponse);
                    String verifyStatus = jsonObject.getString("status");
                    // Example: status "TRUE" passes, while "false", "0" or an empty string goes to
                    // the failure dialog.
                    if (verifyStatus.equalsIgnoreCase("true"))
                    {
                        // A non-null porting wipes the store and both session states before the
                        // new account is written. clearAll must come before the setters.
                        if (ApiConfig.porting != null)
                        {
                            store.clearAll();
                            AppSession session = new AppSession(sender.context, sender.helper);
                            AppSession.reset();
                            session.clear();
                            // Here accountId is read after clearAll. A reply without it therefore
                            // leaves the store and session already cleared when the catch reports the
                            // error.
                            store.setAccountNo(jsonObject.getString("accountId"));
                            // The empty-string concatenation stores the text form of countryCode.
                            store.setCountryCode("" + ApiConfig.countryCode);
                            store.setUsername(sender.phoneNumber);
                            // The missed-call receiver is disabled once the new account is
                            // written, and AccountSaver runs after the store writes.
                            ComponentToggle componentToggle = new ComponentToggle(sender.context, MissedCallBroadCastReceiver.class);
                            componentToggle.disable();
                            new AccountSaver(sender.context).save();
                        }
                        else
                        {
                            // Without porting nothing is cleared, and the three values overwrite
                            // the stored ones. A missing accountId throws before any write, so the
                            // store stays as it was.
                            store.setAccountNo(jsonObject.getString("accountId"));
                            store.setCountryCode("" + ApiConfig.countryCode);
                            store.setUsername(sender.phoneNumber);
                            ComponentToggle componentToggle = new ComponentToggle(sender.context, MissedCallBroadCastReceiver.class);
                            componentToggle.disable();
                            new AccountSaver(sender.context).save();
                        }
                    }
                    else
                    {
                        // The static missCallEditText is emptied and re-enabled so the user can
                        // type the digits again. If it is null, the NullPointerException falls to
                        // the generic catch and no dialog appears.
                        VerifyPhoneNumber_3.missCallEditText.setText("");
                        VerifyPhoneNumber_3.missCallEditText.setEnabled(true);
                        final Dialog verifyDialog = new Dialog(sender.context);
                        verifyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        verifyDialog.setContentView(R.layout.frendy_common_dialog);
                        TextView title_txt = (TextView) verifyDialog.findViewById(R.id.txtHeading);
                        title_txt.setText(sender.context.getResources().getString(R.string.verification_failed));
                        // Outside touches are ignored, but the back key still closes the dialog,
                        // because setCancelable is not called here.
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
                    e.printStackTrace();
                    onFailure(call, e);
                } catch (final Exception e) {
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
        // Also called directly from onResponse for read and JSON errors, so the same dialog covers
        // transport failures and content failures.
        new MessageNotifier(sender.context, sender.context.getResources().getString(R.string.network_connection_error), sender.context.getResources().getString(R.string.network_connection_error_mgs)).showErrorDialog();
    }

}
