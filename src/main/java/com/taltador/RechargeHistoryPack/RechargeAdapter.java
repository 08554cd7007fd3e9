/*
 * Shows RechargeItem rows in a RecyclerView. Each Holder finds its three text views once, and
 * onBindViewHolder copies one item's description, date and amount into them.
 */
package com.taltador.RechargeHistoryPack;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltador.buddy.R;

import java.util.List;

/**
 * The rows of the recharge history: what the recharge was, its date and its amount.
 */
public class RechargeAdapter extends RecyclerView.Adapter<RechargeAdapter.Holder> {
    /**
     * The same list object it was given, so size and items are read from that list on each call.
     */
    List<RechargeItem> items;

    public RechargeAdapter(List<RechargeItem> items) {
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recharge_row, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        RechargeItem item = items.get(position);
        holder.description.setText(item.description);
        holder.date.setText(item.date);
        holder.amount.setText(item.amount);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Finding the views once per inflated row saves a lookup on every bind.
     */
    static class Holder extends RecyclerView.ViewHolder {
        TextView description, date, amount;

        Holder(View view) {
            super(view);
            description = (TextView) view.findViewById(R.id.txt_description);
            date = (TextView) view.findViewById(R.id.txt_date);
            amount = (TextView) view.findViewById(R.id.txt_amount);
        }
    }
}
