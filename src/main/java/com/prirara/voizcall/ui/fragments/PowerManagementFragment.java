/*
 * Shows a settings screen with four rows, each paired with a checkbox: display over other apps
 * (labelled power management), exemption from battery optimizations, writing system settings, and
 * a lock-screen permission row that only some devices show. Tapping a row opens the matching
 * system or vendor settings screen. The checkboxes are refreshed from live system queries in three
 * places: onCreateView, the overlay launcher's result callback and onResume. onResume covers the
 * cases where the user returns from a screen opened with plain startActivity. The context field is
 * set in onAttach and cleared in onDetach, and most intent-building code checks it for null before
 * launching.
 */
package com.prirara.voizcall.ui.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.prirara.voizcall.R;

import java.util.Objects;

public class PowerManagementFragment extends Fragment {
    /**
     * Host context from onAttach; it is null after onDetach, so the click handlers and onResume
     * guard their intent code with a null check.
     */
    private Context context;
    /**
     * The code sets these boxes to mirror each permission. The power-management and lock-screen
     * boxes are also ticked as soon as their settings screen opens, before any grant is confirmed.
     */
    private MaterialCheckBox cbPowerManagement, cbIgnoreBatteryOptimisation, cbChangeModifySetting, cbShowOnLockScreen;
    /**
     * Both launchers are registered in onCreateView. Only the overlay launcher's callback does any
     * work.
     */
    private ActivityResultLauncher<Intent> ignoreBatteryOptimisationActivityResultLauncher, powerManagementActivityResultLauncher;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_power_management, container, false);

        // The rows receive the clicks. The checkboxes only display state and carry no listeners of
        // their own.
        LinearLayout ll_power_management = view.findViewById(R.id.ll_power_management);
        LinearLayout ll_ignore_battery_optimisation = view.findViewById(R.id.ll_ignore_battery_optimisation);
        LinearLayout ll_change_modify_setting = view.findViewById(R.id.ll_change_modify_setting);
        LinearLayout ll_show_lock_screen = view.findViewById(R.id.ll_lock_screen_permission);
        cbPowerManagement = view.findViewById(R.id.cb_power_management);
        cbIgnoreBatteryOptimisation = view.findViewById(R.id.cb_ignore_battery_optimisation);
        cbChangeModifySetting = view.findViewById(R.id.cb_change_modify_setting);
        cbShowOnLockScreen = view.findViewById(R.id.cb_show_on_lock_screen);

        // The lock-screen row is made visible only when the manufacturer string matches exactly.
        // On other devices it keeps the visibility the layout gives it.
        if(Build.MANUFACTURER.equals("Xiaomi")){
            ll_show_lock_screen.setVisibility(View.VISIBLE);
        }

        // Syncs the overlay box once before any listener runs, so the first frame shows the
        // current grant.
        checkBackgroundEnable();

        ll_power_management.setOnClickListener(view1 -> {
            RequestPermission();
        });

        ll_ignore_battery_optimisation.setOnClickListener(view1 -> {
            showBatteryOptimizationDialog();
        });

        ll_change_modify_setting.setOnClickListener(view1 -> {
            changeModifySetting();
        });

        ll_show_lock_screen.setOnClickListener(view1 ->{
            // A new dialog is built on each tap, so no dialog state carries over between taps.
            Dialog dialog = new Dialog(context);
            dialog.setContentView(R.layout.show_lockscreen_permission_dialog);
            dialog.setCanceledOnTouchOutside(false);
            // requireNonNull throws a NullPointerException if the dialog has no window, rather
            // than failing later on the background call.
            Objects.requireNonNull(dialog.getWindow()).setDimAmount(0.8f);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            LinearLayout ll_positive = dialog.findViewById(R.id.ll_positive);
            LinearLayout ll_negative = dialog.findViewById(R.id.ll_negative);
            ll_positive.setOnClickListener(view15 -> {
                dialog.dismiss();
                try {
                    if (context != null) {
                        // Opens the vendor permission editor for this package. The box is ticked
                        // only if startActivity returns without throwing.
                        Intent intent1 = new Intent("miui.intent.action.APP_PERM_EDITOR");
                        intent1.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                        intent1.putExtra("extra_pkgname", context.getPackageName());
                        startActivity(intent1);
                        cbShowOnLockScreen.setChecked(true);
                    }
                }catch ( Exception e ){
                    // If the editor activity cannot be started, for example because no such
                    // activity exists on the device, the box is cleared and the failure is only
                    // logged.
                    cbShowOnLockScreen.setChecked(false);
                    Log.d("Xiaomi", "first fails");
                }
            });

            ll_negative.setOnClickListener(view14 -> dialog.dismiss());

            dialog.show();
        });

        // Launchers must be registered before the fragment reaches STARTED, which onCreateView
        // satisfies. When the overlay settings screen returns, canDrawOverlays is read again.
        powerManagementActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            checkBackgroundEnable();
        });

        // The result is ignored here. onResume re-reads the exemption state whenever the fragment
        // comes back into view.
        ignoreBatteryOptimisationActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {

        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after every return from a settings screen, so the boxes follow grants or
        // revocations made outside the app.
        if (context != null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                if (powerManager.isIgnoringBatteryOptimizations(context.getPackageName())) {
                    cbIgnoreBatteryOptimisation.setChecked(true);
                } else {
                    cbIgnoreBatteryOptimisation.setChecked(false);
                }
            }
        }

        checkModifySetting();
    }

    public void changeModifySetting(){
        // If writing is not yet allowed, the per-app write-settings screen is opened. If it is
        // already allowed, only an informational dialog appears, because this path cannot revoke
        // the grant.
        if (!Settings.System.canWrite(context)) {
            if (context != null) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                startActivity(intent);
            }
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setMessage("You can disable only from the app info");
            alertDialog.show();
        }
    }

    public void checkModifySetting(){
        // canWrite reports the current grant, so the box is set from the live state instead of
        // being toggled.
        boolean b = Settings.System.canWrite(context);
        cbChangeModifySetting.setChecked(b);
    }

    public void checkBackgroundEnable() {
        // The power-management box reflects the overlay permission, not any battery or
        // power-manager setting.
        cbPowerManagement.setChecked(Settings.canDrawOverlays(context));
    }

    /**
     * On the matching manufacturer, the vendor editor is tried first and the overlay screen is
     * used as a fallback. On every other device, the overlay screen is opened directly.
     */
    private void RequestPermission() {

        // this is to check if the device is Xiaomi or not
        if(Build.MANUFACTURER.equals("Xiaomi")){

            try{

                // opens the MIUI permission editor for this app
                miuiPermission();
                // The box is ticked optimistically. No result comes back from the vendor editor,
                // so it is only corrected the next time checkBackgroundEnable runs.
                cbPowerManagement.setChecked(true);

            }catch (Exception e) {

                Log.d("Xiaomi", "second fails");

                // The box is cleared before the fallback launch, and the launcher's callback then
                // sets it from canDrawOverlays.
                cbPowerManagement.setChecked(false);

                // opens the overlay permission screen
                intentOverlayPermission();

            }

        }else{

            // The box starts unchecked, and the launcher callback sets the real value when the
            // user comes back.
            cbPowerManagement.setChecked(false);
            // opens the overlay permission screen
            intentOverlayPermission();
        }
    }

    private void miuiPermission(){

        if (context != null) {
            Intent intent1 = new Intent("miui.intent.action.APP_PERM_EDITOR");
            // The action string matches the lock-screen handler, but this targets a different
            // editor activity class. Any exception thrown by startActivity goes to the caller's
            // catch.
            intent1.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent1.putExtra("extra_pkgname", context.getPackageName());
            startActivity(intent1);
        }
    }

    private void intentOverlayPermission(){

        if (context != null) {
            Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
            // The launch goes through the launcher rather than startActivity, so the result
            // callback can refresh the box after the user leaves the settings screen.
            powerManagementActivityResultLauncher.launch(i);
        }
    }

    @SuppressLint("BatteryLife")
    public void showBatteryOptimizationDialog(){

        if (context != null) {
            // If the app is not yet exempt, the direct exemption request is shown. If it is
            // already exempt, the general optimization list opens instead, since the request would
            // have nothing to ask.
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                if (!powerManager.isIgnoringBatteryOptimizations(context.getPackageName())) {
                    askIgnoreOptimization();
                } else {
                    askBatterySaver();
                }
            }
        }
    }

    // Asks the user to exempt this app from battery optimizations
    @SuppressLint("BatteryLife")
    private void askIgnoreOptimization() {
        // This action shows a system prompt for this package only, and needs the package: URI set
        // below.
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);

        if (context != null) {
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            ignoreBatteryOptimisationActivityResultLauncher.launch(intent);
        }

    }

    // Opens the system battery optimization settings list
    private void askBatterySaver() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        // The list is started directly, without a launcher, so onResume is what updates the
        // checkbox afterwards.
        startActivity(intent);
    }
}
