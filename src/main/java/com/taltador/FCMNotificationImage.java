/*
 * Shows a heading and an image loaded from a URL, both taken from intent extras, over a
 * transparent window. It closes when the close icon is tapped.
 */
package com.taltador;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.taltador.buddy.R;

public class FCMNotificationImage extends Activity{

    TextView headingText;
    ImageView imageView, closeImage;
    String title, imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The transparent window background means only the layout's own content is drawn over the
        // previous screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.fcm_notification_image);

        headingText = (TextView)findViewById(R.id.txtHeading);
        imageView = (ImageView)findViewById(R.id.image_load);
        closeImage = (ImageView)findViewById(R.id.closeTxt);

        Bundle bundle = getIntent().getExtras();
        title = bundle.getString("title");
        imageUrl = bundle.getString("image");

        // Any exception while starting the Picasso load is ignored, so the heading and close icon
        // still work without the image.
        try {
            Picasso.with(getApplicationContext()).load(imageUrl).into(imageView, null);
        }catch(Exception e){}
        headingText.setText(title);



        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
