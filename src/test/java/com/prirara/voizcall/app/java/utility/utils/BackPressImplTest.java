/*
 * Checks that BackPressImpl.onBackPressed pops the parent fragment's child back stack and returns
 * true only when that stack holds an entry. With no child entries it returns false and leaves back
 * handling to the caller.
 */
package com.prirara.voizcall.app.java.utility.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackPressImplTest {
    @Test
    public void popsTheChildBackStackOnlyWhenThereIsOne() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        Fragment parent = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(parent, "parent").commitNow();
        // The parent has no child back stack entries yet.
        assertFalse(new BackPressImpl(parent).onBackPressed());

        // The child is added to the back stack and the pending transaction is run so the entry
        // exists before onBackPressed is asked.
        parent.getChildFragmentManager().beginTransaction().add(new Fragment(), "child").addToBackStack(null).commit();
        parent.getChildFragmentManager().executePendingTransactions();
        assertTrue(new BackPressImpl(parent).onBackPressed());
        // The pop may be queued, so pending transactions are run before the count is checked.
        parent.getChildFragmentManager().executePendingTransactions();
        assertEquals(0, parent.getChildFragmentManager().getBackStackEntryCount());
    }
}
