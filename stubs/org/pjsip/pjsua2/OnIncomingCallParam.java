/*
 * Stand-in for pjsua2 (pjsip's Java API), which no registry here serves: the parameter of Account.onIncomingCall: the id to build the Call with.
 */
package org.pjsip.pjsua2;

public class OnIncomingCallParam {
    private final int callId;

    OnIncomingCallParam(int callId) {
        this.callId = callId;
    }

    public int getCallId() {
        return callId;
    }
}
