/*
 * Immutable record of one call whose values all stay strings, so readers parse the timestamp and
 * duration themselves.
 */
package com.prirara.voizcall.app.java.utility.model;

/**
 * One call-history row as stored: the format is Audio or Video, the timestamp is epoch seconds.
 */
public class CallsHistoryModel {
    private final String callID;
    private final String callNumber;
    private final String callTimestamp;
    private final String callType;
    private final String callDuration;

    /**
     * Stores the ID, number, timestamp, type and duration as given; no value is checked or
     * converted.
     */
    public CallsHistoryModel(String callID, String callFormat, String callNumber, String callTimestamp, String callType, String callDuration) {
        this.callID = callID;
        this.callNumber = callNumber;
        this.callTimestamp = callTimestamp;
        this.callType = callType;
        this.callDuration = callDuration;
    }

    public String getCallID() {
        return callID;
    }

    public String getCallNumber() {
        return callNumber;
    }

    /**
     * Returned as the stored text; turning it into a date is left to the caller.
     */
    public String getCallTimestamp() {
        return callTimestamp;
    }

    public String getCallType() {
        return callType;
    }

    public String getCallDuration() {
        return callDuration;
    }
}
