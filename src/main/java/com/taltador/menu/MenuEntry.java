package com.taltador.menu;

import android.graphics.drawable.Drawable;

/**
 * One entry of an ActionMenu. The id is what the menu's ItemListener receives.
 */
public final class MenuEntry {
    public int id;
    public String title;
    public Drawable icon;

    public MenuEntry(int id, String title, Drawable icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }
}
