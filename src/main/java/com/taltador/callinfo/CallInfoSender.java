/*
 * Two separate paths share showBalance. send() makes its own Retrofit call with an anonymous
 * callback that expects a plain-text balance, while this object is itself the callback for a JSON
 * call-details reply. Both ignore network failures silently.
 */
package com.taltador.callinfo;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.taltador.FCMNotificationCallInfo;
import com.taltador.buddy.R;
import com.taltador.buddyInterface.APIService;
import com.taltador.buddySupportMods.ApiConfig;
import com.taltador.buddySupportMods.BuddyStore;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Refreshes the balance after something may have changed it: send() asks for the balance, stores
 * it and shows it in the home header. After a call, Home_4 asks for the call's details instead
 * and hands the reply to this sender: the new balance is stored and shown, and the call's cost,
 * duration, number and balance open FCMNotificationCallInfo.
 */
public final class CallInfoSender implements Callback<ResponseBody> {
    public Context context;
    BuddyStore store;

    public CallInfoSender(Context context, BuddyStore store) {
        this.context = context;
        this.store = store;
    }

    /**
     * Stores first and updates the header only when ApiConfig.infoText is set, so the balance is
     * kept even with no home header on screen. For example, "12.50" shows as the credits label
     * followed by ": 12.50".
     */
    void showBalance(String balance) {
        store.setBalance(balance);
        if (ApiConfig.infoText != null)
            ApiConfig.infoText.setText(context.getString(R.string.credits) + ": " + balance);
    }

    public void send() {
        try {
            // A new Retrofit client is built on each call. A malformed API URL makes the builder
            // throw, which the outer catch logs, and the refresh is skipped.
            new Retrofit.Builder().baseUrl(store.getApiUrl()).build().create(APIService.class)
                    .getBalance(ApiConfig.balancePath, store.getUsername()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        String balance = new String(response.body().bytes());
                        // An empty body leaves the stored balance unchanged.
                        if (!TextUtils.isEmpty(balance))
                            showBalance(balance);
                    } catch (IOException | NullPointerException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            JSONObject jsonObject = new JSONObject(new String(response.body().bytes()));
            // Status is compared ignoring case, so "SUCCESS" also passes. Any other status leaves
            // the balance and the screen untouched.
            if (!jsonObject.getString("status").equalsIgnoreCase("success"))
                return;
            JSONObject data = jsonObject.getJSONObject("data");
            // The balance is stored before the other fields are read. A reply lacking, say,
            // "flashMessage" still updates the balance but ends in the JSONException catch without
            // opening the call screen.
            showBalance(data.getString("balance"));
            Intent intent = new Intent(context, FCMNotificationCallInfo.class);
            intent.putExtra("duration", data.getString("duration"));
            intent.putExtra("calledNumber", data.getString("calledNumber"));
            intent.putExtra("callCost", data.getString("callCost"));
            intent.putExtra("balance", data.getString("balance"));
            intent.putExtra("flashMessage", data.getString("flashMessage"));
            context.startActivity(intent);
        } catch (IOException | JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
    }
}
