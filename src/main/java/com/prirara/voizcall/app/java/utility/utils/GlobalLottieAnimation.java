/*
 * Builds a dialog whose only content is a looping animation, which starts playing at construction.
 */
package com.prirara.voizcall.app.java.utility.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

/**
 * A modal loading overlay that plays the loading animation.
 */
public class GlobalLottieAnimation extends Dialog {
    public GlobalLottieAnimation(Context context) {
        super(context);
        LottieAnimationView animationView = new LottieAnimationView(context);
        // Loaded by name from the app's assets.
        animationView.setAnimation("loading.json");
        animationView.setRepeatCount(LottieDrawable.INFINITE);
        animationView.playAnimation();
        setContentView(animationView);
        // Not cancelable, so Back and taps outside leave it up; the code that shows it must
        // dismiss it.
        setCancelable(false);
        if (getWindow() != null) {
            // The transparent window background leaves only the animation visible over the screen.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
