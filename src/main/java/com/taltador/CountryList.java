/*
 * Lists every country from Country.getCountries(), adds per-country deal and special-pack counts
 * fetched from the server when online, and filters the list as the user types. loadCountries
 * merges the fetched counts into the countries and builds the adapter. It runs on each outcome
 * (success, failure, parse error or offline), so the list is built with counts only when they
 * arrived. The adapter, search field, search bar and back arrow are public static fields, which
 * CountryDetails uses to reset the search when it closes.
 */
package com.taltador;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.taltador.buddy.R;
import com.taltador.buddyInterface.APIService;
import com.taltador.buddySupportMods.ApiConfig;
import com.taltador.buddySupportMods.BuddyStore;
import com.taltador.buddySupportMods.Country;
import com.taltador.buddySupportMods.LoadingDialog;
import com.taltador.buddySupportMods.NetworkChecker;
import com.taltador.adapters.CountryAdapter;
import com.taltador.models.PackDeal;

import okhttp3.ResponseBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CountryList extends AppCompatActivity {


    RecyclerView recyclerView;
    List<Country> countries;
    /**
     * Null until loadCountries runs, which is why the text watcher checks it first.
     */
    public static CountryAdapter countryAdapter;
    ImageView searchIcon;
    public static LinearLayout searchView;
    public static LinearLayout backArrowLayout;
    public static EditText searchInput;
    BuddyStore settings;
    List<PackDeal> packs;
    LoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            Drawable background = getResources().getDrawable(R.drawable.action_back_gradient);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(getResources().getColor(android.R.color.white));
            window.setBackgroundDrawable(background);
        }

        setContentView(R.layout.country_list);
        this.countries = new ArrayList<>();
        this.settings = new BuddyStore(this);
        this.packs = new ArrayList<>();
        this.countries = Country.getCountries();
        backArrowLayout = (LinearLayout) findViewById(R.id.LayImgBackArrow);
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        this.searchIcon = (ImageView) findViewById(R.id.country_search_icon);
        searchView = (LinearLayout) findViewById(R.id.search_view);
        searchView.setVisibility(View.VISIBLE);
        searchInput = (EditText) findViewById(R.id.edt_searchContact);
        searchInput.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable editable) {}

            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            // Each keystroke refilters the list and then refreshes the adapter, once the list is
            // built.
            public void onTextChanged(CharSequence sequence, int start, int before, int count)
            {
                if (CountryList.countryAdapter == null)
                    return;
                CountryList.countryAdapter.filter(String.valueOf(sequence));
                CountryList.countryAdapter.notifyDataSetChanged();
            }

        });
        // The search icon only reopens the search bar; it neither clears nor applies a filter.
        this.searchIcon.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                CountryList.searchView.setVisibility(View.VISIBLE);
            }

        });
        backArrowLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                CountryList.this.finish();
            }
        });



        // When offline, or when the request fails, the list is built without counts.
        if(new NetworkChecker(this).isConnected()) {

            this.progressDialog = new LoadingDialog(this, "");
            this.progressDialog.show();
            Retrofit retrofit = new Retrofit.Builder().baseUrl(this.settings.getApiUrl()).build();
            APIService service = retrofit.create(APIService.class);
            // Requests pack counts for all countries, passing the user's country code from
            // settings.
            Call<ResponseBody> packListCall = service.getCountryPackList(ApiConfig.allPacksAndDealsPath, this.settings.getCountryCode());
            packListCall.enqueue(new Callback<ResponseBody>()
            {
                // A failed request still builds the list, only without counts.
                public void onFailure(Call<ResponseBody> call, Throwable throwable)
                {
                    CountryList.this.loadCountries();
                    CountryList.this.progressDialog.loadingDialog.dismiss();
                }

                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                {
                    try {
                        // A null body throws here and is handled by the generic catch below.
                        String jsonResponse = new String(response.body().bytes());
                        JSONObject responseJSON = new JSONObject(jsonResponse);
                        // Read only to require the key: getString throws if errorMessage is
                        // missing, which sends control to the JSON catch.
                        responseJSON.getString("errorMessage");
                        if (responseJSON.getString("status").equals("success")) {
                            JSONObject dataObject = responseJSON.getJSONObject("data");
                            JSONArray countryCodeArray = dataObject.getJSONArray("country_code");
                            // Each entry becomes a PackDeal that carries only the country code and
                            // the two counts.
                            for (int i = 0; i < countryCodeArray.length(); i++) {
                                JSONObject countryObject = countryCodeArray.getJSONObject(i);
                                PackDeal packDeal = new PackDeal();
                                packDeal.countryCode = countryObject.getString("country_code");
                                packDeal.specialPackCount = countryObject.getInt("special_pack");
                                packDeal.dealCount = countryObject.getInt("deal");
                                CountryList.this.packs.add(packDeal);
                            }
                            CountryList.this.loadCountries();
                            CountryList.this.progressDialog.loadingDialog.dismiss();
                        } else {
                            CountryList.this.loadCountries();
                            CountryList.this.progressDialog.loadingDialog.dismiss();
                        }
                    } catch (JSONException jsonException) {
                        // Entries parsed before a failure stay in packs, so loadCountries can
                        // still apply counts for those countries.
                        CountryList.this.loadCountries();
                        CountryList.this.progressDialog.loadingDialog.dismiss();
                        jsonException.printStackTrace();
                    } catch (Exception exception) {
                        CountryList.this.loadCountries();
                        CountryList.this.progressDialog.loadingDialog.dismiss();
                        exception.printStackTrace();
                    }
                }
            });
        }else{
            loadCountries();
        }

        // Keeps the soft keyboard hidden when the screen opens, even though the search field is
        // visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    protected void onResume()
    {
        super.onResume();
    }

    /*
     * List of countries are taken from Country ,list adapter has been set
     */

    public final void loadCountries()
    {
        // For each country, the first pack entry with an equal code wins and its counts are copied
        // onto the country; countries with no match keep their existing counts. For example, an
        // entry with a country's code, deal 3 and special_pack 1 sets that country's dealCount to
        // 3 and its specialPackCount to 1.
        if(packs.size()>0) {
            for (int i = 0; i < countries.size(); i++) {
                for (int j = 0; j < packs.size(); j++) {
                    if (countries.get(i).code.equals(packs.get(j).countryCode)) {
                        int deal = packs.get(j).dealCount;
                        int special_pack = packs.get(j).specialPackCount;
                        countries.get(i).dealCount = deal;
                        countries.get(i).specialPackCount = special_pack;
                        break;
                    }

                }
            }
        }
        // A new adapter replaces the static one on each call, so CountryDetails and the text
        // watcher use the latest one.
        countryAdapter = new CountryAdapter(this, countries);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.setAdapter(countryAdapter);
        countryAdapter.notifyDataSetChanged();
    }
}
