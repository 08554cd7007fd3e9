/*
 * Shows either the terms of service or the privacy policy in a WebView under a matching header,
 * chosen by the int extra "id". A loading dialog is shown while the page loads. It is dismissed
 * when a page finishes loading or when the activity is destroyed. Links tapped in the page open in
 * the same WebView.
 */
package com.taltador;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltador.buddy.R;
import com.taltador.buddySupportMods.LoadingDialog;

public class TermsService extends Activity {
    TextView headerText;
    LinearLayout backArrow;
    LoadingDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            Drawable d = getResources().getDrawable(R.drawable.action_back_gradient);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(getResources().getColor(android.R.color.white));
            window.setBackgroundDrawable(d);
        }
        setContentView(R.layout.activity_terms_and_service);

        headerText = (TextView) findViewById(R.id.header_text);
        backArrow = (LinearLayout) findViewById(R.id.LayImgBackArrow);

        // On Back icon click
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebView webView;
        String termsAndConditionUrl = "";
        // 1 selects the privacy policy. Any other value, including the default 0 when the extra is
        // missing, selects the terms of service.
        int privacyPolicyUrlId = getIntent().getIntExtra("id", 0);
        // Check term or policy
        if (privacyPolicyUrlId == 1) {
            headerText.setText(getResources().getString(R.string.privacy_policy));
            termsAndConditionUrl = "https://www.app-legal.example/app_privacypolicy.php";
        } else {
            headerText.setText(getResources().getString(R.string.terms_of_service));
            termsAndConditionUrl = "https://www.app-legal.example/app_termsofservice.php";
        }
        webView = (WebView) findViewById(R.id.web_terms);
        // The dialog is shown before loading starts, so it covers the time until the first
        // onPageFinished.
        progress = new LoadingDialog(this, "");
        // Shown before loading starts and dismissed in onPageFinished, or in onDestroy when the
        // screen closes first.
        progress.show();
        webView.setWebViewClient(new TermsPageClient());
        // JavaScript is enabled before loadUrl, so scripts on the loaded pages can run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(termsAndConditionUrl);
    }

    @Override
    protected void onDestroy() {
        // Covers closing the screen before a page finishes loading; onPageFinished may already
        // have dismissed the dialog.
        progress.loadingDialog.dismiss();
        super.onDestroy();
    }

    // WebView Client
    public final class TermsPageClient extends WebViewClient {

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Loading every link in this WebView and returning true keeps navigation on this screen
         * instead of passing the link to another app.
         */
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs for every finished page, including later link loads, so the dialog is dismissed
            // again each time, with no further effect once it is closed.
            progress.loadingDialog.dismiss();
        }
    }
}
