/*
 * Binds Country entries to rows in a RecyclerView, keeping the full list in countries and the
 * rows' source in shown, which filter rebuilds. Each bound row gets transition names built from
 * the country name. Its click hands the same names to CountryDetails, both in the intent and in a
 * scene-transition bundle, so the flag and name can animate into the new screen.
 */
package com.taltador.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltador.CountryDetails;
import com.taltador.buddy.R;
import com.taltador.buddySupportMods.Country;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists countries with their pack and deal counts, narrowed by filter to those whose name or code
 * holds the text. A tap opens CountryDetails, the flag and name moving over as shared elements.
 */
public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.Holder> {
    List<Country> countries;
    List<Country> shown;
    Context context;

    public CountryAdapter(Context context, List<Country> countries) {
        this.context = context;
        this.countries = countries;
        // A copy, so filter can clear it without touching the caller's list.
        this.shown = new ArrayList<Country>(countries);
    }

    public void filter(String text) {
        shown.clear();
        String query = text.toLowerCase().trim();
        for (Country country : countries) {
            // The query is trimmed and lowercased. Names are compared lowercased, and codes are
            // compared by prefix after any + is removed, so both "+4" and "4" match codes 44 and
            // 49. An empty query keeps every country.
            if (country.name.toLowerCase().contains(query) || country.code.startsWith(query.replace("+", ""))) {
                shown.add(country);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.country_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final Country country = shown.get(position);
        holder.flag.setImageResource(country.flag);
        holder.name.setText(country.name);
        holder.code.setText("+" + country.code);
        // Offline, or for a country without any, the counts stay 0 and are not shown.
        holder.counts.setVisibility(country.specialPackCount + country.dealCount > 0 ? View.VISIBLE : View.GONE);
        // The text is set even when the counts are hidden, so a recycled row never carries another
        // country's counts.
        holder.counts.setText(context.getString(R.string.pack_deal_counts, country.specialPackCount, country.dealCount));
        // ViewCompat, as transition names exist only from Lollipop on.
        ViewCompat.setTransitionName(holder.flag, "img_" + country.name);
        ViewCompat.setTransitionName(holder.name, "txt_" + country.name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CountryDetails.class);
                intent.putExtra("country_name", country.name);
                intent.putExtra("country_phone_code", country.code);
                intent.putExtra("flagId", country.flag);
                // The names are also passed as extras under these keys, so the target screen can
                // read back the same names that the pairs below use.
                intent.putExtra("img_transtion", "img_" + country.name);
                intent.putExtra("txt_transtion", "txt_" + country.name);
                // The cast requires the context to be an Activity. The pairs must carry the same
                // names that were set on the views above for the shared elements to match.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context,
                        Pair.create((View) holder.flag, "img_" + country.name),
                        Pair.create((View) holder.name, "txt_" + country.name));
                context.startActivity(intent, options.toBundle());
            }
        });
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView flag;
        TextView name, code, counts;

        Holder(View view) {
            super(view);
            flag = (ImageView) view.findViewById(R.id.country_flag);
            name = (TextView) view.findViewById(R.id.country_name);
            code = (TextView) view.findViewById(R.id.country_code);
            counts = (TextView) view.findViewById(R.id.country_counts);
        }
    }
}
