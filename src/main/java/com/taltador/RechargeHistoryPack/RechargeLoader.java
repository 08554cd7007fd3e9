/*
 * Holds the state shared between the screen that sends the recharge-history request and
 * RechargeCallback, which fills items and swaps the adapter and views. loadingDialog is left out
 * of the constructor, so the sender assigns it before the reply arrives.
 */
package com.taltador.RechargeHistoryPack;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.taltador.buddySupportMods.BuddyStore;
import com.taltador.buddySupportMods.LoadingDialog;

import java.util.List;

public final class RechargeLoader {
    public Context context;
    public BuddyStore session;
    public LoadingDialog loadingDialog;
    List<RechargeItem> items;
    RechargeAdapter adapter;
    TextView emptyText;
    RecyclerView recyclerView;

    public RechargeLoader(Context context, BuddyStore session, List<RechargeItem> items, RechargeAdapter adapter,
                          TextView emptyText, RecyclerView recyclerView) {
        this.context = context;
        this.session = session;
        this.items = items;
        this.adapter = adapter;
        this.emptyText = emptyText;
        this.recyclerView = recyclerView;
    }
}
