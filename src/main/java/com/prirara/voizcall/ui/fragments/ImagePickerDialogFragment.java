/*
 * Bottom sheet that offers a camera or gallery choice. setupDialog inflates and binds the layout,
 * and each bound tap passes the choice to the listener given through setListener and then
 * dismisses the sheet.
 */
package com.prirara.voizcall.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.prirara.voizcall.R;

public class ImagePickerDialogFragment extends BottomSheetDialogFragment {

    /**
     * May be null; a tap still dismisses the sheet when no listener is set.
     */
    private OnImagePickerListener mListener;

    public interface OnImagePickerListener {
        void onCameraClick();

        void onGalleryClick();
    }

    public static ImagePickerDialogFragment newInstance(boolean showRemove) {
        ImagePickerDialogFragment imagePickerDialog = new ImagePickerDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("showRemove", showRemove);
        imagePickerDialog.setArguments(args);
        return imagePickerDialog;
    }


    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // The content view is inflated without a parent and bound before it is set on the dialog,
        // so the click handlers below are attached to exactly these views.
        View contentView = View.inflate(getContext(), R.layout.bottom_sheet, null);
        ButterKnife.bind(this, contentView);
        dialog.setContentView(contentView);
    }

    @OnClick(R.id.txt_gallery)
    public void onGalleryClick() {
        if (mListener != null) {
            mListener.onGalleryClick();
        }
        dismiss();
    }

    @OnClick(R.id.txt_take_photo)
    public void onCameraClick() {
        if (mListener != null) {
            mListener.onCameraClick();
        }
        dismiss();
    }


    public void setListener(OnImagePickerListener listener) {
        mListener = listener;
    }
}
