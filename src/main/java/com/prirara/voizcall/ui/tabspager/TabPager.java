/*
 * Gives ViewPager2 the contact-list pages, with PersonalContactListFragment at position 0 and
 * FavouriteContactListFragment at every other position. Each created fragment is kept by position
 * for getRegisteredFragment. The page count equals the number of tab titles.
 */
package com.prirara.voizcall.ui.tabspager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.prirara.voizcall.ui.fragments.FavouriteContactListFragment;
import com.prirara.voizcall.ui.fragments.PersonalContactListFragment;

import java.util.HashMap;

public class TabPager extends FragmentStateAdapter {
    private final FragmentActivity context;
    /**
     * Holds the last fragment created for each position and is never cleared.
     */
    private final HashMap<Integer, Fragment> mapFragments;
    private final String[] tabText;

    public TabPager(final FragmentActivity context, final String[] tabText) {
        super(context);
        this.context = context;
        this.mapFragments = new HashMap<>();
        this.tabText = tabText;
    }

    public Context getContext() {
        return context;
    }

    @Nullable
    public Fragment getRegisteredFragment(final int position) {
        return this.mapFragments.get(position);
    }

    @NonNull
    @Override
    public Fragment createFragment(final int position) {
        // Every position other than 0 falls to default. For example, with three tab titles,
        // positions 1 and 2 each get their own FavouriteContactListFragment.
        switch (position) {
            case 0:
                Fragment personalFragment = new PersonalContactListFragment();
                mapFragments.put(position, personalFragment);
                return personalFragment;
            default:
                Fragment favouriteFragment = new FavouriteContactListFragment();
                mapFragments.put(position, favouriteFragment);
                return favouriteFragment;
        }
    }

    @Override
    public int getItemCount() {
        return tabText.length;
    }
}
