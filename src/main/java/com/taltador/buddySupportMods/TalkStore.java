/*
 * Wraps its own private preferences file, "buddyTalkStore", kept apart from BuddyStore's
 * "buddyStore" file, so clearSettings empties only this one. Its commit writes synchronously on
 * the calling thread.
 */
package com.taltador.buddySupportMods;

import android.content.Context;
import android.content.SharedPreferences;

public final class TalkStore {
    public SharedPreferences.Editor editor;
    public SharedPreferences preferences;
    int mode = Context.MODE_PRIVATE;
    
    Context context;

    public TalkStore(Context context) {
        this.context = context;
        this.preferences = this.context.getSharedPreferences("buddyTalkStore", this.mode);
    }

    /**
     * Removes every key in the file; used on logout.
     */
    public void clearSettings() {
        this.editor = this.preferences.edit();
        this.editor.clear();
        this.editor.commit();
    }

}
