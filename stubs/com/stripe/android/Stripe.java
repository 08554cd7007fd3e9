/*
 * Stand-in for the Stripe Android SDK (a billing service, not rebuilt here). It answers unpaid:
 * every token request fails, unless a test's own call to setTestToken has given it a token to hand
 * out. The answer comes on the main thread, after the caller's code has run, as the SDK's does.
 */
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

public class Stripe {
    private static String testToken;

    public Stripe(Context context) {
    }

    /**
     * For tests only: the token id the next requests get, or null to answer unpaid again.
     */
    public static void setTestToken(String tokenId) {
        testToken = tokenId;
    }

    public void createToken(final Card card, String publishableKey, final TokenCallback callback) {
        final String tokenId = testToken;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!card.validateCard()) {
                    callback.onError(new IllegalArgumentException("The card details that you entered are invalid"));
                } else if (tokenId == null) {
                    callback.onError(new IllegalStateException("Payment declined: no payment account is available"));
                } else {
                    callback.onSuccess(new Token(tokenId));
                }
            }
        });
    }
}
