package com.prirara.voizcall;

import static com.prirara.voizcall.AppTestSupport.logIn;
import static com.prirara.voizcall.AppTestSupport.next;
import static com.prirara.voizcall.AppTestSupport.settle;
import static com.prirara.voizcall.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.database.Cursor;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.prirara.voizcall.app.java.utility.database.DBManager;
import com.prirara.voizcall.app.kotlin.activity.MainActivity;
import com.prirara.voizcall.ui.activitites.CallActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {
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
        ((ViewPager2) main.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        settle(100);
        for (char digit : digits.toCharArray()) {
            main.findViewById(main.getResources().getIdentifier("button" + digit, "id", main.getPackageName())).performClick();
        }
        main.findViewById(R.id.callbar_call).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(callType).performClick();
        settle(600);
        return next(main, CallActivity.class);
    }

    private static String shown(CallActivity call, int id) {
        return ((TextView) call.findViewById(id)).getText().toString();
    }

    @Test
    public void audioCallFromTheKeypadConnectsAndHangsUpIntoHistory() throws Exception {
        Process server = AppTestSupport.startServer("11001", "secret", 2);
        main = logIn("1001", "secret");
        CallActivity call = dialFromKeypad("3003", R.id.rl_audio_call_selection);
        waitFor("Connected", () -> shown(call, R.id.txt_call_state).equals("Connected"));
        call.findViewById(R.id.img_hangup_in_call).performClick();
        assertTrue("the server saw no BYE", server.waitFor(10, TimeUnit.SECONDS));
        assertEquals(0, server.exitValue());
        Cursor history = new DBManager(call).open().fetchCallHistoryData();
        assertEquals(1, history.getCount());
        assertEquals("Audio", history.getString(history.getColumnIndexOrThrow("callFormat")));
        assertEquals("3003", history.getString(history.getColumnIndexOrThrow("callNumber")));
        assertEquals(call.getString(R.string.call_outgoing), history.getString(history.getColumnIndexOrThrow("callType")));
    }
}
