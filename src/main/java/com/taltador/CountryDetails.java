/*
 * Shows one country chosen in the country list, with its flag, name and dialling code, a rate
 * check for a number in that country, and the call packs and deals offered for it. onCreate reads
 * the country from the launching intent's extras and wires the views and listeners. When online,
 * it then requests the country's packs and either fills a list sized to its content or shows a
 * placeholder card. The rate panel switches between a request view and a response view. Many of
 * its views and the rotation animation are public static fields, so they can be reached without an
 * instance. Leaving the screen resets search state that CountryList holds statically.
 */
package com.taltador;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.taltador.rates.RateChecker;
import com.taltador.buddy.R;
import com.taltador.buddyInterface.APIService;
import com.taltador.buddySupportMods.ApiConfig;
import com.taltador.buddySupportMods.BuddyStore;
import com.taltador.buddySupportMods.LoadingDialog;
import com.taltador.buddySupportMods.MessageNotifier;
import com.taltador.buddySupportMods.NetworkChecker;
import com.taltador.buddySupportMods.TalkStore;
import com.taltador.adapters.PackDealAdapter;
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

public class CountryDetails extends AppCompatActivity {

    String countryName;
    String countryPhoneCode;
    TextView countryNameText;
    TextView countryCodeText;
    TextView headerText;
    /**
     * Drawable resource id of the flag, loaded with Picasso into both the sharp and the blurred
     * image views.
     */
    int flagId;

    LinearLayout backArrowLayout;

    /**
     * Dialling code joined directly to the typed digits with no plus sign: code "91" and input
     * "98765" give "9198765". It is rebuilt on every check request and is static, so it keeps its
     * last value across instances.
     */
    public static String fullNumber = "";
    Context context;



    TalkStore appHelper;
    BuddyStore settings;
    LoadingDialog progressDialog;


    //Check Rate variables
    ImageView flagPic;
    ImageView flagPicBlur;
    /**
     * The rate panel fields are static, so they point at the views of the most recently created
     * instance until another instance is created.
     */
    public static ImageView checkRateButton;
    public static LinearLayout viewRequest;
    public static LinearLayout viewResponse;
    public static TextView balanceText;
    public static TextView mintsText;
    public static TextView ratePerMintText;
    public static TextView numberSearchText;
    public static EditText numberInput;
    Animation.AnimationListener rotateListener;
    public static Animation rotateAnimation;
    /**
     * Set to the current instance in onCreate.
     */
    public static Activity activity;


    //Adding credits variable
    Button addCreditsButton;

    //AddCredits
    List<PackDeal> packs;
    PackDealAdapter dealAdapter;
    ListView packListView;
    String authHeader;
    CardView comingSoonCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On Lollipop and later the status bar is made transparent and the gradient becomes the
        // window background, so the gradient shows behind the system bar; older versions keep the
        // theme's defaults.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            Drawable background = getResources().getDrawable(R.drawable.action_back_gradient);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(getResources().getColor(android.R.color.white));
            window.setBackgroundDrawable(background);
        }


        setContentView(R.layout.country_details_activity);

        // The explode enter transition is set after setContentView, and only where the transition
        // API exists.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition transition = TransitionInflater.from(this).inflateTransition(R.transition.explode);
            getWindow().setEnterTransition(transition);
        }

        activity = this;
        // Writes this screen's name into a shared static field of ApiConfig, where it stays until
        // something overwrites it.
        ApiConfig.purchaseOrigin = "CountryDetails";



        // Listener with empty callbacks, attached to each new rotation animation in startRotation.
        rotateListener = new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        };

        settings = new BuddyStore(CountryDetails.this);
        appHelper = new TalkStore(CountryDetails.this);
        context = this;
        // The extras must be present, because getExtras() returns null for an intent without them
        // and these calls would then throw; a missing flagId key reads as 0.
        countryName = getIntent().getExtras().getString("country_name");
        countryPhoneCode = getIntent().getExtras().getString("country_phone_code");
        flagId = getIntent().getExtras().getInt("flagId");

        flagPic = (ImageView) findViewById(R.id.flag_pic_single);
        countryNameText = (TextView) findViewById(R.id.country_name_single);

        backArrowLayout = (LinearLayout) findViewById(R.id.LayImgBackArrow);

        //CheckRate views
        flagPicBlur = (ImageView) findViewById(R.id.flag_pic_single_blear);
        viewResponse = (LinearLayout) findViewById(R.id.viewResponceCheckRate);
        viewRequest = (LinearLayout) findViewById(R.id.viewRequestCheckRate);
        numberInput = (EditText) findViewById(R.id.numberCheckRatesEdt);
        checkRateButton = (ImageView)findViewById(R.id.checkRateButn);
        countryCodeText = (TextView)findViewById(R.id.countryCodeTxt);
        // Shown here with a leading plus, while fullNumber uses the code without one.
        countryCodeText.setText("+"+countryPhoneCode);
        balanceText = (TextView)findViewById(R.id.balanceMints_txt);
        mintsText = (TextView)findViewById(R.id.mintsInTenCreditsTxt);
        ratePerMintText = (TextView)findViewById(R.id.ratePerMintsTxt);
        numberSearchText = (TextView)findViewById(R.id.numberSerchTxt);

        //Add Credits View

        addCreditsButton = (Button)findViewById(R.id.addcredits_butn);
        packListView = (ListView)findViewById(R.id.recycler_pack_deal);
        comingSoonCard = (CardView)findViewById(R.id.card_view_coming_soon);


        headerText = (TextView)findViewById(R.id.header_text);
        headerText.setText(getString(R.string.country_details));
        authHeader = ApiConfig.packsPath+settings.getAccountNo();
        packs = new ArrayList<>();

        // The launching screen supplies these transition names so the flag and the name can act as
        // shared elements; they must match the names set on the source views for the shared
        // animation to run.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String imageTransitionName = getIntent().getExtras().getString("img_transtion");
            String textTransitionName = getIntent().getExtras().getString("txt_transtion");
            flagPic.setTransitionName(imageTransitionName);
            countryNameText.setTransitionName(textTransitionName);
        }

        addCreditsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(CountryDetails.this, AddCredits.class);
                startActivity(i);
            }
        });


        // One button drives the rate panel both ways. While the response view is hidden, a tap
        // starts a check; while the request view is hidden, a tap slides back to the request view.
        checkRateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The response panel's visibility picks the branch; if neither panel is hidden, a
                // tap does nothing.
                int j = CountryDetails.viewResponse.getVisibility();
                if (j == View.GONE) {
                    CountryDetails.fullNumber = countryPhoneCode+CountryDetails.numberInput.getText().toString();
                    // With empty input only fullNumber is updated: no request is sent and the icon
                    // does not spin.
                    if (CountryDetails.numberInput.getText().length() != 0) {
                        CountryDetails.this.checkRate(CountryDetails.fullNumber);
                        CountryDetails.this.startRotation();
                    }
                }
                else if(viewRequest.getVisibility() == View.GONE) {
                    // A fresh rotation is started here and cancelled below. The rotation is then
                    // set to 360 so the icon rests at a full turn, which looks upright.
                    startRotation();
                    CountryDetails.this.changeView(CountryDetails.viewResponse, CountryDetails.viewRequest);
                    // The final visibilities are set at once, so the request panel shows and the
                    // response panel is hidden whatever the animations do.
                    CountryDetails.viewRequest.setVisibility(View.VISIBLE);
                    CountryDetails.viewResponse.setVisibility(View.GONE);
                    CountryDetails.rotateAnimation.cancel();
                    checkRateButton.setRotation(360);
                }
            }
        });

        // Enter or D-pad centre acts like the check button, but first hides the soft keyboard.
        CountryDetails.numberInput.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View view, int keyCode, KeyEvent event)
            {
                // Only key-down events are handled, so one press triggers one check instead of one
                // for down and one for up.
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    switch (keyCode)
                    {
                        // Other keys return false so the EditText still handles normal typing.
                        default:
                            return false;
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            CountryDetails.fullNumber = countryPhoneCode+CountryDetails.numberInput.getText().toString();
                            if ( CountryDetails.numberInput.getText().length() != 0)
                            {
                                CountryDetails.this.closeKeyboard();
                                CountryDetails.this.checkRate(CountryDetails.fullNumber);
                                CountryDetails.this.startRotation();
                            }
                            // Enter is consumed even when the input is empty, so it never reaches
                            // the field.
                            return true;
                    }
                }
                return false;
            }
        });



        // Resets the list screen's static filter, search text and search bar before closing, the
        // same steps as onBackPressed. This relies on CountryList having already set those static
        // fields.
        backArrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CountryList.countryAdapter.filter("");
                // Setting empty text also fires CountryList's TextWatcher, which filters by the
                // empty string again and refreshes its adapter.
                CountryList.searchInput.setText("");
                CountryList.searchView.setVisibility(View.VISIBLE);
                finish();

            }
        });

        countryNameText.setText(countryName);
        // The same drawable id feeds both the sharp flag and the blurred backdrop view.
        Picasso.with(CountryDetails.this).load(flagId).into(flagPic, null);
        Picasso.with(CountryDetails.this).load(flagId).into(flagPicBlur, null);

        //Loading packs for this country

        if(new NetworkChecker(this).isConnected()){
            progressDialog = new LoadingDialog(this, "");
            progressDialog.show();
            // Cleared before the request so the list holds only this response's packs.
            this.packs.clear();

            // Retrofit is built for each request from the stored API URL. No converter is added,
            // so the body arrives as a raw ResponseBody and is parsed by hand below.
            Retrofit retrofit = new Retrofit.Builder().baseUrl(settings.getApiUrl()).build();
            APIService service = retrofit.create(APIService.class);

            // The query sends this country's dialling code, the account number and the user's own
            // country code from settings.
            Call<ResponseBody> call = service.getPackCountry(ApiConfig.packsByCountryPath,this.countryPhoneCode,settings.getAccountNo(),settings.getCountryCode());
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    try {
                        // A null body, as Retrofit gives for an error status, throws here and
                        // lands in the outer catch, which only dismisses the dialog.
                        String jsonResponse = new String(response.body().bytes());
                        JSONObject responseJSON = null;
                        try {
                            responseJSON = new JSONObject(jsonResponse);
                            // The errorMessage and status keys are both required, because
                            // getString throws JSONException if either is absent.
                            String message =responseJSON.getString("errorMessage");
                            String packStatus = responseJSON.getString("status");
                            // Only the exact string success fills the list; any other status just
                            // closes the dialog and leaves the list views as they were.
                            if(packStatus.equals("success")) {


                                JSONObject dataObject = responseJSON.getJSONObject("data");
                                // Special packs are added before deals, so they come first in the
                                // list. Every field read below is required, and one missing key
                                // ends the parse with nothing shown, although packs already added
                                // stay in the list.
                                JSONArray specialDealArray = dataObject.getJSONArray("special_packs");
                                for (int i = 0; i < specialDealArray.length(); i++) {
                                    JSONObject pack = specialDealArray.getJSONObject(i);
                                    PackDeal newDeal = new PackDeal();

                                    List<String> callerCountry = new ArrayList<>();


                                    newDeal.voucherId = pack.getString("voucher_id");
                                    newDeal.credits = pack.getString("credits");
                                    newDeal.description = pack.getString("description");
                                    newDeal.name = pack.getString("name");
                                    newDeal.type = pack.getString("type");
                                    newDeal.validity = pack.getString("validity");
                                    newDeal.minutes = pack.getString("minutes");
                                    // caller_country is an array of strings, copied into a new
                                    // list for each pack; an empty array gives an empty list.
                                    JSONArray calerCountryArray =  pack.getJSONArray("caller_country");
                                    for(int j =0;j<calerCountryArray.length();j++){
                                        callerCountry.add(calerCountryArray.getString(j));
                                    }
                                    newDeal.callerCountries = callerCountry;
                                    newDeal.localCurrency = pack.getString("local_currency");
                                    newDeal.active = pack.getBoolean("active");
                                    newDeal.expiryDate = pack.getString("expiryDate");
                                    newDeal.notes = pack.getString("notes");
                                    newDeal.region = pack.getString("region");

                                    packs.add(newDeal);
                                }

                                // Deals are parsed with the same fields and the same required keys
                                // as the special packs.
                                JSONArray dealsArray = dataObject.getJSONArray("deals");
                                for (int i = 0; i < dealsArray.length(); i++) {
                                    JSONObject pack = dealsArray.getJSONObject(i);
                                    PackDeal newDeal = new PackDeal();
                                    List<String> callerCountry = new ArrayList<>();

                                    newDeal.voucherId = pack.getString("voucher_id");
                                    newDeal.credits = pack.getString("credits");
                                    newDeal.description = pack.getString("description");
                                    newDeal.name = pack.getString("name");
                                    newDeal.type = pack.getString("type");
                                    newDeal.validity = pack.getString("validity");
                                    newDeal.minutes = pack.getString("minutes");

                                    JSONArray calerCountryArray =  pack.getJSONArray("caller_country");
                                    for(int j =0;j<calerCountryArray.length();j++){
                                        callerCountry.add(calerCountryArray.getString(j));
                                    }
                                    newDeal.callerCountries = callerCountry;

                                    newDeal.localCurrency = pack.getString("local_currency");
                                    newDeal.active = pack.getBoolean("active");
                                    newDeal.expiryDate = pack.getString("expiryDate");
                                    newDeal.notes = pack.getString("notes");
                                    newDeal.region = pack.getString("region");

                                    packs.add(newDeal);
                                }

                                // The dialog is dismissed on every path through this callback,
                                // including each catch and onFailure.
                                progressDialog.loadingDialog.dismiss();


                                // When both arrays are empty, the list is hidden and the
                                // coming-soon card is shown instead.
                                if(packs.size()>0){
                                    packListView.setVisibility(View.VISIBLE);
                                    comingSoonCard.setVisibility(View.GONE);

                                    dealAdapter = new PackDealAdapter(CountryDetails.this,packs);
                                    packListView.setAdapter(dealAdapter);
                                    // Called after setAdapter, because the height is measured from
                                    // the adapter's rows.
                                    fitListViewHeight(packListView);
                                }else{
                                    packListView.setVisibility(View.GONE);
                                    comingSoonCard.setVisibility(View.VISIBLE);
                                }

                            }else{

                                progressDialog.loadingDialog.dismiss();
                            }
                        } catch (JSONException exception) {

                            progressDialog.loadingDialog.dismiss();
                            exception.printStackTrace();
                        }
                    } catch (Exception e) {
                        progressDialog.loadingDialog.dismiss();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A network failure only closes the dialog: no message is shown and the list
                    // keeps its layout defaults.
                    progressDialog.loadingDialog.dismiss();
                }
            });
        }else{
            MessageNotifier messageNotifier = new MessageNotifier(CountryDetails.this, getResources().getString(R.string.network_connection_error) , getResources().getString(R.string.network_connection_error_mgs));
            messageNotifier.showErrorDialog();
        }


    }



    @Override
    public void onBackPressed() {
        CountryList.countryAdapter.filter("");
        CountryList.searchInput.setText("");
        CountryList.searchView.setVisibility(View.VISIBLE);
        finish();
    }

    //SetListViewHeight

    public static void fitListViewHeight(ListView listView) {
        // Measures each row with unspecified specs so it takes its natural height, then sets the
        // list's height to the sum plus the dividers between rows. The list then lays out every
        // row at once instead of scrolling inside itself. For three rows of 100 px and a 2 px
        // divider: 300 + 2 * 2 = 304. The list must already have an adapter.
        ListAdapter categoriesAdapter = listView.getAdapter();
        int totalHeight = 0;
        int adapterCount = categoriesAdapter.getCount();

        for (int size = 0; size < adapterCount; size++) {
            // A fresh row view is built for each position, since no convertView is passed.
            View listItem = categoriesAdapter.getView(size, null, listView);
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            totalHeight += listItem.getMeasuredHeight();

        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();

        // There are adapterCount - 1 dividers between rows; this screen calls it only when at
        // least one pack exists.
        params.height = totalHeight + (listView.getDividerHeight() * (adapterCount - 1));

        listView.setLayoutParams(params);
        listView.requestLayout();
    }


    @Override
    protected void onResume() {
        super.onResume();


    }

    /**
     * When online, hands the account number and the full number to RateChecker; otherwise shows
     * the network error dialog. The return keeps the dialog from showing after a request has been
     * made.
     */
    public final void checkRate(String number)
    {
        if (new NetworkChecker(this.context).isConnected())
        {
            new RateChecker(this.context, this.settings).checkRate(settings.getAccountNo(),  number);
            return;
        }
        MessageNotifier messageNotifier = new MessageNotifier(this, getResources().getString(R.string.network_connection_error), getResources().getString(R.string.network_connection_error_mgs));
        messageNotifier.showErrorDialog();
    }

    /**
     * Slides the outgoing view 1500 px to the left and brings the incoming view in from 1000 px to
     * the right, both over one second. fillAfter keeps each view at its end offset afterwards, and
     * the incoming view becomes visible as soon as its slide starts.
     */
    void changeView(final View outgoingView, final View incomingView)
    {
        Animation slideInAnimation = new TranslateAnimation(1000.0F, 0.0F, 0.0F, 0.0F);
        TranslateAnimation slideOutAnimation = new TranslateAnimation(0.0F, -1500.0F, 0.0F, 0.0F);
        slideOutAnimation.setDuration(1000L);
        slideOutAnimation.setFillAfter(true);
        slideOutAnimation.start();
        slideInAnimation.setDuration(1000L);
        slideInAnimation.setFillAfter(true);
        slideInAnimation.start();
        slideInAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationEnd(Animation animation)
            {
            }

            public void onAnimationRepeat(Animation animation)
            {
            }

            public void onAnimationStart(Animation animation)
            {
                incomingView.setVisibility(View.VISIBLE);
            }
        });
        outgoingView.startAnimation(slideOutAnimation);
        incomingView.startAnimation(slideInAnimation);
    }

    /**
     * Hides the soft keyboard using the focused view's window token; with no focused view there is
     * no token, so it does nothing.
     */
    void closeKeyboard()
    {
        if (getCurrentFocus() != null)
        {
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Loads a new rotation animation on each call and stores it in the static field so the check
     * button's return branch can cancel it.
     */
    final void startRotation()
    {
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotateciecle);
        rotateAnimation.setAnimationListener(this.rotateListener);
        checkRateButton.startAnimation(rotateAnimation);
    }
}
