/*
 * Binds RecordDialogInternalFragment's view fields to the views in its inflated layout, one lookup
 * per field by resource id and expected type. The constructor runs when ButterKnife.bind is called
 * in onCreateView. unbind clears the fragment's view references and can be called only once. It
 * gives no behaviour of its own beyond assigning and clearing these fields, so the fragment's
 * @BindView annotations and this class must list the same ids and types.
 */
package com.prirara.voizcall.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.textview.MaterialTextView;
import com.prirara.voizcall.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class RecordDialogInternalFragment_ViewBinding implements Unbinder {
    /**
     * Kept only so unbind can reach the fragment. A null value means the bindings are already
     * cleared.
     */
    private RecordDialogInternalFragment target;

    @UiThread
    public RecordDialogInternalFragment_ViewBinding(RecordDialogInternalFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from the layout or the view has
        // another type. The quoted field name appears in that error.
        target.lnrMain = Utils.findRequiredViewAsType(source, R.id.lnrMain, "field 'lnrMain'", RelativeLayout.class);
        target.txtName = Utils.findRequiredViewAsType(source, R.id.name, "field 'txtName'", TextView.class);
        target.txtCurrentTime = Utils.findRequiredViewAsType(source, R.id.txt_time, "field 'txtCurrentTime'", TextView.class);
        target.txtTotaltime = Utils.findRequiredViewAsType(source, R.id.txt_total_time, "field 'txtTotaltime'", TextView.class);
        target.txt_date = Utils.findRequiredViewAsType(source, R.id.txt_date, "field 'txt_date'", MaterialTextView.class);
        target.mobile = Utils.findRequiredViewAsType(source, R.id.mobile, "field 'mobile'", TextView.class);
        target.img_play_pause = Utils.findRequiredViewAsType(source, R.id.img_play_pause, "field 'img_play_pause'", ImageView.class);
        target.imgUserData = Utils.findRequiredViewAsType(source, R.id.img_user, "field 'imgUserData'", CircleImageView.class);
        target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'seekBar'", SeekBar.class);
        target.lottieAnimationView = Utils.findRequiredViewAsType(source, R.id.lottie_audio_wave, "field 'lottieAnimationView'", LottieAnimationView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RecordDialogInternalFragment target = this.target;
        // A second unbind call throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing each field lets the fragment drop its references to the destroyed view
        // hierarchy.
        target.lnrMain = null;
        target.txtName = null;
        target.txtCurrentTime = null;
        target.txtTotaltime = null;
        target.txt_date = null;
        target.mobile = null;
        target.img_play_pause = null;
        target.imgUserData = null;
        target.seekBar = null;
        target.lottieAnimationView = null;
    }
}
