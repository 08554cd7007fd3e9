/*
 * Supplies the home screen's three pager pages: the contacts dialer at position 0, settings at
 * position 2, and a plain empty Fragment at position 1.
 */
package com.taltador.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.taltador.buddyFragments.DialerFragment;
import com.taltador.buddyFragments.SettingsFragment;

public class HomePagerAdapter extends FragmentPagerAdapter {
    Context context;

    public HomePagerAdapter(FragmentManager manager, Context context) {
        super(manager);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new DialerFragment();
            case 2:
                return new SettingsFragment();
            default:
                return new Fragment();
        }
    }

    @Override
    public int getCount() {
        // Fixed at three, so getItem's default branch serves only position 1.
        return 3;
    }
}
