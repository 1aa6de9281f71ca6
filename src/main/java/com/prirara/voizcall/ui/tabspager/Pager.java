/*
 * Builds the five main pages for ViewPager2: MainFragment at 0, CallDataFragment at 1,
 * KeypadFragment at 2, PurchasePlanFragment at 3 and SettingFragment at 4. Each created fragment
 * is stored by position, so callers can fetch the live instance through getRegisteredFragment.
 * getItemCount returns the tabCount the caller supplied.
 */
package com.prirara.voizcall.ui.tabspager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.prirara.voizcall.app.java.iap.fragment.PurchasePlanFragment;
import com.prirara.voizcall.ui.fragments.CallDataFragment;
import com.prirara.voizcall.ui.fragments.KeypadFragment;
import com.prirara.voizcall.ui.fragments.MainFragment;
import com.prirara.voizcall.ui.fragments.SettingFragment;

import java.util.HashMap;

public class Pager extends FragmentStateAdapter {
    private final FragmentActivity context;
    /**
     * Keyed by page position, updated on each createFragment call and never emptied.
     * getRegisteredFragment returns null for a page not yet created.
     */
    private final HashMap<Integer, Fragment> mapFragments;
    /**
     * Decides how many pages ViewPager2 shows. A value below five leaves the higher positions
     * unused.
     */
    private final int tabCount;

    public Pager(final FragmentActivity context, final int tabCount) {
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
            case 4:
                Fragment settingFragment = new SettingFragment();
                mapFragments.put(position, settingFragment);
                return settingFragment;
            case 3:
                // This is the only page that receives the hosting activity through its
                // constructor.
                Fragment purchaseFragment = new PurchasePlanFragment(context);
                mapFragments.put(position, purchaseFragment);
                return purchaseFragment;
            case 2:
                Fragment keypadFragment = new KeypadFragment();
                mapFragments.put(position, keypadFragment);
                return keypadFragment;
            case 1:
                Fragment callDataFragment = new CallDataFragment();
                mapFragments.put(position, callDataFragment);
                return callDataFragment;
            case 0:
                Fragment mainFragment = new MainFragment();
                mapFragments.put(position, mainFragment);
                return mainFragment;
            default:
                return null;
        }
    }

    @Override
    public int getItemCount() {
        return tabCount;
    }
}
