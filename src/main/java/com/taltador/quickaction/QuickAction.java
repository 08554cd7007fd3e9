package com.taltador.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.taltador.buddy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A small popup of action items shown under a view. The caller inflates each item into track at
 * insertPos and counts it in itemCount; a tap reports the item through itemClickListener and
 * closes the popup.
 */
public final class QuickAction {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public List<ActionItem> actionItems = new ArrayList<ActionItem>();
    public int orientation = VERTICAL;
    public LayoutInflater inflater;
    public ViewGroup track;
    public int insertPos;
    public int itemCount;
    public OnActionItemClickListener itemClickListener;
    private final PopupWindow window;

    public QuickAction(Context context) {
        inflater = LayoutInflater.from(context);
        track = (ViewGroup) inflater.inflate(R.layout.popup_quickaction, null);
        window = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
    }

    public void show(View anchor) {
        window.showAsDropDown(anchor);
    }

    public void dismiss() {
        window.dismiss();
    }

    public interface OnActionItemClickListener {
        void onItemClick(int position);
    }

    /**
     * The tap on one item of a QuickAction: reports the item's place in the popup, counted from 1,
     * then closes the popup.
     */
    public static final class ItemClickListener implements View.OnClickListener {
        final QuickAction quickAction;
        final int pos;
        final int actionId;

        public ItemClickListener(QuickAction quickAction, int pos, int actionId) {
            this.quickAction = quickAction;
            this.pos = pos;
            this.actionId = actionId;
        }

        @Override
        public void onClick(View view) {
            if (quickAction.itemClickListener != null) {
                quickAction.itemClickListener.onItemClick(pos + 1);
            }
            quickAction.dismiss();
        }
    }
}
