/*
 * Subclasses supply done and pass a prepared Retrofit call to request. The same object is that
 * call's callback, so request must run before onResponse or onFailure, which dismiss the dialog it
 * opened. A call goes out only when the network is connected, and onResponse parses the reply as
 * JSON. showMessage is also used on its own for other answers.
 */
package com.taltador.buddySupportMods;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.taltador.buddy.R;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One request to a plans or numbers service: sent with the loading dialog up, or the network error
 * dialog shown offline. A reply with status "success" goes to done; any other status shows the
 * backend's message.
 */
public abstract class ServiceAnswer implements Callback<ResponseBody> {
    final Activity activity;
    /**
     * Set by request. The callbacks dismiss it, so an instance enqueued without going through
     * request has no dialog to close.
     */
    LoadingDialog progressDialog;

    public ServiceAnswer(Activity activity) {
        this.activity = activity;
    }

    /**
     * Runs only for a reply whose status is exactly "success", with case mattering. A
     * JSONException thrown here is caught and logged by onResponse.
     */
    public abstract void done(JSONObject json) throws JSONException;

    public void request(Call<ResponseBody> call) {
        if (!new NetworkChecker(activity).isConnected()) {
            new MessageNotifier(activity, activity.getString(R.string.network_connection_error), activity.getString(R.string.network_connection_error_mgs)).showErrorDialog();
            return;
        }
        progressDialog = new LoadingDialog(activity, "");
        progressDialog.show();
        call.enqueue(this);
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // Closed before parsing, so the dialog goes away whatever the reply holds.
        progressDialog.loadingDialog.dismiss();
        try {
            // A missing body, invalid JSON, or a missing "status" or "errorMessage" key lands in
            // the catch below and is only logged, so the user sees no message.
            JSONObject json = new JSONObject(new String(response.body().bytes()));
            if (json.getString("status").equals("success")) {
                done(json);
            } else {
                showMessage(activity, activity.getString(R.string.failed), json.getString("errorMessage"), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        progressDialog.loadingDialog.dismiss();
        new MessageNotifier(activity, activity.getString(R.string.network_connection_error), activity.getString(R.string.network_connection_error_mgs)).showErrorDialog();
    }

    /**
     * The answer in the common dialog; onOk, when given, runs as OK closes it.
     */
    public static void showMessage(Activity activity, String heading, String message, final Runnable onOk) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.frendy_common_dialog);
        ((TextView) dialog.findViewById(R.id.txtHeading)).setText(heading);
        ((TextView) dialog.findViewById(R.id.txtMessage)).setText(message);
        dialog.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (onOk != null) {
                    onOk.run();
                }
            }
        });
        dialog.show();
    }
}
