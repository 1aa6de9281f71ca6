/*
 * Hosts one settings screen chosen by the screen_coming_from extra. It sets the toolbar title and
 * places the matching fragment into the lnrMain container. It builds on BaseActivity's toolbar, so
 * initToolbar runs after setContentView.
 */
package com.prirara.voizcall.ui.activitites;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.prirara.voizcall.R;
import com.prirara.voizcall.ui.fragments.BlockCallListFragment;
import com.prirara.voizcall.ui.fragments.MediaCodecFragment;
import com.prirara.voizcall.ui.fragments.MyAccountFragment;
import com.prirara.voizcall.ui.fragments.PowerManagementFragment;
import com.prirara.voizcall.ui.fragments.VideoCodecFragment;

public class CommonSettingFeatureActivity extends BaseActivity {
    /*
     * Left Menu Click */
    @Override
    public void onLeftMenuClick() {
        // The base call finishes the activity, and onBackPressed runs after it.
        super.onLeftMenuClick();
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_friends_screen);
        initToolbar();

        String screenComingFrom = getIntent().getStringExtra("screen_coming_from");
        Log.d("printLog", "onCreate: " + screenComingFrom);
        // A value outside these five cases leaves the container empty with no title set. A missing
        // extra makes the String switch throw a NullPointerException.
        switch (screenComingFrom) {
            case "PowerManagement":
                setTitle("Power Management");
                setFragment(new PowerManagementFragment());
                break;
            case "BlockCallList":
                setTitle("Block List");
                setFragment(new BlockCallListFragment());
                break;
            case "MyAccount":
                setTitle("My Account");
                setFragment(new MyAccountFragment());
                break;
            case "Audio":
                setTitle("Audio");
                setFragment(new MediaCodecFragment());
                break;
            case "Video":
                setTitle("Video");
                setFragment(new VideoCodecFragment());
                break;
        }
    }

    /**
     * Replaces whatever is in lnrMain, with a slide-in enter animation and no exit animation. The
     * transaction is not added to the back stack, so back leaves the activity rather than popping
     * the fragment.
     */
    public void setFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_right, 0);
        transaction.replace(R.id.lnrMain, fragment);
        transaction.commit();
    }
}
