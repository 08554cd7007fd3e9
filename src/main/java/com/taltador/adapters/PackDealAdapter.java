/*
 * Shows PackDeal entries through a BaseAdapter, reusing convertView when one is given and filling
 * every row through the static bindRow, which the RecyclerView pack adapter also calls. bindRow
 * writes the region flag, the texts and the price, then attaches a click that opens AddPack with
 * that row's pack.
 */
package com.taltador.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltador.AddPack;
import com.taltador.buddy.R;
import com.taltador.buddySupportMods.RegionFlags;
import com.taltador.models.PackDeal;

import java.util.List;

/**
 * The packs and deals of one country on CountryDetails, each row with its region flag; a tap opens
 * AddPack to buy it.
 */
public class PackDealAdapter extends BaseAdapter {
    Context context;
    List<PackDeal> packs;

    public PackDealAdapter(Context context, List<PackDeal> packs) {
        this.context = context;
        this.packs = packs;
    }

    @Override
    public int getCount() {
        return packs.size();
    }

    @Override
    public Object getItem(int position) {
        return packs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is rebound fully, including a new click listener, so it never keeps the
        // previous pack's data or click target.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.pack_deal_row, parent, false);
        bindRow(context, row, packs.get(position));
        return row;
    }

    /**
     * Shows a pack or deal in a pack_deal_row; a tap opens AddPack. PacksAdapter's rows use it too.
     */
    public static void bindRow(final Context context, View row, final PackDeal pack) {
        ((ImageView) row.findViewById(R.id.pack_region)).setImageResource(RegionFlags.getRegionFlag(pack.region));
        ((TextView) row.findViewById(R.id.pack_name)).setText(pack.name);
        ((TextView) row.findViewById(R.id.pack_description)).setText(pack.description);
        ((TextView) row.findViewById(R.id.pack_details)).setText(context.getString(R.string.pack_details, pack.minutes, pack.validity));
        ((TextView) row.findViewById(R.id.pack_price)).setText(pack.localCurrency + pack.credits);
        // The listener is replaced on each bind; pack is final, so the anonymous class captures
        // the pack that this row now shows.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddPack.open(context, pack);
            }
        });
    }
}
