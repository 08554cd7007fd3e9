/*
 * Manages the account's virtual numbers through backend calls, each passed to send together with a
 * ServiceAnswer subclass. loadNumbers rebuilds the rows from the subscription list; the renew and
 * release buttons post their calls, and the default Answer shows the backend's message and then
 * reloads. Buying chains dialogs: the country list, then the free numbers generated for the chosen
 * country, then a check of the chosen number, whose data becomes PaymentOptions extras. Every
 * request builds a fresh Retrofit service from the stored API URL and sends the stored account
 * number.
 */
package com.taltador.buddyDID;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltador.PaymentOptions;
import com.taltador.buddy.R;
import com.taltador.buddyInterface.APIService;
import com.taltador.buddySupportMods.ApiConfig;
import com.taltador.buddySupportMods.BuddyStore;
import com.taltador.buddySupportMods.ServiceAnswer;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;

/**
 * The account's virtual numbers, each to renew or release, and the purchase of a new one: a
 * country, then one of its free numbers, checked with the backend, then PaymentOptions with
 * PageName DIDNumber. The list is loaded on each resume, so a bought number shows on return.
 */
public class VirtualNumberActivity extends Activity {
    /**
     * Source of the account number, user name, country code and API URL that the requests send.
     */
    BuddyStore settings;
    LinearLayout numbersList;
    TextView noNumbersText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.virtual_numbers);
        settings = new BuddyStore(this);
        numbersList = (LinearLayout) findViewById(R.id.numbers_list);
        noNumbersText = (TextView) findViewById(R.id.no_numbers_text);
        findViewById(R.id.LayImgBackArrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.buy_number_butn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countries come in the response's data array, and the index of the tapped
                // entry selects its country_id.
                send(service().getDIDCountryList(ApiConfig.didCountryListPath, settings.getAccountNo()), new Answer() {
                    public void done(JSONObject json) throws JSONException {
                        final JSONArray countries = json.getJSONArray("data");
                        choose(R.string.choose_country, countries, "country_name", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    chooseNumber(countries.getJSONObject(which).getString("country_id"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs on first display, since onResume follows onCreate.
        loadNumbers();
    }

    void loadNumbers() {
        send(service().getDIDDetails(ApiConfig.didSubscriptionListPath, settings.getAccountNo()), new Answer() {
            public void done(JSONObject json) throws JSONException {
                JSONArray numbers = json.getJSONArray("data");
                // Cleared only once the answer arrives, so the old rows stay visible while loading
                // and repeated resumes never pile up duplicate rows.
                numbersList.removeAllViews();
                for (int i = 0; i < numbers.length(); i++) {
                    addNumber(numbers.getJSONObject(i));
                }
                // With zero entries the list stays empty and the no-numbers text shows; otherwise
                // that text is hidden.
                noNumbersText.setVisibility(numbers.length() > 0 ? View.GONE : View.VISIBLE);
            }
        });
    }

    void addNumber(JSONObject number) throws JSONException {
        // Inflated against numbersList to get its layout parameters, but attached only by addView
        // at the end.
        View row = getLayoutInflater().inflate(R.layout.did_number_row, numbersList, false);
        ((TextView) row.findViewById(R.id.did_number)).setText(number.getString("number"));
        ((TextView) row.findViewById(R.id.did_details)).setText(getString(R.string.did_details,
                number.getString("country_name"), number.getString("expiryDate"), number.getString("credits")));
        // Captured as final so both buttons of this row act on this row's own subscription.
        final String subscriptionId = number.getString("subscription_id");
        row.findViewById(R.id.did_renew).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the plain Answer, so on success the response's errorMessage text is shown
                // and OK reloads the list.
                send(service().renewNumber(ApiConfig.didRenewalPath, settings.getAccountNo(), subscriptionId,
                        settings.getUsername(), settings.getCountryCode()), new Answer());
            }
        });
        row.findViewById(R.id.did_unsubscribe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also uses the default Answer, so OK reloads the list.
                send(service().didUnsubscribe(ApiConfig.didUnsubscribePath, settings.getAccountNo(), subscriptionId), new Answer());
            }
        });
        numbersList.addView(row);
    }

    /**
     * The free numbers of a country; the chosen one is checked and, still free, paid for.
     */
    void chooseNumber(String countryId) {
        send(service().generateDIDNumbers(ApiConfig.generateNumbersPath, settings.getAccountNo(), countryId), new Answer() {
            public void done(JSONObject json) throws JSONException {
                final JSONArray numbers = json.getJSONArray("data");
                // With no free numbers, the failure message shows without a reload and no choice
                // dialog opens.
                if (numbers.length() == 0) {
                    showAnswer(getString(R.string.failed), getString(R.string.no_free_numbers), false);
                    return;
                }
                choose(R.string.choose_number, numbers, "number", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // number_id is read as a string and parsed to the int that the check
                            // call takes.
                            int numberId = Integer.parseInt(numbers.getJSONObject(which).getString("number_id"));
                            send(service().checkDIDNumbers(ApiConfig.purchaseDidCheckPath, settings.getAccountNo(), numberId), new Answer() {
                                public void done(JSONObject json) throws JSONException {
                                    // The check's data object, not the list entry, supplies the
                                    // id, credits and local price handed to PaymentOptions.
                                    JSONObject number = json.getJSONObject("data");
                                    Intent intent = new Intent(VirtualNumberActivity.this, PaymentOptions.class);
                                    intent.putExtra("PageName", "DIDNumber");
                                    intent.putExtra("DIDNumberID", number.getString("number_id"));
                                    intent.putExtra("Credits", number.getString("credits"));
                                    intent.putExtra("LocalPrice", number.getString("localPrice"));
                                    startActivity(intent);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * A list to pick from, each item the given key of an entry (a number also shows its price).
     */
    void choose(int title, JSONArray entries, String key, DialogInterface.OnClickListener listener) throws JSONException {
        String[] items = new String[entries.length()];
        for (int i = 0; i < items.length; i++) {
            JSONObject entry = entries.getJSONObject(i);
            // Entries with a localPrice get it appended after two spaces; for example, number X
            // with price Y shows as "X  Y". Entries without one show the key's value alone.
            items[i] = entry.getString(key) + (entry.has("localPrice") ? "  " + entry.getString("localPrice") : "");
        }
        // The listener receives the tapped item's index, which equals that entry's index in
        // entries.
        new AlertDialog.Builder(this).setTitle(title).setItems(items, listener).show();
    }

    APIService service() {
        // A new Retrofit instance is built for each call, so a changed API URL in settings takes
        // effect on the next request. No converter is added, so the calls return a raw
        // ResponseBody.
        return new Retrofit.Builder().baseUrl(settings.getApiUrl()).build().create(APIService.class);
    }

    void send(Call<ResponseBody> call, ServiceAnswer answer) {
        // Every request goes through here, and the answer object is what issues the call.
        answer.request(call);
    }

    /**
     * The backend's answer; with reload, OK lists the numbers again to show the change.
     */
    void showAnswer(String heading, String message, boolean reload) {
        ServiceAnswer.showMessage(this, heading, message, reload ? new Runnable() {
            @Override
            public void run() {
                loadNumbers();
            }
        } : null);
    }

    /**
     * By default a success shows its message over a fresh list.
     */
    class Answer extends ServiceAnswer {
        Answer() {
            super(VirtualNumberActivity.this);
        }

        @Override
        public void done(JSONObject json) throws JSONException {
            // Shows the response's errorMessage field under the success heading, so that field
            // carries the backend's text for successes too.
            showAnswer(getString(R.string.success), json.getString("errorMessage"), true);
        }
    }
}
