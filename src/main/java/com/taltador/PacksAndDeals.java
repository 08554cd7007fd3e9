/*
 * Loads special packs and deals from the backend in one Retrofit request and shows them in a
 * RecyclerView, with the packs tab selected by default. The response's "special_packs" and "deals"
 * arrays are parsed into PackDeal objects kept in two lists. The two tab rows restyle themselves
 * and swap the RecyclerView's adapter to the matching list, or show an empty-state image and
 * message when that list is empty. A loading dialog covers the request and is dismissed on
 * success, on a backend error and on failure, and each failure path ends in an error dialog.
 */
package com.taltador;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltador.buddy.R;
import com.taltador.buddyInterface.APIService;
import com.taltador.buddySupportMods.ApiConfig;
import com.taltador.buddySupportMods.BuddyStore;
import com.taltador.buddySupportMods.LoadingDialog;
import com.taltador.buddySupportMods.MessageNotifier;
import com.taltador.buddySupportMods.NetworkChecker;
import com.taltador.adapter.PacksAdapter;
import com.taltador.models.PackDeal;

import okhttp3.ResponseBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

public class PacksAndDeals extends AppCompatActivity {
    /**
     * Set to the running instance in onCreate so other classes can reach this activity through the
     * static field.
     */
    public static Activity activity;
    private static LinearLayout backArrowLayout;
    TextView packsText, dealsText;
    LinearLayout packsLayout, dealsLayout;
    /**
     * Both lists are created before the request starts and are only ever added to by the response
     * handler, so a tab tapped before the data arrives finds them empty.
     */
    List<PackDeal> packs, deals;
    PacksAdapter adapter;
    ImageView noResultImage;
    TextView messageText;
    RecyclerView recycler;
    LoadingDialog progressHelper;
    private BuddyStore sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            Drawable background = getResources().getDrawable(R.drawable.action_back_gradient);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(getResources().getColor(android.R.color.white));
            window.setBackgroundDrawable(background);
        }
        setContentView(R.layout.activity_packs_and_deals);
        activity = this;
        // Records this screen as the purchase origin in shared static config before any pack can
        // be selected.
        ApiConfig.purchaseOrigin = "PacksAndDeals";

        backArrowLayout = (LinearLayout) findViewById(R.id.LayImgBackArrow);
        sessionManager = new BuddyStore(this);

        recycler = (RecyclerView) findViewById(R.id.packDealRecycler);

        noResultImage = (ImageView) findViewById(R.id.imgLayPackNotAvaialable);
        messageText = (TextView) findViewById(R.id.txtMesage);
        messageText.setVisibility(View.GONE);
        packsText = (TextView) findViewById(R.id.txt_packs);
        dealsText = (TextView) findViewById(R.id.txt_deals);
        packsLayout = (LinearLayout) findViewById(R.id.linear_packs);
        dealsLayout = (LinearLayout) findViewById(R.id.linear_deals);

        // Tapping deals fills the deals tab, outlines the packs tab and swaps the text colours. It
        // then makes deals unclickable and packs clickable, so only the unselected tab reacts to
        // taps.
        dealsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                packsLayout.setBackgroundResource(R.drawable.pack_deal_bg);


                dealsLayout.setBackgroundResource(R.drawable.pack_deal_right_fill_bg);
                dealsText.setTextColor(Color.parseColor("#FFFFFF"));
                packsText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                dealsLayout.setClickable(false);
                packsLayout.setClickable(true);
                // Each switch builds a new adapter and layout manager over the current list
                // instead of reusing the previous ones.
                if (deals.size() > 0) {
                    noResultImage.setVisibility(View.GONE);
                    messageText.setVisibility(View.GONE);
                    recycler.setVisibility(View.VISIBLE);
                    adapter = new PacksAdapter(PacksAndDeals.this, deals);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(PacksAndDeals.this, LinearLayoutManager.VERTICAL, false);
                    recycler.setLayoutManager(linearLayoutManager);
                    recycler.setAdapter(adapter);
                } else {
                    noResultImage.setVisibility(View.VISIBLE);
                    messageText.setVisibility(View.VISIBLE);
                    messageText.setText(getString(R.string.no_deals_available));

                    recycler.setVisibility(View.GONE);
                }
            }
        });
        // Mirror of the deals handler: fills the packs tab, outlines deals and shows the packs
        // list or the "no packs" message.
        packsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                {
                    packsLayout.setBackgroundResource(R.drawable.pack_deal_fill_bg);


                    dealsLayout.setBackgroundResource(R.drawable.pack_deal_rightbg);
                    dealsText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                    packsText.setTextColor(Color.parseColor("#FFFFFF"));
                    dealsLayout.setClickable(true);
                    packsLayout.setClickable(false);

                    if (packs.size() > 0) {


                        noResultImage.setVisibility(View.GONE);
                        messageText.setVisibility(View.GONE);
                        recycler.setVisibility(View.VISIBLE);
                        adapter = new PacksAdapter(PacksAndDeals.this, packs);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(PacksAndDeals.this, LinearLayoutManager.VERTICAL, false);
                        recycler.setLayoutManager(linearLayoutManager);
                        recycler.setAdapter(adapter);


                    } else {

                        noResultImage.setVisibility(View.VISIBLE);
                        messageText.setVisibility(View.VISIBLE);
                        messageText.setText(getString(R.string.no_packs_available));
                        recycler.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Assigned after the listeners are set, which still comes before any click can run,
        // because taps are delivered only after onCreate returns.
        packs = new ArrayList<>();
        deals = new ArrayList<>();

        // When offline, no loading dialog is created and no request is made. Only the connection
        // error dialog is shown, and both lists stay empty.
        NetworkChecker networkChecker = new NetworkChecker(PacksAndDeals.this);
        if (networkChecker.isConnected()) {
            // Created only on the connected path. Every callback branch below dismisses it through
            // its loadingDialog field.
            progressHelper = new LoadingDialog(PacksAndDeals.this, "");
            progressHelper.show();


            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(sessionManager.getApiUrl())
                    .build();

            APIService stdServ = retrofit.create(APIService.class);
            // One call returns both collections, addressed by the packs-and-deals path, the stored
            // account number and the country code.
            Call<ResponseBody> call = stdServ.getPackDeal(ApiConfig.packsAndDealsPath, sessionManager.getAccountNo(), sessionManager.getCountryCode());
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    String jsonResponse = "";
                    try {
                        // A null body or a read failure is caught by the outer catch, which
                        // dismisses the dialog and shows the network error.
                        jsonResponse = new String(response.body().bytes());
                        try {

                            JSONObject jsonObject = new JSONObject(jsonResponse);
                            // The "errorMessage" key is read before the status is checked, so a
                            // response without it fails as a JSONException and shows the network
                            // error even when the status is success.
                            String message = jsonObject.getString("errorMessage");
                            String status = jsonObject.getString("status");


                            // Exact, case-sensitive match. Any other status dismisses the dialog
                            // and shows the backend's message, and both lists stay empty.
                            if (status.equals("success")) {
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                JSONArray packsArray = dataObject.getJSONArray("special_packs");
                                // Each element needs every key read here, and getString and
                                // getBoolean throw when a key is missing. One bad element aborts
                                // parsing into the catch, while packs already added stay in the
                                // list.
                                for (int i = 0; i < packsArray.length(); i++) {
                                    JSONObject jsonobject = packsArray.getJSONObject(i);
                                    PackDeal pack = new PackDeal();
                                    List<String> callerCountryCode = new ArrayList<>();
                                    pack.voucherId = jsonobject.getString("voucher_id");
                                    pack.credits = jsonobject.getString("credits");
                                    pack.description = jsonobject.getString("description");
                                    pack.name = jsonobject.getString("name");
                                    pack.type = jsonobject.getString("type");
                                    pack.validity = jsonobject.getString("validity");
                                    pack.minutes = jsonobject.getString("minutes");
                                    // Each pack gets its own new list of caller-country strings,
                                    // copied in array order.
                                    JSONArray callerCountryArray = jsonobject.getJSONArray("caller_country");
                                    for (int j = 0; j < callerCountryArray.length(); j++) {
                                        callerCountryCode.add(callerCountryArray.getString(j));
                                    }
                                    pack.callerCountries = callerCountryCode;
                                    pack.localCurrency = jsonobject.getString("local_currency");
                                    pack.active = jsonobject.getBoolean("active");
                                    pack.expiryDate = jsonobject.getString("expiryDate");
                                    pack.notes = jsonobject.getString("notes");
                                    pack.region = jsonobject.getString("region");
                                    packs.add(pack);
                                }

                                // Deals share the pack format and are parsed field for field the
                                // same way, into the deals list.
                                JSONArray dealsArray = dataObject.getJSONArray("deals");
                                for (int i = 0; i < dealsArray.length(); i++) {
                                    JSONObject jsonobject = dealsArray.getJSONObject(i);
                                    PackDeal pack = new PackDeal();
                                    List<String> callerCountryCode = new ArrayList<>();
                                    pack.voucherId = jsonobject.getString("voucher_id");
                                    pack.credits = jsonobject.getString("credits");
                                    pack.description = jsonobject.getString("description");
                                    pack.name = jsonobject.getString("name");
                                    pack.type = jsonobject.getString("type");
                                    pack.validity = jsonobject.getString("validity");
                                    pack.minutes = jsonobject.getString("minutes");
                                    JSONArray callerCountryArray = jsonobject.getJSONArray("caller_country");
                                    for (int j = 0; j < callerCountryArray.length(); j++) {
                                        callerCountryCode.add(callerCountryArray.getString(j));
                                    }
                                    pack.callerCountries = callerCountryCode;
                                    pack.localCurrency = jsonobject.getString("local_currency");
                                    pack.active = jsonobject.getBoolean("active");
                                    pack.expiryDate = jsonobject.getString("expiryDate");
                                    pack.notes = jsonobject.getString("notes");
                                    pack.region = jsonobject.getString("region");
                                    deals.add(pack);
                                }
                                // After parsing, the screen is reset to the packs tab with the
                                // same steps as the packs click handler, so the packs list or its
                                // empty message is what appears first.
                                packsLayout.setBackgroundResource(R.drawable.pack_deal_fill_bg);


                                dealsLayout.setBackgroundResource(R.drawable.pack_deal_rightbg);
                                dealsText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                                packsText.setTextColor(Color.parseColor("#FFFFFF"));
                                dealsLayout.setClickable(true);
                                packsLayout.setClickable(false);

                                if (packs.size() > 0) {


                                    noResultImage.setVisibility(View.GONE);
                                    messageText.setVisibility(View.GONE);
                                    recycler.setVisibility(View.VISIBLE);
                                    adapter = new PacksAdapter(PacksAndDeals.this, packs);
                                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(PacksAndDeals.this, LinearLayoutManager.VERTICAL, false);
                                    recycler.setLayoutManager(linearLayoutManager);
                                    recycler.setAdapter(adapter);


                                } else {

                                    noResultImage.setVisibility(View.VISIBLE);
                                    messageText.setVisibility(View.VISIBLE);
                                    messageText.setText(getString(R.string.no_packs_available));
                                    recycler.setVisibility(View.GONE);
                                }


                                // Dismissed only after the list or empty-state views are set up.
                                progressHelper.loadingDialog.dismiss();

                            } else {


                                // Any other status shows the backend's errorMessage text in a
                                // failure dialog instead of the generic network message.
                                progressHelper.loadingDialog.dismiss();
                                new MessageNotifier(PacksAndDeals.this, getString(R.string.failed), message).showErrorDialog();


                            }
                        } catch (JSONException e) {
                            progressHelper.loadingDialog.dismiss();
                            e.printStackTrace();
                            // Reuses the failure path so a malformed body shows the same network
                            // error dialog as a transport failure.
                            onFailure(call, e);
                        }
                    } catch (Exception e) {
                        progressHelper.loadingDialog.dismiss();

                        e.printStackTrace();
                        onFailure(call, e);
                    }


                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Runs for transport failures from Retrofit and for the parse failures
                    // forwarded above. Either way it dismisses the loading dialog and shows the
                    // generic network error.
                    progressHelper.loadingDialog.dismiss();
                    new MessageNotifier(PacksAndDeals.this, getResources().getString(R.string.network_connection_error), getResources().getString(R.string.network_connection_error_mgs)).showErrorDialog();
                }
            });
        } else {
            new MessageNotifier(this, getResources().getString(R.string.network_connection_error), getResources().getString(R.string.network_connection_error_mgs)).showErrorDialog();
        }

        backArrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Applies the packs-selected styling right away, so the tabs look correct while the
        // request is still running. The success handler applies the same state again.
        packsLayout.setBackgroundResource(R.drawable.pack_deal_fill_bg);


        dealsLayout.setBackgroundResource(R.drawable.pack_deal_rightbg);
        dealsText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        packsText.setTextColor(Color.parseColor("#FFFFFF"));
        dealsLayout.setClickable(true);
        packsLayout.setClickable(false);
    }

}
