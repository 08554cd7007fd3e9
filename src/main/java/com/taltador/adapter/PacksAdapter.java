/*
 * Feeds a RecyclerView with pack_deal_row rows for a list of PackDeal entries. All binding and
 * click handling go to PackDealAdapter.bindRow, so both pack lists look and behave alike.
 */
package com.taltador.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltador.adapters.PackDealAdapter;
import com.taltador.buddy.R;
import com.taltador.models.PackDeal;

import java.util.List;

/**
 * The packs, or the deals, on PacksAndDeals, each row with its region flag; a tap opens AddPack to
 * buy it.
 */
public class PacksAdapter extends RecyclerView.Adapter<PacksAdapter.Holder> {
    Context context;
    /**
     * Held by reference, not copied, so changes to the caller's list appear only after the caller
     * notifies this adapter.
     */
    List<PackDeal> packs;

    public PacksAdapter(Context context, List<PackDeal> packs) {
        this.context = context;
        this.packs = packs;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pack_deal_row, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        PackDealAdapter.bindRow(context, holder.itemView, packs.get(position));
    }

    @Override
    public int getItemCount() {
        return packs.size();
    }

    /**
     * Holds no view references, because bindRow looks the views up inside itemView on every bind.
     */
    static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }
}
