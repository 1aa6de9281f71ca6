/*
 * Immutable pair of a call ID and a number, both held as strings exactly as passed to the
 * constructor.
 */
package com.prirara.voizcall.app.java.utility.model;

/**
 * One row of the block list.
 */
public class BlockListModel {
    private final String callID;
    private final String callNumber;

    public BlockListModel(String callID, String callNumber) {
        this.callID = callID;
        this.callNumber = callNumber;
    }

    public String getCallID() {
        return callID;
    }

    public String getCallNumber() {
        return callNumber;
    }
}
