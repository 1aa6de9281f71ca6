/*
 * Gives activities a shared custom toolbar and a camera photo flow. initToolbar must run after the
 * content view is set, because it looks up the toolbar, left icon and title views, then applies
 * the back arrow and the white tint. Clicks on the left icon reach onLeftMenuClick, which finishes
 * the activity by default. For photos, initPicker wires an ImageFileSelector whose success
 * callback hands the picked file to an ImageCropper. checkCameraPermission either asks for the
 * camera permission or goes straight to takePicture.
 */
package com.prirara.voizcall.ui.activitites;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.prirara.voizcall.R;
import com.prirara.voizcall.app.java.utility.imageSelector.ImageCropper;
import com.prirara.voizcall.app.java.utility.imageSelector.ImageFileSelector;
import com.prirara.voizcall.app.java.utility.utils.Utils;

import java.io.File;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    public Toolbar toolbar;
    ImageView imgLeftMenu;
    public TextView txtEdit;
    TextView txtTitle;
    String name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void initToolbar() {
        toolbar = this.findViewById(R.id.toolbar);
        imgLeftMenu = findViewById(R.id.img_left_menu);
        txtTitle = findViewById(R.id.txt_title);
        // Only the left icon is registered here, so right-menu clicks reach onClick only if a
        // subclass registers those views with this listener.
        imgLeftMenu.setOnClickListener(this);

        setSupportActionBar(toolbar);
        setBackButton();
        setToolbarBackGround();
    }

    /**
     * This is an overload taking String, not an override of Activity.setTitle, so it writes into
     * the toolbar's own title view rather than the action bar title.
     */
    public void setTitle(String title) {
        txtTitle.setText(title);
    }
    public void setEdit(String title) {
        txtEdit.setText(title);
        txtEdit.setVisibility(View.VISIBLE);
    }

    public void setToolbarBackGround() {
        imgLeftMenu.setColorFilter(getResources().getColor(R.color.white, getTheme()));

        imgLeftMenu.setVisibility(View.VISIBLE);
        txtTitle.setTextColor(getResources().getColor(R.color.white, getTheme()));
    }


    public void setBackButton() {
        imgLeftMenu.setImageResource(R.drawable.ic_back_arrow);
    }



    /*
     * To handle Toolbar Item Click */

    @Override
    public void onClick(View pView) {
        switch (pView.getId()) {
            case R.id.img_left_menu:
                onLeftMenuClick();
                break;
            case R.id.img_right_menu:
            case R.id.txt_right_menu:
                onRightMenuClick();
                break;

        }
    }

    /*
     * Right Menu Click */
    public void onRightMenuClick() {

    }

    /**
     * The default left-icon action closes the activity; subclasses override it to change that.
     */
    public void onLeftMenuClick() {
        finish();
    }

    /*================================================ CAMERA=======================*/

    public ImageFileSelector mImageFileSelector;
    ImageCropper mImageCropper ;

    /**
     * lnrMainLay anchors the snackbar shown when no file comes back. The cropper is created after
     * the callback is set, which works because the callback only runs once a photo has been taken.
     */
    public void initPicker(final View lnrMainLay){
        mImageFileSelector = new ImageFileSelector(this);
        mImageFileSelector.setCallback(new ImageFileSelector.Callback() {
            @Override
            public void onSuccess(String file) {
                if (!TextUtils.isEmpty(file)) {
                    File mCurrentSelectFile = new File(file);

                    Log.e("mCurrentSelectFile ", "- " + mCurrentSelectFile.getPath());

                    // Every picked image is cropped to a 900 by 900 square output with a 1:1
                    // aspect.
                    mImageCropper.setOutPut(900, 900);
                    mImageCropper.setOutPutAspect(1, 1);
                    mImageCropper.setScale(true);
                    mImageCropper.cropImage(mCurrentSelectFile);

                } else {
                    Utils.showSnackBar(BaseActivity.this, lnrMainLay, getString(R.string.error_image_file), "", 1, null);

                }
            }

            @Override
            public void onError() {
                Utils.showSnackBar(BaseActivity.this, lnrMainLay, getString(R.string.error_image_file), "", 1, null);

            }
        });
        mImageCropper = new ImageCropper(this);
    }

    /**
     * Request code sent with the camera permission request, so the permission result can be
     * matched to it.
     */
    public static final int REQUEST_CAMERA = 23;


    public void requestCameraPermission() {
        requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }

    public void checkCameraPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        } else {
            takePicture();
        }
    }

    public void takePicture() {
        // Returns quietly if initPicker has not run yet.
        if (mImageFileSelector == null) {
            return;
        }
        mImageFileSelector.setOutPutImageSize(1000, 1000);
        mImageFileSelector.takePhoto(this);
    }
}
