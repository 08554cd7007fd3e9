/*
 * Binds each SettingItem to an inflated settings_row view. Holder looks up the row's views once,
 * and onBindViewHolder chooses between the normal setting layout and the logout text according to
 * isLogout.
 */
package com.taltador.settings;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltador.buddy.R;

import java.util.List;

/**
 * The rows of the settings list: icon, title and subtitle, or the logout button for the row marked
 * isLogout. Taps are handled by the list's RecyclerItemTouchListener.
 */
public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.Holder> {
    /**
     * The list is kept, not copied, so later changes show only after the adapter is notified.
     */
    List<SettingItem> items;

    public SettingsAdapter(List<SettingItem> items) {
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_row, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        SettingItem item = items.get(position);
        // Both visibilities are set on every bind because holders are recycled between logout and
        // normal rows. A logout row still gets its icon and texts bound, but they stay hidden.
        holder.settingView.setVisibility(item.isLogout ? View.GONE : View.VISIBLE);
        holder.logoutText.setVisibility(item.isLogout ? View.VISIBLE : View.GONE);
        holder.icon.setImageResource(item.icon);
        holder.title.setText(item.title);
        holder.subtitle.setText(item.subtitle);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        View settingView;
        ImageView icon;
        TextView title, subtitle, logoutText;

        Holder(View view) {
            super(view);
            settingView = view.findViewById(R.id.layout_setting);
            icon = (ImageView) view.findViewById(R.id.img_setting);
            title = (TextView) view.findViewById(R.id.txt_setting_title);
            subtitle = (TextView) view.findViewById(R.id.txt_setting_subtitle);
            logoutText = (TextView) view.findViewById(R.id.txt_logout);
        }
    }
}
