package com.taltador.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.taltador.buddySupportMods.Country;

import java.util.List;

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.Holder> {
    public CountryAdapter(Context context, List<Country> countries) {
    }

    public void filter(String text) {
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }
}
