/*
 * Shows an offline screen with an image and a retry button. Each tap rechecks connectivity, and
 * only when the check succeeds does it open MainActivity and finish this screen, so back does not
 * return here.
 */
package com.prirara.voizcall.ui.activitites;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.prirara.voizcall.R;
import com.prirara.voizcall.app.java.utility.utils.CheckNetwork;
import com.prirara.voizcall.app.kotlin.activity.MainActivity;
import com.squareup.picasso.Picasso;

public class NoInternetConnectionActivity extends AppCompatActivity {

    private LottieAnimationView lottieAnimationView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet_connection);
        ImageView imageView = findViewById(R.id.img_no_connection);
        Picasso.get().load(R.raw.nointernetconnection).into(imageView);
        Button btn = findViewById(R.id.btn_try_again);
        btn.setOnClickListener(v -> {
          // When the check fails, the tap does nothing: no message is shown and the screen stays
          // open.
          if(CheckNetwork.isInternetAvailable(NoInternetConnectionActivity.this)){
              startActivity(new Intent(NoInternetConnectionActivity.this,MainActivity.class));
              finish();
          }
        });

    }
}
