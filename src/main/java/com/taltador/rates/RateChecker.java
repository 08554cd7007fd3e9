/*
 * checkRate queues one Retrofit call to the stored API base URL and writes the answer straight
 * into the static views of CountryDetails. A CountryDetails screen must therefore have set those
 * views before the reply arrives. Both callbacks stop the check button's animation first. A
 * success fills four texts and swaps the panels, a status other than success goes to showFailed,
 * and a transport failure shows the network error dialog. Parsing errors are only logged and leave
 * the panels as they were.
 */
package com.taltador.rates;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.taltador.CountryDetails;
import com.taltador.buddy.R;
import com.taltador.buddyInterface.APIService;
import com.taltador.buddySupportMods.ApiConfig;
import com.taltador.buddySupportMods.BuddyStore;
import com.taltador.buddySupportMods.MessageNotifier;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Asks the backend the call rate of a number for the account and shows it on CountryDetails: the
 * reply fills the response views and swaps the request panel for the response panel, while the
 * spinning check button stops. A failed status shows the backend's message.
 */
public final class RateChecker {
    /**
     * Supplies the string resources and hosts the failure dialog.
     */
    Context context;
    /**
     * Read only for the API base URL.
     */
    BuddyStore settings;

    public RateChecker(Context context, BuddyStore settings) {
        this.context = context;
        this.settings = settings;
    }

    /**
     * account and number are sent unchanged to ApiConfig.accountRatesPath. The method returns
     * before the reply arrives.
     */
    public void checkRate(String account, String number) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(settings.getApiUrl()).build();
        retrofit.create(APIService.class).checkRates(ApiConfig.accountRatesPath, account, number).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Stopped before parsing, so the spinner ends on every reply, including one that
                // fails to parse.
                CountryDetails.checkRateButton.clearAnimation();
                try {
                    // Reads the whole body and decodes it with the platform default charset. A
                    // non-2xx reply has a null body, so this throws and is only logged.
                    JSONObject jsonObject = new JSONObject(new String(response.body().bytes()));
                    // Only the exact, case-sensitive "success" counts; any other status shows the
                    // reply's "errorMessage".
                    if (!jsonObject.getString("status").equals("success")) {
                        showFailed(jsonObject.getString("errorMessage"));
                        return;
                    }
                    JSONObject data = jsonObject.getJSONObject("data");
                    // The number is shown with a leading plus, so "94771234567" becomes
                    // "+94771234567".
                    CountryDetails.numberSearchText.setText("+" + data.getString("number"));
                    // Each value is put into a formatted string resource, so the placeholders must
                    // match: two arguments for the balance line and one for each of the others.
                    CountryDetails.ratePerMintText.setText(context.getString(R.string.rate_per_minute, data.getString("rate")));
                    CountryDetails.mintsText.setText(context.getString(R.string.minutes_ten_credits, data.getString("tenCreditMinutes")));
                    CountryDetails.balanceText.setText(context.getString(R.string.balance_minutes, data.getString("balance"), data.getString("balanceMinutes")));
                    // The panels swap only after all four texts are set. A missing key throws
                    // earlier, which leaves the request panel showing with some texts possibly
                    // already changed.
                    CountryDetails.viewRequest.setVisibility(View.GONE);
                    CountryDetails.viewResponse.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure shows the same dialog used elsewhere for a missing
                // connection.
                CountryDetails.checkRateButton.clearAnimation();
                new MessageNotifier(context, context.getString(R.string.network_connection_error), context.getString(R.string.network_connection_error_mgs)).showErrorDialog();
            }
        });
    }

    /**
     * Builds a dialog without a title from the shared common layout, with the localized failed
     * heading and the server's message. OK only closes it.
     */
    void showFailed(String message) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.frendy_common_dialog);
        ((TextView) dialog.findViewById(R.id.txtHeading)).setText(context.getString(R.string.failed));
        ((TextView) dialog.findViewById(R.id.txtMessage)).setText(message);
        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
