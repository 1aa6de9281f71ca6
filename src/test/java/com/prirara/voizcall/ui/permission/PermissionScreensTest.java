/*
 * Drives the app's permission screens under Robolectric and checks how each one ends.
 * allowAndAnswer taps Allow and reads the request the screen made from the shadow activity. It
 * checks that request's code and first permission, then feeds chosen results straight into
 * onRequestPermissionsResult, since no system dialog runs. Each test then checks whether the
 * activity is finishing and which result code it set. Answering a request never changes what the
 * shadow application reports as granted, so a test that needs a permission held later grants it on
 * the shadow application itself.
 */
package com.prirara.voizcall.ui.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.prirara.voizcall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionScreensTest {
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    /** Taps Allow, checks what the screen asked for, and answers the request. */
    private static void allowAndAnswer(Activity activity, String permission, int requestCode, int[] results) {
        activity.findViewById(R.id.txt_allow).performClick();
        // Robolectric records the request instead of showing a dialog; if the tap asked for
        // nothing, this is null and the next line throws.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        // Only the first requested permission is checked; the results array is passed on
        // unchanged, so its length is whatever the test chose.
        assertEquals(permission, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(requestCode, request.requestedPermissions, results);
    }

    @Test
    public void contactScreenEndsOkWhenGrantedAndStaysOpenWhenDenied() {
        ContactPermissionActivity activity = Robolectric.setupActivity(ContactPermissionActivity.class);
        // With both answers denied the screen must stay open, so Allow can be tapped again, and
        // the second tap makes a fresh request with the same code 114.
        allowAndAnswer(activity, Manifest.permission.READ_CONTACTS, 114, new int[]{DENIED, DENIED});
        assertFalse(activity.isFinishing());
        allowAndAnswer(activity, Manifest.permission.READ_CONTACTS, 114, new int[]{GRANTED, GRANTED});
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Once contacts are granted, the first broadcast sent through the application must carry
        // this action.
        assertEquals("com.prirara.voizcallcontact.refresh",
                shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void dontAllowAndBackEndCanceled() {
        NotificationPermissionActivity notification = Robolectric.setupActivity(NotificationPermissionActivity.class);
        // Don't allow finishes the screen at once with RESULT_CANCELED.
        notification.findViewById(R.id.txt_dont_allow).performClick();
        assertTrue(notification.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(notification).getResultCode());

        StoragePermissionActivity storage = Robolectric.setupActivity(StoragePermissionActivity.class);
        // Back gives RESULT_CANCELED too; only the result code is checked here, not whether the
        // activity finishes.
        storage.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(storage).getResultCode());
    }

    @Test
    public void notificationScreenEndsOkWhenGranted() {
        NotificationPermissionActivity activity = Robolectric.setupActivity(NotificationPermissionActivity.class);
        allowAndAnswer(activity, Manifest.permission.POST_NOTIFICATIONS, 114, new int[]{GRANTED});
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void storageScreenIsDecidedByTheReadPermission() {
        StoragePermissionActivity activity = Robolectric.setupActivity(StoragePermissionActivity.class);
        // Granting the first permission while denying the second keeps the screen open, so a
        // granted first permission alone is not enough.
        allowAndAnswer(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 114, new int[]{GRANTED, DENIED});
        assertFalse(activity.isFinishing());
        // Write is now granted and read is not: Allow asks again.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        allowAndAnswer(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 114, new int[]{GRANTED, GRANTED});
        // A different request object shows that Allow asked again instead of finishing because
        // write is granted.
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With read already granted before setup, Allow finishes at once with RESULT_OK, and no
        // request is answered.
        StoragePermissionActivity granted = Robolectric.setupActivity(StoragePermissionActivity.class);
        granted.findViewById(R.id.txt_allow).performClick();
        assertTrue(granted.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(granted).getResultCode());
    }

    @Test
    public void cameraMicScreenAsksMicrophoneThenCamera() {
        CameraMicPermissionActivity activity = Robolectric.setupActivity(CameraMicPermissionActivity.class);
        TextView title = activity.findViewById(R.id.txt_title_permission);
        assertEquals(activity.getString(R.string.allow_mic), title.getText().toString());
        allowAndAnswer(activity, Manifest.permission.RECORD_AUDIO, 114, new int[]{GRANTED});
        // Answering doesn't grant; granting the microphone here lets later permission checks see
        // it as held.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.allow_camera), title.getText().toString());
        // The camera is asked for with request code 115, unlike the 114 used for every other
        // request here.
        allowAndAnswer(activity, Manifest.permission.CAMERA, 115, new int[]{GRANTED});
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void cameraMicScreenEndsAfterTheMicrophoneWhenTheCameraIsGranted() {
        // The camera is held beforehand, so once the microphone is granted the screen finishes
        // without a camera request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraMicPermissionActivity activity = Robolectric.setupActivity(CameraMicPermissionActivity.class);
        allowAndAnswer(activity, Manifest.permission.RECORD_AUDIO, 114, new int[]{GRANTED});
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void cameraMicScreenWithSinglePermissionEndsAfterTheMicrophone() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraMicPermissionActivity.class)
                .putExtra("isSinglePermission", true);
        CameraMicPermissionActivity activity = Robolectric.buildActivity(CameraMicPermissionActivity.class, intent).setup().get();
        allowAndAnswer(activity, Manifest.permission.RECORD_AUDIO, 114, new int[]{GRANTED});
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
