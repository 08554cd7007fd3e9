package com.taltador.buddySupportMods;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.taltador.Home_4;

/**
 * Holds the data for an exit dialog. A non-null finishTarget makes the confirm button finish the
 * activity.
 */
public final class ExitPrompt {
    public Context context;
    public String message;
    String finishTarget = null;

    public ExitPrompt(Context context, String message, String finishTarget) {
         this.context = context;
         this.message = message;
         this.finishTarget = finishTarget;
    }

    public static final class ConfirmListener implements View.OnClickListener {
        final ExitPrompt prompt;
        final Dialog dialog;

        public ConfirmListener(ExitPrompt prompt, Dialog dialog) {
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
}
