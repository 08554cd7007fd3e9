package com.taltador.settings;

/**
 * One row of the settings list. The logout row has no icon text of its own and is drawn as the
 * logout button.
 */
public final class SettingItem {
    public int icon;
    public String title;
    public String subtitle;
    public boolean isLogout;

    public SettingItem(int icon, String title, String subtitle, boolean isLogout) {
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
        this.isLogout = isLogout;
    }
}
