/*
 * Runs the call notification as a foreground service. The dialer service starts it for each
 * incoming call and stops it when the call ends. onStartCommand rebuilds the notification on every
 * start. A plain start adds an Answer action while the call is unanswered. That action restarts
 * this same service with ACTION_ANSWER, which answers the call held in the dialer service's slot
 * list and opens the call screen. The answered flags in Constant are the state shared with the
 * dialer service and the screen.
 */
package com.prirara.voizcall.app.java.service.callService;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.prirara.voizcall.R;
import com.prirara.voizcall.app.MyCall;
import com.prirara.voizcall.app.java.utility.backgroundservice.VoizCallDialerService;
import com.prirara.voizcall.app.java.utility.utils.Constant;
import com.prirara.voizcall.ui.activitites.CallActivity;

import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.pjsip_status_code;

/**
 * The ongoing-call notification, shown as a foreground service while a call runs. Its content
 * opens the call screen; its Answer action answers the ringing call and opens the screen already
 * connected.
 */
public class CallNotificationService extends Service {
    public static final String ACTION_ANSWER = "com.prirara.voizcall.ANSWER_CALL";
    private static final String CHANNEL_ID = "voizcall_calls";
    private static final int NOTIFICATION_ID = 2;

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.ongoing_call), NotificationManager.IMPORTANCE_HIGH));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both pending intents are immutable. FLAG_UPDATE_CURRENT refreshes the extras of an
        // existing one with the same request code.
        int flagsImmutable = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        Intent screen = new Intent(this, CallActivity.class).putExtra("action", "").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.sym_call_incoming)
                .setContentTitle(getString(R.string.ongoing_call))
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, screen, flagsImmutable));
        if (ACTION_ANSWER.equals(intent == null ? null : intent.getAction())) {
            answer();
            startActivity(screen);
        } else if (!Constant.isAnswered) {
            // Once isAnswered is set, later plain starts build the notification without the Answer
            // action.
            Intent answer = new Intent(this, CallNotificationService.class).setAction(ACTION_ANSWER);
            builder.addAction(android.R.drawable.sym_action_call, getString(R.string.answer),
                    PendingIntent.getService(this, 1, answer, flagsImmutable));
        }
        Notification notification = builder.build();
        // Called on every start, because from Android O the dialer service starts this one with
        // startForegroundService.
        startForeground(NOTIFICATION_ID, notification);
        return START_NOT_STICKY;
    }

    /** Answers the ringing call with 200 and tells the call screen that it was answered here. */
    private void answer() {
        // numberOfCall - 1 is the first call's slot. An incoming call sets numberOfCall to 1, so
        // this reads slot 0; max also maps a count of 0 to slot 0.
        MyCall call = VoizCallDialerService.listOfCalls.get(Math.max(0, VoizCallDialerService.numberOfCall - 1));
        if (call == null) {
            return;
        }
        try {
            CallOpParam prm = new CallOpParam();
            prm.setStatusCode(pjsip_status_code.PJSIP_SC_OK);
            call.answer(prm);
            // isAnswered keeps onCallEnded from logging this call as missed.
            Constant.isAnswered = true;
            Constant.isNotificationForHangup = true;
        } catch (Exception e) {
            Log.e("CallNotificationService", "Answer failed: " + e.getMessage());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
