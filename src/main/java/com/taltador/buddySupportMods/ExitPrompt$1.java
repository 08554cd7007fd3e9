package com.taltador.buddySupportMods;

import android.app.Dialog;
import android.view.View;

import com.taltador.Home_4;

public final class ExitPrompt$1 implements android.view.View.OnClickListener {
    final ExitPrompt prompt;
    final Dialog dialog;

    public ExitPrompt$1(ExitPrompt prompt, Dialog dialog) {
        this.prompt = prompt;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Only whether finishTarget is null matters, not its text. When it is non-null, the
        // context must be a Home_4 or the cast throws ClassCastException.
        if (prompt.finishTarget != null) {
            dialog.cancel();
            ((Home_4) prompt.context).finish();
        } else {
            dialog.cancel();
        }
    }
}
