/*
 * Carries one pack or deal from a tapped row to the payment step. open copies the PackDeal's
 * fields into Intent extras, and onCreate reads them back under the same keys, fills the views,
 * derives the price text and page name, and stores the voucher id in BuddyStore at once. buy
 * checks connectivity and asks the backend through Retrofit whether the plan is already active. It
 * starts PaymentOptions only on a success status; any other status shows the server's error
 * message in a dialog. Every onCreate rewrites the static activity field.
 */
package com.taltador;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltador.buddy.R;
import com.taltador.buddyInterface.APIService;
import com.taltador.buddySupportMods.ApiConfig;
import com.taltador.buddySupportMods.BuddyStore;
import com.taltador.buddySupportMods.LoadingDialog;
import com.taltador.buddySupportMods.MessageNotifier;
import com.taltador.buddySupportMods.NetworkChecker;
import com.taltador.buddySupportMods.RegionFlags;
import com.taltador.models.PackDeal;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Shows one pack or deal and buys it: its voucher id is stored for PaymentProcessor, the backend is
 * asked whether the plan is already active, and PaymentOptions opens with PageName AddPack or
 * AddDeal. Static so PaymentProcessor can finish it after a paid answer.
 */
public class AddPack extends Activity {
    /**
     * Rewritten by each onCreate, so it refers to the most recently created AddPack; nothing in
     * this class clears it.
     */
    public static Activity activity;
    BuddyStore settings;
    LoadingDialog progressDialog;
    /**
     * Filled once in onCreate and read again by buy. localPrice is the currency text with credits
     * appended and no separator, so currency "€" with credits "10" gives "€10".
     */
    String voucherId, credits, localPrice, pageName;

    /**
     * Opens AddPack for the pack or deal of a tapped row.
     */
    public static void open(Context context, PackDeal pack) {
        // Each key here must match the key onCreate reads; an extra put under another name reads
        // back there as null.
        Intent intent = new Intent(context, AddPack.class);
        intent.putExtra("voucherId", pack.voucherId);
        intent.putExtra("type", pack.type);
        intent.putExtra("name", pack.name);
        intent.putExtra("description", pack.description);
        intent.putExtra("minutes", pack.minutes);
        intent.putExtra("validity", pack.validity);
        intent.putExtra("notes", pack.notes);
        intent.putExtra("expiryDate", pack.expiryDate);
        intent.putExtra("region", pack.region);
        intent.putExtra("credits", pack.credits);
        intent.putExtra("localCurrency", pack.localCurrency);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_pack);
        activity = this;
        settings = new BuddyStore(this);
        Bundle extras = getIntent().getExtras();
        voucherId = extras.getString("voucherId");
        credits = extras.getString("credits");
        localPrice = extras.getString("localCurrency") + credits;
        // Only the exact type "deal" selects AddDeal. Any other value, null included, gives
        // AddPack, because the literal is the receiver of equals.
        pageName = "deal".equals(extras.getString("type")) ? "AddDeal" : "AddPack";
        // Stored when the screen opens, not when Buy is tapped, so opening another AddPack
        // replaces the stored id even if this one was never bought.
        settings.setVoucherId(voucherId);

        ((ImageView) findViewById(R.id.pack_region)).setImageResource(RegionFlags.getRegionFlag(extras.getString("region")));
        ((TextView) findViewById(R.id.pack_name)).setText(extras.getString("name"));
        ((TextView) findViewById(R.id.pack_description)).setText(extras.getString("description"));
        ((TextView) findViewById(R.id.pack_details)).setText(getString(R.string.pack_details, extras.getString("minutes"), extras.getString("validity")));
        ((TextView) findViewById(R.id.pack_notes)).setText(extras.getString("notes"));
        ((TextView) findViewById(R.id.pack_expiry)).setText(getString(R.string.pack_expiry, extras.getString("expiryDate")));
        ((TextView) findViewById(R.id.pack_price)).setText(localPrice);

        findViewById(R.id.LayImgBackArrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.buy_pack_butn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy();
            }
        });
    }

    /**
     * Goes to the payment choice unless the backend says this plan is already active.
     */
    void buy() {
        // Checked before the loading dialog is created, so the offline path leaves no dialog to
        // dismiss.
        if (!new NetworkChecker(this).isConnected()) {
            new MessageNotifier(this, getString(R.string.network_connection_error), getString(R.string.network_connection_error_mgs)).showErrorDialog();
            return;
        }
        progressDialog = new LoadingDialog(this, "");
        progressDialog.show();
        // A new Retrofit is built on each tap from the stored API URL, so a URL refreshed by
        // Launcher_1 is used without reopening this screen.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(settings.getApiUrl()).build();
        // The check sends the account number, country code and this screen's voucher id to the
        // path held in ApiConfig.
        retrofit.create(APIService.class).checkPlanActivated(ApiConfig.planActivationCheckPath, settings.getAccountNo(),
                settings.getCountryCode(), voucherId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Dismissed first in both callbacks, so the spinner is gone before PaymentOptions
                // or a dialog appears.
                progressDialog.loadingDialog.dismiss();
                try {
                    // A missing body, text that is not JSON or a missing status key throws into
                    // the catch below, which only prints the trace.
                    JSONObject jsonObject = new JSONObject(new String(response.body().bytes()));
                    // Only the exact status "success" proceeds; any other status shows the
                    // server's errorMessage instead.
                    if (jsonObject.getString("status").equals("success")) {
                        Intent intent = new Intent(AddPack.this, PaymentOptions.class);
                        // PageName selects the flow PaymentOptions runs; Credits and LocalPrice
                        // pass the amounts derived in onCreate.
                        intent.putExtra("PageName", pageName);
                        intent.putExtra("Credits", credits);
                        intent.putExtra("LocalPrice", localPrice);
                        startActivity(intent);
                    } else {
                        final Dialog dialog = new Dialog(AddPack.this);
                        // Android requires the no-title feature to be requested before
                        // setContentView.
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.frendy_common_dialog);
                        ((TextView) dialog.findViewById(R.id.txtHeading)).setText(getString(R.string.failed));
                        ((TextView) dialog.findViewById(R.id.txtMessage)).setText(jsonObject.getString("errorMessage"));
                        ((Button) dialog.findViewById(R.id.btnOk)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure shows the same network error dialog as the offline check at
                // the top of buy.
                progressDialog.loadingDialog.dismiss();
                new MessageNotifier(AddPack.this, getString(R.string.network_connection_error), getString(R.string.network_connection_error_mgs)).showErrorDialog();
            }
        });
    }
}
