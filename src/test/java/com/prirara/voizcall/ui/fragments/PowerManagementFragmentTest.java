/*
 * Hosts PowerManagementFragment in a plain FragmentActivity and checks what each row does for the
 * current grant state. When overlay, battery optimisation and write-settings access are not
 * granted, the rows open the matching system request screens, two of them with a "package:" URI
 * naming this app. When they are granted, every box is ticked, the battery row opens the general
 * optimisation list and the write-settings row shows an alert dialog.
 */
package com.prirara.voizcall.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.prirara.voizcall.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class PowerManagementFragmentTest {
    private FragmentActivity activity;

    @Before
    public void setUp() {
        // By default the fragment sees overlays not granted, so the first test's overlay row opens
        // the request screen.
        activity = Robolectric.setupActivity(FragmentActivity.class);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new PowerManagementFragment()).commitNow();
    }

    /**
     * Returns the intent that the click started and removes it from the queue. assertNotNull makes
     * a row that starts nothing fail here.
     */
    private Intent clickRow(int rowId) {
        activity.findViewById(rowId).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    @Test
    public void eachRowOpensItsSystemScreen() {
        // Setting the write-settings app op to MODE_ERRORED makes the fragment treat that access
        // as not granted, so its row opens the manage screen.
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        Intent overlay = clickRow(R.id.ll_power_management);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // The "package:" URI points the system screen at this app.
        assertEquals("package:" + activity.getPackageName(), overlay.getDataString());

        Intent battery = clickRow(R.id.ll_ignore_battery_optimisation);
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
        assertEquals("package:" + activity.getPackageName(), battery.getDataString());

        Intent write = clickRow(R.id.ll_change_modify_setting);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, write.getAction());
    }

    @Test
    public void grantedStatesTickTheBoxesAndOpenTheListOrAMessage() {
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // The states are set before the fragment is replaced, so the new instance reads them when
        // it builds its view.
        shadowOf(powerManager).setIgnoringBatteryOptimizations(activity.getPackageName(), true);
        ShadowSettings.setCanDrawOverlays(true);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new PowerManagementFragment()).commitNow();

        assertTrue(((MaterialCheckBox) activity.findViewById(R.id.cb_power_management)).isChecked());
        assertTrue(((MaterialCheckBox) activity.findViewById(R.id.cb_ignore_battery_optimisation)).isChecked());
        assertTrue(((MaterialCheckBox) activity.findViewById(R.id.cb_change_modify_setting)).isChecked());

        // With battery optimisation already ignored, the row opens the general optimisation list
        // instead of a request for this app.
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS,
                clickRow(R.id.ll_ignore_battery_optimisation).getAction());
        // With write-settings access granted, the row starts no activity and shows an alert
        // dialog.
        activity.findViewById(R.id.ll_change_modify_setting).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
