/*
 * Gathers the helpers the tests share. The screen helpers poll the started-activity queue that
 * Robolectric records and build the next activity from the matching intent. Time moves only
 * through settle, which runs the main looper, and pause, which first sleeps so other threads can
 * answer. The sipp scenarios run as external processes on loopback. Every process goes into
 * running, and stopStack destroys them, together with the purchase flags, the SIP account, the
 * endpoint and the call slots, so each test starts clean.
 */
package com.prirara.voizcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.android.billingclient.api.BillingClient;
import com.prirara.voizcall.app.MyCall;
import com.prirara.voizcall.app.java.utility.backgroundservice.VoizCallDialerService;
import com.prirara.voizcall.app.java.utility.utils.Constants;

import com.prirara.voizcall.app.kotlin.activity.MainActivity;
import com.prirara.voizcall.ui.activitites.LoginMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the host's part (starting the screens and services that the app starts),
 * the stubs/sip scenarios on loopback, and the teardown of the app's SIP stack between tests.
 */
final class AppTestSupport {
    /**
     * Every sipp process started; stopStack destroys them and clears the list.
     */
    private static final List<Process> running = new ArrayList<>();

    private AppTestSupport() {
    }

    /** The next started activity of the expected class, made and shown as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        return started(from, expected).get();
    }

    /** The same activity with its controller, to take it on through its lifecycle. */
    static <T extends Activity> ActivityController<T> started(Activity from, Class<T> expected) {
        Intent intent = null;
        // Polls up to 100 times with 50 ms pauses, about five seconds in all. Intents for other
        // classes are taken off the queue and dropped.
        for (int i = 0; i < 100 && intent == null; i++) {
            for (Intent started = shadowOf(from).getNextStartedActivity(); started != null && intent == null; started = shadowOf(from).getNextStartedActivity()) {
                if (started.getComponent() != null && expected.getName().equals(started.getComponent().getClassName())) {
                    intent = started;
                }
            }
            if (intent == null) {
                pause(50);
            }
        }
        assertNotNull("no " + expected.getSimpleName() + " started from " + from.getClass().getSimpleName(), intent);
        // setup takes the activity through create, start, resume and making it visible.
        ActivityController<T> activity = Robolectric.buildActivity(expected, intent).setup();
        settle(100);
        return activity;
    }

    /** Fills the login form and logs in; the dialer service starts as the program starts it. */
    static MainActivity logIn(String mobile, String password) {
        // Frames then run only as the clock moves, so looping animations can't keep idle() busy.
        ShadowChoreographer.setPaused(true);
        LoginMainActivity login = Robolectric.setupActivity(LoginMainActivity.class);
        ((EditText) login.findViewById(R.id.et_name)).setText("Alice");
        ((EditText) login.findViewById(R.id.et_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // Robolectric records the service start but does not run it, so the service is built here
        // from the same intent.
        Intent service = shadowOf(login.getApplication()).getNextStartedService();
        assertEquals(VoizCallDialerService.class.getName(), service.getComponent().getClassName());
        // Creating the service and starting it with start id 1 must come before MainActivity is
        // built, so the account exists when the screen looks for it.
        Robolectric.buildService(VoizCallDialerService.class, service).create().startCommand(0, 1);
        return next(login, MainActivity.class);
    }

    /** A contact with a name and a mobile number, as the system's contacts app would add it. */
    static void addContact(String name, String number) throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // A raw contact with no account type; the two data rows link to it by back reference to
        // operation 0.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null).build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name).build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
        RuntimeEnvironment.getApplication().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
    }

    /** A tap as a person makes it: ButterKnife's listeners take one tap per turn of the looper. */
    static void tap(View view) {
        settle(10);
        view.performClick();
        settle(10);
    }

    /**
     * A touch down and up at the middle of a view, through the activity as a finger gives it; it
     * waits first, so that two touches never make a double tap.
     */
    static void touch(Activity activity, View view) {
        // Waiting longer than the double-tap timeout keeps two touches in a row from being read as
        // a double tap.
        settle(ViewConfiguration.getDoubleTapTimeout() + 100);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Finds the middle in window coordinates: a view at (100, 200) that is 80 by 40 gives
        // (140, 220).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down at the same point, which makes a tap.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle(10);
    }

    /** The page of the main screen's pagers of the given type. */
    static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        // Only the activity's own fragment manager is searched, and the first fragment of the type
        // wins.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Dials the digits on the keypad tab of the main screen and picks the call type. */
    static void dial(MainActivity main, String digits, int callType) {
        ((ViewPager2) main.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        settle(100);
        for (char digit : digits.toCharArray()) {
            // Keypad buttons are looked up by the name "button" plus the digit, so '3' finds
            // button3.
            main.findViewById(main.getResources().getIdentifier("button" + digit, "id", main.getPackageName())).performClick();
        }
        main.findViewById(R.id.callbar_call).performClick();
        // callType is the id of the choice in the call-type dialog that the call button opens.
        ShadowDialog.getLatestDialog().findViewById(callType).performClick();
        settle(600);
    }

    /** The list (R.id.recyclerView) under root once its adapter holds the expected rows, laid out. */
    static RecyclerView loaded(View root, int expected) {
        RecyclerView list = root.findViewById(R.id.recyclerView);
        // The adapter must hold exactly the expected number of rows, not merely at least that
        // many.
        waitFor(expected + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == expected);
        return laidOut(list);
    }

    /** A list laid out so that its rows exist. */
    static RecyclerView laidOut(RecyclerView list) {
        // Uses 1000 px when the list has no width yet. A height spec of 0 means unspecified, and
        // the 3000 px layout height lets enough rows bind to be found by position.
        int width = list.getWidth() > 0 ? list.getWidth() : 1000;
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), 0);
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + width, list.getTop() + 3000);
        return list;
    }

    /** The registered receivers that pages (fragments) hold. */
    static long pageReceivers() {
        // Only receivers whose classes are nested in a Fragment subclass are counted; top-level
        // receiver classes are left out.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .map(wrapper -> wrapper.broadcastReceiver.getClass().getEnclosingClass())
                .filter(owner -> owner != null && Fragment.class.isAssignableFrom(owner)).count();
    }

    /** Lets the main looper run for the given time. */
    static void settle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for other threads (SIP answers) and lets the main looper run the same time. */
    static void pause(long millis) {
        try {
            // A real sleep lets the SIP threads work; the looper's clock then moves forward by the
            // same time.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        settle(millis);
    }

    /** Runs the main looper while SIP answers arrive, until the condition holds or 10 s pass. */
    static void waitFor(String what, BooleanSupplier condition) {
        // 200 tries of 50 ms each gives the ten-second limit.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            pause(50);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** The server scenario for one account, ending after the given number of dialogs. */
    static Process startServer(String user, String password, int dialogs) throws Exception {
        // Listens on 5060 for the given user and password; -m makes sipp exit after that many
        // dialogs.
        return start("server.xml", "-p", "5060", "-key", "user", user, "-key", "pass", password, "-m", String.valueOf(dialogs));
    }

    /** The caller scenario, calling user at the app's SIP port; args may set its display name. */
    static Process startCaller(String user, String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList("-p", "5070", "-s", user, "-m", "1"));
        command.addAll(Arrays.asList(args));
        command.add("127.0.0.1:5080");
        return start("caller.xml", command.toArray(new String[0]));
    }

    /** The SIP messages that a scenario sent and received. */
    static String messages(String scenario) throws java.io.IOException {
        return new String(java.nio.file.Files.readAllBytes(messagesFile(scenario).toPath()));
    }

    private static File messagesFile(String scenario) {
        return new File("target/sipp-" + scenario + "-messages.log");
    }

    private static Process start(String scenario, String... args) throws Exception {
        // Binds sipp to loopback, sets its timeout to 30 s, gives it no stdin, and traces every
        // message to the scenario's message file.
        List<String> command = new ArrayList<>(Arrays.asList("sipp", "-sf", new File("stubs/sip/" + scenario).getAbsolutePath(),
                "-i", "127.0.0.1", "-deadcall_wait", "0", "-timeout", "30s", "-nostdin",
                "-trace_msg", "-message_file", messagesFile(scenario).getAbsolutePath()));
        command.addAll(Arrays.asList(args));
        // The old trace is deleted so that messages() reads only this run.
        messagesFile(scenario).delete();
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(new File("target/sipp-" + scenario + ".log")).start();
        running.add(process);
        // Gives sipp time to bind its port before the app sends to it.
        Thread.sleep(300);
        return process;
    }

    static void stopStack() {
        // Calls the billing reset with no product names and clears both purchase flags, so no
        // purchase carries over to the next test.
        BillingClient.setPurchasedForTest();
        Constants.isVideoPurchase = false;
        Constants.isRecordingPurchase = false;
        for (Process process : running) {
            process.destroy();
        }
        running.clear();
        if (VoizCallDialerService.account != null) {
            VoizCallDialerService.account.shutdown();
            VoizCallDialerService.account = null;
        }
        // Deinitialises the app's SIP library between tests, after the account is shut down.
        VoizCallDialerService.app.deinit();
        // Slots are set to null rather than removed, so the list keeps its size and tests can
        // still index slots 0 and 1.
        for (int i = 0; i < VoizCallDialerService.listOfCalls.size(); i++) {
            VoizCallDialerService.listOfCalls.set(i, (MyCall) null);
        }
    }
}
