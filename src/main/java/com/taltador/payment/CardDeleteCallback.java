/*
 * Expects an AccountService made with its cardsLayout, whose loadingDialog the caller has set
 * before sending. Both callbacks dismiss that dialog, and success hides that layout.
 * removeSavedCard is also used by the logout path in AccountService.
 */
package com.taltador.payment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.taltador.buddy.R;
import com.taltador.buddySupportMods.MessageNotifier;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The reply to deleting the saved card: on success the card details the payment screens stored
 * are removed and the saved-card row is hidden; either way the server's message is shown.
 */
public final class CardDeleteCallback implements Callback<ResponseBody> {
    /**
     * The keys the card details are kept under in the default shared preferences. A newly stored
     * card field needs its key added here, or it survives deletion.
     */
    private static final String[] CARD_KEYS = {"CardNumber", "CardYear", "CardMonth", "CardCVC", "CardName",
            "CardEmail", "CardAddress", "CardCity", "CardZipCode", "CardCountry", "CardDetailsSaveInStripe",
            "CardDetailsSaveInApp"};
    final AccountService service;

    public CardDeleteCallback(AccountService service) {
        this.service = service;
    }

    /**
     * Removes the card details the payment screens stored.
     */
    static void removeSavedCard(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (String key : CARD_KEYS)
            editor.remove(key);
        // apply changes the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        service.loadingDialog.loadingDialog.dismiss();
        String responseString = "NULL";
        try {
            responseString = new String(response.body().bytes());
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
            // An unreadable or missing body is treated as a failed request: onFailure dismisses
            // the already closed loading dialog, which does nothing, and shows the retry toast.
            onFailure(call, e);
            return;
        }
        // An empty reply ends here with no dialog.
        if (TextUtils.isEmpty(responseString))
            return;
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String status = jsonObject.getString("status");
            // Read before the status is acted on, so a reply without "error" throws JSONException
            // even on success, and the card stays stored with no message shown.
            String error = jsonObject.getString("error");
            final Dialog dialog = new Dialog(service.context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.frendy_common_dialog);
            TextView heading = (TextView) dialog.findViewById(R.id.txtHeading);
            TextView message = (TextView) dialog.findViewById(R.id.txtMessage);
            Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
            // The status is the text "true" in any case. The "error" text becomes the message for
            // both outcomes.
            if (status.equalsIgnoreCase("true")) {
                removeSavedCard(service.context);
                service.cardsLayout.setVisibility(View.GONE);
                heading.setText(service.context.getResources().getString(R.string.success));
            } else {
                heading.setText(service.context.getResources().getString(R.string.failed));
            }
            message.setText(error);
            btnOk.setText(service.context.getResources().getString(R.string.ok));
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        service.loadingDialog.loadingDialog.dismiss();
        new MessageNotifier(service.context, "Please try again", Toast.LENGTH_LONG).showToast();
    }
}
