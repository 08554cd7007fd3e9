package com.taltador.menu;

import android.content.Context;
import android.view.View;

public final class ActionMenu {
    public ItemListener itemListener;

    public ActionMenu(Context context) {
    }

    public void addEntry(MenuEntry entry) {
    }

    public void setOnDismissListener(DismissListener listener) {
    }

    public void show(View anchor) {
    }

    public interface DismissListener {
        void onDismiss();
    }

    public interface ItemListener {
        void onItemSelected(int id);
    }
}
