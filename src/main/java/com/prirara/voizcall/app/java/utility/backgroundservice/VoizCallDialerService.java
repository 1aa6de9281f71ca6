/*
 * Keeps a foreground service alive that owns the SIP endpoint and the account registration, and
 * routes incoming and ended calls. onStartCommand starts the endpoint once and registers or
 * updates the account from the stored login. The account's incoming-call callback lands in
 * onIncomingCall, which resets the shared slots, sends 180 Ringing and opens both the call screen
 * and the call notification service. When a call disconnects, MyCall reports to onCallEnded, which
 * logs missed calls and stops that notification service. appContext, set in onCreate, is needed by
 * both static callbacks.
 */
package com.prirara.voizcall.app.java.utility.backgroundservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.prirara.voizcall.R;
import com.prirara.voizcall.app.MyAccount;
import com.prirara.voizcall.app.MyApp;
import com.prirara.voizcall.app.MyCall;
import com.prirara.voizcall.app.java.service.callService.CallNotificationService;
import com.prirara.voizcall.app.java.utility.database.DBManager;
import com.prirara.voizcall.app.java.utility.utils.Constant;
import com.prirara.voizcall.app.java.utility.utils.PrefManager;
import com.prirara.voizcall.ui.activitites.CallActivity;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.pjsip_role_e;
import org.pjsip.pjsua2.pjsip_status_code;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The foreground service that keeps the SIP stack up while the user is logged in: it starts the
 * endpoint, registers the stored account, and takes the incoming calls. Its statics are the call
 * slots that the call screens share: the first call sits at numberOfCall - 1 and an added call at
 * numberOfCall; slots are set to null, never removed.
 */
public class VoizCallDialerService extends Service {
    private static final String TAG = "VoizCallDialerService";
    private static final String CHANNEL_ID = "voizcall_service";
    private static final int NOTIFICATION_ID = 1;
    /**
     * listOfCalls is pre-filled with this many nulls, so set works for indexes 0 to 9 without
     * adding.
     */
    private static final int CALL_SLOTS = 10;

    public static final List<MyCall> listOfCalls = new ArrayList<>(Collections.nCopies(CALL_SLOTS, null));
    public static int numberOfCall = 0;
    public static MyAccount account;
    public static AccountConfig accCfg;
    public static final MyApp app = new MyApp();
    /** The SIP server's port, as the stored settings give it. */
    public static int port = 5060;
    public static boolean isConferenceCallRunning = false;
    public static String generateConferenceCallUser = "";
    private static Context appContext;

    /** Registers the calling thread with the SIP library when it is not yet known to it. */
    public static void checkThread() {
        // Library calls from a thread that pjsua2 did not create must follow this registration.
        if (MyApp.ep != null && !MyApp.ep.libIsThreadRegistered()) {
            MyApp.ep.libRegisterThread(Thread.currentThread().getName());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so the static callbacks can start activities and services once the service
        // exists.
        appContext = getApplicationContext();
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.sym_action_call)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.service_running))
                .setOngoing(true)
                .build();
        startForeground(NOTIFICATION_ID, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // init returns at once when the endpoint already exists, so a repeated start only
            // re-registers the account.
            app.init(getResources().getInteger(R.integer.sip_local_port));
            registerStoredAccount(new PrefManager(this));
        } catch (Exception e) {
            Log.e(TAG, "SIP start failed: " + e.getMessage());
        }
        // START_STICKY asks the system to recreate the service after it is killed, which brings
        // the endpoint up again.
        return START_STICKY;
    }

    /** The account of the stored credentials, set up as MainActivity sets it up when it has none. */
    private static void registerStoredAccount(PrefManager prefManager) throws Exception {
        if (!prefManager.isLoggedIn()) {
            return;
        }
        HashMap<String, String> credential = prefManager.getPjsipCredential();
        String domain = credential.get("serverIP");
        String userName = credential.get("serverUserNumber");
        if (domain == null || userName == null) {
            return;
        }
        // The port goes into the id URI, the registrar and the proxy alike. With user 1001, domain
        // host and port 5060, the id is sip:1001@host:5060 and the registrar is sip:host:5060.
        port = prefManager.getPortNumber(appContext);
        Constant.globalHostName = domain;
        String registrar = "sip:" + domain + ":" + port;
        accCfg = new AccountConfig();
        accCfg.setIdUri("sip:" + userName + "@" + domain + ":" + port);
        accCfg.getRegConfig().setRegistrarUri(registrar);
        // Realm * lets these credentials answer any realm's challenge. Data type 0 means the
        // password is stored as plain text.
        accCfg.getSipConfig().getAuthCreds().add(new AuthCredInfo("Digest", "*", userName, 0, credential.get("serverUserPassword")));
        accCfg.getSipConfig().getProxies().add(registrar);
        // All values are in seconds. A failed registration is retried after 3 seconds and then
        // about every 10. A 65-second registration is refreshed 10 seconds before it expires.
        accCfg.getRegConfig().setFirstRetryIntervalSec(3);
        accCfg.getRegConfig().setRetryIntervalSec(10);
        accCfg.getRegConfig().setRandomRetryIntervalSec(7);
        accCfg.getRegConfig().setTimeoutSec(65);
        accCfg.getRegConfig().setDelayBeforeRefreshSec(10);
        accCfg.getNatConfig().setIceEnabled(false);
        // A valid existing account is updated in place rather than created again. addAcc yields
        // null when creation fails, so account can stay null.
        if (account != null && account.isValid()) {
            account.modify(accCfg);
        } else {
            account = app.addAcc(accCfg);
        }
    }

    /** An incoming call takes slot 0, rings, and opens the call screen. */
    public static void onIncomingCall(MyCall call) {
        // Every slot is cleared first, so an incoming call drops any earlier or added call. A
        // count of 1 puts this call at the first-call slot, numberOfCall - 1 = 0.
        for (int i = 0; i < listOfCalls.size(); i++) {
            listOfCalls.set(i, null);
        }
        listOfCalls.set(0, call);
        numberOfCall = 1;
        isConferenceCallRunning = false;
        Constant.isAnswered = false;
        try {
            CallOpParam ringing = new CallOpParam();
            ringing.setStatusCode(pjsip_status_code.PJSIP_SC_RINGING);
            // 180 Ringing leaves the call unanswered; the 200 comes later, for example from the
            // notification's Answer action.
            call.answer(ringing);
        } catch (Exception e) {
            Log.e(TAG, "Ringing failed: " + e.getMessage());
        }
        // The screen gets the caller's user part as the number, for example 1001 from
        // sip:1001@host.
        Intent screen = new Intent(appContext, CallActivity.class)
                .putExtra("caller_number", userOf(call.getInfo().getRemoteUri()))
                .putExtra("action", "")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(screen);
        Intent notification = new Intent(appContext, CallNotificationService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a start from the background must use startForegroundService; the
            // notification service then calls startForeground itself.
            appContext.startForegroundService(notification);
        } else {
            appContext.startService(notification);
        }
    }

    /** An incoming call that the caller gave up before it was answered goes to history as missed. */
    public static void onCallEnded(MyCall call, CallInfo info) {
        if (appContext == null) {
            return;
        }
        int code = info.getLastStatusCode();
        // Only a call this side received (UAS) counts as missed. It must be unanswered and must
        // have ended with 487 Request Terminated or 408 Request Timeout; any other ending is not
        // logged.
        if (info.getRole() == pjsip_role_e.PJSIP_ROLE_UAS && !Constant.isAnswered
                && (code == pjsip_status_code.PJSIP_SC_REQUEST_TERMINATED || code == pjsip_status_code.PJSIP_SC_REQUEST_TIMEOUT)) {
            DBManager dbManager = new DBManager(appContext);
            dbManager.open();
            // The format is Video when the remote side has video streams. The timestamp is in Unix
            // seconds, and the duration is a fixed zero.
            dbManager.insertData(info.getRemVideoCount() > 0 ? "Video" : "Audio", userOf(info.getRemoteUri()),
                    String.valueOf(System.currentTimeMillis() / 1000), appContext.getString(R.string.call_missed), "0h 0m 0s ");
            appContext.sendBroadcast(new Intent("com.prirara.voizcallcall.refresh"));
        }
        // Runs for every disconnect, missed or not, so the call notification always goes away.
        appContext.stopService(new Intent(appContext, CallNotificationService.class));
    }

    /** The user part of a SIP address: "1001" <sip:1001@host> gives 1001. */
    private static String userOf(String remoteUri) {
        // Adding 4 skips the "sip:" prefix. The user part runs up to '@', which must be present,
        // or substring throws.
        String rest = remoteUri.substring(remoteUri.indexOf("sip:") + 4);
        return rest.substring(0, rest.indexOf('@'));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
