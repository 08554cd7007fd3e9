/*
 * Redeems a promo code for an account, or a voucher for a mobile number, against the server at the
 * session's API URL, and reports the outcome in dialogs. Each redeem method shows a loading dialog
 * kept in the shared progress field. It then enqueues an asynchronous Retrofit call, whose
 * callback dismisses that dialog before it shows a success dialog, a failure dialog through
 * showError, or a retry toast. Several paths cast context to Activity and finish it, so context
 * must be an Activity or those paths throw ClassCastException. On success, the OK button sends
 * call information through CallInfoSender when the network is up.
 */
package com.taltador.transfer;

import okhttp3.ResponseBody;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.taltador.buddy.R;
import com.taltador.buddyInterface.APIService;
import com.taltador.buddySupportMods.ApiConfig;
import com.taltador.buddySupportMods.BuddyStore;
import com.taltador.buddySupportMods.LoadingDialog;
import com.taltador.buddySupportMods.MessageNotifier;
import com.taltador.buddySupportMods.NetworkChecker;
import com.taltador.callinfo.CallInfoSender;

import java.io.IOException;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public final class Redeemer
{
    /**
     * Used for every dialog, toast, resource lookup and Activity cast in this class and in its
     * callbacks.
     */
    Context context;
    String accountId;
    String promoCode;
    String mobileNumber;
    String voucher;
    /**
     * Replaced on each redeem call and read by the callbacks only when they run. A second call
     * made before the first reply arrives therefore makes both callbacks dismiss the newer dialog.
     */
    LoadingDialog progress;
    /**
     * Source of the API base URL for both requests, and passed on to CallInfoSender after a
     * success.
     */
    BuddyStore session;
    /**
     * Passed to showError for every failure dialog. Both constructors set it false, so by default
     * the failure OK button only closes the dialog and the Activity stays open.
     */
    boolean finishOnError = false;

    /**
     * Argument order picks the overload. BuddyStore second means account and promo code;
     * BuddyStore last means mobile number and voucher. The fields for the other kind stay null.
     */
    public Redeemer(Context context, BuddyStore session, String accountId, String promoCode)
    {
        this.context = context;
        this.accountId = accountId;
        this.promoCode = promoCode;
        this.session = session;
        finishOnError = false;
    }

    public Redeemer(Context context, String mobileNumber, String voucher, BuddyStore session)
    {
        this.context = context;
        this.mobileNumber = mobileNumber;
        this.voucher = voucher;
        this.session = session;
        finishOnError = false;
    }

    /**
     * Needs accountId and promoCode, which only the account constructor sets. Returns at once, and
     * the outcome appears later through the callback below.
     */
    public void redeemPromoCode()
    {
        // Shown before the request goes out. Each callback path dismisses it through
        // progress.loadingDialog.
        progress = new LoadingDialog(context, "");
        progress.show();
        try
        {
            // A new Retrofit client is built per call with no converter factory. That works
            // because the call returns a raw ResponseBody and the JSON is parsed by hand below.
            // Retrofit rejects a base URL that is malformed or lacks a trailing slash, and that
            // exception lands in the outer catch.
            APIService api = new Retrofit.Builder().baseUrl(session.getApiUrl()).build().create(APIService.class);
            Call<ResponseBody> call = api.redeemPromoCode(ApiConfig.promoSignUpPath, accountId, promoCode);
            // Retrofit runs these callbacks on the Android main thread, which is why they can
            // touch dialogs and toasts directly.
            call.enqueue(new Callback<ResponseBody>()
            {

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                {
                    // The placeholder never reaches the checks below, because the read either
                    // replaces it or returns early.
                    String promoCodeResponse = "NULL";
                    JSONObject jsonObject;

                    try
                    {
                        // A failed read, or an error status with no body, is answered as a
                        // failed request.
                        promoCodeResponse = new String(response.body().bytes());
                    } catch (IOException | NullPointerException e)
                    {
                        e.printStackTrace();
                        onFailure(call, e);
                        return;
                    }

                    try
                    {
                        // An empty body gets a retry toast, and then the Activity is closed.
                        if (TextUtils.isEmpty(promoCodeResponse))
                        {
                            progress.loadingDialog.dismiss();
                            new MessageNotifier(context, "Please try again", Toast.LENGTH_LONG).showToast();
                            ((Activity) context).finish();
                        }
                        else
                        {
                            // Dismissed before parsing so that whichever dialog follows appears
                            // without the spinner. The catch below calls onFailure, which
                            // dismisses it again.
                            progress.loadingDialog.dismiss();
                            try
                            {
                                jsonObject = new JSONObject(promoCodeResponse);
                                // Only the exact status "success" counts as success, and only
                                // "Failed" as failure. Any other value, such as "failed" or
                                // "pending", ends here with no message at all. A missing status
                                // key throws JSONException, which the catch handles. Example:
                                // {"status":"success","errorMessage":"Code applied"} shows the
                                // success dialog with the text Code applied.
                                if (jsonObject.getString("status").equals("success"))
                                {
                                    // The reply carries its user-facing text under errorMessage on
                                    // success as well as on failure.
                                    String message = jsonObject.getString("errorMessage");
                                    final Dialog alertDialog = new Dialog(context);
                                    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    alertDialog.setContentView(R.layout.frendy_common_dialog);
                                    TextView title_txt = (TextView) alertDialog.findViewById(R.id.txtHeading);
                                    title_txt.setText(context.getResources().getString(R.string.success));
                                    TextView message_txt = (TextView) alertDialog.findViewById(R.id.txtMessage);
                                    Button btn_dialog = (Button) alertDialog.findViewById(R.id.btnOk);
                                    message_txt.setText(message);
                                    btn_dialog.setText(context.getResources().getString(R.string.ok));
                                    btn_dialog.setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            alertDialog.dismiss();
                                            // Connectivity is checked when OK is pressed, not when
                                            // the reply arrived. Call information is sent only
                                            // while connected.
                                            NetworkChecker networkChecker = new NetworkChecker(context);
                                            if (networkChecker.isConnected())
                                            {
                                                CallInfoSender callInfoSender = new CallInfoSender(context, session);
                                                callInfoSender.send();
                                            }
                                            else
                                            {
                                                // Without a connection, a popup is shown that
                                                // neither back nor an outside touch can close. Its
                                                // only exit is OK, which finishes the Activity.
                                                final Dialog dialog = new Dialog(context);
                                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                dialog.setContentView(R.layout.networkerrorpopup);
                                                dialog.setCanceledOnTouchOutside(false);
                                                dialog.setCancelable(false);
                                                TextView title = (TextView) dialog.findViewById(R.id.title);
                                                TextView body = (TextView) dialog.findViewById(R.id.body);
                                                title.setText(context.getResources().getString(R.string.network_connection_error));
                                                body.setText(context.getResources().getString(R.string.network_connection_error_mgs));
                                                Button ok = (Button) dialog.findViewById(R.id.ok_butn);
                                                ok.setOnClickListener(new View.OnClickListener()
                                                {
                                                    @Override
                                                    public void onClick(View v)
                                                    {
                                                        dialog.dismiss();
                                                        ((Activity) context).finish();
                                                    }
                                                });
                                                dialog.show();
                                            }
                                        }
                                    });
                                    alertDialog.show();
                                }
                                else if (jsonObject.getString("status").equals("Failed"))
                                {
                                    // The failure dialog shows the server's errorMessage text as
                                    // is, under the failed heading.
                                    String msg = jsonObject.getString("errorMessage");
                                    showError(msg, finishOnError);
                                }
                            } catch (Exception e)
                            {
                                // Any exception while parsing or building the dialogs, including a
                                // missing errorMessage, is routed to onFailure. It gets the same
                                // retry toast as a network error.
                                e.printStackTrace();
                                onFailure(call, e);
                            }
                        }
                    } catch (NumberFormatException e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t)
                {
                    // Reached from Retrofit on a transport failure and directly from onResponse on
                    // read or parse errors. It dismisses the spinner itself, so a failure before
                    // the dismiss above still clears it.
                    progress.loadingDialog.dismiss();
                    new MessageNotifier(context, "Please try again", Toast.LENGTH_LONG).showToast();
                }
            });
        } catch (Exception e)
        {
            // Only failures while building the client or the call land here. The exception is
            // printed, and the loading dialog shown above is not dismissed.
            e.printStackTrace();
        }
    }

    /**
     * Follows the same flow as redeemPromoCode. The loading dialog is shown first, and every
     * reply path dismisses it before any result appears.
     */
    public void redeemVoucher()
    {
        progress = new LoadingDialog(context, "");
        progress.show();
        try
        {
            APIService api = new Retrofit.Builder().baseUrl(session.getApiUrl()).build().create(APIService.class);
            // Needs mobileNumber and voucher, which only the mobile-number constructor sets. The
            // path comes from ApiConfig.voucherPath.
            Call<ResponseBody> call = api.redeemVoucher(ApiConfig.voucherPath, mobileNumber, voucher);
            call.enqueue(new Callback<ResponseBody>()
            {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                {
                    String voucherResponse = "NULL";
                    JSONObject jsonObject;

                    try
                    {
                        // As in redeemPromoCode, a missing body or failed read goes to onFailure
                        // and stops.
                        voucherResponse = new String(response.body().bytes());
                    } catch (IOException | NullPointerException e)
                    {
                        e.printStackTrace();
                        onFailure(call, e);
                        return;
                    }

                    try
                    {
                        if (TextUtils.isEmpty(voucherResponse))
                        {
                            progress.loadingDialog.dismiss();
                            new MessageNotifier(context, "Please try again", Toast.LENGTH_LONG).showToast();
                            ((Activity) context).finish();
                        }
                        else
                        {
                            progress.loadingDialog.dismiss();
                            try
                            {
                                jsonObject = new JSONObject(voucherResponse);
                                // This reply uses the string status values "true" and "false" and
                                // keeps its message under the key error, unlike the promo reply.
                                // Example: {"status":"true","error":"Voucher added"} shows the
                                // success dialog with the text Voucher added.
                                if (jsonObject.getString("status").equals("true"))
                                {
                                    String message = jsonObject.getString("error");
                                    final Dialog alertDialog = new Dialog(context);
                                    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    alertDialog.setContentView(R.layout.frendy_common_dialog);
                                    TextView title_txt = (TextView) alertDialog.findViewById(R.id.txtHeading);
                                    title_txt.setText(context.getResources().getString(R.string.success));
                                    TextView message_txt = (TextView) alertDialog.findViewById(R.id.txtMessage);
                                    Button btn_dialog = (Button) alertDialog.findViewById(R.id.btnOk);
                                    message_txt.setText(message);
                                    btn_dialog.setText(context.getResources().getString(R.string.ok));
                                    btn_dialog.setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            alertDialog.dismiss();
                                            NetworkChecker networkChecker = new NetworkChecker(context);
                                            if (networkChecker.isConnected())
                                            {
                                                CallInfoSender callInfoSender = new CallInfoSender(context, session);
                                                callInfoSender.send();
                                            }
                                            else
                                            {
                                                final Dialog dialog = new Dialog(context);
                                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                dialog.setContentView(R.layout.networkerrorpopup);
                                                dialog.setCanceledOnTouchOutside(false);
                                                dialog.setCancelable(false);
                                                TextView title = (TextView) dialog.findViewById(R.id.title);
                                                TextView body = (TextView) dialog.findViewById(R.id.body);
                                                title.setText(context.getResources().getString(R.string.network_connection_error));
                                                body.setText(context.getResources().getString(R.string.network_connection_error_mgs));
                                                Button ok = (Button) dialog.findViewById(R.id.ok_butn);
                                                ok.setOnClickListener(new View.OnClickListener()
                                                {
                                                    @Override
                                                    public void onClick(View v)
                                                    {
                                                        dialog.dismiss();
                                                        ((Activity) context).finish();
                                                    }
                                                });
                                                dialog.show();
                                            }
                                        }
                                    });
                                    alertDialog.show();
                                }
                                else if (jsonObject.getString("status").equals("false"))
                                {
                                    // Only the exact lowercase "false" is handled here.
                                    String errorMsg = jsonObject.getString("error");
                                    showError(errorMsg, finishOnError);
                                }
                                else if (jsonObject.getString("status").equalsIgnoreCase("false"))
                                {
                                    // Catches other letter cases of false, since the exact "false"
                                    // was taken above. Example: "False" or "FALSE" fails equals
                                    // and matches here. Any other status shows nothing.
                                    String errorMsg = jsonObject.getString("error");

                                    showError(errorMsg, finishOnError);
                                }
                            } catch (Exception e)
                            {
                                // Parse errors, a missing status or error key, and dialog errors
                                // all end in the retry toast.
                                e.printStackTrace();
                                onFailure(call, e);
                            }
                        }
                    } catch (NumberFormatException e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t)
                {
                    // Same handling as the promo callback: dismiss the spinner, then show a retry
                    // toast.
                    progress.loadingDialog.dismiss();
                    new MessageNotifier(context, "Please try again", Toast.LENGTH_LONG).showToast();
                }
            });
        } catch (Exception e)
        {
            // As above, only client or call construction failures arrive here, and the loading
            // dialog stays shown.
            e.printStackTrace();
        }



    }

    /**
     * Shows a failure dialog with the given message. It ignores back presses and outside touches,
     * so the OK button is its only way out. When finish is true, OK also finishes the Activity,
     * which needs context to be an Activity.
     */
    public void showError(String message, final boolean finish){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.frendy_common_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        TextView title = (TextView)dialog.findViewById(R.id.txtHeading);
        title.setText(context.getResources().getString(R.string.failed));

        TextView message_txt = (TextView) dialog.findViewById(R.id.txtMessage);
        Button btn_dialog = (Button) dialog.findViewById(R.id.btnOk);
        message_txt.setText(message);
        btn_dialog.setText(context.getResources().getString(R.string.ok));
        btn_dialog.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Both branches dismiss the dialog. finish only decides whether the Activity
                // closes too.
                if (finish)
                {
                    dialog.dismiss();
                    ((Activity) context).finish();
                }
                else
                {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

}
