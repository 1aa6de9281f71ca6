/*
 * Cuts the largest centred region of the set aspect out of a decoded picture, optionally resizes
 * it to the set output size, saves it as a JPEG in the cache directory and reports through the
 * callback. The setters only fill fields that cropImage reads, so they must run before it. The
 * callback must be set first, because every outcome calls it without a null check. The lifecycle
 * methods keep nothing.
 */
package com.prirara.voizcall.app.java.utility.imageSelector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Crops a picture in process: the centred part of the asked aspect, scaled to the output size
 * when scaling is on, written to a new file and handed to the callback.
 */
public class ImageCropper {
    /**
     * Outcome handed to the callback; the two errors separate a decode failure from a write
     * failure.
     */
    public enum CropperResult {
        success, error_illegal_input_file, error_illegal_out_file
    }

    public interface ImageCropperCallback {
        void onCropperCallback(CropperResult result, File srcFile, File outFile, Uri outUri);
    }

    private final Activity activity;
    private ImageCropperCallback callback;
    private int outWidth;
    private int outHeight;
    private int aspectX = 1;
    private int aspectY = 1;
    private boolean scale;

    public ImageCropper(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(ImageCropperCallback callback) {
        this.callback = callback;
    }

    public void setOutPut(int width, int height) {
        this.outWidth = width;
        this.outHeight = height;
    }

    public void setOutPutAspect(int x, int y) {
        this.aspectX = x;
        this.aspectY = y;
    }

    public void setScale(boolean scale) {
        this.scale = scale;
    }

    public void cropImage(File srcFile) {
        // A null file and undecodable content both give a null bitmap, which ends in
        // error_illegal_input_file with no output file.
        Bitmap source = srcFile == null ? null : BitmapFactory.decodeFile(srcFile.getAbsolutePath());
        if (source == null) {
            callback.onCropperCallback(CropperResult.error_illegal_input_file, srcFile, null, null);
            return;
        }
        int width = source.getWidth();
        // Starts from the full width and derives the height; if that height is taller than the
        // source, the height is capped and the width derived instead. For 400x300 at 1:1 the first
        // height, 400, is too tall, so the crop becomes 300x300.
        int height = Math.round((float) width * aspectY / aspectX);
        if (height > source.getHeight()) {
            height = source.getHeight();
            width = Math.round((float) height * aspectX / aspectY);
        }
        // Centres the crop: in that example it starts at x = (400-300)/2 = 50, y = 0.
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
        // Scaling needs the flag set and both sizes positive. It stretches to outWidth x
        // outHeight, so an output ratio unlike the aspect distorts the picture.
        if (scale && outWidth > 0 && outHeight > 0) {
            cropped = Bitmap.createScaledBitmap(cropped, outWidth, outHeight, true);
        }
        // The file is named by the current time in milliseconds and written as JPEG at quality 90.
        File outFile = new File(activity.getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream stream = new FileOutputStream(outFile)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        } catch (IOException e) {
            // The file that failed to write is still passed, with a null URI.
            callback.onCropperCallback(CropperResult.error_illegal_out_file, srcFile, outFile, null);
            return;
        }
        callback.onCropperCallback(CropperResult.success, srcFile, outFile, Uri.fromFile(outFile));
    }

    /** The crop runs in process, so no activity result belongs to it. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Nothing is saved, so the aspect, output size and scale flag must be set again after
     * recreation.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }
}
