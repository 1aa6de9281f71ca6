/*
 * Supplies ViewPager2 with the call-history pages: AudioCallHistoryFragment at position 0 and
 * VideoCallHistoryFragment at position 1. It records each created fragment by position, so a
 * caller can reach the live page through getRegisteredFragment. The page count is the length of
 * the tab-title array.
 */
package com.prirara.voizcall.ui.tabspager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.prirara.voizcall.ui.fragments.AudioCallHistoryFragment;
import com.prirara.voizcall.ui.fragments.VideoCallHistoryFragment;

import java.util.HashMap;

public class CallHistoryTabPager extends FragmentStateAdapter {
    private final FragmentActivity context;
    /**
     * Only createFragment fills this map and nothing clears it, so an entry holds the last
     * fragment built for that position. A lookup before a page is created returns null.
     */
    private final HashMap<Integer, Fragment> mapFragments;
    private final String[] tabText;

    public CallHistoryTabPager(final FragmentActivity context, final String[] tabText) {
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
        switch (position) {
            case 1:
                Fragment videoFragment = new VideoCallHistoryFragment();
                mapFragments.put(position, videoFragment);
                return videoFragment;
            case 0:
                Fragment audioFragment = new AudioCallHistoryFragment();
                mapFragments.put(position, audioFragment);
                return audioFragment;
            default:
                return null;
        }
    }

    @Override
    public int getItemCount() {
        return tabText.length;
    }
}
