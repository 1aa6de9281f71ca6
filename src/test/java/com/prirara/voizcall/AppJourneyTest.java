/*
 * Walks user journeys through the real screens under Robolectric: first launch, login checks,
 * registration, no network, logout, page receivers, contact search and leaving with Back. Screens
 * come from AppTestSupport's helpers, which build each next activity from the intent that the
 * previous one started. Time moves only when a test lets the main looper run. The @After teardown
 * shuts down the SIP account, the endpoint and the sipp processes, because these are static and
 * would otherwise leak into the next test.
 */
package com.prirara.voizcall;

import static com.prirara.voizcall.AppTestSupport.logIn;
import static com.prirara.voizcall.AppTestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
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
import com.prirara.voizcall.ui.fragments.PersonalContactListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppJourneyTest {

    @After
    public void stopSip() {
        AppTestSupport.stopStack();
    }

    @Test
    public void firstLaunchShowsTheWelcomeGuideAndSkipLeadsToLogin() {
        // Pausing the choreographer stops looping animations from keeping the looper busy while
        // the splash's delay runs.
        ShadowChoreographer.setPaused(true);
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        // Runs the looper for 3000 ms on its clock, so the splash's delayed start happens.
        AppTestSupport.settle(3000);
        WelcomeGuideActivity guide = next(splash, WelcomeGuideActivity.class);
        guide.findViewById(R.id.btn_skip).performClick();
        next(guide, LoginMainActivity.class);

        // The second launch skips the guide, which shows that the first run through it was saved.
        SplashScreenActivity again = Robolectric.setupActivity(SplashScreenActivity.class);
        AppTestSupport.settle(3000);
        next(again, LoginMainActivity.class);
    }

    @Test
    public void loginRefusesAnEmptyNumber() {
        ShadowChoreographer.setPaused(true);
        LoginMainActivity login = Robolectric.setupActivity(LoginMainActivity.class);
        ((EditText) login.findViewById(R.id.et_name)).setText("Alice");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret");
        login.findViewById(R.id.btn_login).performClick();
        AppTestSupport.settle(500);
        // No new screen and no finish means the click was refused.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(!login.isFinishing());
        TextView snackbar = login.findViewById(R.id.snackbar_text);
        // Name and password are filled and the country comes from the locale, so the mobile number
        // is the first empty field.
        assertEquals(login.getString(R.string.enter_your_mobile_number), snackbar.getText().toString());
    }

    @Test
    public void loginOpensTheKeypadTabAndRegistersWithTheServer() throws Exception {
        // The server scenario expects account 11001, which login forms from the locale's country
        // code followed by 1001. It ends after one dialog, the registration.
        Process server = AppTestSupport.startServer("11001", "secret", 1);
        MainActivity main = logIn("1001", "secret");
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager2 pager = main.findViewById(R.id.viewpager);
        // Item 2 of the pager is the keypad tab.
        assertEquals(2, pager.getCurrentItem());
        assertTrue("the server saw no registration", server.waitFor(15, TimeUnit.SECONDS));
        // Exit value 0 means the scenario ran through its whole flow.
        assertEquals(0, server.exitValue());
    }

    @Test
    public void withNoNetworkTheMainScreenGivesWayToTheNoInternetScreen() {
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.prirara.voizcall.com.squareup.picasso");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how "no connection" is reported.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = logIn("1001", "secret");
        assertTrue(main.isFinishing());
        next(main, NoInternetConnectionActivity.class);
    }

    @Test
    public void logoutReturnsToTheLoginScreen() {
        MainActivity main = logIn("1001", "secret");
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewPager2) main.findViewById(R.id.viewpager)).setCurrentItem(4, false);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView settings = AppTestSupport.laidOut(main.findViewById(R.id.rv_account_setting));
        settings.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.ll_setting).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Confirms the logout in the dialog.
        confirm.findViewById(R.id.ll_all_delete_yes).performClick();
        next(main, LoginMainActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void theMainScreensPagesTakeTheirReceiversWithThem() {
        logIn("1001", "secret");
        // Counts the receivers that earlier screens already hold, so only this screen's pages are
        // measured.
        long before = AppTestSupport.pageReceivers();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager2 pager = main.get().findViewById(R.id.viewpager);
        // Visiting each page creates its fragment, which registers its receivers.
        for (int page = 0; page < pager.getAdapter().getItemCount(); page++) {
            pager.setCurrentItem(page, false);
            AppTestSupport.settle(100);
        }
        assertTrue(AppTestSupport.pageReceivers() > before);
        main.pause().stop().destroy();
        // Destroying the screen must unregister every page receiver and bring the count back to
        // the baseline.
        assertEquals(before, AppTestSupport.pageReceivers());
    }

    @Test
    public void withNoContactsTheSearchBoxFindsNothing() {
        // With permissions granted and no contacts added, searching "a" matches nothing and the
        // error text shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        MainActivity main = logIn("1001", "secret");
        View personal = AppTestSupport.page(main, PersonalContactListFragment.class).getView();
        ((EditText) personal.findViewById(R.id.input_search_query)).setText("a");
        AppTestSupport.settle(100);
        assertEquals(View.VISIBLE, personal.findViewById(R.id.txt_error).getVisibility());
    }

    @Test
    public void backTwiceLeavesTheMainScreen() {
        MainActivity main = logIn("1001", "secret");
        shadowOf(Looper.getMainLooper()).idle();
        // The first Back only warns; the second one finishes.
        main.onBackPressed();
        assertTrue(!main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
