/*
 * Switches one component of this app, identified by the given class, between enabled and disabled
 * through the PackageManager setting, which persists until it is changed again. Both methods pass
 * DONT_KILL_APP, so the running process is not killed when the state changes.
 */
package com.taltador.buddySupportMods;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public final class ComponentToggle {
    Context context;
    Class componentClass;

    public ComponentToggle(Context context, Class cls) {
        this.context = context;
        this.componentClass = cls;
    }

    public void disable() {
        context.getPackageManager()
        .setComponentEnabledSetting(new ComponentName(context, componentClass),
                                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                    PackageManager.DONT_KILL_APP);
    }

    public void enable() {
        context.getPackageManager()
        .setComponentEnabledSetting(new ComponentName(context, componentClass),
                                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                    PackageManager.DONT_KILL_APP);
    }
}
