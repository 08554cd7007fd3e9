package com.taltador.payment;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

public final class CreditsPresenter {
    public CreditsPresenter(Activity activity, Button amount1, Button amount2, Button amount3, TextView creditValue, TextView price) {
    }

    public void getTalkValueFromServer() {
    }
}
