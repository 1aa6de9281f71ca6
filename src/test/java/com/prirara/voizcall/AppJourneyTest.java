package com.prirara.voizcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.prirara.voizcall.app.java.utility.backgroundservice.VoizCallDialerService;
import com.prirara.voizcall.app.kotlin.activity.MainActivity;
import com.prirara.voizcall.ui.activitites.LoginMainActivity;
import com.prirara.voizcall.ui.activitites.NoInternetConnectionActivity;
import com.prirara.voizcall.ui.activitites.SplashScreenActivity;
import com.prirara.voizcall.ui.activitites.WelcomeGuideActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppJourneyTest {

    @Before
    public void pauseFrames() {
        // Frames then run only as the clock moves, so looping animations can't keep idle() busy.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void stopSip() {
        SipTestSupport.stopStack();
    }

    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    /** Fills the login form and logs in; the dialer service starts as the program starts it. */
    static MainActivity logIn(LoginMainActivity login, String mobile, String password) {
        ((EditText) login.findViewById(R.id.et_name)).setText("Alice");
        ((EditText) login.findViewById(R.id.et_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        Intent service = shadowOf(login.getApplication()).getNextStartedService();
        assertEquals(VoizCallDialerService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(VoizCallDialerService.class, service).create().startCommand(0, 1);
        return next(login, MainActivity.class);
    }

    @Test
    public void firstLaunchShowsTheWelcomeGuideAndSkipLeadsToLogin() {
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        WelcomeGuideActivity guide = next(splash, WelcomeGuideActivity.class);
        guide.findViewById(R.id.btn_skip).performClick();
        next(guide, LoginMainActivity.class);

        SplashScreenActivity again = Robolectric.setupActivity(SplashScreenActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        next(again, LoginMainActivity.class);
    }

    @Test
    public void loginRefusesAnEmptyNumber() {
        LoginMainActivity login = Robolectric.setupActivity(LoginMainActivity.class);
        ((EditText) login.findViewById(R.id.et_name)).setText("Alice");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret");
        login.findViewById(R.id.btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(!login.isFinishing());
        TextView snackbar = login.findViewById(R.id.snackbar_text);
        assertEquals(login.getString(R.string.enter_your_mobile_number), snackbar.getText().toString());
    }

    @Test
    public void loginOpensTheKeypadTabAndRegistersWithTheServer() throws Exception {
        Process server = SipTestSupport.startServer("11001", "secret", 1);
        MainActivity main = logIn(Robolectric.setupActivity(LoginMainActivity.class), "1001", "secret");
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager2 pager = main.findViewById(R.id.viewpager);
        assertEquals(2, pager.getCurrentItem());
        assertTrue("the server saw no registration", server.waitFor(15, TimeUnit.SECONDS));
        assertEquals(0, server.exitValue());
    }

    @Test
    public void withNoNetworkTheMainScreenGivesWayToTheNoInternetScreen() {
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.prirara.voizcall.com.squareup.picasso");
        LoginMainActivity login = Robolectric.setupActivity(LoginMainActivity.class);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = logIn(login, "1001", "secret");
        assertTrue(main.isFinishing());
        next(main, NoInternetConnectionActivity.class);
    }

    @Test
    public void logoutReturnsToTheLoginScreen() {
        MainActivity main = logIn(Robolectric.setupActivity(LoginMainActivity.class), "1001", "secret");
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewPager2) main.findViewById(R.id.viewpager)).setCurrentItem(4, false);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView settings = main.findViewById(R.id.rv_account_setting);
        settings.measure(0, 0);
        settings.layout(0, 0, 1000, 2000);
        settings.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.ll_setting).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.ll_all_delete_yes).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        while (intent != null && !LoginMainActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull(intent);
        assertTrue(main.isFinishing());
    }

    @Test
    public void backTwiceLeavesTheMainScreen() {
        MainActivity main = logIn(Robolectric.setupActivity(LoginMainActivity.class), "1001", "secret");
        shadowOf(Looper.getMainLooper()).idle();
        main.onBackPressed();
        assertTrue(!main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
