/*
 * Handles the reply to the OTP send request that OtpSender.sendOtp enqueues. A status of true in
 * any letter case stores api_key and otp_start into OtpSender's static fields, and verifyMissCall
 * later reads apiKey from there. Transport and read failures, malformed JSON and missing keys show
 * the network error dialog instead.
 */
package com.taltador.verification;

import okhttp3.ResponseBody;

import android.text.TextUtils;

import com.taltador.buddy.R;
import com.taltador.buddySupportMods.MessageNotifier;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ApiKeyCallback implements Callback<ResponseBody> {

    /**
     * Supplies the context for dialogs. The results are written to static fields, not to this
     * instance.
     */
    final OtpSender sender;

    public ApiKeyCallback(OtpSender sender) {
        this.sender = sender;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        String sendOtpResponse = "NULL";
        JSONObject jsonObject;

        try {
            sendOtpResponse = new String(response.body().bytes());
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
            onFailure(call, e);
            return;
        }

        try {
            // An empty body gets the network error dialog. A failed read, or an error status with
            // no body, is answered as a failed request above.
            if (TextUtils.isEmpty(sendOtpResponse)) {
                new MessageNotifier(sender.context, sender.context.getResources().getString(R.string.network_connection_error), sender.context.getResources().getString(R.string.network_connection_error_mgs)).showErrorDialog();
            } else {
                try {
                    jsonObject = new JSONObject(sendOtpResponse);
                    String verifyStatus = jsonObject.getString("status");
                    // Any other status, such as false, leaves apiKey and otpStart with their
                    // earlier values and shows nothing.
                    if (verifyStatus.equalsIgnoreCase("true"))
                    {
                        OtpSender.apiKey = jsonObject.getString("api_key");
                        OtpSender.otpStart = jsonObject.getString("otp_start");
                    }
                } catch (JSONException e) {
                    // A malformed body, or a missing status, api_key or otp_start key, ends in the
                    // network error dialog. If status is true but otp_start is missing, apiKey has
                    // already been updated.
                    e.printStackTrace();
                    onFailure(call, e);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        new MessageNotifier(sender.context, sender.context.getResources().getString(R.string.network_connection_error), sender.context.getResources().getString(R.string.network_connection_error_mgs)).showErrorDialog();
    }

}
