package com.taltador.verification;

import okhttp3.ResponseBody;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.taltador.buddy.R;
import com.taltador.buddyInterface.APIService;
import com.taltador.buddyLibs.AppConfig;
import com.taltador.buddySupportMods.ApiConfig;
import com.taltador.buddySupportMods.BuddyStore;
import com.taltador.buddySupportMods.MessageNotifier;
import com.taltador.buddySupportMods.NetworkChecker;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Holds the phone number and context for one verification flow. The callback classes in this
 * package read context, phoneNumber and helper from it.
 */
public final class OtpSender {

    public String requestType;
    public String phoneNumber;
    public String code;
    public Context context;

    AppConfig helper = AppConfig.getInstance();

    // Filled in by ApiKeyCallback
    public static String apiKey="";
    /**
     * These are static, so every instance shares them. ApiKeyCallback overwrites them only when
     * the status is true; otherwise the earlier values remain.
     */
    public static String otpStart="";

    public OtpSender(Context context, String phoneNumber, String requestType) {
        this.context = context;
        this.phoneNumber = phoneNumber;
        this.requestType = requestType;
    }

    /**
     * The byte argument only separates this overload from the three-argument one, and its value is
     * not read. requestType stays null with this constructor.
     */
    public OtpSender(Context context, String phoneNumber, String code, byte flag) {
        this.context = context;
        this.phoneNumber = phoneNumber;
        this.code = code;
    }

    /**
     * Returns before the request completes, so the returned value does not depend on the reply.
     * ApiKeyCallback handles the reply later, on the Android main thread.
     */
    public String sendOtp()
    {
        String otp = "";

        NetworkChecker networkChecker = new NetworkChecker(context);
        BuddyStore buddyStore = new BuddyStore(context);

        // When offline, the network error dialog is shown and no request is sent.
        if(networkChecker.isConnected())
        {
            try {

                // With no converter factory, Retrofit can only return ResponseBody, so replies are
                // parsed by hand as JSON. getApiUrl() must end in "/" or Retrofit throws, and the
                // outer catch only logs that.
                APIService api = new Retrofit.Builder().baseUrl(buddyStore.getApiUrl()).build().create(APIService.class);
                // Build.ID is the platform build label, so it is the same on every device running
                // that build.
                Call<ResponseBody> call = api.sendOTP(ApiConfig.smsPath,
                        phoneNumber,
                        requestType,
                        Build.ID
                );
                call.enqueue(new ApiKeyCallback(this));
            }
            catch (Exception  e) {
                e.printStackTrace();
            }
        }
        else
        {
            new MessageNotifier(context, context.getResources().getString(R.string.network_connection_error), context.getResources().getString(R.string.network_connection_error_mgs)).showErrorDialog();
        }

        return otp;
    }

    /**
     * Sends the typed code. While ApiConfig.porting is set, the port variant moves the
     * stored number's account to this one. SmsVerifyCallback handles the reply.
     */
    public void verifyOTP() {
        BuddyStore buddyStore = new BuddyStore(context);
        if (new NetworkChecker(context).isConnected()) {
            try {
                APIService api = new Retrofit.Builder().baseUrl(buddyStore.getApiUrl()).build().create(APIService.class);
                Call<ResponseBody> call = ApiConfig.porting != null
                        ? api.verifyOTPPort(ApiConfig.smsPath, buddyStore.getUsername(), phoneNumber, "portingVerify", code)
                        : api.verifyOTP(ApiConfig.smsPath, phoneNumber, "verify", code);
                call.enqueue(new SmsVerifyCallback(this, buddyStore));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            new MessageNotifier(context, context.getResources().getString(R.string.network_connection_error), context.getResources().getString(R.string.network_connection_error_mgs)).showErrorDialog();
        }
    }

    /**
     * Sends the digits of the missed call with the key ApiKeyCallback kept, in the port variant
     * while ApiConfig.porting is set. MissedCallVerifyCallback handles the reply.
     */
    public void verifyMissCall() {
        BuddyStore buddyStore = new BuddyStore(context);
        if (new NetworkChecker(context).isConnected()) {
            try {
                APIService api = new Retrofit.Builder().baseUrl(buddyStore.getApiUrl()).build().create(APIService.class);
                Call<ResponseBody> call = ApiConfig.porting != null
                        ? api.verifyMisCallPort(ApiConfig.smsPath, buddyStore.getUsername(), phoneNumber, "portingVerify", code, apiKey)
                        : api.verifyMisCall(ApiConfig.smsPath, phoneNumber, "verify", code, apiKey);
                call.enqueue(new MissedCallVerifyCallback(this, buddyStore));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            new MessageNotifier(context, context.getResources().getString(R.string.network_connection_error), context.getResources().getString(R.string.network_connection_error_mgs)).showErrorDialog();
        }
    }

}
