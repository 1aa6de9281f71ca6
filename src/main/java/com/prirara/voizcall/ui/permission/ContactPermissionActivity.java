/*
 * Full-screen prompt for read and write access to contacts that reports the outcome through the
 * activity result. The Allow tap asks for both permissions together under code 114. On success,
 * onRequestPermissionsResult sends a refresh broadcast, sets RESULT_OK and finishes. Otherwise it
 * shows a short denial toast and keeps the screen open. Don't Allow and back finish with
 * RESULT_CANCELED.
 */
package com.prirara.voizcall.ui.permission;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.textview.MaterialTextView;
import com.prirara.voizcall.R;

public class ContactPermissionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        MaterialTextView txtAllow = findViewById(R.id.txt_allow);
        MaterialTextView txtDontAllow = findViewById(R.id.txt_dont_allow);
        ImageView imgIconPermission = findViewById(R.id.img_icon_permission);
        MaterialTextView txtTitlePermission = findViewById(R.id.txt_title_permission);
        MaterialTextView txtDescriptionPermission = findViewById(R.id.txt_description_permission);

        imgIconPermission.setImageResource(R.drawable.contacts_icon_permission);
        txtTitlePermission.setText(getString(R.string.allow_contact));
        txtDescriptionPermission.setText(getString(R.string.this_allow_the_app_to_access_your_contact_list_for_show_list_of_contact));

        // The request goes out if either permission is missing. When both are already granted, the
        // tap does nothing and the screen stays open.
        txtAllow.setOnClickListener(v -> {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 114);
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
        // The broadcast with action com.prirara.voizcallcontact.refresh is sent before the result
        // is set, so listeners registered for that action hear of the grant, while the caller only
        // sees RESULT_OK with an empty intent.
        if (requestCode == 114) {
            if (grantResults.length > 0 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent();
                intent.setAction("com.prirara.voizcallcontact.refresh");
                sendBroadcast(intent);
                setResult(RESULT_OK, new Intent());
                finish();
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CONTACTS)) {
                }
                // The toast appears on every denial, and the screen stays open for another try.
                Toast.makeText(this, "Permission Denied!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds a dialog whose OK button requests READ_CONTACTS alone under the supplied code, so the
     * answer comes back through onRequestPermissionsResult.
     */
    private void showExplanation(String title, String message, final int permissionRequestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, (dialog, id) -> ActivityCompat.requestPermissions(ContactPermissionActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, permissionRequestCode));
        builder.create().show();
    }

    /**
     * Back ends the screen the same way as Don't Allow, with RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }
}
