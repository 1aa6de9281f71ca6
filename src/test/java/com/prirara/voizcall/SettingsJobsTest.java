/*
 * Drives the app's settings features under Robolectric from a logged-in MainActivity. The tests
 * read the settings page and open its rows, then check the MyAccount list before and after the
 * video purchase is marked bought. They also toggle and reorder codecs on the Audio screen, then
 * check the outgoing INVITE left a disabled codec out. Finally they check that purchases stay
 * unbought until BillingClient.setPurchasedForTest marks them. Marked purchases only show up in a
 * newly built MainActivity, and the tests wait for the Constants flags it sets before going on.
 * Every test ends by stopping the shared stack.
 */
package com.prirara.voizcall;

import static com.prirara.voizcall.AppTestSupport.laidOut;
import static com.prirara.voizcall.AppTestSupport.logIn;
import static com.prirara.voizcall.AppTestSupport.next;
import static com.prirara.voizcall.AppTestSupport.page;
import static com.prirara.voizcall.AppTestSupport.settle;
import static com.prirara.voizcall.AppTestSupport.touch;
import static com.prirara.voizcall.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.android.billingclient.api.BillingClient;
import com.prirara.voizcall.app.MyApp;
import com.prirara.voizcall.app.java.iap.fragment.PurchasePlanFragment;
import com.prirara.voizcall.app.java.utility.utils.Constants;
import com.prirara.voizcall.app.java.utility.utils.ItemMoveCallback;
import com.prirara.voizcall.app.kotlin.activity.MainActivity;
import com.prirara.voizcall.ui.activitites.CommonSettingFeatureActivity;
import com.prirara.voizcall.ui.activitites.SpeedDialActivity;
import com.prirara.voizcall.ui.fragments.AllCallHistoryFragment;
import com.prirara.voizcall.ui.fragments.SettingFragment;
import com.prirara.voizcall.ui.fragments.VideoCallHistoryFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.CodecInfo;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * Holds the latest MainActivity and is reassigned when a purchase test needs a rebuilt one.
     */
    private MainActivity main;

    @After
    public void tearDown() {
        // Runs after every test, even a failing one, so whatever AppTestSupport started is stopped
        // before the next test begins.
        AppTestSupport.stopStack();
    }

    /**
     * The "screen_coming_from" value picks what the shared activity shows, such as "MyAccount" or
     * "Audio". setup() takes the activity through create, start and resume before the settle call.
     */
    private static CommonSettingFeatureActivity screen(String which) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonSettingFeatureActivity.class).putExtra("screen_coming_from", which);
        CommonSettingFeatureActivity activity = Robolectric.buildActivity(CommonSettingFeatureActivity.class, intent).setup().get();
        settle(100);
        return activity;
    }

    /**
     * Scans the endpoint's codec list on every call, so it sees changes made through the UI. An
     * unknown id throws AssertionError naming it rather than returning a value that could be
     * mistaken for priority 0.
     */
    private static short priority(String codecId) {
        for (CodecInfo codec : MyApp.ep.codecEnum2()) {
            if (codec.getCodecId().equals(codecId)) {
                return codec.getPriority();
            }
        }
        throw new AssertionError(codecId);
    }

    @Test
    public void settingsTabShowsTheUserAndOpensEachScreenAndPage() {
        main = logIn("1001", "secret");
        ((ViewPager2) main.findViewById(R.id.viewpager)).setCurrentItem(4, false);
        settle(100);
        // The tab selected just above holds SettingFragment, whose header shows the name and
        // number of account 1001.
        View settings = page(main, SettingFragment.class).getView();
        assertEquals("Alice", ((TextView) settings.findViewById(R.id.txt_profile_user_name)).getText().toString());
        assertTrue(((TextView) settings.findViewById(R.id.txt_user_mobile)).getText().toString().contains("1001"));
        // Rows must be laid out first, or findViewHolderForAdapterPosition returns null for them.
        RecyclerView rows = laidOut(settings.findViewById(R.id.rv_account_setting));
        // The first three rows, in adapter order, each start CommonSettingFeatureActivity with
        // these keys. getNextStartedActivity removes each intent as it reads it, so the loop sees
        // them in click order.
        String[] screens = {"MyAccount", "BlockCallList", "PowerManagement"};
        for (int i = 0; i < screens.length; i++) {
            rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.ll_setting).performClick();
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i], opened.getStringExtra("screen_coming_from"));
        }
        // The image starts an activity whose data string is the site address checked below.
        settings.findViewById(R.id.img_connect_twitter).performClick();
        assertEquals("https://twitter.com/", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void myAccountOffersVideoCodecsOnlyOnceBoughtAndOpensSpeedDial() {
        main = logIn("1001", "secret");
        // With nothing bought the list has two rows: position 0 opens the Audio codec screen and
        // position 1 opens SpeedDialActivity.
        CommonSettingFeatureActivity account = screen("MyAccount");
        RecyclerView rows = laidOut(account.findViewById(R.id.rv_list));
        assertEquals(2, rows.getAdapter().getItemCount());
        touch(account, rows.findViewHolderForAdapterPosition(0).itemView);
        assertEquals("Audio", shadowOf(account).getNextStartedActivity().getStringExtra("screen_coming_from"));
        touch(account, rows.findViewHolderForAdapterPosition(1).itemView);
        assertEquals(SpeedDialActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());

        // The purchase only takes effect in a newly built MainActivity, and
        // Constants.isVideoPurchase is set later, so waitFor polls it before the screen is
        // reopened.
        BillingClient.setPurchasedForTest("purchase_video_call");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the video purchase", () -> Constants.isVideoPurchase);
        account = screen("MyAccount");
        rows = laidOut(account.findViewById(R.id.rv_list));
        // The bought video option adds a third row, with the Video codec screen at position 1.
        assertEquals(3, rows.getAdapter().getItemCount());
        touch(account, rows.findViewHolderForAdapterPosition(1).itemView);
        assertEquals("Video", shadowOf(account).getNextStartedActivity().getStringExtra("screen_coming_from"));
    }

    @Test
    public void codecScreensListTheEndpointsCodecsToggleThemAndReorder() throws Exception {
        // Granting both permissions up front lets the call below start without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA);
        // The server's logged messages are later read back from "server.xml".
        AppTestSupport.startServer("11001", "secret", 2);
        main = logIn("1001", "secret");
        CommonSettingFeatureActivity audio = screen("Audio");
        RecyclerView rows = laidOut(audio.findViewById(R.id.rv_media_list));
        // There is one row for each codec the endpoint enumerates.
        assertEquals(MyApp.ep.codecEnum2().size(), rows.getAdapter().getItemCount());
        View pcmu = null;
        // The loop keeps the row labelled PCMU/8000/1 and relies on every row having been laid
        // out.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) row.findViewById(R.id.txt_media_codec)).getText().toString().equals("PCMU/8000/1")) {
                pcmu = row;
            }
        }
        assertTrue(((CheckBox) pcmu.findViewById(R.id.cb_media_codec)).isChecked());
        // Each tap toggles the codec. The first sets its priority to 0, the second restores 128
        // and the third sets 0 again, so the call below is placed with PCMU disabled.
        pcmu.findViewById(R.id.ll_my_codec).performClick();
        assertEquals(0, priority("PCMU/8000/1"));
        pcmu.findViewById(R.id.ll_my_codec).performClick();
        assertEquals(128, priority("PCMU/8000/1"));
        pcmu.findViewById(R.id.ll_my_codec).performClick();

        // Records row 0's label so that its new place can be checked after the move.
        String first = ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_media_codec)).getText().toString();
        // Calls the adapter's move handling through ItemMoveCallback directly instead of a drag
        // gesture, moving position 0 to position 2.
        ItemTouchHelper.Callback drag = new ItemMoveCallback((ItemMoveCallback.ItemTouchHelperContract) rows.getAdapter());
        drag.onMove(rows, rows.findViewHolderForAdapterPosition(0), rows.findViewHolderForAdapterPosition(2));
        // A new layout pass makes the view holders reflect the moved data.
        laidOut(rows);
        assertEquals(first, ((TextView) rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.txt_media_codec)).getText().toString());

        AppTestSupport.dial(main, "3", R.id.rl_audio_call_selection);
        // Waits until the server log has an INVITE to 3 followed by a 1xx response. An IOException
        // while reading the log counts as not yet.
        waitFor("the INVITE", () -> {
            try {
                String messages = AppTestSupport.messages("server.xml");
                return messages.contains("INVITE sip:3@") && messages.indexOf("SIP/2.0 1", messages.indexOf("INVITE sip:3@")) > 0;
            } catch (java.io.IOException e) {
                return false;
            }
        });
        // The slice from the INVITE to the first "SIP/2.0 1" holds only the outgoing request and
        // its offer, which must not list the disabled PCMU.
        String invite = AppTestSupport.messages("server.xml");
        invite = invite.substring(invite.indexOf("INVITE sip:3@"));
        assertFalse(invite.substring(0, invite.indexOf("SIP/2.0 1")).contains("PCMU"));
    }

    @Test
    public void purchasesNeverSucceedUntilATestMarksThemBought() {
        main = logIn("1001", "secret");
        View plans = page(main, PurchasePlanFragment.class).getView();
        TextView buyVideo = plans.findViewById(R.id.txt_video_call_purchase);
        assertEquals(main.getString(R.string.purchase), buyVideo.getText().toString());
        assertEquals(main.getString(R.string.purchase), ((TextView) plans.findViewById(R.id.txt_call_recording_purchase)).getText().toString());
        // With nothing marked bought, tapping Purchase still leaves the flag false after the wait.
        buyVideo.performClick();
        settle(1500);
        assertFalse(Constants.isVideoPurchase);

        // Both products are marked bought, and a new MainActivity is built so it picks them up.
        BillingClient.setPurchasedForTest("purchase_video_call", "purchase_recording");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the purchases", () -> Constants.isVideoPurchase && Constants.isRecordingPurchase);
        settle(100);
        plans = page(main, PurchasePlanFragment.class).getView();
        buyVideo = plans.findViewById(R.id.txt_video_call_purchase);
        // A bought plan shows the already_purchased text and can no longer be tapped.
        assertEquals(main.getString(R.string.already_purchased), buyVideo.getText().toString());
        assertFalse(buyVideo.isEnabled());
        ((ViewPager2) main.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        settle(100);
        ((ViewPager2) page(main, AllCallHistoryFragment.class).getView().findViewById(R.id.pager)).setCurrentItem(1, false);
        settle(200);
        // Opens the call history page, then position 1 of its inner pager, which holds
        // VideoCallHistoryFragment.
        assertEquals(View.VISIBLE, page(main, VideoCallHistoryFragment.class).getView().findViewById(R.id.rl_video_call_purchase).getVisibility());
    }
}
