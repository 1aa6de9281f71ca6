/*
 * Starts the camera or a gallery picker for a result. The host must forward its results to
 * onActivityResult, which turns the chosen picture into a local file, scales it and calls back.
 * The camera path writes to a cache file whose path is held in cameraFile. The save and restore
 * methods carry that path across activity recreation, so restore must run before the result is
 * forwarded. The callback must be set before any result arrives, since it is called without a null
 * check.
 */
package com.prirara.voizcall.app.java.utility.imageSelector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a picture with the camera or picks one from the gallery, then hands the callback a file
 * of the picture scaled down to fit the asked size. The pending camera file survives recreation.
 */
public class ImageFileSelector {
    /**
     * Request codes that onActivityResult recognises; other codes are ignored, so the host can
     * forward every result here.
     */
    private static final int REQUEST_TAKE_PHOTO = 0x5101;
    private static final int REQUEST_SELECT_IMAGE = 0x5102;
    private static final String KEY_CAMERA_FILE = "ImageFileSelector.cameraFile";

    public interface Callback {
        void onSuccess(String file);

        void onError();
    }

    private final Activity activity;
    private Callback callback;
    /**
     * Default bound of 1000 x 1000 pixels until setOutPutImageSize changes it.
     */
    private int maxWidth = 1000;
    private int maxHeight = 1000;
    private String cameraFile;

    public ImageFileSelector(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setOutPutImageSize(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    public void takePhoto(Activity activity) {
        File file = new File(activity.getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        cameraFile = file.getAbsolutePath();
        // The authority is the package name plus ".fileprovider", so a FileProvider declared with
        // that authority must cover the cache directory; the camera app is granted write access to
        // this URI.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    public void selectImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        activity.startActivityForResult(intent, REQUEST_SELECT_IMAGE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_TAKE_PHOTO && requestCode != REQUEST_SELECT_IMAGE) {
            return;
        }
        // Any result other than OK, including the user backing out, reports onError.
        if (resultCode != Activity.RESULT_OK) {
            callback.onError();
            return;
        }
        try {
            File source;
            if (requestCode == REQUEST_TAKE_PHOTO) {
                // If cameraFile was never set or was lost, new File(null) throws, and the
                // RuntimeException catch turns that into onError.
                source = new File(cameraFile);
            } else {
                // Gallery content is copied into a cache file because the decoding below works on
                // a file path. A missing data intent or a null stream fails into onError the same
                // way.
                source = new File(activity.getCacheDir(), "picked_" + System.currentTimeMillis());
                try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
                     OutputStream out = new FileOutputStream(source)) {
                    byte[] buffer = new byte[8192];
                    for (int read; (read = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, read);
                    }
                }
            }
            callback.onSuccess(scaled(source));
        } catch (IOException | RuntimeException e) {
            callback.onError();
        }
    }

    /** Writes the picture scaled down to fit maxWidth x maxHeight and returns its path. */
    private String scaled(File source) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath());
        if (bitmap == null) {
            throw new IOException("Not an image: " + source);
        }
        // Shrinks only and keeps the aspect. Fitting 4000x3000 into 1000x1000 gives min(0.25,
        // 0.333) = 0.25, so 1000x750. An 800x600 picture keeps ratio 1 but is still re-encoded.
        float ratio = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        // Math.max keeps each side at least one pixel for extreme shapes: 20000x4 at ratio 0.05
        // rounds the height to 0, which is raised to 1.
        Bitmap out = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
        File target = new File(activity.getCacheDir(), "selected_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream stream = new FileOutputStream(target)) {
            out.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        return target.getAbsolutePath();
    }

    public void onSaveInstanceState(Bundle outState) {
        // Saved even when no camera capture is pending.
        outState.putString(KEY_CAMERA_FILE, cameraFile);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The current value stays when the key is absent.
            cameraFile = savedInstanceState.getString(KEY_CAMERA_FILE, cameraFile);
        }
    }
}
