/*
 * Loads the plan history once in onCreate, sets the auto-debit switch from the reply and turns
 * each entry into a row through addPlan. Every request goes through send with an Answer, an inner
 * ServiceAnswer bound to this activity whose done receives the parsed reply. service builds a
 * fresh Retrofit client from the stored API URL each time. Deactivating a plan removes its row
 * only inside done. The switch and deactivate answers both show the server's errorMessage under a
 * success heading.
 */
package com.taltador;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.taltador.buddy.R;
import com.taltador.buddyInterface.APIService;
import com.taltador.buddySupportMods.ApiConfig;
import com.taltador.buddySupportMods.BuddyStore;
import com.taltador.buddySupportMods.RegionFlags;
import com.taltador.buddySupportMods.ServiceAnswer;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;

/**
 * The account's active plans, each with a button to deactivate it, and the auto-debit switch that
 * renews them. Each change shows the backend's answer.
 */
public class MyPlans extends Activity {
    BuddyStore settings;
    LinearLayout plansList;
    TextView noPlansText;
    Switch autoDebitSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_plans);
        settings = new BuddyStore(this);
        plansList = (LinearLayout) findViewById(R.id.plans_list);
        noPlansText = (TextView) findViewById(R.id.no_plans_text);
        autoDebitSwitch = (Switch) findViewById(R.id.auto_debit_switch);
        findViewById(R.id.LayImgBackArrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A click, not a checked-change listener, so showing the stored state sends nothing.
        autoDebitSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch has already toggled when the click arrives, so isChecked is the new
                // state, sent as "1" or "0".
                send(service().autoDebit(ApiConfig.changeAutoDebitPath, settings.getAccountNo(), autoDebitSwitch.isChecked() ? "1" : "0"), new Answer() {
                    public void done(JSONObject json) throws JSONException {
                        showAnswer(getString(R.string.success), json.getString("errorMessage"));
                    }
                });
            }
        });

        send(service().myPlan(ApiConfig.planHistoryPath, settings.getAccountNo(), settings.getCountryCode()), new Answer() {
            public void done(JSONObject json) throws JSONException {
                JSONObject data = json.getJSONObject("data");
                // Only "1" turns the switch on; setChecked does not trigger the click listener
                // above.
                autoDebitSwitch.setChecked(data.getString("autoDebit").equals("1"));
                JSONArray history = data.getJSONArray("history");
                // Rows are appended in the order the history array lists them.
                for (int i = 0; i < history.length(); i++) {
                    addPlan(history.getJSONObject(i));
                }
                // An empty history array shows the no-plans text instead.
                noPlansText.setVisibility(history.length() > 0 ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Reads the snake_case keys of one history entry; a missing key throws JSONException out to
     * the done that called it. The price is currency text and credits joined, so "$" and "5" give
     * "$5".
     */
    void addPlan(final JSONObject plan) throws JSONException {
        // Inflated against plansList for its layout parameters, but not attached until the row is
        // filled.
        final View row = getLayoutInflater().inflate(R.layout.my_plan_row, plansList, false);
        ((ImageView) row.findViewById(R.id.pack_region)).setImageResource(RegionFlags.getRegionFlag(plan.getString("region")));
        ((TextView) row.findViewById(R.id.pack_name)).setText(plan.getString("name"));
        ((TextView) row.findViewById(R.id.pack_description)).setText(plan.getString("description"));
        ((TextView) row.findViewById(R.id.pack_details)).setText(getString(R.string.pack_details, plan.getString("minutes"), plan.getString("validity")));
        ((TextView) row.findViewById(R.id.pack_price)).setText(plan.getString("local_currency") + plan.getString("credits"));
        // Read now so the deactivate listener sends this row's voucher id.
        final String packId = plan.getString("voucher_id");
        row.findViewById(R.id.plan_deactivate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(service().planUnsubscribe(ApiConfig.deactivatePlanPath, settings.getAccountNo(), packId), new Answer() {
                    public void done(JSONObject json) throws JSONException {
                        // The row goes only once the answer reaches done; the remaining rows are
                        // then counted to decide on the empty text.
                        plansList.removeView(row);
                        noPlansText.setVisibility(plansList.getChildCount() > 0 ? View.GONE : View.VISIBLE);
                        showAnswer(getString(R.string.success), json.getString("errorMessage"));
                    }
                });
            }
        });
        plansList.addView(row);
    }

    /**
     * Built per request, so each call uses the API URL stored at that moment.
     */
    APIService service() {
        return new Retrofit.Builder().baseUrl(settings.getApiUrl()).build().create(APIService.class);
    }

    void send(Call<ResponseBody> call, ServiceAnswer answer) {
        answer.request(call);
    }

    void showAnswer(String heading, String message) {
        ServiceAnswer.showMessage(this, heading, message, null);
    }

    /**
     * Lets each anonymous answer bind to this activity without passing it, leaving done to the
     * subclass.
     */
    abstract class Answer extends ServiceAnswer {
        Answer() {
            super(MyPlans.this);
        }
    }
}
