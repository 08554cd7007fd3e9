package com.taltador.buddySupportMods;

import android.content.Context;

/**
 * Holds the data for an exit dialog. A non-null finishTarget makes the confirm button finish the
 * activity.
 */
public final class ExitPrompt {
    public Context context;
    public String message;
    String finishTarget = null;

    public ExitPrompt(Context contextVar, String message, String finishTargetVar) {
         this.context = contextVar;
         this.message = message;
         this.finishTarget = finishTargetVar;
    }

}
