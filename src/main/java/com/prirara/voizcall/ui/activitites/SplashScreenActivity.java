/*
 * After a three-second delay on the main thread, routes a logged-in user to MainActivity.
 * Otherwise it routes to the welcome guide on the first launch, or to the login screen after that,
 * and then finishes the splash.
 */
package com.prirara.voizcall.ui.activitites;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.prirara.voizcall.R;
import com.prirara.voizcall.app.java.utility.utils.PrefManager;
import com.prirara.voizcall.app.kotlin.activity.MainActivity;

/**
 * Splash screen of the application
 */

public class SplashScreenActivity extends AppCompatActivity {

    private PrefManager pref = null;
    private PrefManager session = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash_screen);
        pref = new PrefManager(this);
        session = new PrefManager(this);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            //splash screen interval time of 3sec
            if (pref != null) {
                // The login check comes first, so a logged-in user goes to MainActivity whatever
                // the first-launch flag says.
                if (!pref.isLoggedIn()) {
                    // WelcomeGuideActivity clears this flag when it leaves, so the guide appears
                    // only until it is skipped or finished.
                    if (session.isFirstTimeLaunch()) {
                        startActivity(new Intent(SplashScreenActivity.this, WelcomeGuideActivity.class));
                        finish();
                    } else {
                        startActivity(new Intent(SplashScreenActivity.this, LoginMainActivity.class));
                        finish();
                    }
                } else {
                    startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                    finish();
                }
            }

        }, 3000);
    }
}
