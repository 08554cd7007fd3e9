/*
 * Sends an OTP request and verifies an OTP against the server whose base URL is kept in
 * BuddyStore, each through an asynchronous Retrofit call made only after a connection check. Both
 * replies are read as JSON. A "true" status leads to storing the returned account id, the phone
 * number and the country code, then saving the account through AccountSaver. When a pending token
 * was given, stored settings and the session are wiped first. On send, a device check other than
 * "pass" instead enables the SMS receiver and opens VerifyPhoneNumber_3. Empty replies, other
 * statuses, parse errors and network failures all show the same network error dialog.
 */
package com.taltador.otp;

import okhttp3.ResponseBody;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.taltador.VerifyPhoneNumber_3;
import com.taltador.buddy.R;
import com.taltador.buddyInterface.APIService;
import com.taltador.buddyLibs.AppConfig;
import com.taltador.buddySupportMods.ApiConfig;
import com.taltador.buddySupportMods.BuddyStore;
import com.taltador.buddySupportMods.ComponentToggle;
import com.taltador.buddySupportMods.MessageNotifier;
import com.taltador.buddySupportMods.NetworkChecker;
import com.taltador.buddySupportMods.SmsBroadCastReceiver;
import com.taltador.dialing.AccountSaver;
import com.taltador.session.AppSession;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Handles OTP sending and verification.
 */
public final class OtpVerifier {
    /**
     * Used for resources, dialogs and starting activities; the send path casts it to Activity to
     * finish it, so it must be an Activity when that path runs.
     */
    Context context;
    /**
     * Sent to the server in both calls, and stored as the username on success.
     */
    String phoneNumber;
    /**
     * Passed unchanged as the request type in every call.
     */
    String requestType;
    /**
     * Set only by the four- and five-argument constructors and handed to AccountSaver after a
     * verified OTP; with the three-argument constructor it stays null.
     */
    AppConfig loginHelper;
    /**
     * Shared AppConfig instance, used to build the session that gets cleared and, on the send
     * path, handed to AccountSaver.
     */
    AppConfig sessionManager = AppConfig.getInstance();
    /**
     * Only tested for null: when set, a successful reply clears stored settings and the session
     * before the new credentials are saved; its value is never sent or stored.
     */
    String pendingToken = null;

    public OtpVerifier(Context ctx, String phoneNo, String requestType) {
        context = ctx;
        phoneNumber = phoneNo;
        this.requestType = requestType;
    }

    public OtpVerifier(Context ctx, String phoneNo, String requestType, AppConfig login) {
        context = ctx;
        phoneNumber = phoneNo;
        this.requestType = requestType;
        loginHelper = login;
    }

    public OtpVerifier(Context ctx, String phoneNo, String requestType, AppConfig login, String token) {
        context = ctx;
        phoneNumber = phoneNo;
        this.requestType = requestType;
        loginHelper = login;
        pendingToken = token;
    }

    /**
     * Starts the send request and returns at once; the returned string is always empty, since the
     * outcome is handled only inside the callback.
     */
    public String sendOtp() {
        String otpStatus = "";
        NetworkChecker connectionDetector = new NetworkChecker(context);
        BuddyStore applicationSettings = new BuddyStore(context);

        // Without a connection, no request is made and the error dialog is shown straight away.
        if (connectionDetector.isConnected()) {

            try {
                // Retrofit's builder throws if the stored URL is not a valid base URL ending in a
                // slash; that error, like any other setup error, is caught below and only printed.
                Retrofit retrofit = new Retrofit.Builder().baseUrl(applicationSettings.getApiUrl()).build();
                APIService api = retrofit.create(APIService.class);
                // Sends the SMS path, the phone number, the request type and the device serial
                // from Build.SERIAL.
                Call<ResponseBody> call = api.sendOTP(ApiConfig.smsPath, phoneNumber, requestType, Build.SERIAL);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call2, Response<ResponseBody> response) {
                        String responseStr;
                        try {
                            // A failed read, or an error status with no body, is answered as a
                            // failed request.
                            responseStr = new String(response.body().bytes());
                        } catch (IOException | NullPointerException e) {
                            e.printStackTrace();
                            onFailure(call2, e);
                            return;
                        }

                        try {
                            if (TextUtils.isEmpty(responseStr)) {
                                // Connection Error
                                new MessageNotifier(context,
                                        context.getResources().getString(R.string.network_connection_error),
                                        context.getResources().getString(R.string.network_connection_error_mgs)
                                ).showErrorDialog();

                            } else {
                                // got response from server
                                try {
                                    JSONObject obj = new JSONObject(responseStr);
                                    // A missing "status", "imei" or "accountId" key throws
                                    // JSONException, which shows the network error dialog.
                                    String status = obj.getString("status");

                                    // The status is compared ignoring case, so "TRUE" and "true"
                                    // both count; any other value shows the error dialog.
                                    if (status.equalsIgnoreCase("true")) {
                                        String imei = obj.getString("imei");
                                        // Only "pass", in any letter case, counts as a passed
                                        // device check; any other value sends the user to the
                                        // manual verification screen.
                                        if (imei.equalsIgnoreCase("pass")) {
                                            // IMEI Check Success
                                            String receivedAccountNo = obj.getString("accountId");

                                            // Save the status
                                            applicationSettings.setMobileVerifyType("auto");

                                            // Save account detail locally
                                            if (pendingToken != null) {
                                                // Wipes every stored setting first, so no field of
                                                // the previous account survives next to the newly
                                                // written ones.
                                                applicationSettings.clearAll();
                                                AppSession userSession = new AppSession(context, sessionManager);
                                                // Both the static reset and the instance clear run,
                                                // on a session built with the shared AppConfig.
                                                AppSession.reset();
                                                userSession.clear();
                                                // Save new credential
                                                applicationSettings.setAccountNo(receivedAccountNo);
                                                applicationSettings.setUsername(phoneNumber);
                                                // ApiConfig.countryCode is stored in its string
                                                // form.
                                                applicationSettings.setCountryCode(ApiConfig.countryCode + "");
                                                // On this path the account is saved with the shared
                                                // AppConfig instance, not with loginHelper.
                                                AccountSaver accountSaver = new AccountSaver(context, sessionManager);
                                                accountSaver.save();
                                            } else {
                                                // Save new credential
                                                applicationSettings.setAccountNo(receivedAccountNo);
                                                applicationSettings.setUsername(phoneNumber);
                                                applicationSettings.setCountryCode(ApiConfig.countryCode + "");
                                                AccountSaver accountSaver = new AccountSaver(context, sessionManager);
                                                accountSaver.save();
                                            }
                                        } else {
                                            // Enables the SmsBroadCastReceiver component before
                                            // the manual verification screen opens.
                                            ComponentToggle smsBroadCastReceiverStateSetter = new ComponentToggle(context, SmsBroadCastReceiver.class);
                                            smsBroadCastReceiverStateSetter.enable();
                                            // IMEI Check failed
                                            Intent anIntent = new Intent(context, VerifyPhoneNumber_3.class);
                                            anIntent.putExtra("phonenumber", phoneNumber);
                                            // The next screen gets the number under the
                                            // "phonenumber" extra, then the current activity
                                            // finishes, which needs context to be an Activity.
                                            context.startActivity(anIntent);
                                            ((Activity) context).finish();
                                        }
                                    } else {
                                        // Server Error
                                        new MessageNotifier(context,
                                                context.getResources().getString(R.string.network_connection_error),
                                                context.getResources().getString(R.string.network_connection_error_mgs)
                                        ).showErrorDialog();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    onFailure(call2, e);
                                } catch (Exception e) {
                                    // Any other runtime error in this block is only printed, with
                                    // no dialog shown.
                                    e.printStackTrace();
                                }
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                    }

                    // Called by Retrofit on network errors, and directly from onResponse on read
                    // or parse errors; it stores nothing and only shows the error dialog.
                    @Override
                    public void onFailure(Call<ResponseBody> call2, Throwable t) {
                        //Server connection failed
                        new MessageNotifier(context,
                                context.getResources().getString(R.string.network_connection_error),
                                context.getResources().getString(R.string.network_connection_error_mgs)
                        ).showErrorDialog();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            new MessageNotifier(context,
                    context.getResources().getString(R.string.network_connection_error),
                    context.getResources().getString(R.string.network_connection_error_mgs)
            ).showErrorDialog();
        }
        return otpStatus;
    }

    /**
     * Starts the verification request and returns at once; the outcome is handled only inside the
     * callback, and nothing is returned.
     */
    public void verifyOtp() {
        NetworkChecker connectionDetector = new NetworkChecker(context);
        BuddyStore applicationSettings = new BuddyStore(context);

        if (connectionDetector.isConnected()) {

            try {
                // The same base URL rule applies as in sendOtp: if it throws, the error is caught
                // below and only printed.
                Retrofit retrofit = new Retrofit.Builder().baseUrl(applicationSettings.getApiUrl()).build();
                APIService api = retrofit.create(APIService.class);
                Call<ResponseBody> call;
                // A non-null ApiConfig.porting switches to the port variant, which sends the
                // stored username along with the new number.
                if (ApiConfig.porting != null) {
                    call = api.verifyOTPPort(ApiConfig.smsPath, applicationSettings.getUsername(), phoneNumber, requestType, "AutoMobile");
                } else {
                    // Both variants send the fixed value "AutoMobile" as their last argument.
                    call = api.verifyOTP(ApiConfig.smsPath, phoneNumber, requestType, "AutoMobile");
                }

                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call2, Response<ResponseBody> response) {
                        String responseStr;
                        try {
                            // A failed read, or an error status with no body, goes to onFailure
                            // and stops here.
                            responseStr = new String(response.body().bytes());
                        } catch (IOException | NullPointerException e) {
                            e.printStackTrace();
                            onFailure(call2, e);
                            return;
                        }

                        try {
                            if (TextUtils.isEmpty(responseStr)) {
                                // Connection Error
                                new MessageNotifier(context,
                                        context.getResources().getString(R.string.network_connection_error),
                                        context.getResources().getString(R.string.network_connection_error_mgs)
                                ).showErrorDialog();
                            } else {
                                // got response from server
                                try {
                                    JSONObject obj = new JSONObject(responseStr);
                                    String status = obj.getString("status");
                                    // The comparison ignores case; any other status shows the
                                    // error dialog. A missing "status" or "accountId" key throws
                                    // JSONException, which shows the network error dialog too.
                                    if (status.equalsIgnoreCase("true")) {

                                        // Verification Success
                                        String receivedAccountNo = obj.getString("accountId");
                                        // Save account detail locally
                                        if (pendingToken != null) {
                                            // Stored settings and the session are wiped as on the
                                            // send path before the new credentials are written.
                                            applicationSettings.clearAll();
                                            AppSession userSession = new AppSession(context, sessionManager);
                                            AppSession.reset();
                                            userSession.clear();
                                            // Save new credential
                                            applicationSettings.setAccountNo(receivedAccountNo);
                                            applicationSettings.setCountryCode(ApiConfig.countryCode + "");
                                            applicationSettings.setUsername(phoneNumber);
                                            // Saved with loginHelper, which is null when this
                                            // object was built with the three-argument
                                            // constructor.
                                            AccountSaver accountSaver = new AccountSaver(context, loginHelper);
                                            accountSaver.save();
                                        } else {
                                            // Save new credential
                                            applicationSettings.setAccountNo(receivedAccountNo);
                                            applicationSettings.setCountryCode(ApiConfig.countryCode + "");
                                            applicationSettings.setUsername(phoneNumber);
                                            AccountSaver accountSaver = new AccountSaver(context, loginHelper);
                                            accountSaver.save();
                                        }
                                    } else {
                                        // Server Error
                                        new MessageNotifier(context,
                                                context.getResources().getString(R.string.network_connection_error),
                                                context.getResources().getString(R.string.network_connection_error_mgs)
                                        ).showErrorDialog();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    onFailure(call2, e);
                                } catch (Exception e) {
                                    // Other runtime errors are only printed, and no dialog is
                                    // shown.
                                    e.printStackTrace();
                                }
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    // Reached on network errors and on read or parse errors; it shows the error
                    // dialog and stores nothing.
                    @Override
                    public void onFailure(Call<ResponseBody> call2, Throwable t) {
                        // Server connection failed
                        new MessageNotifier(context,
                                context.getResources().getString(R.string.network_connection_error),
                                context.getResources().getString(R.string.network_connection_error_mgs)
                        ).showErrorDialog();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without a connection, no request is sent and the error dialog is shown at once.
            new MessageNotifier(context,
                    context.getResources().getString(R.string.network_connection_error),
                    context.getResources().getString(R.string.network_connection_error_mgs)
            ).showErrorDialog();
        }
    }

}
