/*
 * Shows device contacts in a RecyclerView and narrows them as the user types. contacts is the full
 * list as given, and shown is the subset the rows are bound from; filter rebuilds shown and
 * refreshes the list. A row tap passes the contact's number and name to Home_4.placeCall, but only
 * when the adapter's context is a Home_4.
 */
package com.taltador.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltador.Home_4;
import com.taltador.buddy.R;
import com.taltador.buddySupportMods.ContactItem;

import java.util.ArrayList;

/**
 * Lists device contacts, narrowed by filter to those whose name or number holds the text. A tap
 * calls the contact from the home screen.
 */
public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.Holder> {
    ArrayList<ContactItem> contacts;
    /**
     * Starts as a copy of every contact, so the list is full before the first filter call.
     */
    ArrayList<ContactItem> shown;
    Context context;

    public ContactsAdapter(ArrayList<ContactItem> contacts, Context context) {
        this.contacts = contacts;
        this.shown = new ArrayList<ContactItem>(contacts);
        this.context = context;
    }

    public void filter(String text) {
        shown.clear();
        String query = text.toLowerCase();
        for (ContactItem contact : contacts) {
            // A contact matches when its lowercased name contains the query, or when its number,
            // stripped of everything but digits, +, * and #, contains it. For example, the query
            // "+44" matches "+44 20 7946" because the spaces are removed first. Null fields never
            // match, and an empty query matches every contact that has a name or a number.
            if (contact.name != null && contact.name.toLowerCase().contains(query)
                    || contact.number != null && contact.number.replaceAll("[^0-9+*#]", "").contains(query)) {
                shown.add(contact);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_row, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final ContactItem contact = shown.get(position);
        holder.name.setText(contact.name);
        holder.number.setText(contact.number);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (context instanceof Home_4) {
                    // The call screen then shows the contact's name rather than the typed text.
                    Home_4.outgoingCall = false;
                    ((Home_4) context).placeCall(contact.number, contact.name, null);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView name, number;

        Holder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.txt_contact_name);
            number = (TextView) view.findViewById(R.id.txt_contact_number);
        }
    }
}
