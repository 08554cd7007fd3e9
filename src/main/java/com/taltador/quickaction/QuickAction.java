package com.taltador.quickaction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public final class QuickAction {
    public List<ActionItem> actionItems = new ArrayList<ActionItem>();
    public int orientation;
    public LayoutInflater inflater;
    public ViewGroup track;
    public int insertPos;
    public int itemCount;
    public OnActionItemClickListener itemClickListener;

    public QuickAction(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void show(View anchor) {
    }

    public interface OnActionItemClickListener {
        void onItemClick(int position);
    }
}
