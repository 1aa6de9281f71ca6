/*
 * Runs calls end to end against sipp scenarios on loopback. It covers an outgoing audio call into
 * history, refusals, incoming calls that are answered, declined or missed, and in-call controls.
 * It also covers transfer, add, swap, merge and managing a conference, video and recording behind
 * purchases, and dialling from history with no account. Each test starts a server scenario, then
 * logs in through AppTestSupport.logIn, which sets main. After that it drives CallActivity and
 * reads the results from the views, the static call slots, the sipp message traces and the history
 * database. Audio and camera permissions are granted before each test, and stopStack clears the
 * static SIP state after it.
 */
package com.prirara.voizcall;

import static com.prirara.voizcall.AppTestSupport.laidOut;
import static com.prirara.voizcall.AppTestSupport.logIn;
import static com.prirara.voizcall.AppTestSupport.next;
import static com.prirara.voizcall.AppTestSupport.pause;
import static com.prirara.voizcall.AppTestSupport.settle;
import static com.prirara.voizcall.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import android.database.Cursor;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.android.billingclient.api.BillingClient;

import com.prirara.voizcall.app.java.utility.backgroundservice.VoizCallDialerService;
import com.prirara.voizcall.app.java.utility.database.DBManager;
import com.prirara.voizcall.app.java.utility.dialpad.DtmfDialogFragment;
import com.prirara.voizcall.app.java.utility.utils.Constants;
import com.prirara.voizcall.app.kotlin.activity.MainActivity;
import com.prirara.voizcall.ui.activitites.CallActivity;
import com.prirara.voizcall.ui.activitites.ManageConferenceCallActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.pjmedia_dir;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsua_call_media_status;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {
    /**
     * Set by each test through logIn; dialFromKeypad and connectedCall read it.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        AppTestSupport.stopStack();
    }

    /** Dials the digits on the keypad tab and picks the call type. */
    private CallActivity dialFromKeypad(String digits, int callType) {
        AppTestSupport.dial(main, digits, callType);
        return next(main, CallActivity.class);
    }

    /** The state of the audio of the call in the slot. */
    private static int audioStatus(int slot) {
        // A slot is an index into the service's static list; media 0 is the call's audio and media
        // 1 its video.
        return VoizCallDialerService.listOfCalls.get(slot).getInfo().getMedia().get(0).getStatus();
    }

    private static String shown(CallActivity call, int id) {
        return ((TextView) call.findViewById(id)).getText().toString();
    }

    @Test
    public void audioCallFromTheKeypadConnectsAndHangsUpIntoHistory() throws Exception {
        // Two dialogs, the registration and the call, so the scenario exits once the call's BYE is
        // answered.
        Process server = AppTestSupport.startServer("11001", "secret", 2);
        main = logIn("1001", "secret");
        AppTestSupport.dial(main, "3003", R.id.rl_audio_call_selection);
        ActivityController<CallActivity> screen = AppTestSupport.started(main, CallActivity.class);
        CallActivity call = screen.get();
        // SIP answers arrive on other threads, so the state is polled instead of read once.
        waitFor("Connected", () -> shown(call, R.id.txt_call_state).equals("Connected"));
        call.findViewById(R.id.img_hangup_in_call).performClick();
        assertTrue("the server saw no BYE", server.waitFor(10, TimeUnit.SECONDS));
        assertEquals(0, server.exitValue());
        // The call's timer ends with the screen.
        screen.pause().stop().destroy();
        pause(100);
        String time = shown(call, R.id.txt_call_timer_audio);
        pause(1500);
        assertEquals(time, shown(call, R.id.txt_call_timer_audio));
        // The call left exactly one history row, with its format, number and direction.
        Cursor history = new DBManager(call).open().fetchCallHistoryData();
        assertEquals(1, history.getCount());
        assertEquals("Audio", history.getString(history.getColumnIndexOrThrow("callFormat")));
        assertEquals("3003", history.getString(history.getColumnIndexOrThrow("callNumber")));
        assertEquals(call.getString(R.string.call_outgoing), history.getString(history.getColumnIndexOrThrow("callType")));
    }

    /** A connected outgoing audio call to 3003 on the keypad. */
    private CallActivity connectedCall() {
        CallActivity call = dialFromKeypad("3003", R.id.rl_audio_call_selection);
        waitFor("Connected", () -> shown(call, R.id.txt_call_state).equals("Connected"));
        return call;
    }

    /** Taps the control, and picks the number in the contact picker that it opens. */
    private static void pickIn(CallActivity call, int control, String number) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        call.findViewById(control).performClick();
        Intent picker = shadowOf(call).getNextStartedActivityForResult().intent;
        shadowOf(call).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("Data", number));
    }

    private static String column(Cursor cursor, String name) {
        return cursor.getString(cursor.getColumnIndexOrThrow(name));
    }

    @Test
    public void ownNumberAndNoNetworkAreRefusedWithToasts() throws Exception {
        AppTestSupport.startServer("11001", "secret", 1);
        main = logIn("1001", "secret");
        // 11001 is the logged-in account itself, so the dial is refused.
        AppTestSupport.dial(main, "11001", R.id.rl_audio_call_selection);
        assertEquals("You can't call own number", ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, dialling is refused before any SIP traffic.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppTestSupport.dial(main, "3003", R.id.rl_audio_call_selection);
        assertEquals(main.getString(R.string.please_check_internet_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void incomingCallsAreAnsweredDeclinedOrMissed() throws Exception {
        AppTestSupport.startServer("11001", "secret", 1);
        main = logIn("1001", "secret");
        DBManager db = new DBManager(main).open();

        // The display header is set to "2002" for the first incoming call.
        Process caller = AppTestSupport.startCaller("11001", "-set", "display", "\"2002\" ");
        CallActivity accepted = next(main, CallActivity.class);
        assertEquals(View.VISIBLE, accepted.findViewById(R.id.rl_incoming_call).getVisibility());
        accepted.findViewById(R.id.rl_incoming_accept).performClick();
        waitFor("Connected", () -> shown(accepted, R.id.txt_call_state).equals("Connected"));
        accepted.findViewById(R.id.img_hangup_in_call).performClick();
        assertTrue(caller.waitFor(10, TimeUnit.SECONDS));
        assertEquals(0, caller.exitValue());

        caller = AppTestSupport.startCaller("11001");
        CallActivity declined = next(main, CallActivity.class);
        assertEquals(View.VISIBLE, declined.findViewById(R.id.rl_incoming_call).getVisibility());
        declined.findViewById(R.id.rl_incoming_decline).performClick();
        assertTrue(caller.waitFor(10, TimeUnit.SECONDS));
        // A decline answers the INVITE with 486 Busy Here.
        assertTrue(AppTestSupport.messages("caller.xml").contains("SIP/2.0 486"));
        Cursor history = db.fetchCallHistoryData();
        assertEquals(main.getString(R.string.call_decline), column(history, "callType"));
        assertEquals("2002", column(history, "callNumber"));

        caller = AppTestSupport.startCaller("11001");
        // The third call is left unanswered; the caller ends on its own, and the history row is
        // written later, so it is polled.
        next(main, CallActivity.class);
        assertTrue(caller.waitFor(10, TimeUnit.SECONDS));
        assertEquals(0, caller.exitValue());
        waitFor("the missed row", () -> main.getString(R.string.call_missed).equals(column(db.fetchCallHistoryData(), "callType")));
    }

    @Test
    public void inCallControlsMuteSpeakerHoldAndSendDigits() throws Exception {
        Process server = AppTestSupport.startServer("11001", "secret", 2);
        main = logIn("1001", "secret");
        CallActivity call = connectedCall();
        AudioManager audio = (AudioManager) call.getSystemService(Context.AUDIO_SERVICE);
        call.findViewById(R.id.img_mute_in_call).performClick();
        assertTrue(audio.isMicrophoneMute());
        call.findViewById(R.id.img_speaker_in_call).performClick();
        assertTrue(audio.isSpeakerphoneOn());

        call.findViewById(R.id.img_hold_in_call).performClick();
        // Hold shows on slot 0 as a local hold, and the button's label turns to Resume.
        waitFor("hold", () -> audioStatus(0) == pjsua_call_media_status.PJSUA_CALL_MEDIA_LOCAL_HOLD);
        assertEquals("Resume", shown(call, R.id.txt_hold_in_call));
        call.findViewById(R.id.img_hold_in_call).performClick();
        waitFor("resume", () -> audioStatus(0) == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE);
        assertEquals("Hold", shown(call, R.id.txt_hold_in_call));

        call.findViewById(R.id.img_keypad_in_call).performClick();
        settle(100);
        // The in-call keypad opens as a dialog fragment with the tag "dialog".
        DtmfDialogFragment pad = (DtmfDialogFragment) call.getSupportFragmentManager().findFragmentByTag("dialog");
        pad.getView().findViewById(R.id.button5).performClick();
        call.findViewById(R.id.img_hangup_in_call).performClick();
        assertTrue(server.waitFor(10, TimeUnit.SECONDS));
        String messages = AppTestSupport.messages("server.xml");
        // The hold offer carries a=sendonly. Digit 5 goes out as a SIP INFO whose Signal is
        // ToneGenerator's DTMF 5 constant.
        assertTrue(messages.contains("a=sendonly"));
        assertTrue(messages.matches("(?s).*INFO sip:.*Signal=" + ToneGenerator.TONE_DTMF_5 + ".*"));
    }

    @Test
    public void transferSendsReferToThePickedNumber() throws Exception {
        AppTestSupport.startServer("11001", "secret", 2);
        main = logIn("1001", "secret");
        pickIn(connectedCall(), R.id.ll_transfer_in_call, "4004");
        // The REFER is written to the server's trace from another thread, so the trace is re-read
        // until it appears.
        waitFor("the REFER", () -> {
            try {
                return AppTestSupport.messages("server.xml").contains("Refer-To: <sip:4004@127.0.0.1:5060>");
            } catch (java.io.IOException e) {
                return false;
            }
        });
    }

    @Test
    public void addCallPlacesASecondCallSwapsAndMergeJoinsThem() throws Exception {
        // Three dialogs: the registration and two calls.
        AppTestSupport.startServer("11001", "secret", 3);
        main = logIn("1001", "secret");
        CallActivity call = connectedCall();
        // Adding the number already in the call is refused with a toast.
        pickIn(call, R.id.img_add_call_in_call, "3003");
        assertEquals("You can't call the same number", ShadowToast.getTextOfLatestToast());
        pickIn(call, R.id.img_add_call_in_call, "4004");
        waitFor("the second call", () -> VoizCallDialerService.listOfCalls.get(1) != null
                && VoizCallDialerService.listOfCalls.get(1).getInfo().getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED);
        // While the second call is active, the hold line shows the first call's number.
        assertEquals("3003", shown(call, R.id.txt_caller_hold_number));
        // With two calls, the add-call control changes to merge.
        assertEquals(call.getString(R.string.incall_merge), shown(call, R.id.txt_add_call_in_call));
        waitFor("the first call held", () -> audioStatus(0) == pjsua_call_media_status.PJSUA_CALL_MEDIA_LOCAL_HOLD);
        // Swap exchanges the calls, so 4004 is now the one held, in slot 1.
        call.findViewById(R.id.rlSwapBtn).performClick();
        assertEquals("4004", shown(call, R.id.txt_caller_hold_number));
        waitFor("the added call held", () -> audioStatus(1) == pjsua_call_media_status.PJSUA_CALL_MEDIA_LOCAL_HOLD);
        // The same control now merges the two calls into a conference.
        call.findViewById(R.id.img_add_call_in_call).performClick();
        waitFor("the conference", () -> VoizCallDialerService.isConferenceCallRunning);
        settle(1600);
        assertEquals(call.getString(R.string.conference_call), shown(call, R.id.txt_caller_number));
        // Reads AudioMedia's private sinks set to check that call 0's audio is sent to call 1's.
        Field sinks = AudioMedia.class.getDeclaredField("sinks");
        sinks.setAccessible(true);
        assertTrue(((Set<?>) sinks.get(VoizCallDialerService.listOfCalls.get(0).getAudioMedia(0))).contains(VoizCallDialerService.listOfCalls.get(1).getAudioMedia(0)));
        assertEquals(View.VISIBLE, call.findViewById(R.id.btn_manage_conference).getVisibility());

        call.findViewById(R.id.btn_manage_conference).performClick();
        Intent manage = shadowOf(call).getNextStartedActivityForResult().intent;
        ManageConferenceCallActivity parties = Robolectric.buildActivity(ManageConferenceCallActivity.class, manage).setup().get();
        RecyclerView rows = laidOut(parties.findViewById(R.id.recyclerView));
        // Hangs up row 1. Robolectric delivers no result between these activities, so the test
        // passes it back to the call screen.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_hangup_call).performClick();
        assertEquals(1, shadowOf(parties).getResultIntent().getIntExtra("CALLER_POSITION", -1));
        shadowOf(call).receiveResult(manage, shadowOf(parties).getResultCode(), shadowOf(parties).getResultIntent());
        // Only the dropped party's slot is cleared; slot 0 stays confirmed.
        waitFor("the dropped party", () -> VoizCallDialerService.listOfCalls.get(1) == null);
        assertEquals(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, VoizCallDialerService.listOfCalls.get(0).getInfo().getState());
    }

    @Test
    public void videoCallIsBehindItsPurchaseAndSwitchesCameraAndTurnsItOff() throws Exception {
        AppTestSupport.startServer("11001", "secret", 2);
        main = logIn("1001", "secret");
        // Without the purchase, choosing video moves the pager to item 3 and starts no call.
        AppTestSupport.dial(main, "3", R.id.rl_video_call_selection);
        assertEquals(3, ((ViewPager2) main.findViewById(R.id.viewpager)).getCurrentItem());

        BillingClient.setPurchasedForTest("purchase_video_call");
        // A new main screen queries the purchases again and sets the flag.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the video purchase", () -> Constants.isVideoPurchase);
        AppTestSupport.dial(main, "3003", R.id.rl_video_call_selection);
        ActivityController<CallActivity> screen = AppTestSupport.started(main, CallActivity.class);
        CallActivity call = screen.get();
        waitFor("Connected", () -> shown(call, R.id.txt_call_state).equals("Connected") || call.findViewById(R.id.ll_video_call).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, call.findViewById(R.id.ll_video_call).getVisibility());
        call.findViewById(R.id.btn_switch_camera).performClick();
        call.findViewById(R.id.img_enable_disable_camera).performClick();
        CallMediaInfo video = VoizCallDialerService.listOfCalls.get(0).getInfo().getMedia().get(1);
        // After the camera switch the capture device is 2. With the camera off, the video only
        // decodes.
        assertEquals(2, video.getVideoCapDev());
        assertEquals(pjmedia_dir.PJMEDIA_DIR_DECODING, video.getDir());

        // The far video's surface comes and goes; the call's timers end with the screen.
        Set<Thread> timers = timerThreads();
        TextureView.SurfaceTextureListener far = ((TextureView) call.findViewById(R.id.surface_incoming_video)).getSurfaceTextureListener();
        far.onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        pause(200);
        // The second availability of the surface starts its timer, which shows as a new Timer
        // thread.
        far.onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        waitFor("the surface's timer", () -> !timers.containsAll(timerThreads()));
        screen.pause().stop().destroy();
        // Destroying the screen must cancel every new Timer, leaving only the snapshot's threads.
        waitFor("the timers cancelled", () -> timers.containsAll(timerThreads()));
    }

    /** The live threads of java.util.Timer. */
    private static Set<Thread> timerThreads() {
        Set<Thread> threads = new java.util.HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.isAlive() && thread.getName().startsWith("Timer-")) {
                threads.add(thread);
            }
        }
        return threads;
    }

    @Test
    public void recordingIsBehindItsPurchaseAndWritesAWavFile() throws Exception {
        BillingClient.setPurchasedForTest("purchase_recording");
        AppTestSupport.startServer("11001", "secret", 2);
        main = logIn("1001", "secret");
        waitFor("the recording purchase", () -> Constants.isRecordingPurchase);
        CallActivity call = connectedCall();
        call.findViewById(R.id.img_recording_in_call).performClick();
        // The recording is named after the number plus digits, with a .wav ending, in the app's
        // files directory; exactly one must exist.
        File[] recordings = call.getFilesDir().listFiles((dir, name) -> name.matches("3003_\\d+\\.wav"));
        assertEquals(1, recordings.length);
        pause(300);
        // Tapping the recording animation stops the recording.
        call.findViewById(R.id.lottie_call_recording).performClick();
        byte[] wav = java.nio.file.Files.readAllBytes(recordings[0].toPath());
        // A WAV file starts with RIFF and has WAVE at offset 8. More than 44 bytes means audio
        // data follows the usual header.
        assertEquals("RIFF", new String(wav, 0, 4));
        assertEquals("WAVE", new String(wav, 8, 4));
        assertTrue(wav.length > 44);
    }

    @Test
    public void withNoAccountYetACallFromTheHistoryRegistersAndDials() throws Exception {
        Process server = AppTestSupport.startServer("11001", "secret", 7);
        main = logIn("1001", "secret");
        pause(1000);
        // The account is removed so that the call from history has to register again first.
        VoizCallDialerService.account.shutdown();
        VoizCallDialerService.account = null;
        // Adds an outgoing audio call to 3003, with its time in seconds.
        new DBManager(main).open().insertData("Audio", "3003", String.valueOf(System.currentTimeMillis() / 1000), main.getString(R.string.call_outgoing), "0h 0m 5s ");
        // The refresh broadcast makes the history page reload its rows.
        main.sendBroadcast(new Intent("com.prirara.voizcallcall.refresh"));
        ((ViewPager2) main.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        settle(300);
        RecyclerView rows = laidOut(main.findViewById(R.id.rl_call_history));
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_call_dialog).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_call_from_history).performClick();
        CallActivity call = next(main, CallActivity.class);
        waitFor("Connected", () -> shown(call, R.id.txt_call_state).equals("Connected"));
        assertTrue(VoizCallDialerService.account.isValid());
        // The screen, opened with no action, sets the call up once: an added call starts no timer.
        Set<Thread> timers = timerThreads();
        pickIn(call, R.id.img_add_call_in_call, "4004");
        waitFor("the second call", () -> VoizCallDialerService.listOfCalls.get(1) != null
                && VoizCallDialerService.listOfCalls.get(1).getInfo().getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED);
        pause(500);
        assertTrue(timers.containsAll(timerThreads()));
    }
}
