package com.taltador.buddySupportMods;

import android.app.Dialog;
import android.view.View;

import com.taltador.HomeActivity;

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
        // context must be a HomeActivity or the cast throws ClassCastException.
        if (prompt.finishTarget != null) {
            dialog.cancel();
            ((HomeActivity) prompt.context).finish();
        } else {
            dialog.cancel();
        }
    }
}
