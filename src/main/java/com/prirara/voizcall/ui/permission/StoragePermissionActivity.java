/*
 * Full-screen prompt for external storage read and write access that reports the outcome through
 * the activity result. Unlike the other permission prompts, Allow finishes at once with RESULT_OK
 * when both permissions are already held. Otherwise it requests the pair under code 114, and
 * onRequestPermissionsResult finishes with RESULT_OK on a grant. Don't Allow and back finish with
 * RESULT_CANCELED.
 */
package com.prirara.voizcall.ui.permission;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.textview.MaterialTextView;
import com.prirara.voizcall.R;

public class StoragePermissionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        MaterialTextView txtAllow = findViewById(R.id.txt_allow);
        MaterialTextView txtDontAllow = findViewById(R.id.txt_dont_allow);
        ImageView imgIconPermission = findViewById(R.id.img_icon_permission);
        MaterialTextView txtTitlePermission = findViewById(R.id.txt_title_permission);
        MaterialTextView txtDescriptionPermission = findViewById(R.id.txt_description_permission);


        imgIconPermission.setImageResource(R.drawable.ic_storage);
        txtTitlePermission.setText(getString(R.string.allow_storage));
        txtDescriptionPermission.setText(getString(R.string.this_allow_the_app_for_recordings));

        txtAllow.setOnClickListener(v -> {
            // If either permission is missing, both are requested in one dialog, with the write
            // permission listed first.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 114);
            } else {
                setResult(RESULT_OK, new Intent());
                finish();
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
        // A refused grant sets no result, so the screen stays open until Allow succeeds or the
        // user cancels.
        if (requestCode == 114) {
            if (grantResults.length > 0 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                setResult(RESULT_OK, new Intent());
                finish();
            }
        }
    }

    /**
     * Back reports RESULT_CANCELED, matching Don't Allow.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }
}
