package com.prirara.voizcall.app;

import com.prirara.voizcall.app.java.utility.backgroundservice.VoizCallDialerService;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.OnIncomingCallParam;

/**
 * The app's SIP account: it hands incoming calls to the dialer service.
 */
public class MyAccount extends Account {
    @Override
    public void onIncomingCall(OnIncomingCallParam prm) {
        VoizCallDialerService.onIncomingCall(new MyCall(this, prm.getCallId()));
    }
}
