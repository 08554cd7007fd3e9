/*
 * Shows the app's about screen. It animates the sections into view, prints the installed version
 * name and build number, and turns the social icons and the two policy rows into links. The
 * Facebook and Twitter icons each open a popup ActionMenu with two entries, id 1 for sharing and
 * id 2 for opening the profile. The shaded popupLayout is shown together with that menu and is
 * hidden again once an entry is handled or the menu is dismissed. The Instagram and web icons open
 * their targets directly, and every social click first checks for an active network, showing an
 * error dialog when there is none.
 */
package com.taltador;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltador.buddy.R;
import com.taltador.buddySupportMods.MessageNotifier;
import com.taltador.menu.ActionMenu;
import com.taltador.menu.MenuEntry;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

/**
 * Keeps only view references and helpers; all wiring happens once in onCreate, and the anonymous
 * listeners reach these fields through the enclosing instance.
 */
public class About extends Activity {

    /**
     * popupLayout is the overlay kept visible only while a social ActionMenu is open; the other
     * layouts are the sections animated in by slideIn.
     */
    LinearLayout popupLayout, aboutLayout, serviceLayout, privacyLayout, aboutImageLayout, socialLayout;
    private TextView versionText;
    private ImageView twitterImage, facebookImage, instagramImage, webImage;
    /**
     * Holds the application context, assigned in onCreate and used for the package lookup that
     * fills the version label.
     */
    Context context;
    CallbackManager callbackManager;
    /**
     * Bound to this activity and built once in onCreate; only the Facebook share entry uses it.
     */
    private ShareDialog shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Status and navigation bar colours can only be set from Lollipop on, so older versions
        // keep the default window look and background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();
            Drawable background = getResources().getDrawable(R.drawable.action_back_gradient);

            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the window to paint the bar
            // colours given on the next two lines.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(getResources().getColor(android.R.color.white));
            window.setBackgroundDrawable(background);
        }

        // The Facebook SDK is initialised before the ShareDialog is built from it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        shareDialog = new ShareDialog(About.this);
        // Views are looked up only after setContentView, since findViewById finds nothing before a
        // layout is set.
        setContentView(R.layout.about_new);

        this.context = getApplicationContext();
        twitterImage = (ImageView) findViewById(R.id.img_tw);
        facebookImage = (ImageView) findViewById(R.id.img_fb);
        instagramImage = (ImageView) findViewById(R.id.img_ig);
        webImage = (ImageView) findViewById(R.id.img_web);
        serviceLayout = (LinearLayout) findViewById(R.id.linear_Serviceid);
        privacyLayout = (LinearLayout) findViewById(R.id.linear_Privacyid);
        popupLayout = (LinearLayout) findViewById(R.id.layout_popup);
        versionText = (TextView) findViewById(R.id.txtversion);
        aboutImageLayout = (LinearLayout) findViewById(R.id.liner_aboutImage);
        aboutLayout = (LinearLayout) findViewById(R.id.linear_about);
        socialLayout = (LinearLayout) findViewById(R.id.layout_social);

        // Staggered entrance: each start delay is index times 100 ms, so the image starts after
        // 100 ms, the text after 300, the social row after 500, the service row after 600 and the
        // privacy row after 700.
        slideIn(aboutImageLayout, 1);
        slideIn(aboutLayout, 3);
        slideIn(socialLayout, 5);
        slideIn(serviceLayout, 6);
        slideIn(privacyLayout, 7);

        // The overlay starts hidden and becomes visible only while a social menu is open.
        popupLayout.setVisibility(View.GONE);

        // The same two entries are added to both menus; each menu's item listener branches on
        // their ids, 1 for share and 2 for go to.
        final MenuEntry shareItem = new MenuEntry(1, "Share", ContextCompat.getDrawable(this, R.drawable.ic_share));
        final MenuEntry goTOItem = new MenuEntry(2, "Go to...", ContextCompat.getDrawable(this, R.drawable.ic_goto));
        final ActionMenu ActionFacebook = new ActionMenu(this);
        ActionFacebook.addEntry(shareItem);
        ActionFacebook.addEntry(goTOItem);
        final ActionMenu ActionTwitter = new ActionMenu(this);
        ActionTwitter.addEntry(shareItem);
        ActionTwitter.addEntry(goTOItem);

        // Dismissing either menu without picking an entry hides the overlay again.
        ActionTwitter.setOnDismissListener(new ActionMenu.DismissListener() {
            @Override
            public void onDismiss() {
                popupLayout.setVisibility(View.GONE);

            }
        });
        ActionFacebook.setOnDismissListener(new ActionMenu.DismissListener() {
            @Override
            public void onDismiss() {
                popupLayout.setVisibility(View.GONE);

            }
        });

        ActionTwitter.itemListener = new ActionMenu.ItemListener() {
            @Override
            public void onItemSelected(int ID) {
                if (ID == 1) {
                    // With the Twitter app installed, a plain-text ACTION_SEND is sent straight to
                    // its package; any failure to start it is caught and ignored.
                    if (isAppInstalled("com.twitter.android", getApplicationContext())) {
                        try {
                            Intent share = new Intent();
                            share.setAction(Intent.ACTION_SEND);
                            share.putExtra(Intent.EXTRA_TEXT, "The all new callhop is here . Now call international like never before. www.callhop.example   #Internatinalcalling  #friends  #family");
                            share.setType("text/plain");
                            share.setPackage("com.twitter.android");
                            startActivity(share);
                        } catch (Exception e) {


                        }
                    } else {
                        // Without the app, the share text is appended as is to the web tweet URL
                        // and opened with ACTION_VIEW, leaving encoding to Uri.parse.
                        Intent sendIntent = new Intent();
                        String msg = "message";
                        sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                        sendIntent.setAction(Intent.ACTION_VIEW);
                        String Url = "https://twitter.com/intent/tweet?text=" + "The all new callhop is here . Now call international like never before. www.callhop.example   #Internatinalcalling  #friends  #family";
                        sendIntent.setData(Uri.parse(Url));
                        startActivity(sendIntent);
                    }
                    popupLayout.setVisibility(View.GONE);

                } else if (ID == 2) {

                    // Go to opens the profile through the Twitter app's own URI scheme when the
                    // app is installed, otherwise the web profile page; errors from either start
                    // are caught and ignored.
                    if (isAppInstalled("com.twitter.android", getApplicationContext())) {

                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=callhopapp"));
                            // FLAG_ACTIVITY_NEW_TASK starts the profile view in a new task rather
                            // than on top of this activity's task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Exception e) {


                        }


                    } else {
                        try {
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/callhopapp"));
                            startActivity(in);
                        } catch (Exception e) {


                        }
                    }
                    popupLayout.setVisibility(View.GONE);

                }
            }
        };

        ActionFacebook.itemListener = new ActionMenu.ItemListener() {
            @Override
            public void onItemSelected(int ID) {

                if (ID == 1) {

                    // canShow reports whether a link-share dialog can be shown; when it cannot,
                    // nothing opens but the overlay is still hidden.
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                        builder.setContentUrl(Uri.parse("https://www.facebook.com/callhopapp"));
                        ShareLinkContent shareLinkContent = builder.build();

                        shareDialog.show(shareLinkContent);
                    }
                    popupLayout.setVisibility(View.GONE);
                } else if (ID == 2) {
                    try {
                        // Throws when the Facebook app is not installed, falling back to the web page
                        PackageInfo packageInfo = getPackageManager().getPackageInfo("com.facebook.katana", 0);
                        int versionCode = packageInfo.versionCode;

                        Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/YOUR_PAGE_ID"));
                        startActivity(facebookIntent);
                    } catch (PackageManager.NameNotFoundException e) {
                        // Opens the web page instead of the app page.
                        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/callhopapp"));
                        startActivity(in);

                    }
                    popupLayout.setVisibility(View.GONE);
                }

            }
        };

        facebookImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActiveNetworkInfo returns null when no network is active, so both a null
                // result and a network that is not connecting lead to the error dialog; the same
                // check is repeated in each social handler.
                ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {

                    // The overlay is made visible before the menu opens; the item and dismiss
                    // listeners above hide it again.
                    popupLayout.setVisibility(View.VISIBLE);
                    ActionFacebook.show(v);

                } else {
                    MessageNotifier uNotifier = new MessageNotifier(About.this, getResources().getString(R.string.network_connection_error), getResources().getString(R.string.network_connection_error_mgs));
                    uNotifier.showErrorDialog();
                }
            }
        });

        instagramImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {

                    String userName = "callhopapp";
                    // The _u path combined with setPackage targets the Instagram app; if it is
                    // absent, startActivity throws ActivityNotFoundException and the plain profile
                    // URL is opened by any handler instead.
                    Uri uri = Uri.parse("http://instagram.com/_u/" + userName);
                    Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);

                    instagramIntent.setPackage("com.instagram.android");

                    try {
                        startActivity(instagramIntent);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://instagram.com/" + userName)));
                    }
                } else {

                    MessageNotifier uNotifier = new MessageNotifier(About.this, getResources().getString(R.string.network_connection_error), getResources().getString(R.string.network_connection_error_mgs));
                    uNotifier.showErrorDialog();
                }
            }
        });

        webImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {

                    try {


                        Intent browserIntent = new Intent();
                        browserIntent.setAction(Intent.ACTION_VIEW);
                        // CATEGORY_BROWSABLE limits the match to activities that accept links from
                        // a browser; a missing handler is caught and ignored.
                        browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                        browserIntent.setData(Uri.parse("http://callhop.example/"));
                        startActivity(browserIntent);
                    } catch (Exception ex) {
                    }


                } else {
                    MessageNotifier uNotifier = new MessageNotifier(About.this, getResources().getString(R.string.network_connection_error), getResources().getString(R.string.network_connection_error_mgs));
                    uNotifier.showErrorDialog();
                }
            }


        });

        serviceLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both policy rows open TermsService and differ only in the id extra, 0 here and 1
                // for the privacy row.
                Intent intent = new Intent(getApplicationContext(), TermsService.class);
                intent.putExtra("id", 0);
                startActivity(intent);
            }
        });

        privacyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), TermsService.class);
                intent.putExtra("id", 1);
                startActivity(intent);
            }
        });


        twitterImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {


                    popupLayout.setVisibility(View.VISIBLE);
                    ActionTwitter.show(v);

                } else {
                    MessageNotifier uNotifier = new MessageNotifier(About.this, getResources().getString(R.string.network_connection_error), getResources().getString(R.string.network_connection_error_mgs));
                    uNotifier.showErrorDialog();
                }
            }
        });

        // If the lookup fails, these defaults stay, so the label shows an empty name and build 0.
        // For example, versionName 2.1 and versionCode 45 give "2.1 (" followed by the
        // version_build string and " - 45)".
        String version = "";
        int versionNum = 0;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            versionNum = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionText.setText(version + " (" + getString(R.string.version_build) + " - " + versionNum + ")");
    }

    /**
     * Returns true when the package manager knows the package. NameNotFoundException means it is
     * not installed and falls through to false. GET_ACTIVITIES only adds activity data to the
     * result, which is not read.
     */
    private static boolean isAppInstalled(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return false;
    }

    /**
     * Places the view 100 px below its spot and fully transparent, then animates it up to its
     * place and full opacity over 300 ms after index times 100 ms. Cancelling first lets the
     * method be called again on the same view without two animations competing.
     */
    private static void slideIn(View child, int index) {
        child.animate().cancel();
        child.setTranslationY(100);
        child.setAlpha(0);

        child.animate().alpha(1).translationY(0).setDuration(300).setStartDelay(index * 100);
    }

}
