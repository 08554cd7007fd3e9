/*
 * Shows the details of a finished call from intent extras: cost and duration, the called number, a
 * flash message and the remaining balance formatted to two decimals. Tapping OK closes it.
 */
package com.taltador;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.taltador.buddy.R;

import java.text.DecimalFormat;

public class FCMNotificationCallInfo extends Activity {

    TextView costDurationText, balanceText, calledNumberText, flashText;
    Button okButton;

    String duration, calledNumber, callCost, balance, flashMessage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fcm_notification_callinfo);

        costDurationText = (TextView) findViewById(R.id.txtCostDuration);
        balanceText = (TextView) findViewById(R.id.txtBalance);
        calledNumberText = (TextView) findViewById(R.id.txtCalledNumber);
        flashText = (TextView) findViewById(R.id.txtFlashMessage);
        okButton = (Button) findViewById(R.id.btnOK);


        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            duration = bundle.getString("duration");
            calledNumber = bundle.getString("calledNumber");
            callCost = bundle.getString("callCost");
            balance = bundle.getString("balance");
            flashMessage = bundle.getString("flashMessage");
        }


        // balance must be a numeric string, because a null or non-numeric value makes parseDouble
        // throw and onCreate fail.
        Double balanceInDouble = Double.parseDouble(balance);
        // The pattern "#.00" always shows two decimals but drops a zero integer part: 12.5 becomes
        // "12.50" and 0.5 becomes ".50".
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        String formatted = decimalFormat.format(balanceInDouble);

        costDurationText.setText("Call cost: "+callCost+"\nDuration: "+duration+" min");
        balanceText.setText("Balance: "+formatted);
        // The number is shown as received, with a plus added in front.
        calledNumberText.setText("Called: +"+calledNumber);
        flashText.setText(flashMessage);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });
    }
}
