/*
 * Fetches the credit packages for AddCredits and writes them to views that the caller hands in at
 * construction. getTalkValueFromServer first checks the connection, then shows a loading dialog
 * and queues a Retrofit call to the API base URL and country code stored in BuddyStore. The
 * callback parses the JSON reply and replaces the shared ApiConfig.talkEntries list. It then fills
 * the three amount buttons, the credit view and the price view from the first entries. Until that
 * callback runs, the views keep whatever text they had.
 */
package com.taltador.payment;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.taltador.buddy.R;
import com.taltador.buddyInterface.APIService;
import com.taltador.buddySupportMods.ApiConfig;
import com.taltador.buddySupportMods.BuddyStore;
import com.taltador.buddySupportMods.LoadingDialog;
import com.taltador.buddySupportMods.MessageNotifier;
import com.taltador.buddySupportMods.NetworkChecker;
import com.taltador.talk.TalkEntry;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Loads the credit packages on sale for the account's country into ApiConfig.talkEntries and shows
 * them on AddCredits: one package on each amount button, the first one's credits and price
 * selected.
 */
public final class CreditsPresenter {
    Activity activity;
    Button amount1, amount2, amount3;
    TextView creditValue, price;
    /**
     * Read only for the API base URL and the country code sent with each request.
     */
    BuddyStore session;
    /**
     * A new dialog is created for each request, and either callback dismisses it.
     */
    LoadingDialog loadingDialog;

    /**
     * Only stores the views; nothing is fetched until getTalkValueFromServer is called.
     */
    public CreditsPresenter(Activity activity, Button amount1, Button amount2, Button amount3, TextView creditValue, TextView price) {
        this.activity = activity;
        this.amount1 = amount1;
        this.amount2 = amount2;
        this.amount3 = amount3;
        this.creditValue = creditValue;
        this.price = price;
        this.session = new BuddyStore(activity);
    }

    /**
     * Without a connection it shows the network error dialog and sends nothing. Otherwise the
     * request runs in the background, and the method returns before any view changes.
     */
    public void getTalkValueFromServer() {
        if (!new NetworkChecker(activity).isConnected()) {
            new MessageNotifier(activity, activity.getResources().getString(R.string.network_connection_error),
                    activity.getResources().getString(R.string.network_connection_error_mgs)).showErrorDialog();
            return;
        }
        loadingDialog = new LoadingDialog(activity, "");
        loadingDialog.show();
        try {
            // Asks ApiConfig.stripePath for "all" packages of the stored country code. The
            // surrounding catch covers only building and queuing the call, for example a base URL
            // that Retrofit.Builder rejects, and not anything that happens in the callbacks.
            new Retrofit.Builder().baseUrl(session.getApiUrl()).build().create(APIService.class)
                    .getAllStripeCredits(ApiConfig.stripePath, "all", session.getCountryCode())
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // Dismissed before parsing, so the dialog closes even when the body
                            // cannot be read.
                            loadingDialog.loadingDialog.dismiss();
                            try {
                                // On a non-2xx reply Retrofit gives a null body, so this line
                                // throws. The catch below only logs it, and the user sees nothing.
                                JSONObject jsonObject = new JSONObject(response.body().string());
                                // Any status other than "true" (case ignored) shows the server's
                                // "error" text as a long toast and leaves talkEntries as it was.
                                if (!jsonObject.getString("status").equalsIgnoreCase("true")) {
                                    new MessageNotifier(activity, jsonObject.getString("error"), Toast.LENGTH_LONG).showToast();
                                    return;
                                }
                                JSONArray credits = jsonObject.getJSONArray("credits");
                                // Cleared before refilling, so the list holds only this reply's
                                // packages, in the order the server sent them.
                                ApiConfig.talkEntries.clear();
                                for (int i = 0; i < credits.length(); i++) {
                                    JSONObject entry = credits.getJSONObject(i);
                                    ApiConfig.talkEntries.add(new TalkEntry(entry.getString("credits"), entry.getString("localPrice")));
                                }
                                // Needs at least three entries. With fewer, get throws, the catch
                                // logs it, and the views keep their old text while talkEntries
                                // keeps what was parsed. Packages after the third are stored but
                                // get no button.
                                amount1.setText(ApiConfig.talkEntries.get(0).credits);
                                amount2.setText(ApiConfig.talkEntries.get(1).credits);
                                amount3.setText(ApiConfig.talkEntries.get(2).credits);
                                // The first package is shown as the starting selection, for
                                // example credits "10" with its local price.
                                creditValue.setText(ApiConfig.talkEntries.get(0).credits);
                                price.setText(ApiConfig.talkEntries.get(0).localPrice);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // A call that got no response at all shows a retry toast, not the
                            // error dialog used when there is no connection.
                            loadingDialog.loadingDialog.dismiss();
                            new MessageNotifier(activity, "Please try again", Toast.LENGTH_LONG).showToast();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
