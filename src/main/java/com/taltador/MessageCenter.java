package com.taltador;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltador.buddy.R;

/**
 * The activity log opened from the first settings row. Nothing in the app stores messages, so
 * the screen shows its header, back arrow and empty text.
 */
public class MessageCenter extends Activity {
    TextView headerText;
    LinearLayout backArrow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_center);
        headerText = (TextView) findViewById(R.id.header_text);
        headerText.setText(getResources().getString(R.string.activitylog));
        backArrow = (LinearLayout) findViewById(R.id.LayImgBackArrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
