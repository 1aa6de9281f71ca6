/*
 * Feeds ViewPager2 the call pages: AllCallHistoryFragment at position 0 and CallRecordingFragment
 * at position 1. Each fragment it creates is kept by position for getRegisteredFragment. The page
 * count comes from the constructor argument, not from the positions handled.
 */
package com.prirara.voizcall.ui.tabspager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.prirara.voizcall.ui.fragments.AllCallHistoryFragment;
import com.prirara.voizcall.ui.fragments.CallRecordingFragment;

import java.util.HashMap;

public class CallTabPager extends FragmentStateAdapter {
    private final FragmentActivity context;
    /**
     * Written only in createFragment. A second createFragment call for the same position replaces
     * the old entry, and a position not yet created maps to null.
     */
    private final HashMap<Integer, Fragment> mapFragments;
    private final int tabCount;

    public CallTabPager(final FragmentActivity context, final int tabCount) {
        super(context);
        this.context = context;
        this.mapFragments = new HashMap<>();
        this.tabCount = tabCount;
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
                Fragment recordingFragment = new CallRecordingFragment();
                mapFragments.put(position, recordingFragment);
                return recordingFragment;
            case 0:
                Fragment historyFragment = new AllCallHistoryFragment();
                mapFragments.put(position, historyFragment);
                return historyFragment;
            default:
                return null;
        }
    }

    @Override
    public int getItemCount() {
        return tabCount;
    }
}
