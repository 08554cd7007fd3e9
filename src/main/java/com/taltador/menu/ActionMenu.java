/*
 * Entries are added with addEntry and the popup is opened with show. Both listeners are looked up
 * at the moment a tap or close happens, so they may be set or swapped after construction.
 */
package com.taltador.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taltador.buddy.R;

/**
 * A popup listing its entries under a view. A tap reports the entry's id to itemListener and
 * closes the popup; every close, by a tap or outside it, is reported to the dismiss listener.
 */
public final class ActionMenu {
    public ItemListener itemListener;
    private final LayoutInflater inflater;
    private final ViewGroup track;
    private final PopupWindow window;
    /**
     * May stay null, in which case closing reports nothing.
     */
    private DismissListener dismissListener;

    public ActionMenu(Context context) {
        inflater = LayoutInflater.from(context);
        track = (ViewGroup) inflater.inflate(R.layout.action_menu, null);
        // The last argument makes the popup focusable, so it takes the back key and a touch
        // outside it closes it.
        window = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }

    public void addEntry(final MenuEntry entry) {
        // Inflated against track with attachToRoot false so the row gets track's layout params,
        // then added below. Rows appear in the order they were added.
        View row = inflater.inflate(R.layout.action_menu_entry, track, false);
        ((ImageView) row.findViewById(R.id.img_entry)).setImageDrawable(entry.icon);
        ((TextView) row.findViewById(R.id.txt_entry)).setText(entry.title);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemListener != null) {
                    // Reported before dismiss, so itemListener runs before the dismiss listener
                    // for the same tap.
                    itemListener.onItemSelected(entry.id);
                }
                window.dismiss();
            }
        });
        track.addView(row);
    }

    public void setOnDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    public void show(View anchor) {
        // Opens below the anchor, aligned to its bottom-left corner.
        window.showAsDropDown(anchor);
    }

    public interface DismissListener {
        void onDismiss();
    }

    public interface ItemListener {
        void onItemSelected(int id);
    }
}
