/*
 * Full-screen prompt for the notification-posting permission that reports the outcome through the
 * activity result. Allow requests POST_NOTIFICATIONS under code 114, but only while it is not
 * granted. A grant in onRequestPermissionsResult finishes with RESULT_OK, and Don't Allow or back
 * finish with RESULT_CANCELED. A denial in the system dialog sets no result and leaves the screen
 * open for another tap.
 */
package com.prirara.voizcall.ui.permission;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.textview.MaterialTextView;
import com.prirara.voizcall.R;

public class NotificationPermissionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        MaterialTextView txtAllow = findViewById(R.id.txt_allow);
        MaterialTextView txtDontAllow = findViewById(R.id.txt_dont_allow);
        ImageView imgIconPermission = findViewById(R.id.img_icon_permission);
        MaterialTextView txtTitlePermission = findViewById(R.id.txt_title_permission);
        MaterialTextView txtDescriptionPermission = findViewById(R.id.txt_description_permission);

        imgIconPermission.setImageResource(R.drawable.ic_notifications_active);
        txtTitlePermission.setText(getString(R.string.allow_notification));
        txtDescriptionPermission.setText(getString(R.string.this_allow_the_app_for_notification));

        // When the permission is already held, the tap does nothing, so the user leaves through
        // Don't Allow or back, which report RESULT_CANCELED.
        txtAllow.setOnClickListener(v -> {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 114);
            }
        });

        txtDontAllow.setOnClickListener(v -> {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is read, because the request holds a single permission. The
        // length check covers an empty array, which the platform delivers when the request is
        // interrupted.
        if (requestCode == 114) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setResult(RESULT_OK, new Intent());
                finish();
            }
        }
    }

    private void showExplanation(String title, String message, final int permissionRequestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, (dialog, id) -> ActivityCompat.requestPermissions(NotificationPermissionActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, permissionRequestCode));
        builder.create().show();
    }

    /**
     * Back reports RESULT_CANCELED, the same as Don't Allow.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

}
