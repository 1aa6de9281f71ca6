/*
 * Stores call history and block-list rows in one SQLite database behind a shared open helper. A
 * caller constructs an instance and calls open, which gets a writable database from that helper.
 * Only then can it insert, query or delete. Every other method uses the database field that open
 * sets, so open must come first.
 */
package com.prirara.voizcall.app.java.utility.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own store: the call history and the block list. Every instance shares one helper on
 * the application context, so instances are cheap and need no closing. A fetch returns its cursor
 * already on the first row.
 */
public class DBManager {
    private static final String DB_NAME = "voizcall.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_CALL_HISTORY = "call_history";
    private static final String TABLE_BLOCK_LIST = "block_list";
    private static final String ID = "_id";
    private static final String CALL_FORMAT = "callFormat";
    private static final String CALL_NUMBER = "callNumber";
    private static final String CALL_TIMESTAMP = "callTimestamp";
    private static final String CALL_TYPE = "callType";
    private static final String CALL_DURATION = "callDuration";

    /**
     * Shared by all instances, and rebuilt only when the application context differs from the one
     * it was built with.
     */
    private static DatabaseHelper helper;
    private static Context helperContext;
    private final Context context;
    private SQLiteDatabase database;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_CALL_HISTORY + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + CALL_FORMAT + " TEXT, " + CALL_NUMBER + " TEXT, " + CALL_TIMESTAMP + " TEXT, "
                    + CALL_TYPE + " TEXT, " + CALL_DURATION + " TEXT)");
            // The UNIQUE number column is what lets insertBlockList skip a repeat instead of
            // failing.
            db.execSQL("CREATE TABLE " + TABLE_BLOCK_LIST + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + CALL_NUMBER + " TEXT UNIQUE)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public DBManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public DBManager open() {
        // The class lock keeps two threads from building two helpers at once.
        synchronized (DBManager.class) {
            if (helper == null || helperContext != context) {
                helper = new DatabaseHelper(context);
                helperContext = context;
            }
        }
        // The helper creates both tables on first use; later opens reuse the same database.
        database = helper.getWritableDatabase();
        return this;
    }

    /**
     * After close, every other method needs open again, because they all use the database field
     * cleared here.
     */
    public void close() {
        // The shared helper stays open for the other instances.
        database = null;
    }

    public void insertData(String callFormat, String callNumber, String callTimestamp, String callType, String callDuration) {
        ContentValues values = new ContentValues();
        values.put(CALL_FORMAT, callFormat);
        values.put(CALL_NUMBER, callNumber);
        values.put(CALL_TIMESTAMP, callTimestamp);
        values.put(CALL_TYPE, callType);
        values.put(CALL_DURATION, callDuration);
        // All five values are stored as text. The dialer service, for example, writes a timestamp
        // in seconds and a duration string.
        database.insert(TABLE_CALL_HISTORY, null, values);
    }

    /** Every history row, newest first. */
    public Cursor fetchCallHistoryData() {
        // AUTOINCREMENT ids only grow, so descending id order is insertion order reversed.
        return first(database.query(TABLE_CALL_HISTORY, null, null, null, null, null, ID + " DESC"));
    }

    /** The history rows of one number, oldest first. */
    public Cursor fetchCallHistoryDetailAllNumber(String callNumber) {
        return first(database.query(TABLE_CALL_HISTORY, null, CALL_NUMBER + " = ?", new String[]{callNumber}, null, null, ID + " ASC"));
    }

    public void delete(String id) {
        // Removes one history row by its _id; an unknown id deletes nothing.
        database.delete(TABLE_CALL_HISTORY, ID + " = ?", new String[]{id});
    }

    public void deleteSingleCallHistory(String callNumber) {
        database.delete(TABLE_CALL_HISTORY, CALL_NUMBER + " = ?", new String[]{callNumber});
    }

    public void deleteCallHistory() {
        database.delete(TABLE_CALL_HISTORY, null, null);
    }

    /** A number already on the list is not added twice. */
    public void insertBlockList(String callNumber) {
        ContentValues values = new ContentValues();
        values.put(CALL_NUMBER, callNumber);
        // CONFLICT_IGNORE skips the row when the number is already listed, so there is neither an
        // error nor a duplicate.
        database.insertWithOnConflict(TABLE_BLOCK_LIST, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public Cursor fetchBlockListData() {
        return first(database.query(TABLE_BLOCK_LIST, null, null, null, null, null, ID + " ASC"));
    }

    public void deleteBlockListNumber(String id) {
        database.delete(TABLE_BLOCK_LIST, ID + " = ?", new String[]{id});
    }

    private static Cursor first(Cursor cursor) {
        // On an empty result moveToFirst returns false and the cursor holds no row, so callers
        // must check the count before reading.
        cursor.moveToFirst();
        return cursor;
    }
}
