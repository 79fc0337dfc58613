/*
 * Provides the two tabs of a fragment pager: position 0 is a FullAccessFragment titled "Full
 * Access" and position 1 is a ReadAccessFragment titled "Read Access".
 */
package com.draleno.recelery.Adapters;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.draleno.recelery.Fragments.FullAccessFragment;
import com.draleno.recelery.Fragments.ReadAccessFragment;

public class PagerAdapter extends FragmentPagerAdapter {

    public PagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is created for each request; any position outside 0 and 1 returns null.
        if(position == 0) {
            return new FullAccessFragment();
        } else if (position == 1) {
            return new ReadAccessFragment();
        }
        return null;
    }

    @Override
    public int getCount() {
        // Must stay equal to the number of positions handled in getItem and getPageTitle.
        return 2;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        if(position == 0) {
            return "Full Access";
        } else if (position == 1) {
            return  "Read Access";
        }
        return null;
    }
}
