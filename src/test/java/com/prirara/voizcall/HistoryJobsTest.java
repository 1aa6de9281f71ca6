/*
 * Robolectric tests for the call history, recordings, block list and speed-dial screens. Each test
 * grants permissions and opens the app database through DBManager. It then seeds rows or files
 * before launching screens, drives rows, dialogs and touches, and checks both the views and the
 * stored data. The call helper writes history rows with timestamps relative to now. It takes the
 * type label from main once a test has logged in and from the application before that. On
 * MainActivity's pager, page 1 holds the audio log and page 2 the dial pad; tearDown stops the
 * shared stack.
 */
package com.prirara.voizcall;

import static com.prirara.voizcall.AppTestSupport.laidOut;
import static com.prirara.voizcall.AppTestSupport.logIn;
import static com.prirara.voizcall.AppTestSupport.next;
import static com.prirara.voizcall.AppTestSupport.page;
import static com.prirara.voizcall.AppTestSupport.settle;
import static com.prirara.voizcall.AppTestSupport.tap;
import static com.prirara.voizcall.AppTestSupport.touch;
import static com.prirara.voizcall.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.android.billingclient.api.BillingClient;
import com.android.providers.contacts.ContactsProvider;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.prirara.voizcall.app.java.utility.database.DBManager;
import com.prirara.voizcall.app.java.utility.utils.Constants;
import com.prirara.voizcall.app.kotlin.activity.MainActivity;
import com.prirara.voizcall.ui.activitites.AddContactActivity;
import com.prirara.voizcall.ui.activitites.CallHistoryDetailActivity;
import com.prirara.voizcall.ui.activitites.CommonSettingFeatureActivity;
import com.prirara.voizcall.ui.activitites.ContactListActivity;
import com.prirara.voizcall.ui.activitites.SpeedDialActivity;
import com.prirara.voizcall.ui.fragments.AllCallHistoryFragment;
import com.prirara.voizcall.ui.fragments.AudioCallHistoryFragment;
import com.prirara.voizcall.ui.fragments.CallRecordingFragment;
import com.prirara.voizcall.ui.fragments.RecordDialogInternalFragment;
import com.prirara.voizcall.ui.fragments.VideoCallHistoryFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Runs under Robolectric so activities, dialogs, the media player and the contacts provider work
 * inside a JVM test.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest {
    private MainActivity main;
    /**
     * Opened once in setUp and shared by the seeding helper and the assertions, so both work on
     * the same tables the screens read.
     */
    private DBManager db;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        db = new DBManager(RuntimeEnvironment.getApplication()).open();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopStack();
    }

    /** A history row as a call writes it, secondsAgo before now. */
    private void call(String format, String number, int type, long secondsAgo) {
        // The timestamp is Unix seconds minus secondsAgo, so 3600 puts a row one hour back; the
        // type is stored as its string text, and the duration text is fixed for every row.
        db.insertData(format, number, String.valueOf(System.currentTimeMillis() / 1000 - secondsAgo), main == null
                ? RuntimeEnvironment.getApplication().getString(type) : main.getString(type), "0h 1m 5s ");
    }

    private RecyclerView audioLog() {
        ((ViewPager2) main.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        settle(200);
        return laidOut(page(main, AudioCallHistoryFragment.class).getView().findViewById(R.id.rl_call_history));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void callLogsShowOneRowPerNumberNewestFirstAndTheVideoLogIsBehindItsPurchase() throws Exception {
        AppTestSupport.addContact("Alice", "3003");
        // 3003 has audio calls 3600 s and 60 s ago and 4004 has one 120 s ago; grouped by number
        // and newest first, 3003 comes before 4004, and the video call stays off this log, giving
        // 2 rows.
        call("Audio", "3003", R.string.call_outgoing, 3600);
        call("Audio", "4004", R.string.call_missed, 120);
        call("Audio", "3003", R.string.call_incoming, 60);
        call("Video", "5005", R.string.call_outgoing, 30);
        main = logIn("1001", "secret");
        RecyclerView log = audioLog();
        assertEquals(2, log.getAdapter().getItemCount());
        View newest = log.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Alice", text(newest, R.id.txt_call_name));
        assertTrue(text(newest, R.id.txt_call_number).contains("3003"));
        assertTrue(text(log.findViewHolderForAdapterPosition(1).itemView, R.id.txt_call_number).contains("4004"));
        // 4004 matches no contact, so its name reads Unknown.
        assertEquals("Unknown", text(log.findViewHolderForAdapterPosition(1).itemView, R.id.txt_call_name));
        ((ViewPager2) page(main, AllCallHistoryFragment.class).getView().findViewById(R.id.pager)).setCurrentItem(1, false);
        // Page 1 of the inner pager is the video log, which shows its not-purchased panel because
        // no purchase was made.
        settle(200);
        View video = page(main, VideoCallHistoryFragment.class).getView();
        assertEquals(View.VISIBLE, video.findViewById(R.id.rl_video_call_not_purchase).getVisibility());
    }

    @Test
    public void rowActionsDeleteBlockAddToContactsAndDeleteAll() {
        // Newest first, row 0 is 4004 (30 s ago), row 1 is 3003 and row 2 is 5005.
        call("Audio", "5005", R.string.call_outgoing, 90);
        call("Audio", "3003", R.string.call_outgoing, 60);
        call("Audio", "4004", R.string.call_incoming, 30);
        main = logIn("1001", "secret");
        RecyclerView log = audioLog();
        log.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_call_dialog).performClick();
        // Block in the row menu stores 4004, read back from column 1 of the block list.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_block_contact).performClick();
        assertEquals("4004", db.fetchBlockListData().getString(1));

        log.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_call_dialog).performClick();
        // Add to contact passes the row's number in the AddContact extra.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_add_to_contact).performClick();
        AddContactActivity add = next(main, AddContactActivity.class);
        assertEquals("4004", add.getIntent().getStringExtra("AddContact"));

        log.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_call_dialog).performClick();
        // Deleting from the menu removes 4004's row, so the table goes from 3 rows to 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_delete).performClick();
        assertEquals(2, db.fetchCallHistoryData().getCount());
        // The list is laid out again because it changed; row 0 is now 3003, and deleting it leaves
        // only 5005.
        laidOut(log).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_call_dialog).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_delete).performClick();
        assertEquals(1, laidOut(log).getAdapter().getItemCount());
        assertTrue(text(log.findViewHolderForAdapterPosition(0).itemView, R.id.txt_call_number).contains("5005"));
        assertEquals(1, db.fetchCallHistoryData().getCount());

        // Delete all, once confirmed, empties the history table.
        page(main, AudioCallHistoryFragment.class).getView().findViewById(R.id.btn_delete_call_history).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_all_delete_yes).performClick();
        assertEquals(0, db.fetchCallHistoryData().getCount());
    }

    @Test
    public void historyDetailListsANumbersCallsDeletesOneAndClearsAll() {
        // Three calls from one number make one row in the audio log and three rows on its detail
        // screen.
        call("Audio", "3003", R.string.call_outgoing, 600);
        call("Audio", "3003", R.string.call_missed, 300);
        call("Audio", "3003", R.string.call_incoming, 60);
        main = logIn("1001", "secret");
        audioLog().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_call_history).performClick();
        CallHistoryDetailActivity detail = next(main, CallHistoryDetailActivity.class);
        RecyclerView rows = laidOut(detail.findViewById(R.id.rv_call_detail_history));
        assertEquals(3, rows.getAdapter().getItemCount());
        View first = rows.findViewHolderForAdapterPosition(0).itemView;
        ((SwipeRevealLayout) first.findViewById(R.id.swipeRevealLayout)).open(false);
        first.findViewById(R.id.ll_delete).performClick();
        first.findViewById(R.id.ll_delete).performClick();
        assertEquals(2, db.fetchCallHistoryDetailAllNumber("3003").getCount());

        // Clearing the number's history and confirming removes its remaining rows and finishes the
        // screen.
        detail.findViewById(R.id.img_clear_single_history).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_all_delete_yes).performClick();
        assertEquals(0, db.fetchCallHistoryDetailAllNumber("3003").getCount());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void recordingsAreListedPlayedAndDeletedBehindTheirPurchase() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Four small recording files named number_timestamp, three .wav and one .mp3, written
        // straight into the files dir.
        for (String name : new String[]{"3003_1700000000.wav", "4004_1700000100.wav", "5005_1700000200.wav", "6006_1700000300.mp3"}) {
            try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), name))) {
                out.write(new byte[44]);
            }
        }
        main = logIn("1001", "secret");
        View recordings = page(main, CallRecordingFragment.class).getView();
        // Before the purchase, the recordings tab shows its not-purchased panel.
        assertEquals(View.VISIBLE, recordings.findViewById(R.id.rl_recording_not_purchase).getVisibility());

        // Marks purchase_recording as bought; a new MainActivity is built so it reads the
        // purchase, and waitFor keeps checking Constants.isRecordingPurchase.
        BillingClient.setPurchasedForTest("purchase_recording");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the recording purchase", () -> Constants.isRecordingPurchase);
        View list = page(main, CallRecordingFragment.class).getView();
        RecyclerView rows = AppTestSupport.loaded(list, 4);
        for (String name : app.getFilesDir().list()) {
            // Registers each file with ShadowMediaPlayer as 40 × 60 × 1000 = 2,400,000 ms long,
            // which the seek bar max is checked against later.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(app.getFilesDir(), name).getPath()), new ShadowMediaPlayer.MediaInfo(40 * 60 * 1000, 0));
        }
        View pressed = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_recording);
        // A hand-built long press: down, a wait past both the tap and long-press timeouts, then
        // up, so the row takes a long click and not a tap.
        long down = SystemClock.uptimeMillis();
        pressed.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        settle(ViewConfiguration.getTapTimeout());
        settle(ViewConfiguration.getLongPressTimeout());
        pressed.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        settle(100);
        // The long press opens no player fragment, only a delete confirmation; confirming it
        // removes one file, 4 becomes 3.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("dialog"));
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_all_delete_yes).performClick();
        assertEquals(3, app.getFilesDir().list((dir, name) -> name.endsWith(".wav") || name.endsWith(".mp3")).length);

        View row = laidOut(rows).findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.ll_recording).performClick();
        settle(100);
        // A plain tap opens the player fragment tagged dialog, which shows the same date as the
        // row.
        RecordDialogInternalFragment player = (RecordDialogInternalFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals(text(row, R.id.txtDate), text(player.getView(), R.id.txt_date));
        ImageView playPause = player.getView().findViewById(R.id.img_play_pause);
        tap(playPause);
        // Play swaps the icon to ic_pause_blue once playback starts, and the second tap pauses and
        // brings back ic_play.
        waitFor("playing", () -> shadowOf(playPause.getDrawable()).getCreatedFromResId() == R.drawable.ic_pause_blue);
        assertEquals(40 * 60 * 1000, ((SeekBar) player.getView().findViewById(R.id.seekBar)).getMax());
        tap(playPause);
        assertEquals(R.drawable.ic_play, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        // Deleting all recordings and confirming leaves no .wav or .mp3 file.
        list.findViewById(R.id.img_delete_recordings).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_all_delete_yes).performClick();
        assertEquals(0, app.getFilesDir().list((dir, name) -> name.endsWith(".wav") || name.endsWith(".mp3")).length);
    }

    @Test
    public void blockListShowsTheBlockedNumbersAndUnblocks() {
        // Two numbers are blocked directly in the table; the BlockCallList screen lists both, and
        // the row delete removes one.
        db.insertBlockList("3003");
        db.insertBlockList("4004");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonSettingFeatureActivity.class).putExtra("screen_coming_from", "BlockCallList");
        CommonSettingFeatureActivity screen = Robolectric.buildActivity(CommonSettingFeatureActivity.class, intent).setup().get();
        settle(100);
        RecyclerView rows = laidOut(screen.findViewById(R.id.rv_blocklist));
        assertEquals(2, rows.getAdapter().getItemCount());
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgDelete).performClick();
        assertEquals(1, db.fetchBlockListData().getCount());
    }

    @Test
    public void speedDialSetsClearsAndKeepsSlotsAndTheKeypadUsesThem() {
        SpeedDialActivity speedDial = Robolectric.setupActivity(SpeedDialActivity.class);
        settle(100);
        RecyclerView grid = laidOut(speedDial.findViewById(R.id.rv_dial));
        // touch on slot 0 starts ContactListActivity for a result; receiveResult hands back the
        // Data number and Name the slot keeps.
        touch(speedDial, grid.findViewHolderForAdapterPosition(0).itemView);
        Intent picker = shadowOf(speedDial).getNextStartedActivityForResult().intent;
        assertEquals(ContactListActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(speedDial).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("Data", "3003").putExtra("Name", "Alice"));
        touch(speedDial, laidOut(grid).findViewHolderForAdapterPosition(1).itemView);
        picker = shadowOf(speedDial).getNextStartedActivityForResult().intent;
        shadowOf(speedDial).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("Data", "4004").putExtra("Name", "B"));
        laidOut(grid);
        assertEquals("Alice", text(grid.findViewHolderForAdapterPosition(0).itemView, R.id.txt_name));

        // Edit mode shows img_remove; removing slot 1 blanks its name.
        speedDial.findViewById(R.id.edit_txt).performClick();
        laidOut(grid);
        touch(speedDial, grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_remove));
        assertEquals("", text(laidOut(grid).findViewHolderForAdapterPosition(1).itemView, R.id.txt_name));
        speedDial.onBackPressed();
        // A new instance still shows Alice in slot 0, so slot assignments outlast the activity.
        SpeedDialActivity again = Robolectric.setupActivity(SpeedDialActivity.class);
        settle(100);
        assertEquals("Alice", text(laidOut(again.findViewById(R.id.rv_dial)).findViewHolderForAdapterPosition(0).itemView, R.id.txt_name));
        // The screen recreated behind the picker fills the slot that was tapped.
        ActivityController<SpeedDialActivity> rotated = Robolectric.buildActivity(SpeedDialActivity.class).setup();
        settle(100);
        touch(rotated.get(), laidOut(rotated.get().findViewById(R.id.rv_dial)).findViewHolderForAdapterPosition(2).itemView);
        // The request code is kept so the result can go to the recreated instance, which must
        // still match it to slot 2.
        int request = shadowOf(rotated.get()).getNextStartedActivityForResult().requestCode;
        rotated.recreate();
        shadowOf(rotated.get()).callOnActivityResult(request, Activity.RESULT_OK, new Intent().putExtra("Data", "5005").putExtra("Name", "Carl  Lee"));
        RecyclerView slots = laidOut(rotated.get().findViewById(R.id.rv_dial));
        assertEquals("Alice", text(slots.findViewHolderForAdapterPosition(0).itemView, R.id.txt_name));
        // A name with two spaces in a row comes back unchanged.
        assertEquals("Carl  Lee", text(slots.findViewHolderForAdapterPosition(2).itemView, R.id.txt_name));

        main = logIn("1001", "secret");
        ((ViewPager2) main.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        settle(100);
        // Holding 1 on the dial pad fills in slot 0's 3003 once the delay has passed
        // (settle(1100)); holding 2 finds slot 1 cleared and shows a toast instead.
        main.findViewById(R.id.button1).performLongClick();
        settle(1100);
        assertEquals("3003", ((TextView) main.findViewById(R.id.digitsText)).getText().toString());
        main.findViewById(R.id.button2).performLongClick();
        settle(1100);
        assertEquals("You've Not Set SpeedDial", ShadowToast.getTextOfLatestToast());
        assertFalse(((TextView) main.findViewById(R.id.digitsText)).getText().toString().contains("4004"));
        // A key held just before leaving the main screen finds no screen to answer.
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager2) left.get().findViewById(R.id.viewpager)).setCurrentItem(2, false);
        settle(100);
        left.get().findViewById(R.id.button2).performLongClick();
        // The screen is destroyed before the delayed handling runs; the later settle lets that
        // work run with no screen left, and the test passes only if nothing throws.
        left.pause().stop().destroy();
        settle(1100);
    }
}
