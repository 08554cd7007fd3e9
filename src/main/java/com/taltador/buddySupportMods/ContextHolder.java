/*
 * Carries one Context, fixed at construction, in a public field.
 */
package com.taltador.buddySupportMods;

import android.content.Context;

public final class ContextHolder {
    public Context context;

    public ContextHolder(Context context) {
         this.context = context;
    }

}
