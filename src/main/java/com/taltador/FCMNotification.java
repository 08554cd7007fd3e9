/*
 * Shows a notification's title and message, passed as intent extras, on a plain screen that closes
 * when OK is tapped.
 */
package com.taltador;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.taltador.buddy.R;

public class FCMNotification extends Activity{

    TextView headingText, messageText;
    Button okButton;
    String title, message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fcm_notification);

        headingText = (TextView)findViewById(R.id.txtHeading);
        messageText = (TextView)findViewById(R.id.txtMessage);
        okButton = (Button)findViewById(R.id.btnOK);

        // The extras must be present; a missing key leaves its text view empty, since
        // setText(null) shows nothing.
        Bundle bundle = getIntent().getExtras();
        message = bundle.getString("message");
        title = bundle.getString("title");

        headingText.setText(title);
        messageText.setText(message);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
