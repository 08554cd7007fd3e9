package com.taltador.buddyFragments;

import android.support.v4.app.Fragment;

import com.taltador.adapters.ContactsAdapter;

public class DialerFragment extends Fragment {
    public static ContactsAdapter adapter;
}
