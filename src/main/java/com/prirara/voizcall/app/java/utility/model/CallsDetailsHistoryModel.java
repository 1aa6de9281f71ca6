/*
 * Adds nothing to its parent: the constructor hands all six arguments to it unchanged, so it can
 * stand wherever a CallsHistoryModel is expected.
 */
package com.prirara.voizcall.app.java.utility.model;

/**
 * One call-history row of a number's detail screen; the same row as in the call logs.
 */
public class CallsDetailsHistoryModel extends CallsHistoryModel {
    public CallsDetailsHistoryModel(String callID, String callFormat, String callNumber, String callTimestamp, String callType, String callDuration) {
        super(callID, callFormat, callNumber, callTimestamp, callType, callDuration);
    }
}
