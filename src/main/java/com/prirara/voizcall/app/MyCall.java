/*
 * Bridges one SIP call to the device's sound and to the call screen. onCallState reads the call
 * info once and posts it to the screen's handler when one exists. On disconnect it hands the call
 * to the dialer service, which logs missed calls and stops the call notification. onCallMediaState
 * walks the call's media list and wires each active stream. Audio is connected both ways through
 * the endpoint's sound devices. For video, the remote window and local preview are kept in fields,
 * which the screen reads after message 5.
 */
package com.prirara.voizcall.app;

import android.os.Message;

import com.prirara.voizcall.ui.activitites.CallActivity;

import com.prirara.voizcall.app.java.utility.backgroundservice.VoizCallDialerService;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AudDevManager;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.CallMediaInfoVector;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.VideoPreview;
import org.pjsip.pjsua2.VideoWindow;
import org.pjsip.pjsua2.pjmedia_type;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsua_call_media_status;

/**
 * A call of the app. State changes go to the call screen as message 2 with a CallInfo; once the
 * incoming video has a window, message 5 tells the screen to show it.
 */
public class MyCall extends Call {
    public VideoWindow vidWin;
    public VideoPreview vidPrev;

    public MyCall(Account acc, int callId) {
        super(acc, callId);
    }

    @Override
    public void onCallState(OnCallStateParam prm) {
        CallInfo info = getInfo();
        if (CallActivity.handler_ != null) {
            // The screen gets the same CallInfo snapshot that the disconnect check below uses.
            Message.obtain(CallActivity.handler_, 2, info).sendToTarget();
        }
        if (info.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
            VoizCallDialerService.onCallEnded(this, info);
        }
    }

    @Override
    public void onCallMediaState(OnCallMediaStateParam prm) {
        CallMediaInfoVector media = getInfo().getMedia();
        for (int i = 0; i < media.size(); i++) {
            CallMediaInfo mediaInfo = media.get(i);
            if (mediaInfo.getStatus() != pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE) {
                continue;
            }
            // The media index i is also the index passed to getAudioMedia. Capture goes into the
            // call and call audio goes to playback, so both sides are heard. Nothing is wired
            // while the endpoint is down.
            if (mediaInfo.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO && MyApp.ep != null) {
                AudDevManager devices = MyApp.ep.audDevManager();
                AudioMedia callAudio = getAudioMedia(i);
                devices.getCaptureDevMedia().startTransmit(callAudio);
                callAudio.startTransmit(devices.getPlaybackDevMedia());
            } else if (mediaInfo.getType() == pjmedia_type.PJMEDIA_TYPE_VIDEO && mediaInfo.getVideoIncomingWindowId() >= 0) {
                vidWin = new VideoWindow(mediaInfo.getVideoIncomingWindowId());
                vidPrev = new VideoPreview(mediaInfo.getVideoCapDev());
                if (CallActivity.handler_ != null) {
                    Message.obtain(CallActivity.handler_, 5).sendToTarget();
                }
            }
        }
    }
}
