/*
 * Full-screen prompt that asks for microphone access and then camera access, one at a time, and
 * reports the outcome to its caller through the activity result. onCreate picks which permission
 * to show from the current grants, the Allow tap requests that one, and onRequestPermissionsResult
 * either finishes with RESULT_OK or switches the same views over to the camera request. The two
 * flags are the only state linking these steps: at most one is true, and it names the permission
 * on screen. Don't Allow and back both finish with RESULT_CANCELED, while a denial in the system
 * dialog sets no result and leaves the screen open.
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

public class CameraMicPermissionActivity extends AppCompatActivity {
    private ImageView imgIconPermission;
    private MaterialTextView txtTitlePermission, txtDescriptionPermission;
    /**
     * These flags decide which request the Allow button sends. Both stay false when microphone and
     * camera are already granted, and then Allow does nothing.
     */
    private boolean isMicrophone = false, isCamera = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        MaterialTextView txtAllow = findViewById(R.id.txt_allow);
        MaterialTextView txtDontAllow = findViewById(R.id.txt_dont_allow);
        imgIconPermission = findViewById(R.id.img_icon_permission);
        txtTitlePermission = findViewById(R.id.txt_title_permission);
        txtDescriptionPermission = findViewById(R.id.txt_description_permission);

        // The microphone is checked first, so when both are missing the screen opens on the
        // microphone and the camera comes second.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            isMicrophone = true;
            imgIconPermission.setImageResource(R.drawable.ic_mic_on);
            txtTitlePermission.setText(getString(R.string.allow_mic));
            txtDescriptionPermission.setText(getString(R.string.this_allow_the_app_to_access_your_microphone));
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            isCamera = true;
            imgIconPermission.setImageResource(R.drawable.ic_video);
            txtTitlePermission.setText(getString(R.string.allow_camera));
            txtDescriptionPermission.setText(getString(R.string.this_allow_the_app_to_access_your_camera));
        }

        // The grant is checked again at tap time, so a permission granted since onCreate is not
        // requested twice. Code 114 marks the microphone request and 115 the camera request, and
        // onRequestPermissionsResult tells them apart by these codes.
        txtAllow.setOnClickListener(v -> {
            if (isMicrophone) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 114);
                }
            } else if (isCamera) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 115);
                }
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

        // Example: both permissions are missing and there is no extra. Granting the microphone
        // leads to the camera screen, and granting the camera then finishes with RESULT_OK.
        if (requestCode == 114) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // With the "isSinglePermission" extra, or with the camera already granted,
                // microphone access alone is enough to finish. Otherwise the screen switches in
                // place to the camera request.
                if (getIntent().getBooleanExtra("isSinglePermission", false) || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    setResult(RESULT_OK, new Intent());
                    finish();
                } else {
                    isMicrophone = false;
                    isCamera = true;
                    imgIconPermission.setImageResource(R.drawable.ic_video);
                    txtTitlePermission.setText(getString(R.string.allow_camera));
                    txtDescriptionPermission.setText(getString(R.string.this_allow_the_app_to_access_your_camera));
                }
            }
        } else if (requestCode == 115) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                isCamera = false;
                setResult(RESULT_OK, new Intent());
                finish();
            }
        }
    }

    /**
     * Back is treated like Don't Allow.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }
}
