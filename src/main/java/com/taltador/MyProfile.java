/*
 * Shows the signed-in account's profile: the balance and the username (prefixed with "+") come
 * from BuddyStore. Three section rows each set a caption and mark one indicator image through
 * showSection, and the "go to" row opens a screen based on which indicator is visible. A Retrofit
 * request started in onCreate fetches the plan history asynchronously and stores its size in
 * historyCount, which the "go to" row needs above zero before opening MyPlans. The name, email and
 * location rows each show the same alert dialog, and the date-of-birth row opens
 * VirtualNumberActivity.
 */
package com.taltador;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltador.buddy.R;
import com.taltador.buddyDID.VirtualNumberActivity;
import com.taltador.buddyInterface.APIService;
import com.taltador.buddySupportMods.ApiConfig;
import com.taltador.buddySupportMods.BuddyStore;
import com.taltador.buddySupportMods.NetworkChecker;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

public class MyProfile extends Activity {
    TextView headerText, nameText, contactText, planDetailsText, planText;
    TextView amountText;
    ImageView profileImage, creditsImage, powerPointImage;
    BuddyStore sessionManager;
    LinearLayout creditsLayout, powerPointLayout, activePlanLayout;
    LinearLayout backArrowLayout, nameLayout, emailLayout, dobLayout, locationLayout, gotoLayout;
    /**
     * Stays 0 until the plan-history response arrives with a non-empty history array, so until
     * then the "go to" row does nothing for the plans section.
     */
    int historyCount = 0;

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 21 and above the window draws its own system bar backgrounds: a transparent
        // status bar and a white navigation bar, with the gradient drawable behind the whole
        // window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            Drawable background = getResources().getDrawable(R.drawable.action_back_gradient);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(getResources().getColor(android.R.color.white));
            window.setBackgroundDrawable(background);
        }
        setContentView(R.layout.activity_myprofile);
        // Session store used for the balance and username shown below, built on this activity's
        // context.
        sessionManager = new BuddyStore(this);
        headerText = (TextView) findViewById(R.id.header_text);
        amountText = (TextView) findViewById(R.id.AmountVal);
        contactText = (TextView) findViewById(R.id.txt_contact);
        planDetailsText = (TextView) findViewById(R.id.txt_planDetails);
        profileImage = (ImageView) findViewById(R.id.image_profile);
        creditsImage = (ImageView) findViewById(R.id.image_credits);
        powerPointImage = (ImageView) findViewById(R.id.image_powerpoint);
        nameText = (TextView) findViewById(R.id.txt_NameTop);
        backArrowLayout = (LinearLayout) findViewById(R.id.LayImgBackArrow);
        creditsLayout = (LinearLayout) findViewById(R.id.linear_Credit);
        activePlanLayout = (LinearLayout) findViewById(R.id.linear_ActivePlan);
        powerPointLayout = (LinearLayout) findViewById(R.id.linear_powerPoint);

        nameLayout = (LinearLayout) findViewById(R.id.linear_Name);
        emailLayout = (LinearLayout) findViewById(R.id.linear_Email);
        dobLayout = (LinearLayout) findViewById(R.id.linear_DOB);
        locationLayout = (LinearLayout) findViewById(R.id.linear_Location);
        gotoLayout = (LinearLayout) findViewById(R.id.linear_goto);
        planText = (TextView) findViewById(R.id.txt_plan);

        // The date-of-birth row opens VirtualNumberActivity, building the intent from the
        // application object rather than this activity.
        dobLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent objIntent = new Intent(getApplication(), VirtualNumberActivity.class);
                startActivity(objIntent);
            }
        });

        // The name row only shows a fixed alert; the email and location rows below build the same
        // dialog with the same strings.
        nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog dialog = new Dialog(MyProfile.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.frendy_common_dialog);
                // Touches outside the dialog don't close it, so the OK button is the visible way
                // out.
                dialog.setCanceledOnTouchOutside(false);


                TextView txtHeading = (TextView)dialog.findViewById(R.id.txtHeading);
                txtHeading.setText(getResources().getString(R.string.alert));
                TextView txtMessage = (TextView)dialog.findViewById(R.id.txtMessage);
                Button btnOk = (Button)dialog.findViewById(R.id.btnOk);
                txtMessage.setText(getResources().getString(R.string.alert_message));
                btnOk.setText(getResources().getString(R.string.ok));

                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog dialog = new Dialog(MyProfile.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.frendy_common_dialog);
                dialog.setCanceledOnTouchOutside(false);


                TextView txtHeading = (TextView)dialog.findViewById(R.id.txtHeading);
                txtHeading.setText(getResources().getString(R.string.alert));
                TextView txtMessage = (TextView)dialog.findViewById(R.id.txtMessage);
                Button btnOk = (Button)dialog.findViewById(R.id.btnOk);
                txtMessage.setText(getResources().getString(R.string.alert_message));
                btnOk.setText(getResources().getString(R.string.ok));

                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog dialog = new Dialog(MyProfile.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.frendy_common_dialog);
                dialog.setCanceledOnTouchOutside(false);


                TextView txtHeading = (TextView)dialog.findViewById(R.id.txtHeading);
                txtHeading.setText(getResources().getString(R.string.alert));
                TextView txtMessage = (TextView)dialog.findViewById(R.id.txtMessage);
                Button btnOk = (Button)dialog.findViewById(R.id.btnOk);
                txtMessage.setText(getResources().getString(R.string.alert_message));
                btnOk.setText(getResources().getString(R.string.ok));

                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        // Uses the application context and a second BuddyStore only for the plan-history
        // request.
        NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
        BuddyStore apiStore = new BuddyStore(getApplicationContext());
        // Loads the plan history to show how many plans the account has
        if (networkChecker.isConnected()) {
            try {
                // No converter factory is added, so the response arrives as a raw ResponseBody and
                // is parsed by hand with org.json. Retrofit rejects a base URL that doesn't end in
                // "/", and the outer catch then skips the request, leaving the plan count unset.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(apiStore.getApiUrl())
                        .build();

                APIService stdServ = retrofit.create(APIService.class);

                // The request carries the plan-history path from ApiConfig plus the stored account
                // number and country code.
                Call<ResponseBody> call = stdServ.myPlan(ApiConfig.planHistoryPath,apiStore.getAccountNo(),apiStore.getCountryCode());

                // Retrofit on Android delivers these callbacks on the main thread, so the views
                // can be updated directly inside them.
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                        String jsonResponse = "";
                        try {
                            // If reading fails, jsonResponse stays empty, the JSONObject constructor
                            // below throws, and the catch leaves the screen unchanged.
                            jsonResponse = new String(response.body().bytes());
                        } catch (IOException | NullPointerException e1) {
                            e1.printStackTrace();
                        }
                        try {

                            JSONObject jsonObject = new JSONObject(jsonResponse);
                            String status = jsonObject.getString("status");
                            // Unlike the packs screen, the status match ignores case, so "Success"
                            // and "SUCCESS" are accepted too.
                            if (status.equalsIgnoreCase("success")) {
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                JSONArray historyArray = dataObject.getJSONArray("history");
                                // With three history entries, planText shows "3" and historyCount
                                // becomes 3. An empty array leaves both the layout's text and the
                                // count of 0 unchanged.
                                if(historyArray.length()>0)
                                {
                                    planText.setText(historyArray.length() + "");
                                    historyCount = historyArray.length();
                                }
                            }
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


        headerText.setText(getResources().getString(R.string.myprofile));


        // A stored balance of "0", or one that is blank after trimming such as "  ", is shown as
        // "0"; any other value is shown as stored.
        if (sessionManager.getBalance().equals("0")||sessionManager.getBalance().trim().length()<=0)
            amountText.setText("0");
        else amountText.setText(sessionManager.getBalance());
        // Any exception while reading or showing the username is swallowed, leaving both text
        // views with their layout text.
        try {
            nameText.setText("+" + sessionManager.getUsername());
            contactText.setText("+" + sessionManager.getUsername());
        } catch (Exception e) {
        }


        // Credits is the section selected when the screen opens, matching the caption set on the
        // next line.
        showSection(creditsImage);
        planDetailsText.setText(getResources().getString(R.string.my_profile_add));


        backArrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The power-point row selects profileImage, which matches neither branch of the "go to"
        // handler, so "go to" does nothing while this section is selected.
        powerPointLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                planDetailsText.setText(getResources().getString(R.string.achievements));
                showSection(profileImage);
            }
        });
        creditsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                planDetailsText.setText(getResources().getString(R.string.my_profile_add));
                showSection(creditsImage);
            }
        });
        // The active-plan row selects powerPointImage, which the "go to" handler treats as the
        // plans section.
        activePlanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                planDetailsText.setText(getResources().getString(R.string.packets));
                showSection(powerPointImage);

            }
        });

        // Opens the screen belonging to the currently selected section
        gotoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visible indicator is the only record of the selected section. Credits opens
                // AddCredits, and the plans section opens MyPlans only once the history count is
                // above zero.
                if(creditsImage.getVisibility()==View.VISIBLE)
                {
                    Intent objIntent = new Intent(MyProfile.this, AddCredits.class);
                    startActivity(objIntent);
                }
                else if(powerPointImage.getVisibility()==View.VISIBLE)
                {
                   if(historyCount>0)
                   {
                       Intent objIntent = new Intent(MyProfile.this, MyPlans.class);
                       startActivity(objIntent);
                   }
                }


            }
        });

    }

    // Marks only the given section indicator as visible
    private void showSection(ImageView imageSelect) {

        // Hiding all three first means exactly one indicator is visible afterwards, which is what
        // the "go to" handler relies on.
        profileImage.setVisibility(View.GONE);
        powerPointImage.setVisibility(View.GONE);
        creditsImage.setVisibility(View.GONE);
        imageSelect.setVisibility(View.VISIBLE);
    }
}
