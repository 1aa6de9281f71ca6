/*
 * Exercises DBManager against Robolectric's SQLite. setUp inserts three calls with timestamps 100,
 * 200 and 300, in that order. The tests check the ordering of the full history and of one number's
 * rows, deletion by id, by number and of everything, and that the block list holds each number
 * only once.
 */
package com.prirara.voizcall.app.java.utility.database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {
    private DBManager db;

    @Before
    public void setUp() {
        db = new DBManager(RuntimeEnvironment.getApplication());
        db.open();
        // The argument order matches the columns read back: callFormat, callNumber, callTimestamp,
        // a call kind, then callDuration.
        db.insertData("Audio", "1001", "100", "Outgoing", "0h 0m 5s ");
        db.insertData("Video", "1002", "200", "Incoming", "0h 1m 0s ");
        db.insertData("Video", "1001", "300", "Declined", "0h 0m 0s ");
    }

    /**
     * getColumnIndexOrThrow makes a misspelled column name fail loudly instead of reading index
     * -1.
     */
    private static String column(Cursor cursor, String name) {
        return cursor.getString(cursor.getColumnIndexOrThrow(name));
    }

    @Test
    public void historyComesNewestFirstAndANumbersRowsOldestFirst() {
        // The first row is read without moveToFirst, so the fetch methods hand back cursors
        // already on their first row.
        Cursor all = db.fetchCallHistoryData();
        assertEquals(3, all.getCount());
        assertEquals("300", column(all, "callTimestamp"));
        all.moveToLast();
        assertEquals("100", column(all, "callTimestamp"));

        // Number 1001 has the Audio call at 100 and the Video call at 300. Audio comes first, so
        // these rows are oldest first.
        Cursor one = db.fetchCallHistoryDetailAllNumber("1001");
        assertEquals(2, one.getCount());
        assertEquals("Audio", column(one, "callFormat"));
        assertEquals("0h 0m 5s ", column(one, "callDuration"));
    }

    @Test
    public void deletesByIdByNumberAcrossFormatsAndAll() {
        Cursor newest = db.fetchCallHistoryData();
        // Deletes the newest row, the 1001 Video call at 300, which leaves the rows at 100 and
        // 200.
        db.delete(column(newest, "_id"));
        assertEquals(2, db.fetchCallHistoryData().getCount());
        db.insertData("Video", "1001", "400", "Outgoing", "0h 0m 1s ");
        // Removes the 1001 Audio row at 100 and the Video row just added at 400, so only 1002
        // remains.
        db.deleteSingleCallHistory("1001");
        Cursor left = db.fetchCallHistoryData();
        assertEquals(1, left.getCount());
        assertEquals("1002", column(left, "callNumber"));
        db.deleteCallHistory();
        assertEquals(0, db.fetchCallHistoryData().getCount());
    }

    @Test
    public void blockListKeepsEachNumberOnceAndDeletesById() {
        db.insertBlockList("5550100");
        db.insertBlockList("5550100");
        db.insertBlockList("5550101");
        // Reads through a newly opened manager, which shows the rows were stored and not merely
        // held by db. open() returns the manager, which allows the chained call.
        Cursor blocked = new DBManager(RuntimeEnvironment.getApplication()).open().fetchBlockListData();
        assertEquals(2, blocked.getCount());
        // Rows come back in insertion order, so the duplicate insert added no second row.
        assertEquals("5550100", column(blocked, "callNumber"));
        db.deleteBlockListNumber(column(blocked, "_id"));
        Cursor left = db.fetchBlockListData();
        assertEquals(1, left.getCount());
        assertEquals("5550101", column(left, "callNumber"));
    }
}
