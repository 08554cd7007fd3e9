package com.taltador.payment;

import android.content.Context;
import android.widget.RelativeLayout;

import com.taltador.buddyInterface.APIService;
import com.taltador.buddySupportMods.ApiConfig;
import com.taltador.buddySupportMods.BuddyStore;
import com.taltador.buddySupportMods.LoadingDialog;
import com.taltador.buddySupportMods.NetworkChecker;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Deletes the card saved with the payment provider. PaymentOptions sends the request itself and
 * hands this object to CardDeleteCallback, which hides cardsLayout; logout sends it through
 * deleteSavedCardLogout.
 */
public final class AccountService {
    public Context context;
    public BuddyStore session;
    public LoadingDialog loadingDialog;
    RelativeLayout cardsLayout;
    /**
     * Taken when the service is made, because logout clears the settings before it sends.
     */
    String mobileNumber, apiUrl;

    public AccountService(Context context, RelativeLayout cardsLayout) {
        this.context = context;
        this.cardsLayout = cardsLayout;
        this.session = new BuddyStore(context);
    }

    public AccountService(Context context, BuddyStore session) {
        this.context = context;
        this.session = session;
        this.mobileNumber = session.getUsername();
        this.apiUrl = session.getApiUrl();
    }

    /**
     * Asks the server to forget the saved card of the account being logged out; when it has, the
     * card details stored on the phone are removed too. No dialog: the screen is finishing.
     */
    public void deleteSavedCardLogout() {
        if (!new NetworkChecker(context).isConnected())
            return;
        try {
            new Retrofit.Builder().baseUrl(apiUrl).build().create(APIService.class)
                    .deleteSavedCardLogout(ApiConfig.stripePath, mobileNumber, "true")
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                if (new JSONObject(response.body().string()).getString("status").equalsIgnoreCase("true"))
                                    CardDeleteCallback.removeSavedCard(context);
                            } catch (Exception e) {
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
}
