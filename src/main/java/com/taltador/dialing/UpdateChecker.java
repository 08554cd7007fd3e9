/*
 * Handles the reply to a version request. It reads the body as text and parses a JSON object
 * holding a base URL and a version number. It compares that version with the one kept in
 * BuddyStore, stores the new version and URL when it is higher or when none is stored yet, and
 * then shows one of three dialogs. Read errors and a missing body go to onFailure, which closes
 * the loading dialog and shows a toast. loadingDialog must be assigned before the callback runs,
 * since every path ends by dismissing it.
 */
package com.taltador.dialing;

import okhttp3.ResponseBody;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.taltador.buddy.R;
import com.taltador.buddySupportMods.BuddyStore;
import com.taltador.buddySupportMods.LoadingDialog;
import com.taltador.buddySupportMods.MessageNotifier;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The version check: holds its state and handles the response. Set loadingDialog before the
 * response arrives, because both outcomes dismiss it.
 */
public final class UpdateChecker implements Callback<ResponseBody> {

    /**
     * Used for system services, resources and dialogs; the OK handlers of the two update dialogs
     * cast it to Activity, so it has to be an Activity whenever those dialogs can appear.
     */
    public Context context;
    /**
     * Read for the saved version and written with the new version and API URL.
     */
    BuddyStore settings;
    /**
     * Set on each parsed reply to "Wi_Fi" or "3G", from the text of the Wi-Fi network entry.
     */
    String networkType;
    /**
     * Assigned by the caller after construction; its inner loadingDialog is what gets dismissed on
     * every outcome.
     */
    public LoadingDialog loadingDialog;

    public UpdateChecker(Context context, BuddyStore settings) {
        this.context = context;
        this.settings = settings;
    }

    @Override
    public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        String responseStr;
        try {
            // Retrofit gives a null body for an error status, so the NullPointerException is
            // caught here with read failures and passed to onFailure; the return stops the dismiss
            // below from running a second time.
            responseStr = new String(response.body().bytes());
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
            onFailure(call, e);
            return;
        }

        // An empty reply skips parsing and every dialog, and only closes the loading dialog.
        if (!(TextUtils.isEmpty(responseStr))) {
            try {
                JSONObject obj = new JSONObject(responseStr);
                // Both keys are required; a missing key or a non-numeric version throws
                // JSONException, which skips all dialogs and stores nothing.
                String baseURL = obj.getString("baseURL");
                int version = obj.getInt("version");
                // See if the network is wifi or mobile data
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // The result is Wi_Fi only when the entry's text names WIFI and shows a connected
                // state; anything else, including Wi-Fi being off, counts as 3G.
                NetworkInfo activeNetwork = cm.getNetworkInfo(cm.TYPE_WIFI);
                String wifiState = activeNetwork.toString();
                if (wifiState.contains("WIFI") && wifiState.contains("/CONNECTED")) {
                    networkType = "Wi_Fi";
                } else {
                    networkType = "3G";
                }
                // No version stored yet
                if (settings.getAppVersion() == 0) {
                    settings.setAppVersion(version);
                    settings.setApiUrl(baseURL);
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.frendy_common_dialog);
                    final Animation anim = AnimationUtils.loadAnimation(context, R.anim.delete_shake_view);
                    TextView heading = (TextView) dialog.findViewById(R.id.txtHeading);
                    final Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
                    TextView message = (TextView) dialog.findViewById(R.id.txtMessage);
                    heading.setText(context.getResources().getString(R.string.new_update));
                    heading.startAnimation(anim);
                    message.setText(context.getResources().getString(R.string.new_update_message));
                    btnOk.setText(context.getResources().getString(R.string.ok));
                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            ((Activity) context).finish();
                            System.exit(0);
                        }
                    });
                    dialog.show();
                } else if (version > settings.getAppVersion()) {
                    // show the update details in a dialog
                    // set the update version in shared store
                    settings.setAppVersion(version);
                    // With stored 3 and server 5, it stores 5 before the dialog is confirmed, so a
                    // repeat check that gets 5 falls to the no-update branch.
                    settings.setApiUrl(baseURL);
                    // Show the dialog with dialog Options
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.frendy_common_dialog);
                    final Animation anim = AnimationUtils.loadAnimation(context, R.anim.delete_shake_view);
                    TextView heading = (TextView) dialog.findViewById(R.id.txtHeading);
                    final Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
                    TextView message = (TextView) dialog.findViewById(R.id.txtMessage);
                    heading.setText(context.getResources().getString(R.string.new_update));
                    heading.startAnimation(anim);
                    message.setText(context.getResources().getString(R.string.new_update_message));
                    btnOk.setText(context.getResources().getString(R.string.ok));
                    // Here OK finishes the activity but does not exit the process.
                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            ((Activity) context).finish();
                        }
                    });
                    dialog.show();
                } else {
                    // No update available
                    final Dialog dialog = new Dialog(context);
                    // Reached when the server version is equal to or lower than the stored one,
                    // for example stored 5 and server 5 or 4; nothing is stored, and OK only
                    // closes the dialog.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.frendy_common_dialog);
                    final Animation anim = AnimationUtils.loadAnimation(context, R.anim.delete_shake_view);
                    TextView heading = (TextView) dialog.findViewById(R.id.txtHeading);
                    final Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
                    TextView message = (TextView) dialog.findViewById(R.id.txtMessage);
                    heading.setText(context.getResources().getString(R.string.no_update));
                    heading.startAnimation(anim);
                    message.setText(context.getResources().getString(R.string.no_update_message));
                    btnOk.setText(context.getResources().getString(R.string.ok));
                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            } catch (JSONException e) {
                // A parse error is only printed; no message is shown, and execution falls through
                // to the dismiss below.
                e.printStackTrace();
            }
        }
        // Reached after a successful parse, a JSON error or an empty reply, so the loading dialog
        // closes in each case.
        loadingDialog.loadingDialog.dismiss();

    }

    @Override
    public final void onFailure(Call<ResponseBody> call, Throwable t) {
        // Called by Retrofit on network errors, and directly from onResponse when the body cannot
        // be read.
        loadingDialog.loadingDialog.dismiss();
        MessageNotifier notifier = new MessageNotifier(context, "Please try again", Toast.LENGTH_LONG);
        notifier.showToast();
    }
}
