package com.taltador.quickaction;

import android.view.View;

public final class QuickAction$1 implements View.OnClickListener {
    final QuickAction quickAction;
    final int pos;
    final int actionId;

    public QuickAction$1(QuickAction quickAction, int pos, int actionId) {
        this.quickAction = quickAction;
        this.pos = pos;
        this.actionId = actionId;
    }

    @Override
    public void onClick(View view) {
    }
}
