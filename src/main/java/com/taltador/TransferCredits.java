/*
 * Validates the two inputs in the button's click handler, then transfer shows a loading dialog and
 * posts the account number, target number and amount to ApiConfig's transfer path. The reply's
 * status picks the heading in showAnswer, and its error field is the message. An unreadable reply
 * or a transport failure shows a retry toast instead. Both callbacks dismiss the loading dialog
 * first, and each transfer makes a new one.
 */
package com.taltador;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltador.buddy.R;
import com.taltador.buddyInterface.APIService;
import com.taltador.buddySupportMods.ApiConfig;
import com.taltador.buddySupportMods.BuddyStore;
import com.taltador.buddySupportMods.LoadingDialog;
import com.taltador.buddySupportMods.MessageNotifier;
import com.taltador.buddySupportMods.NetworkChecker;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Sends credits from the signed-in account to the number the user types and shows the server's
 * answer.
 */
public class TransferCredits extends Activity {
    TextView headerText;
    LinearLayout backArrow;
    EditText numberInput, amountInput;
    Button transferButton;
    BuddyStore session;
    /**
     * Replaced on each transfer, so the callbacks dismiss the dialog of the latest request.
     */
    LoadingDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer_credits);
        session = new BuddyStore(this);
        headerText = (TextView) findViewById(R.id.header_text);
        headerText.setText(getResources().getString(R.string.transfercredits));
        backArrow = (LinearLayout) findViewById(R.id.LayImgBackArrow);
        numberInput = (EditText) findViewById(R.id.edt_transfer_number);
        amountInput = (EditText) findViewById(R.id.edt_transfer_amount);
        transferButton = (Button) findViewById(R.id.btn_transfer);

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so input of only spaces counts as empty.
                String number = numberInput.getText().toString().trim();
                String amount = amountInput.getText().toString().trim();
                // The number is checked first, so only the first empty field shows its error, and
                // no request is sent.
                if (number.length() == 0) {
                    numberInput.setError(getResources().getString(R.string.transfer_number_empty));
                } else if (amount.length() == 0) {
                    amountInput.setError(getResources().getString(R.string.transfer_amount_empty));
                } else if (new NetworkChecker(TransferCredits.this).isConnected()) {
                    transfer(number, amount);
                } else {
                    new MessageNotifier(TransferCredits.this, getResources().getString(R.string.network_connection_error),
                            getResources().getString(R.string.network_connection_error_mgs)).showErrorDialog();
                }
            }
        });
    }

    void transfer(String number, String amount) {
        progress = new LoadingDialog(this, "");
        progress.show();
        try {
            // The client is built from the stored API URL on each transfer; the amount goes out as
            // the typed text.
            new Retrofit.Builder().baseUrl(session.getApiUrl()).build().create(APIService.class)
                    .transferCredits(ApiConfig.transferPath, session.getAccountNo(), number, amount)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            progress.loadingDialog.dismiss();
                            try {
                                JSONObject jsonObject = new JSONObject(new String(response.body().bytes()));
                                // Status "true", in any case, gives the success heading and any
                                // other value gives failed; the message comes from the error key
                                // either way.
                                showAnswer(jsonObject.getString("status").equalsIgnoreCase("true"),
                                        jsonObject.getString("error"));
                            } catch (IOException | JSONException | NullPointerException e) {
                                e.printStackTrace();
                                // A missing body, non-JSON text or a missing status or error key
                                // ends here with the same toast as a network failure.
                                new MessageNotifier(TransferCredits.this, "Please try again", Toast.LENGTH_LONG).showToast();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            progress.loadingDialog.dismiss();
                            new MessageNotifier(TransferCredits.this, "Please try again", Toast.LENGTH_LONG).showToast();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a one-off dialog from the shared layout; OK only dismisses it, and the button text is
     * set here rather than left to the layout.
     */
    void showAnswer(boolean success, String message) {
        final Dialog dialog = new Dialog(this);
        // Android requires the no-title feature to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.frendy_common_dialog);
        TextView heading = (TextView) dialog.findViewById(R.id.txtHeading);
        TextView messageText = (TextView) dialog.findViewById(R.id.txtMessage);
        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        heading.setText(getResources().getString(success ? R.string.success : R.string.failed));
        messageText.setText(message);
        btnOk.setText(getResources().getString(R.string.ok));
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
