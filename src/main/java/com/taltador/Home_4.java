/*
 * Runs the home screen of a SIP calling app: a three-tab pager (contacts, home, settings), a
 * slide-in dialer with keypad, a number field that filters a contact list, and a call button that
 * either accepts a pending invite, runs a service code or places a call through CallController.
 * Keypad, backspace, touch and back-press handlers all share one insertion point, kept as the
 * static ApiConfig.cursorPosition plus the "pos" string in the default shared preferences. A core
 * listener added in onCreate opens the calling or incoming screen as call states change. onStart
 * fetches server settings when a launch flag is set, and applySettings copies them into BuddyStore
 * and the AppConfig call engine. On alternating resumes, onResume reports call info, refreshes the
 * push token and re-registers.
 */
package com.taltador;

import okhttp3.ResponseBody;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltador.adapters.ContactsAdapter;
import com.taltador.adapters.HomePagerAdapter;
import com.taltador.buddy.R;
import com.taltador.buddyFragments.DialerFragment;
import com.taltador.buddyInterface.APIService;
import com.taltador.buddyLibs.AppConfig;
import com.taltador.session.AppSession;
import com.taltador.buddyLibs.CallController;
import com.taltador.buddyLibs.buddyLibService;
import com.taltador.buddySupportMods.ApiConfig;
import com.taltador.buddySupportMods.BuddyStore;
import com.taltador.buddySupportMods.ContactItem;
import com.taltador.buddySupportMods.LoadingDialog;
import com.taltador.buddySupportMods.MessageNotifier;
import com.taltador.buddySupportMods.NetworkChecker;
import com.taltador.buddySupportMods.TalkStore;
import com.taltador.callinfo.CallInfoSender;
import com.taltador.quickaction.ActionItem;
import com.taltador.quickaction.QuickAction;
import com.taltador.dialing.UpdateChecker;
import com.taltador.transfer.Redeemer;
import com.firebase.client.Firebase;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.core.PayloadType;
import org.linphone.mediastream.Log;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The activity publishes many of its views through static ApiConfig fields (inputField,
 * actionButton, infoText, statusText and others), so fragments and helpers elsewhere can reach
 * them once onCreate has run.
 */
public class Home_4 extends FragmentActivity {
    private ContactsAdapter contactAdapter;
    RecyclerView dialerList;
    ViewPager pager;
    TabLayout tabLayout;
    FloatingActionButton dialerFab;
    CoordinatorLayout dialerCoordinator;
    LinearLayout dialerPanel;
    LinearLayout keyOne;
    LinearLayout keyTwo;
    LinearLayout keyThree;
    LinearLayout keyFour;
    LinearLayout keyFive;
    LinearLayout keySix;
    LinearLayout keySeven;
    LinearLayout keyEight;
    LinearLayout keyNine;
    LinearLayout keyZero;
    LinearLayout keyStar;
    LinearLayout keyHash;
    ImageView callButton;
    ImageView backspaceButton;
    /**
     * Pixel size of 50 dp, set in onCreate from the display density; the pager scroll handler
     * subtracts it from the pager width to place the floating action button.
     */
    public float dpUnit;
    /**
     * Set near the end of onCreate and cleared in onDestroy. When it is null, getInstance builds
     * one with new, and that object has not gone through onCreate.
     */
    private static Home_4 instance;
    Handler handler;
    Dialog exitDialog;
    public static boolean dialerLocked = false;
    /**
     * Turned on when the exit dialog opens and turned off again 100 ms later, so only a back press
     * reaching the activity inside that window calls super.onBackPressed.
     */
    private boolean exitPrompted = false;
    /**
     * Set to true by the call button before any of its branches run; openCallScreen reads it to
     * choose which extras the calling screen gets.
     */
    public static boolean outgoingCall = false;
    /**
     * The raw field text of the last call placed from the keypad, passed to the calling screen as
     * "PhoneNumberofCalling" when outgoingCall is true.
     */
    public static String callingNumber = "";
    /**
     * Static, so it outlives one activity instance; the first upward scroll of the dialer list
     * only sets it, and later upward scrolls can hide the keypad.
     */
    public static boolean hasScrolled = false;
    TalkStore helper;
    BuddyStore settings;
    AppConfig sipHelper;
    /**
     * While this is 1, onBackPressed does nothing once the dialer and credits panel are closed, so
     * the activity can't be left with the back key.
     */
    public int fragmentState = 0;
    private OrientationEventListener orientationListener;
    /**
     * Clockwise rotation in degrees as last seen, starting at -1 so the first sensor reading
     * always differs; onCreate sets it from the display and RotationListener compares against it.
     */
    private int deviceRotation = -1;
    /**
     * Holds the same list object as Launcher_1.contactList at class load, and the dialer
     * ContactsAdapter is built over it.
     */
    public static ArrayList<ContactItem> contacts = Launcher_1.contactList;
    private Animation showAnim;
    private Animation hideAnim;
    private Animation showSlowAnim;
    private LinphoneCoreListenerBase coreListener;
    Context appContext;
    public String statusText = "";
    /**
     * These server values stay null until a successful onStart response fills them, and
     * applySettings reads them right after.
     */
    String serverDomain = null;
    String serverProxy = null;
    String mediaEncryption = null;
    String serverTransport = null;
    String apiDomain = null;
    String tunnelPort = null;
    String tunnelHost = null;
    String tunnelMode = null;
    String tunnelDualMode = null;
    String tunnelSecHost = null;
    /**
     * The DID fields are only filled when the response has didStatus "true" and a didInfo object;
     * otherwise they keep their earlier values.
     */
    String didNumber, didDomain, didProxy, didTransport, stunServer = null;
    private String pendingNumber = null;
    /**
     * Starts as the string "false"; onStart reads it from the response when present and afterwards
     * sets it to "true".
     */
    String didStatus = "false";
    /**
     * Filled by placeCall and read by openCallScreen when outgoingCall is false, so a call placed
     * from a contact shows its name and picture.
     */
    String imageUrl, dialedNumber, displayName;

    /*Will be used to record the firstresume*/
    Boolean firstResume = false;

    /**
     * Does all setup in one pass: when the call engine isn't ready it hands the same intent to
     * Launcher_1 instead, otherwise it styles the window, binds views, wires every listener,
     * attaches the call-state listener, starts the balance request and builds the contact adapter.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        // finish comes before startActivity, and setClass reuses this intent, so Launcher_1 gets
        // the same extras and this screen is not left in the back stack.
        super.onCreate(savedInstanceState);
        Firebase.setAndroidContext(this);
        if (!CallController.isReady()) {
            finish();
            startActivity(getIntent().setClass(this, Launcher_1.class));
        } else {
            // The shared session is initialized once per process; later creations skip it.
            if (!AppSession.getInstance().isInitialized())
                AppSession.getInstance().initialize();
            // On Lollipop and later the status bar is transparent over the gradient window
            // background and the navigation bar is white.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                Drawable back;
                back = getResources().getDrawable(R.drawable.action_back_gradient);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
                window.setNavigationBarColor(getResources().getColor(android.R.color.white));
                window.setBackgroundDrawable(back);
            }
            // The layout must be set before any findViewById below; the ApiConfig view fields are
            // null until these lookups run.
            setContentView(R.layout.activity_home_new);
            showAnim = AnimationUtils.loadAnimation(this, R.anim.view_show);
            hideAnim = AnimationUtils.loadAnimation(this, R.anim.view_hide);
            showSlowAnim = AnimationUtils.loadAnimation(this, R.anim.view_show_slow);
            appContext = this;
            dialerCoordinator = (CoordinatorLayout) findViewById(R.id.dialer_relativeCoor);
            dialerPanel = (LinearLayout) findViewById(R.id.dialerNumberfullView);
            dialerFab = (FloatingActionButton) findViewById(R.id.fabDialerPage);
            ApiConfig.actionButton = (FloatingActionButton) findViewById(R.id.dialer_fab);
            dialerList = (RecyclerView) findViewById(R.id.recycler_view_dialer);
            ApiConfig.inputField = (EditText) findViewById(R.id.edt_dailNumber1);
            backspaceButton = (ImageView) findViewById(R.id.img_dailerBackSpace);
            keyOne = (LinearLayout) findViewById(R.id.one);
            keyTwo = (LinearLayout) findViewById(R.id.two);
            keyThree = (LinearLayout) findViewById(R.id.three);
            keyFour = (LinearLayout) findViewById(R.id.four);
            keyFive = (LinearLayout) findViewById(R.id.five);
            keySix = (LinearLayout) findViewById(R.id.six);
            keySeven = (LinearLayout) findViewById(R.id.seven);
            keyEight = (LinearLayout) findViewById(R.id.eight);
            keyNine = (LinearLayout) findViewById(R.id.nine);
            keyZero = (LinearLayout) findViewById(R.id.zero);
            keyStar = (LinearLayout) findViewById(R.id.star);
            keyHash = (LinearLayout) findViewById(R.id.hash);
            callButton = (ImageView) findViewById(R.id.imgCallButton);
            ApiConfig.searchIcon = (ImageView) findViewById(R.id.search_icon);
            // densityDpi / 160 gives the density scale, times 50 dp; a 320 dpi screen gives 2.0 ×
            // 50 = 100 pixels.
            dpUnit = (getApplicationContext().getResources().getDisplayMetrics().densityDpi / 160f) * 50;
            // Build the "PASTE" quick action shown on long press of the number field
            final ActionItem mAction = new ActionItem("PASTE");
            // The paste item is added by writing QuickAction's fields directly: inflate the item
            // view for the menu's orientation, attach an ItemClickListener, insert a separator
            // when needed, add the view at insertPos, then advance itemCount and insertPos.
            final QuickAction mMenu = new QuickAction(Home_4.this);
            mMenu.actionItems.add(mAction);
            String title = mAction.title;
            View mtrackView;
            if (mMenu.orientation == QuickAction.HORIZONTAL) {
                mtrackView = mMenu.inflater.inflate(R.layout.action_item_horizontal, null);
            } else {
                mtrackView = mMenu.inflater.inflate(R.layout.action_item_vertical_paste, null);
            }
            TextView tv = (TextView) mtrackView.findViewById(R.id.tv_title);
            if (title != null) {
                tv.setText(title);
            } else {
                tv.setVisibility(View.GONE);
            }
            // pos is read before itemCount is raised, so the listener gets the index this item
            // held when it was inserted.
            int pos = mMenu.itemCount;
            int actionId = mAction.actionId;

            mtrackView.setOnClickListener(new QuickAction.ItemClickListener(mMenu, pos, actionId));
            mtrackView.setFocusable(true);

            mtrackView.setClickable(true);

            // A separator only goes in front of an item in a horizontal menu that already has
            // items, so the first item never gets one.
            if (mMenu.orientation == QuickAction.HORIZONTAL && mMenu.itemCount != 0) {

                View separator = mMenu.inflater.inflate(R.layout.horiz_separator, null);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                separator.setLayoutParams(params);

                separator.setPadding(5, 0, 5, 0);

                mMenu.track.addView(separator, mMenu.insertPos);

                mMenu.insertPos++;

            }
            // insertPos goes up after each addView so the next view is placed after this one
            // rather than in front of it.
            mMenu.track.addView(mtrackView, mMenu.insertPos);
            mMenu.itemCount++;
            mMenu.insertPos++;


            // Only position 1 acts; it takes the text of item 0 of the primary clip and inserts it
            // at the selection start. A missing clip throws inside the outer try and is only
            // printed. The paste changes the text without touching cursorPosition or the "pos"
            // preference.
            mMenu.itemClickListener = new QuickAction.OnActionItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    if (position == 1) {

                        ClipboardManager clipboard = (ClipboardManager) Home_4.this.getSystemService(CLIPBOARD_SERVICE);
                        try {
                            final ClipData clip = clipboard.getPrimaryClip();
                            ClipData.Item item = clip.getItemAt(0);
                            if (item.getText() != null) {
                                try {
                                    ApiConfig.inputField.getText().insert(ApiConfig.inputField.getSelectionStart(), item.getText());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }
            };

            // The caret stays hidden until the first touch on the field, which switches it on.
            ApiConfig.inputField.setCursorVisible(false);
            // Returns false, so the field still receives the touch after this handler sets
            // cursorPosition and the selection.
            View.OnTouchListener touch = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ApiConfig.inputField.setCursorVisible(true);
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            EditText editText = (EditText) v;
                            Layout layout = editText.getLayout();
                            float x = event.getX() + ApiConfig.inputField.getScrollX();
                            int offset = layout.getOffsetForHorizontal(0, x);
                            // cursorPosition is used as the cursor index that dialDigit and backspace
                            // follow. Touching the field rewrites it.
                            ApiConfig.cursorPosition = offset;
                            // A touch at offset 0 does not request focus.
                            if (offset > 0) {
                                ApiConfig.inputField.requestFocus();
                            }
                            // A touch past the last glyph puts the cursor at the end. Otherwise it
                            // goes one place before the touched offset, and not before the start.
                            if (x > layout.getLineMax(0))
                                ApiConfig.inputField.setSelection(ApiConfig.cursorPosition);     // touch was at end of text
                            else
                                ApiConfig.inputField.setSelection(Math.max(0, ApiConfig.cursorPosition - 1));
                            break;
                    }
                    return false;
                }
            };
            ApiConfig.inputField.setOnTouchListener(touch);
            ApiConfig.inputField.setLongClickable(true);
            // A long press shows the paste menu, and returning true marks the press as handled.
            ApiConfig.inputField.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    mMenu.show(v);
                    return true;
                }
            });

            // A long press clears everything: the list filter, the "pos" preference, the text and
            // the backspace icon. It returns false, so the press is not consumed and the click
            // handler below may also run; on the empty field that only resets "pos" and
            // cursorPosition.
            backspaceButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    contactAdapter.filter("");
                    setPreference("pos", "0", Home_4.this);
                    ApiConfig.inputField.setText("");
                    backspaceButton.setVisibility(View.GONE);
                    return false;
                }

            });
            // Deletes the character just before a chosen index: the selection start when it is
            // above 0, otherwise the stored "pos" value. After a deletion "pos" is set to the new
            // length; for "123" with the selection at 3, the '3' is removed and "pos" becomes "2".
            backspaceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ApiConfig.inputField.getText().length() > 0) {
                        // cursorPosition goes down by one before the index is chosen, even when
                        // nothing ends up deleted.
                        ApiConfig.cursorPosition--;
                        int position = 0;
                        if (ApiConfig.inputField.getSelectionStart() > 0) {
                            position = ApiConfig.inputField.getSelectionStart();
                        } else {
                            position = Integer.parseInt(getPreference("pos"));
                        }
                        if (position == -1) {
                            position = ApiConfig.inputField.getEditableText().length() - 1;
                        }
                        if (position > 0) {
                            ApiConfig.inputField.getEditableText().delete(position - 1, position);
                            String len = "" + ApiConfig.inputField.getText().toString().length();
                            setPreference("pos", len, Home_4.this);
                        }
                    }
                    // Runs after the deletion check, so removing the last character also resets
                    // "pos" and cursorPosition to 0.
                    if (ApiConfig.inputField.getText().length() <= 0) {
                        setPreference("pos", "0", Home_4.this);
                        ApiConfig.inputField.setText("");
                        ApiConfig.cursorPosition = 0;
                    }

                }
            });
            // Each keypad key routes its character through dialDigit, which decides where in the
            // field it goes.
            keyOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialDigit("1");
                }
            });
            keyTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialDigit("2");
                }
            });
            keyThree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialDigit("3");
                }
            });
            keyFour.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialDigit("4");
                }
            });
            keyFive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialDigit("5");
                }
            });
            keySix.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialDigit("6");
                }
            });
            keySeven.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialDigit("7");
                }
            });
            keyEight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialDigit("8");
                }
            });
            keyNine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialDigit("9");
                }
            });
            keyZero.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialDigit("0");
                }
            });
            // A long press on 0 inserts '+'; returning true consumes the press so no '0' click
            // follows.
            keyZero.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    dialDigit("+");
                    return true;
                }

            });
            keyStar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialDigit("*");
                }
            });
            keyHash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialDigit("#");
                }
            });
            // Scrolling the list down hides the keypad panel at once and shows the dialer button
            // 510 ms later; scrolling up does the same only after hasScrolled has been set. Each
            // hide makes a new Handler and keeps it in the handler field.
            dialerList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (dy > 0) {
                        if (dialerPanel.getVisibility() == View.VISIBLE) {
                            dialerPanel.startAnimation(hideAnim);
                            dialerPanel.setVisibility(View.GONE);
                            handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dialerFab.show();
                                }
                            }, 510);
                        }
                    } else if (dy < 0) {
                        // the first scroll in this direction only arms the flag
                        if (hasScrolled) {
                            if (dialerPanel.getVisibility() == View.VISIBLE) {
                                dialerPanel.startAnimation(hideAnim);
                                dialerPanel.setVisibility(View.GONE);
                                handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialerFab.show();
                                    }
                                }, 510);
                            }
                        } else {
                            hasScrolled = true;
                        }
                    }
                }
            });
            // Every text change, including those from setText, runs here. Non-empty text shows
            // backspace, filters the contact list by the whole text and shows the list. Empty text
            // only hides backspace and leaves the filter as it was.
            ApiConfig.inputField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if (ApiConfig.inputField.getText().toString().length() == 0) {
                        backspaceButton.setVisibility(View.GONE);
                    } else {
                        backspaceButton.setVisibility(View.VISIBLE);
                        contactAdapter.filter(ApiConfig.inputField.getText().toString());
                        dialerList.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
            // Checks happen in a fixed order: a pending incoming invite is accepted first;
            // otherwise the text is tested for "*999#", then for "*777*", then for a plain number
            // with no '*' or '#', and anything else, empty text included, falls to the refill
            // branch.
            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set before the branches, so service codes and accepted invites also mark the
                    // next calling screen as outgoing.
                    outgoingCall = true;
                    try {
                        boolean acceptingIncomingCall = false;
                        CallController controller = CallController.getInstance();
                        if (controller.core.isInComingInvitePending()) {
                            controller.core.acceptCall(controller.core.getCurrentCall());
                            acceptingIncomingCall = true;
                        }
                        if (!acceptingIncomingCall) {
                            // The comparison ignores case and needs the whole field to equal the
                            // code; the UpdateChecker is the Retrofit callback and owns the
                            // loading dialog shown before the request.
                            if (ApiConfig.inputField.getText().toString().equalsIgnoreCase("*999#")) {
                                UpdateChecker updateChecker = new UpdateChecker(Home_4.this, settings);
                                try {
                                    updateChecker.loadingDialog = new LoadingDialog(updateChecker.context, "");
                                    updateChecker.loadingDialog.show();
                                    // A fresh Retrofit is built on ApiConfig.baseHost and the
                                    // request runs asynchronously, so this click returns while the
                                    // dialog is still showing.
                                    new Retrofit.Builder().baseUrl(ApiConfig.baseHost).build().create(APIService.class)
                                            .getAPIUrl(ApiConfig.baseUrlPath).enqueue(updateChecker);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // "*777*<voucher>#" redeems a voucher
                            else if (ApiConfig.inputField.getText().toString().contains("*777*")) {
                                Context mContext = Home_4.this;
                                NetworkChecker network = new NetworkChecker(mContext);
                                // Without a connection only an error dialog is shown and no
                                // voucher request is made.
                                if (network.isConnected()) {
                                    String voucherno = ApiConfig.inputField.getText().toString();
                                    // The voucher is cut from index 5 to one before the end;
                                    // "*777*12345#" (length 11) gives substring(5, 10) = "12345".
                                    // Text of five characters or fewer is passed on whole.
                                    if (voucherno.length() > 5) {
                                        try {
                                            voucherno = voucherno.substring(5, (voucherno.length()) - 1);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    Redeemer voucher = new Redeemer(mContext, settings.getUsername(), voucherno, settings);
                                    voucher.redeemVoucher();
                                } else {
                                    String errorTitle = getResources().getString(R.string.network_connection_error);
                                    String errorMessage = getResources().getString(R.string.network_connection_error_mgs);
                                    MessageNotifier notification = new MessageNotifier(mContext, errorTitle, errorMessage);
                                    notification.showErrorDialog();
                                }
                            } else if (ApiConfig.inputField.getText().length() > 0
                                    && !ApiConfig.inputField.getText().toString().contains("*") && !ApiConfig.inputField.getText().toString().contains("#")) {
                                // The calling screen gets the raw text, while the dialed string
                                // keeps only digits and '+': "+1 555-010" becomes "+1555010".
                                callingNumber = ApiConfig.inputField.getText().toString();
                                String getNumber = ApiConfig.inputField.getText().toString();
                                String callingText = ApiConfig.inputField.getText().toString();
                                CallController.getInstance().newOutgoingCall(getNumber.trim().replaceAll("[^0-9+]", ""), callingText);
                            } else {
                                // The refill reads the first entry of Launcher_1.contactList
                                // itself, not the filtered list shown, and clears the field when
                                // that list is empty.
                                if (Launcher_1.contactList.size() == 0) {
                                    ApiConfig.inputField.setText("");
                                } else {
                                    ContactItem item = Launcher_1.contactList.get(0);
                                    ApiConfig.inputField.setText(item.number);
                                }
                                // "pos" and the selection are moved to the end of the new text so
                                // the next key press appends; cursorPosition is left as it was.
                                int length = ApiConfig.inputField.length();
                                if (length > 0) {
                                    setPreference("pos", String.valueOf(length), Home_4.this);
                                }
                                ApiConfig.inputField.setSelection(ApiConfig.inputField.getText().toString().length());
                            }
                        }
                    } catch (LinphoneCoreException e) {
                        e.printStackTrace();
                    }
                }
            });
            ApiConfig.actionBarLayout = (RelativeLayout) findViewById(R.id.relLayActionBar);
            helper = new TalkStore(this);
            sipHelper = AppConfig.getInstance();
            settings = new BuddyStore(this);
            ApiConfig.infoText = (TextView) findViewById(R.id.txtCreditValue);
            ApiConfig.infoText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent creditIntent = new Intent(Home_4.this, AddCredits.class);
                    startActivity(creditIntent);
                }
            });
            // From here on the shown views are published to ApiConfig; "pos" is reset to "0" on
            // every creation, which dialDigit reads as unset.
            ApiConfig.statusText = (TextView) findViewById(R.id.txtPageName);
            setPreference("pos", "0", this);
            // With three pages and an offscreen limit of 2, no page is destroyed while swiping;
            // the pager opens on the middle (home) page.
            pager = (ViewPager) findViewById(R.id.viewpager);
            pager.setOffscreenPageLimit(2);
            HomePagerAdapter adapter = new HomePagerAdapter
                    (getSupportFragmentManager(), this);
            pager.setAdapter(adapter);
            pager.setCurrentItem(1);
            tabLayout = (TabLayout) findViewById(R.id.tab_layout);
            tabLayout.setupWithViewPager(pager);
            // getTabAt gives null for a missing tab, so a layout with fewer tabs lands in this
            // NullPointerException catch and the remaining icons are skipped.
            try {
                View viewChild1 = LayoutInflater.from(appContext).inflate(R.layout.custom_tab, null);
                ImageView icon1 = (ImageView) viewChild1.findViewById(R.id.imgIcon);
                icon1.setImageResource(R.drawable.selector_tab_contacts);
                tabLayout.getTabAt(0).setCustomView(icon1);
                View viewChild2 = LayoutInflater.from(appContext).inflate(R.layout.custom_tab, null);
                ImageView icon2 = (ImageView) viewChild2.findViewById(R.id.imgIcon);
                icon2.setImageResource(R.drawable.selector_tab_home);
                tabLayout.getTabAt(1).setCustomView(icon2);
                View viewChild3 = LayoutInflater.from(appContext).inflate(R.layout.custom_tab, null);
                ImageView icon3 = (ImageView) viewChild3.findViewById(R.id.imgIcon);
                icon3.setImageResource(R.drawable.selector_tab_settings);
                tabLayout.getTabAt(2).setCustomView(icon3);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // onPageScrolled fires many times during a swipe with position set to the left-hand
            // page; each call hides the keyboard, moves the shared action button and refreshes the
            // page title.
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    hideKeyboard();
                    int cw = pager.getWidth();
                    switch (position) {
                        case 0:
                            // Between pages 0 and 1 the button slides left in proportion to the
                            // offset: with a width of 1080 px and dpUnit 100 px, offset 0.5 gives
                            // -(980 / 2) × 0.5 = -245 px.
                            int transition = (int) (-(cw - dpUnit) / 2f * positionOffset);
                            if (Math.abs(transition) > 50) {
                                ApiConfig.actionButton.setTranslationX(transition);
                                ApiConfig.actionButton.setTranslationY(0);
                            } else {
                                // When the computed shift is within 50 px of zero, near page 0,
                                // the button is held at -50 px instead.
                                ApiConfig.actionButton.setTranslationX(-50);
                                ApiConfig.actionButton.setTranslationY(0);
                            }
                            break;
                        case 1:
                            // Between pages 1 and 2 the button keeps the full leftward shift and
                            // drops down by its own height times the offset, leaving the screen as
                            // page 2 comes in.
                            int yPosition = (int) (ApiConfig.actionButton.getHeight() * positionOffset);
                            ApiConfig.actionButton.setTranslationY(yPosition);
                            int xTransition = (int) (-(cw - dpUnit) / 2f);
                            ApiConfig.actionButton.setTranslationX(xTransition);
                            break;
                    }
                    updatePageState(position);
                }

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // instance is only set after the views and listeners exist, so callers reaching
            // getInstance from here on get this working activity.
            instance = Home_4.this;
            // OutgoingInit opens the calling screen; an ended, failed or released call goes
            // through openActiveCall, which reopens it only while other calls remain; an incoming
            // call starts the IncomingCall screen.
            coreListener = new LinphoneCoreListenerBase() {


                @Override
                public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
                    if (state == LinphoneCall.State.OutgoingInit) {
                        openCallScreen();
                    } else if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error || state == LinphoneCall.State.CallReleased) {

                        openActiveCall();

                    } else if (state == LinphoneCall.State.IncomingReceived) {

                        Intent incoming = new Intent(Home_4.this, IncomingCall.class);
                        startActivity(incoming);

                    }
                }

            };
            // The listener is added only when the core exists, and onDestroy removes it under the
            // same check.
            LinphoneCore lc = CallController.getCoreIfAvailable();

            if (lc != null)
                lc.addListener(coreListener);

            // Surface constants are turned into degrees; a value matching none of them is passed
            // on as the raw constant.
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            switch (rotation) {
                case Surface.ROTATION_0:
                    rotation = 0;
                    break;
                case Surface.ROTATION_90:
                    rotation = 90;
                    break;
                case Surface.ROTATION_180:
                    rotation = 180;
                    break;
                case Surface.ROTATION_270:
                    rotation = 270;
                    break;
                default:
                    break;
            }
            // getCore is used without a null check because onCreate only reaches here after
            // CallController.isReady returned true.
            CallController.getCore().setDeviceRotation(rotation);
            deviceRotation = rotation;
            Animation animSlideDown = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.slide_down);
            ApiConfig.infoText.setVisibility(View.VISIBLE);
            try {
                Retrofit retrofit = new Retrofit.Builder().baseUrl(settings.getApiUrl()).build();
                APIService apiServices = retrofit.create(APIService.class);
                // The balance is fetched once per creation and shown beside the credits label. An
                // empty body or a failed request shows the failure string instead.
                apiServices.getBalance(ApiConfig.balancePath, settings.getUsername()).enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String resp;
                        try {
                            // A null body throws NullPointerException here, and both that and a
                            // read error go to onFailure, so the label shows the failure string.
                            // The bytes are decoded with the platform default charset.
                            resp = new String(response.body().bytes());
                        } catch (IOException | NullPointerException e) {
                            e.printStackTrace();
                            onFailure(call, e);
                            return;
                        }
                        try {
                            Log.d("Balance onCreate ", "Response " + resp);
                            if (TextUtils.isEmpty(resp)) {
                                ApiConfig.infoText.setText(getString(R.string.credits_failed));
                            } else {
                                ApiConfig.infoText.setText(getString(R.string.credits) + ": " + resp);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Runs on the main thread through Retrofit's callback executor, which is
                        // what lets it set the label directly.
                        ApiConfig.infoText.setText(getString(R.string.credits_failed));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The list stays hidden until the first text change shows it.
            contactAdapter = new ContactsAdapter(contacts, Home_4.this);
            LinearLayoutManager llm = new LinearLayoutManager(this);
            dialerList.setLayoutManager(llm);
            dialerList.setAdapter(contactAdapter);
            dialerList.setVisibility(View.GONE);
            // Reopens the keypad panel only when it is hidden, then hides this button so the two
            // never show together.
            dialerFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialerPanel.getVisibility() == View.GONE) {
                        dialerPanel.setVisibility(View.VISIBLE);
                        dialerPanel.startAnimation(showAnim);
                        dialerFab.hide();
                    }
                }
            });
            // With the dialer closed, a press clears any text in the contacts search and its
            // filter, hides both buttons and slides the dialer in; with it open, a press only
            // restores a hidden keypad panel.
            ApiConfig.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialerCoordinator.getVisibility() == View.GONE) {
                        if (ApiConfig.searchField.length() > 0) {
                            ApiConfig.searchField.setText("");
                            DialerFragment.adapter.filter("");
                            hideKeyboard();
                        }
                        dialerFab.hide();
                        ApiConfig.actionButton.hide();
                        dialerCoordinator.startAnimation(showAnim);
                        dialerCoordinator.setVisibility(View.VISIBLE);
                    } else if (dialerCoordinator.getVisibility() == View.VISIBLE) {
                        if (dialerPanel.getVisibility() == View.GONE) {
                            dialerPanel.setVisibility(View.VISIBLE);
                            dialerPanel.startAnimation(showAnim);
                        }
                    }
                }
            });
            // The trimmed country code must be a number or parseInt throws here; a leading '+' is
            // accepted, so "+44" gives 44.
            ApiConfig.mobileNumber = settings.getUsername();
            ApiConfig.countryCode = Integer.parseInt(settings.getCountryCode().trim());
        }

    }

    /**
     * Function to add Options Menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only on small screens, yet true is returned every time, so the menu
        // is shown whenever it has items.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {

            getMenuInflater().inflate(R.menu.menu_page, menu);

        }
        return true;
    }


    /**
     * Used for calls started outside the keypad: the number is cut down to digits and '+', and
     * name and picture are kept for openCallScreen. outgoingCall is not changed here, so which
     * extras are sent depends on its value from before.
     */
    public final void placeCall(String numberToDial, String displayName, String url) {
        dialedNumber = numberToDial.trim().replaceAll("[^0-9+]", "");
        this.displayName = displayName;
        this.imageUrl = url;
        CallController.getInstance().newOutgoingCall(dialedNumber, displayName);
    }

    /**
     * Starts CallingScreen with request code 19, which onActivityResult handles when it returns;
     * the rotation listener is switched on first so video follows the device.
     */
    public void openCallScreen() {
        try {
            // When outgoingCall is true the keypad text is sent; otherwise the values stored by
            // placeCall are sent with the name and picture.
            if (outgoingCall) {
                Intent intent = new Intent(Home_4.this, CallingScreen.class);
                intent.putExtra("PhoneNumberofCalling", callingNumber);
                intent.putExtra("VideoEnabled", false);
                intent.putExtra("openOnlyIncoming", false);
                intent.putExtra("incomingOrOut", 0);
                enableOrientationListener();
                startActivityForResult(intent, 19);
            } else {
                Intent intent = new Intent(Home_4.this, CallingScreen.class);
                intent.putExtra("VideoEnabled", false);
                intent.putExtra("NameofCalling", displayName);
                intent.putExtra("PhoneNumberofCalling", dialedNumber);
                intent.putExtra("imageurl", imageUrl);
                intent.putExtra("openOnlyIncoming", false);
                intent.putExtra("incomingOrOut", 0);
                enableOrientationListener();
                startActivityForResult(intent, 19);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Synchronized so two callers can't create two listeners; it is built once and enabled on
     * every call, and onDestroy disables it and drops it.
     */
    private synchronized void enableOrientationListener() {
        if (orientationListener == null)
            orientationListener = new RotationListener(Home_4.this);
        orientationListener.enable();
    }

    /**
     * Rounds the sensor angle to a quarter turn: readings below 45 or above 315 give 0, 45 to 134
     * give 90, 135 to 224 give 180, and 225 to 315 give 270.
     */
    private final class RotationListener extends
            OrientationEventListener {
        RotationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // ORIENTATION_UNKNOWN is reported while the device lies flat, and such readings are
            // ignored.
            if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN)
                return;
            int newRotation = 0;
            if (orientation >= 45 && orientation <= 315) {
                if (orientation < 135)
                    newRotation = 90;
                else if (orientation < 225)
                    newRotation = 180;
                else
                    newRotation = 270;
            }
            // Acts only when the quarter turn changes, storing the clockwise value; the core gets
            // the counter-clockwise one, so 90 becomes (360 − 90) % 360 = 270 and 0 stays 0.
            if (deviceRotation != newRotation) {
                deviceRotation = newRotation;
                newRotation = (360 - newRotation) % 360; // Convert clock wise
                // rotation to trigonometric
                // rotation
                LinphoneCore lc = CallController.getCoreIfAvailable();

                if (lc != null) {
                    lc.setDeviceRotation(newRotation);
                    LinphoneCall currentCall = lc.getCurrentCall();
                    if (currentCall != null) {
                        // The call is renegotiated only when the camera is on and the current
                        // parameters have video, so rotating during an audio call only updates the
                        // core's rotation.
                        if (currentCall.cameraEnabled()
                                && currentCall.getCurrentParamsCopy()
                                .getVideoEnabled()) {
                            lc.updateCall(currentCall, null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless the engine is ready and at least one call exists; the getCalls result is
     * not used.
     */
    public void openActiveCall() {
        if (CallController.isReady()) {
            if (CallController.getCore().getCallsNb() > 0) {
                CallController.getCore().getCalls();
                openCallScreen();
            }
        }
    }


    /**
     * onActivityResult runs before onResume when the activity comes back, so the flags set here
     * are in place by the time onResume reads them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Result 1 for request 123 with "Exit" true closes the app: this activity finishes and the
        // background call service is stopped.
        if (resultCode == 1 && requestCode == 123) {
            Bundle bundle = data.getExtras();
            if (bundle.getBoolean("Exit", false)) {
                finish();
                stopService(new Intent(Intent.ACTION_MAIN).setClass(this, buddyLibService.class));

            }
        } else if (resultCode == 1 && requestCode == 19) {
            // Result 1 from the calling screen (request 19) marks the intent, and clearing
            // firstResume makes the next onResume do its full work, call reporting included.
            getIntent().putExtra("PreviousActivity", 19);
            // This resume is the one that reports the call (see onResume).
            firstResume = false;
            if (data != null) {
                boolean isTransfer = data.getBooleanExtra("Transfer", false);
            }
            // If other calls are still up when the calling screen returns, it is opened again at
            // once.
            if (CallController.getCore().getCallsNb() > 0) {
                openActiveCall();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * The server-settings fetch runs only while the "launchStatus" flag is set and the network is
     * up; the flag is cleared only after a response with status true, so a failed or rejected
     * fetch is retried on the next start.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (settings.preferences.getBoolean("launchStatus", false)) {
            NetworkChecker network = new NetworkChecker(Home_4.this);
            boolean status = network.isConnected();
            if (status) {
                try {
                    Retrofit retrofit = new Retrofit.Builder().baseUrl(settings.getApiUrl()).build();
                    //Code to check the mobile is connected via 3g or Wi-Fi
                    ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
                    // The connection type is stored in ApiConfig before the request because the
                    // request sends it; without an active network an error dialog is shown and the
                    // request still goes out with the previous type.
                    NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
                    if (activeNetwork != null) {
                        final boolean isWiFi = (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI);
                        if (isWiFi) {
                            ApiConfig.connectionType = "Wi_Fi";
                        } else {
                            ApiConfig.connectionType = "3G";
                        }
                    } else {
                        String errorTitle = getResources().getString(R.string.network_connection_error);
                        String errorMessage = getResources().getString(R.string.network_connection_error_mgs);
                        MessageNotifier notification = new MessageNotifier(Home_4.this, errorTitle, errorMessage);
                        notification.showErrorDialog();
                    }
                    APIService apiServices = retrofit.create(APIService.class);
                    // The request carries the app code, connection type, country code and
                    // username.
                    apiServices.getServiceCode(ApiConfig.serviceCodePath, ApiConfig.appCode, ApiConfig.connectionType, settings.getCountryCode(), settings.getUsername()).enqueue(new retrofit2.Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            String resp;
                            try {
                                resp = new String(response.body().bytes());
                            } catch (IOException | NullPointerException e) {
                                e.printStackTrace();
                                onFailure(call, e);
                                return;
                            }
                            try {
                                // An empty body skips everything and leaves launchStatus set.
                                if (!TextUtils.isEmpty(resp)) {

                                    try {
                                        JSONObject jobj = new JSONObject(resp);
                                        // getString throws JSONException for any missing key, so a
                                        // response lacking even one of these fields is dropped
                                        // whole, and neither applySettings nor the flag change
                                        // happens.
                                        String statusCode = jobj.getString("status");
                                        if (statusCode.equalsIgnoreCase("true")) {
                                            serverDomain = jobj.getString("domain");
                                            serverProxy = jobj.getString("proxy");
                                            serverTransport = jobj.getString("transport");
                                            mediaEncryption = jobj.getString("mediaEncryption");
                                            apiDomain = jobj.getString("api_domain");
                                            tunnelPort = jobj.getString("tunnelPort");
                                            tunnelHost = jobj.getString("tunnelhost");
                                            tunnelMode = jobj.getString("tunnelMode");
                                            tunnelDualMode = jobj.getString("tunnelDualMode");
                                            tunnelSecHost = jobj.getString("tunnelSecHost");
                                            stunServer = jobj.getString("stunServer");
                                            // didStatus is read only when present; otherwise the
                                            // value from the last response, or the "false"
                                            // default, decides whether DID info is parsed.
                                            if (jobj.has("didStatus"))
                                                didStatus = jobj.getString("didStatus");
                                            // A malformed didInfo is swallowed, and the DID fields
                                            // keep whatever they held before.
                                            try {
                                                if (didStatus.equals("true")) {
                                                    if (jobj.has("didInfo")) {
                                                        JSONObject didObj = new JSONObject(jobj.getString("didInfo"));
                                                        didNumber = didObj.getString("did_number");
                                                        didDomain = didObj.getString("did_domain");
                                                        didProxy = didObj.getString("did_proxy");
                                                        didTransport = didObj.getString("did_transport");
                                                    }
                                                }
                                            } catch (Exception e) {
                                            }
                                            // didStatus is set to "true" after parsing, whatever
                                            // the response said.
                                            didStatus = "true";
                                            // applySettings runs before the flag is cleared, so
                                            // the flag stays set if it throws.
                                            applySettings();
                                            settings.setLaunchStatus(false);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }

                        // A failed request does nothing and leaves launchStatus set.
                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        // Reset on every pause; onActivityResult sets it to 19 again when the calling screen
        // returns.
        getIntent().putExtra("PreviousActivity", 0);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // cursorPosition goes back to 0 on every resume, so the next key press takes the insertion
        // point from the selection or from "pos".
        ApiConfig.cursorPosition = 0;
        // firstResume flips on each resume, so this block runs on every other resume;
        // onActivityResult for request 19 clears it so the resume after the calling screen runs
        // it.
        if (!firstResume) {
            firstResume = true;
            // When the calling-screen flag is set, the flag is cleared and the last called number
            // is reported as CONNECTED, with the CallInfoSender as the callback; otherwise the
            // sender's own send is used.
            if (settings.preferences.getBoolean("callingscreen", false)) {
                settings.setCallingScreen(false);
                CallInfoSender sender = new CallInfoSender(Home_4.this, settings);
                BuddyStore store = new BuddyStore(sender.context);
                Retrofit retrofit = new Retrofit.Builder().baseUrl(store.getApiUrl()).build();
                String number = store.getCalledNumber();
                // The number is normalized in three steps: a leading "+00" is dropped, every '+'
                // is dropped, then a leading "00"; "+0044123", "+44123" and "0044123" all become
                // "44123".
                if (number.startsWith("+00")) {
                    number = number.replaceFirst("\\+00", "");
                }
                if (number.contains("+")) {
                    number = number.replaceAll("\\+", "");
                }
                String callNumber = number.startsWith("00") ? number.replaceFirst("00", "") : number;
                retrofit.create(APIService.class).getCallInfo(ApiConfig.callInfoPath, store.getUsername(), callNumber, "CONNECTED", "android")
                        .enqueue(sender);
            } else {
                CallInfoSender sender = new CallInfoSender(Home_4.this, settings);
                sender.send();
            }
            // "pos" is reset so the first key press after the return takes the current selection
            // start.
            setPreference("pos", "0", Home_4.this);
            // The background call service is started only if it is not already running.
            if (!buddyLibService.isReady()) {
                startService(new Intent(Intent.ACTION_MAIN).setClass(this, buddyLibService.class));
            }

            final Context mContext = Home_4.this;

            SharedPreferences appPref = PreferenceManager.getDefaultSharedPreferences(this);
            // The "FCMRefresh" flag is cleared before the token is fetched, so each setting of the
            // flag leads to one upload attempt whatever its outcome.
            if (appPref.getBoolean("FCMRefresh", false)) {
                SharedPreferences.Editor edit = appPref.edit();
                edit.putBoolean("FCMRefresh", false);
                edit.apply();

                FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
                // The success listener is tied to this activity, so the Tasks library drops it
                // when the activity stops before the token arrives.
                instanceId.getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult result) { //Updating new token to server
                        final String newToken = result.getToken();
                        String encodedToken = "";
                        try {
                            // If encoding fails, the empty string is sent as the token.
                            encodedToken = Base64.encodeToString(newToken.getBytes("UTF-8"), Base64.DEFAULT);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        NetworkChecker network = new NetworkChecker(mContext);
                        boolean status = network.isConnected();
                        // Without a connection neither topic subscriptions nor the upload happen.
                        if (status) {
                            try {
                                FirebaseMessaging.getInstance().subscribeToTopic("Android");
                                try {
                                    // The second string is "Android-" followed by countryCode. For
                                    // example, 44 gives "Android-44".
                                    FirebaseMessaging.getInstance().subscribeToTopic("Android-" + ("" + ApiConfig.countryCode).replace("+", ""));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The request sends the username in two fields, the encoded token,
                                // the device build ID and "android".
                                Retrofit retrofit = new Retrofit.Builder().baseUrl(settings.getApiUrl()).build();
                                //Create a new service
                                APIService apiServices = retrofit.create(APIService.class);
                                //Create our connection object
                                apiServices.updateSubscriberInfo(ApiConfig.subscriberPath, settings.getUsername(), settings.getUsername(), encodedToken, Build.ID, "android").enqueue(new retrofit2.Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                                        String resp;
                                        try {
                                            resp = new String(response.body().bytes());
                                        } catch (IOException | NullPointerException e) {
                                            e.printStackTrace();
                                            onFailure(call, e);
                                            return;
                                        }
                                        // status and error from the response are only logged;
                                        // nothing on screen changes on success.
                                        if (!TextUtils.isEmpty(resp)) {
                                            try {
                                                JSONObject registerResponse = new JSONObject(resp);
                                                String status = registerResponse.getString("status");
                                                String error = registerResponse.getString("error");
                                                Log.e("Status", "FCM == " + status);
                                                Log.e("Status Mgs", "FCM == " + error);
                                            } catch (JSONException exception) {
                                                exception.printStackTrace();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                        // appContext is this activity, so the dialog is attached
                                        // to it.
                                        MessageNotifier notification = new MessageNotifier(appContext, appContext.getResources().getString(R.string.network_connection_error), appContext.getResources().getString(R.string.network_connection_error_mgs));
                                        notification.showErrorDialog();
                                    }
                                });
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                });
            }
            // Registrations are refreshed on every other resume; an unavailable core gives a
            // NullPointerException that is only printed.
            try {
                CallController.getCoreIfAvailable().refreshRegisters();
            } catch (NullPointerException exception) {
                exception.printStackTrace();
            }
        } else {
            // The skipped resume re-arms the flag so the next one does the full work.
            firstResume = false;
        }
    }

    /**
     * Program Destroy handler
     */
    @Override
    protected void onDestroy() {
        // The rotation listener is switched off first, then the call-state listener is removed, so
        // neither can call into the closing activity.
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }

        try {
            LinphoneCore lc = CallController.getCoreIfAvailable();
            if (lc != null) {
                lc.removeListener(coreListener);
            }
            // instance is cleared so getInstance no longer returns this activity.
            instance = null;
            super.onDestroy();
            // System.gc is only a request; the VM may ignore it.
            System.gc();
        } catch (NullPointerException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Called when the activity is brought back with a new intent; in both branches the calling
     * screen opens only while at least one call exists.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        // A notification intent counts calls with getCallsNb, any other intent with
        // getCalls().length; the result is the same check.
        if (bundle != null && bundle.getBoolean("Notification", false)) {
            if (CallController.getCore().getCallsNb() > 0) {
                CallController.getCore().getCalls();
                openCallScreen();
            }
        } else {
            if (CallController.getCore().getCalls().length > 0) {
                if (CallController.getCore().getCalls().length > 0) {
                    openCallScreen();
                }
            }
        }
    }

    /**
     * Values go to the default shared preferences; apply writes to disk later but updates memory
     * at once, so getPreference right after setPreference, as in dialDigit, already sees the new
     * value.
     */
    public static void setPreference(String key, String value, Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(key, value);
        edit.apply();
    }

    /**
     * When back pressed load below code
     */
    @Override
    public void onBackPressed() {
        // Back presses go, in order, to the open dialer, then the open credits panel, then the
        // exit flow.
        if (dialerCoordinator.getVisibility() == View.VISIBLE) {
            // Closing the dialer resets the field, cursorPosition, "pos" and the filter, restores
            // the action button and leaves the keypad panel visible for the next opening.
            dialerList.stopScroll();
            ApiConfig.cursorPosition = 0;
            ApiConfig.inputField.setText("");
            setPreference("pos", "0", Home_4.this);
            contactAdapter.filter("");
            backspaceButton.setVisibility(View.GONE);
            dialerFab.hide();
            ApiConfig.actionButton.show();
            dialerCoordinator.startAnimation(hideAnim);
            dialerCoordinator.setVisibility(View.GONE);
            dialerPanel.setVisibility(View.VISIBLE);
            // dialerFab is hidden again after 550 ms, after the hide animation has had time to
            // run.
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialerFab.hide();
                }
            }, 550);
        } else if (ApiConfig.creditsPanelOpen) {
            // The credits panel is closed through the static views another screen registered in
            // ApiConfig.
            ApiConfig.contentLayout.setVisibility(View.GONE);
            ApiConfig.slidePanel.hide();
            ApiConfig.creditsPanelOpen = false;
        } else {
            try {
                int count = getFragmentManager().getBackStackEntryCount();
                // fragmentState 1 swallows the press; exitPrompted true lets the system finish the
                // activity.
                if (fragmentState == 1) {
                } else if (exitPrompted) {
                    super.onBackPressed();
                } else {
                    // The dialog is built from a shared layout each time; any view missing from it
                    // causes a NullPointerException caught below, after the dialog is already
                    // showing.
                    exitPrompted = true;
                    exitDialog = new Dialog(this);
                    exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    exitDialog.getWindow().setBackgroundDrawable(
                            new ColorDrawable(Color.TRANSPARENT));
                    exitDialog.setContentView(R.layout.frendy_common_dialog_with_close);
                    exitDialog.setCanceledOnTouchOutside(true);
                    exitDialog.show();
                    final Animation animShake = AnimationUtils.loadAnimation(this,
                            R.anim.delete_shake_view);
                    TextView heading = (TextView) exitDialog
                            .findViewById(R.id.txtHeading);
                    TextView message = (TextView) exitDialog
                            .findViewById(R.id.txtMessage);
                    ImageView clsButton = (ImageView) exitDialog
                            .findViewById(R.id.closeTxt);
                    heading.startAnimation(animShake);
                    Button okButton = (Button) exitDialog.findViewById(R.id.btnOk);
                    heading.setText(getString(R.string.exit));
                    message.setText(getString(R.string.exit_message));
                    okButton.setText(getString(R.string.yes));
                    // Yes sets the exit flag in settings, stops the call service and finishes this
                    // activity.
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            exitDialog.dismiss();
                            settings.setExit(true);
                            stopService(new Intent(Intent.ACTION_MAIN)
                                    .setClass(Home_4.this, buddyLibService.class));
                            finish();
                        }
                    });
                    // The close icon only dismisses the dialog; exitPrompted has already been
                    // cleared by the timer by then.
                    clsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            exitDialog.dismiss();
                        }
                    });
                    // After 100 ms the flag goes back to false, so later back presses show the
                    // dialog again.
                    Handler uiHandler = new Handler();
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            exitPrompted = clearExitPrompted();
                        }
                    }, 100);
                }
            } catch (NullPointerException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Assigns false and returns that false; the caller stores it once more.
     */
    private boolean clearExitPrompted() {
        return exitPrompted = false;
    }

    /**
     * Gives the live activity once onCreate has set instance; before that, or after onDestroy, it
     * returns a new object made with new that has no window or views.
     */
    public static Home_4 getInstance() {
        if (instance == null) {
            instance = new Home_4();
        }
        return instance;
    }

    /**
     * Returns "" for a missing key; callers pass the result to Integer.parseInt, so "pos" must be
     * set before they run, which onCreate and onResume do.
     */
    public String getPreference(String key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        return pref.getString(key, "");
    }

    /**
     * Without a focused view there is no window token to pass, and nothing is done.
     */
    public void hideKeyboard() {
        if (Home_4.this.getCurrentFocus() != null) {

            InputMethodManager inputMethodManager = (InputMethodManager) Home_4.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(Home_4.this.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /* Dial Digit */
    private void dialDigit(String digit) {
        // Cuts the text into firstStr and lastStr around an insertion index, stores "pos" + 1,
        // writes firstStr + digit + lastStr back (which runs the filter through the TextWatcher)
        // and then places the selection. Example of the middle path: text "123", cursorPosition 2,
        // "pos" "3" → second branch, firstStr "12", lastStr "3", text "1293", selection 3,
        // cursorPosition 3. Any index or parse error is printed and the digit is not inserted.
        try {
            boolean firstDigit = false;
            // "0" counts as unset and is replaced by the selection start; "pos" is therefore never
            // left at "0" when the branches below read it.
            if (getPreference("pos").equalsIgnoreCase("0")) {
                setPreference("pos", String.valueOf(ApiConfig.inputField.getSelectionStart()), this);
            }
            String firstStr = "", lastStr;
            String text = ApiConfig.inputField.getText().toString();
            // Example of the counter path: the first digit "1" in an empty field takes the
            // selection-start branch, giving text "1" and cursorPosition 1. The next "2" finds
            // length 1 equal to cursorPosition, splits at 1, sets text "12", places the cursor at
            // 2, and raises cursorPosition to 2.
            if (ApiConfig.cursorPosition > 0) {
                // When cursorPosition equals the length, the cut is at the cursor; "pos" is stored
                // as the length only after lastStr is taken.
                if (ApiConfig.inputField.getText().toString().length() == ApiConfig.cursorPosition) {
                    firstStr = text.substring(0, ApiConfig.cursorPosition);
                    lastStr = text.substring(ApiConfig.cursorPosition, Integer.parseInt(getPreference("pos")));
                    setPreference("pos", "" + ApiConfig.inputField.getText().toString().length(), this);
                } else if (ApiConfig.inputField.getText().toString().length() == Integer.parseInt(getPreference("pos"))) {
                    // Here "pos" already equals the length, so storing it again leaves lastStr
                    // running to the end.
                    setPreference("pos", "" + ApiConfig.inputField.getText().toString().length(), this);
                    firstStr = text.substring(0, ApiConfig.cursorPosition);
                    lastStr = text.substring(ApiConfig.cursorPosition, Integer.parseInt(getPreference("pos")));
                } else {
                    // In the remaining case "pos" is set to the length first and the cut falls one
                    // place before cursorPosition, matching the touch handler, which places the
                    // selection one before the touched offset.
                    setPreference("pos", "" + ApiConfig.inputField.getText().toString().length(), this);
                    firstStr = text.substring(0, ApiConfig.cursorPosition - 1);
                    lastStr = text.substring(ApiConfig.cursorPosition - 1, Integer.parseInt(getPreference("pos")));
                }
            } else if (ApiConfig.inputField.getSelectionStart() == 0) {
                // Selection at the start with no cursor: the digit goes first, lastStr keeps the
                // text up to "pos", and cursorPosition becomes 1 so later digits use the counter
                // path.
                firstStr = "";
                lastStr = text.substring(0, Integer.parseInt(getPreference("pos")));
                ApiConfig.cursorPosition = 1;
                firstDigit = true;
            } else {
                // With no cursor and a selection past 0, the cut is at "pos" and lastStr takes the
                // rest of the text.
                firstStr = text.substring(0, Integer.parseInt(getPreference("pos")));
                lastStr = text.substring(Integer.parseInt(getPreference("pos")));
            }
            // nextPos only decides the selection in the last case, where cursorPosition is 0 and
            // the first digit was not just entered.
            int nextPos = Integer.parseInt(getPreference("pos")) + 1;
            setPreference("pos", String.valueOf(nextPos), this);
            ApiConfig.inputField.setText(firstStr + digit + lastStr);
            // The first digit puts the caret at 1; after that the caret and cursorPosition move
            // one past the inserted digit, and with no cursor the caret goes to nextPos.
            if (firstDigit) {
                ApiConfig.inputField.setSelection(ApiConfig.cursorPosition);
            } else {
                if (ApiConfig.cursorPosition > 0) {
                    ApiConfig.inputField.setSelection(ApiConfig.cursorPosition + 1);
                    ApiConfig.cursorPosition++;
                } else {
                    ApiConfig.inputField.setSelection(nextPos);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets the title and the shared action button for the page under the scroll; since
     * onPageScrolled calls this on every frame, the search field is only cleared when it holds
     * text, so the filter is not reapplied over and over.
     */
    private void updatePageState(int position) {
        switch (position) {
            case 0:

                // Pages 0 and 1 show the action button and page 2 hides it, matching the button
                // sliding off in the scroll handler.
                ApiConfig.actionButton.show();
                ApiConfig.statusText.setText(getString(R.string.contacts));
                break;
            case 1:
                ApiConfig.statusText.setText(getString(R.string.home));
                ApiConfig.actionButton.show();

                if (ApiConfig.searchField.length() == 0) {
                } else {
                    ApiConfig.searchField.setText("");
                    DialerFragment.adapter.filter("");
                }
                break;
            case 2:

                if (ApiConfig.searchField.length() == 0) {
                } else {
                    ApiConfig.searchField.setText("");
                    DialerFragment.adapter.filter("");
                }
                ApiConfig.actionButton.hide();
                ApiConfig.statusText.setText(getString(R.string.settings));
                break;
        }
    }

    /**
     * Function to save the server configuration
     **/
    private void applySettings() {
        // Steps run in order: STUN server, tunnel, proxy, domain, transport, media encryption,
        // codecs, then the API domain. The first two groups sit in NullPointerException catches,
        // so a null in the tunnel, proxy, domain or transport values skips the rest of that group
        // and moves on to the codecs.
        AppConfig appConfig = AppConfig.getInstance();
        try {
            // A new non-null STUN value is stored only when it differs; a null value is stored as
            // null, and a null stored value makes the comparison throw, after which the catch
            // stores the new one.
            if (stunServer != null) {
                if (!settings.getStunServer().equalsIgnoreCase(stunServer)) {
                    settings.setStunServer(stunServer);
                    AppConfig.setStunServer(stunServer);
                }
            } else {
                settings.setStunServer(stunServer);
                AppConfig.setStunServer(stunServer);
            }

        } catch (NullPointerException exception) {
            settings.setStunServer(stunServer);
            AppConfig.setStunServer(stunServer);
            exception.printStackTrace();
        }
        try {
            // The tunnel is reconfigured only when mode, dual mode, host or secondary host differ
            // from the stored ones; a change in the port alone does not trigger it.
            if (!tunnelMode.equalsIgnoreCase(settings.getTunnelMode()) || !tunnelDualMode.equalsIgnoreCase(settings.preferences.getString("tunnelDualMode", null)) || !tunnelHost.equals(settings.getTunnelHost())
                    || !tunnelSecHost.equals(settings.getTunnelSecHost())) {
                settings.setTunnelPort(tunnelPort);
                settings.setTunnelHost(tunnelHost);
                settings.setTunnelMode(tunnelMode);
                settings.setTunnelDualMode(tunnelDualMode);
                settings.setTunnelSecHost(tunnelSecHost);
                /**
                 * Check The Tunnel dual mode
                 */
                if (tunnelMode.equalsIgnoreCase("enable")) {
                    // In dual mode both hosts use the same stored port, and applyDualMode runs
                    // before the mode is set. The port text must parse as an int for this to
                    // finish.
                    if (tunnelDualMode.equalsIgnoreCase("true")) {
                        appConfig.resetTunnel();
                        appConfig.setTunnelHost(settings.getTunnelHost());
                        appConfig.setTunnelPort(Integer.parseInt(settings.getTunnelPort()));
                        appConfig.setTunnelSecondaryHost(settings.getTunnelSecHost());
                        appConfig.setTunnelSecondaryPort(Integer.parseInt(settings.getTunnelPort()));
                        AppConfig.applyDualMode();
                        appConfig.setTunnelMode(settings.getTunnelMode());
                    } else {
                        // In single mode the tunnel is reset and only the primary host and port
                        // are set before the mode.
                        appConfig.resetTunnel();
                        appConfig.setTunnelHost(settings.getTunnelHost());
                        appConfig.setTunnelPort(Integer.parseInt(settings.getTunnelPort()));
                        appConfig.setTunnelMode(settings.getTunnelMode());
                    }
                } else if (tunnelMode.equalsIgnoreCase("disable")) {
                    // "disable" resets the tunnel and sets the mode; any other mode string is
                    // stored but the engine is left unchanged.
                    appConfig.resetTunnel();
                    appConfig.setTunnelMode(settings.getTunnelMode());
                }
            }
            // Proxy, domain and transport are each written to storage and then to AppConfig only
            // when changed, reading the value back from settings.
            if (!serverProxy.equals(settings.getProxy())) {
                settings.setProxy(serverProxy);
                try {
                    AppConfig.setProxy(settings.getProxy());
                } catch (NullPointerException exception) {
                    exception.printStackTrace();
                }

            }
            if (!serverDomain.equals(settings.getDomain())) {
                settings.setDomain(serverDomain);
                try {
                    AppConfig.setDomain(settings.getDomain());
                } catch (NullPointerException exception) {
                    exception.printStackTrace();
                }
            }
            if (!serverTransport.equals(settings.getTransport())) {
                settings.setTransport(serverTransport);
                try {
                    AppConfig.setTransport(settings.getTransport());
                } catch (NullPointerException exception) {
                    exception.printStackTrace();
                }
            }
            // The stored value defaults to "NONE" for the comparison, and a null incoming value is
            // stored as "NONE" with encryption off.
            if (!settings.preferences.getString("mediaEncryption", "NONE").equals(mediaEncryption)) {
                // Matching ignores case; SRTP, ZRTP and DTLS map to their engine values, and any
                // other string turns encryption off while the string itself is still stored.
                if (mediaEncryption != null) {
                    settings.setMediaEncryption(mediaEncryption);
                    if (mediaEncryption.equalsIgnoreCase("SRTP")) {
                        AppConfig.setMediaEncryption(LinphoneCore.MediaEncryption.SRTP);
                    } else if (mediaEncryption.equalsIgnoreCase("ZRTP")) {
                        AppConfig.setMediaEncryption(LinphoneCore.MediaEncryption.ZRTP);
                    } else if (mediaEncryption.equalsIgnoreCase("DTLS")) {
                        AppConfig.setMediaEncryption(LinphoneCore.MediaEncryption.DTLS);
                    } else {
                        AppConfig.setMediaEncryption(LinphoneCore.MediaEncryption.None);
                    }
                } else {
                    settings.setMediaEncryption("NONE");
                    AppConfig.setMediaEncryption(LinphoneCore.MediaEncryption.None);
                }
            }
        } catch (NullPointerException exception) {
            exception.printStackTrace();
        }

        // Only G729 stays enabled
        {
            // The codec step runs on every applySettings call, whether or not anything changed,
            // and only when the core exists.
            try {
                LinphoneCore lc = CallController.getCoreIfAvailable();
                if (lc != null) {
                    PayloadType G729 = lc.findPayloadType("G729");
                    PayloadType speex08 = lc.findPayloadType("SPEEX", 8000);
                    PayloadType speex16 = lc.findPayloadType("SPEEX", 16000);
                    PayloadType pcmu = lc.findPayloadType("PCMU");
                    PayloadType pcma = lc.findPayloadType("PCMA");
                    PayloadType amr = lc.findPayloadType("AMR");
                    PayloadType amrwb = lc.findPayloadType("AMR-WB");
                    PayloadType opus = lc.findPayloadType("OPUS");
                    PayloadType silk08 = lc.findPayloadType("SILK", 8000);
                    PayloadType silk12 = lc.findPayloadType("SILK", 12000);
                    PayloadType silk16 = lc.findPayloadType("SILK", 16000);

                    lc.enablePayloadType(G729, true);

                    lc.enablePayloadType(pcma, false);
                    lc.enablePayloadType(pcmu, false);
                    lc.enablePayloadType(speex08, false);
                    lc.enablePayloadType(speex16, false);
                    lc.enablePayloadType(amr, false);
                    lc.enablePayloadType(amrwb, false);
                    lc.enablePayloadType(opus, false);
                    lc.enablePayloadType(silk08, false);
                    lc.enablePayloadType(silk12, false);
                    lc.enablePayloadType(silk16, false);
                    // G729 is given "annexb=no" as its receive format parameter after it is
                    // enabled.
                    G729.setRecvFmtp("annexb=no");
                }
            } catch (LinphoneCoreException e) {
                e.printStackTrace();
            }
        }
        // apiDomain is compared with the stored value and stored when it differs; the second check
        // repeats the first with its operands swapped.
        if (!apiDomain.equals(settings.getGae())) {
            settings.setGae(apiDomain);
        }
        if (!settings.getGae().equals(apiDomain)) {
            settings.setGae(apiDomain);
        }
    }

}
