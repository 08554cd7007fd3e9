package com.taltador.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltador.AddPack;
import com.taltador.buddy.R;
import com.taltador.buddySupportMods.RegionFlags;
import com.taltador.models.PackDeal;

import java.util.List;

/**
 * The packs, or the deals, on PacksAndDeals, each row with its region flag; a tap opens AddPack to
 * buy it.
 */
public class PacksAdapter extends RecyclerView.Adapter<PacksAdapter.Holder> {
    Context context;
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
        final PackDeal pack = packs.get(position);
        holder.region.setImageResource(RegionFlags.getRegionFlag(pack.region));
        holder.name.setText(pack.name);
        holder.description.setText(pack.description);
        holder.details.setText(context.getString(R.string.pack_details, pack.minutes, pack.validity));
        holder.price.setText(pack.localCurrency + pack.credits);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddPack.open(context, pack);
            }
        });
    }

    @Override
    public int getItemCount() {
        return packs.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView region;
        TextView name, description, details, price;

        Holder(View view) {
            super(view);
            region = (ImageView) view.findViewById(R.id.pack_region);
            name = (TextView) view.findViewById(R.id.pack_name);
            description = (TextView) view.findViewById(R.id.pack_description);
            details = (TextView) view.findViewById(R.id.pack_details);
            price = (TextView) view.findViewById(R.id.pack_price);
        }
    }
}
