package com.taltador.quickaction;

import android.view.View;

/**
 * The tap on one item of a QuickAction: reports the item's place in the popup, counted from 1,
 * then closes the popup.
 */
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
        if (quickAction.itemClickListener != null) {
            quickAction.itemClickListener.onItemClick(pos + 1);
        }
        quickAction.dismiss();
    }
}
