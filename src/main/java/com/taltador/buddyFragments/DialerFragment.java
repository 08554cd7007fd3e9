/*
 * Builds the contacts page: a RecyclerView over a ContactsAdapter made from
 * Launcher_1.contactList, and a search field whose every text change calls the adapter's filter.
 */
package com.taltador.buddyFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltador.Launcher_1;
import com.taltador.adapters.ContactsAdapter;
import com.taltador.buddy.R;
import com.taltador.buddySupportMods.ApiConfig;

/**
 * The contacts page of the home screen: the device contacts loaded at start, narrowed by the
 * search field, which is published as ApiConfig.searchField so Home_4 can clear it.
 */
public class DialerFragment extends Fragment {
    /**
     * Static and replaced on each view creation, so outside code reaches the adapter of the latest
     * view.
     */
    public static ContactsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialer_fragment, container, false);
        adapter = new ContactsAdapter(Launcher_1.contactList, getActivity());
        RecyclerView list = (RecyclerView) view.findViewById(R.id.recycler_view_contacts);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);
        // Overwritten each time the view is created, so the published field points at the newest
        // page's search box.
        ApiConfig.searchField = (android.widget.EditText) view.findViewById(R.id.edt_search_contacts);
        ApiConfig.searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Filters on every change, including when the field is cleared, which restores the
                // full list because an empty query matches every contact with a name or number.
                adapter.filter(text.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        return view;
    }
}
