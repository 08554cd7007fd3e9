package com.taltador.callinfo;

import android.content.Intent;

import com.taltador.FCMNotificationCallInfo;
import com.taltador.buddySupportMods.BuddyStore;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The reply to the call-info request sent when the user comes back from a call: the new balance is
 * stored and shown, and the call's cost, duration, number and balance open FCMNotificationCallInfo.
 */
public final class CallInfoSender$2 implements Callback<ResponseBody> {
    final CallInfoSender sender;
    final BuddyStore store;

    public CallInfoSender$2(CallInfoSender sender, BuddyStore store) {
        this.sender = sender;
        this.store = store;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            JSONObject jsonObject = new JSONObject(new String(response.body().bytes()));
            if (!jsonObject.getString("status").equalsIgnoreCase("success"))
                return;
            JSONObject data = jsonObject.getJSONObject("data");
            sender.showBalance(data.getString("balance"));
            Intent intent = new Intent(sender.context, FCMNotificationCallInfo.class);
            intent.putExtra("duration", data.getString("duration"));
            intent.putExtra("calledNumber", data.getString("calledNumber"));
            intent.putExtra("callCost", data.getString("callCost"));
            intent.putExtra("balance", data.getString("balance"));
            intent.putExtra("flashMessage", data.getString("flashMessage"));
            sender.context.startActivity(intent);
        } catch (IOException | JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
    }
}
