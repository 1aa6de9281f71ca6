/*
 * Connects the two option rows of the image picker sheet to its camera and gallery handlers, and
 * removes those connections in unbind.
 */
package com.prirara.voizcall.ui.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prirara.voizcall.R;

public class ImagePickerDialogFragment_ViewBinding implements Unbinder {
    private ImagePickerDialogFragment target;

    private View view7f09032d;
    private View view7f090307;

    public ImagePickerDialogFragment_ViewBinding(final ImagePickerDialogFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with an error naming the handler if the layout lacks the view.
        // The debouncing listener drops a click that follows another too closely.
        view = Utils.findRequiredView(source, R.id.txt_take_photo, "method 'onCameraClick'");
        view7f09032d = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCameraClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.txt_gallery, "method 'onGalleryClick'");
        view7f090307 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onGalleryClick();
            }
        });
    }

    @Override
    public void unbind()   {
        // A second unbind throws. The first unbind drops the target and clears both listeners, so
        // the views no longer call into the fragment.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        view7f09032d.setOnClickListener(null);
        view7f09032d = null;
        view7f090307.setOnClickListener(null);
        view7f090307 = null;
    }
}
