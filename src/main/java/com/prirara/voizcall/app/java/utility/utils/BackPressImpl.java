/*
 * Implements the Back contract through the fragment's child back stack: true means an entry was
 * popped, false leaves Back to the caller.
 */
package com.prirara.voizcall.app.java.utility.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Back for a fragment: pops its child back stack when there is one.
 */
public class BackPressImpl implements OnBackPressListener {
    private final Fragment parentFragment;

    public BackPressImpl(Fragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    @Override
    public boolean onBackPressed() {
        // Checked first because getChildFragmentManager throws when the fragment is not attached.
        if (parentFragment == null || !parentFragment.isAdded()) {
            return false;
        }
        FragmentManager childManager = parentFragment.getChildFragmentManager();
        if (childManager.getBackStackEntryCount() == 0) {
            return false;
        }
        // The pop is asynchronous, so true is returned before it runs.
        childManager.popBackStack();
        return true;
    }
}
