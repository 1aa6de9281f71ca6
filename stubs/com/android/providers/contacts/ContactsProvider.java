/*
 * Stand-in for Android's contacts provider (the ContactsContract authority), a part of the phone's
 * system that Robolectric doesn't hold. It keeps raw contacts and their data rows in SQLite and
 * answers the URIs that the app uses: Contacts, Phone, Email, PhoneLookup, a contact's photo,
 * RawContacts (STARRED), Data inserts, and delete by lookup URI. The app's start and its tests
 * register it under ContactsContract.AUTHORITY; the app's manifest doesn't claim the authority.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ContactsProvider extends ContentProvider {
    private static final int CONTACTS = 1;
    private static final int CONTACT_PHOTO = 2;
    private static final int LOOKUP = 3;
    private static final int PHONES = 4;
    private static final int EMAILS = 5;
    private static final int PHONE_LOOKUP = 6;
    private static final int RAW_CONTACTS = 7;
    private static final int DATA = 8;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String authority = ContactsContract.AUTHORITY;
        MATCHER.addURI(authority, "contacts", CONTACTS);
        MATCHER.addURI(authority, "contacts/#/photo", CONTACT_PHOTO);
        MATCHER.addURI(authority, "contacts/lookup/*", LOOKUP);
        MATCHER.addURI(authority, "data/phones", PHONES);
        MATCHER.addURI(authority, "data/emails", EMAILS);
        MATCHER.addURI(authority, "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI(authority, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(authority, "data", DATA);
    }

    /**
     * display_name comes only from the structured name row, unlike Android, which falls back to
     * other sources such as nickname, organization, phone or email.
     */
    private static final String NAME = "(SELECT data1 FROM data n WHERE n.raw_contact_id = r._id AND n.mimetype = '"
            + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "')";
    /**
     * Both photo columns name the same thumbnail URI, unlike Android, where photo_uri names the
     * full-size display photo when one is stored.
     */
    private static final String PHOTO_URI = "(CASE WHEN EXISTS (SELECT 1 FROM data p WHERE p.raw_contact_id = r._id AND p.mimetype = '"
            + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "') THEN 'content://" + ContactsContract.AUTHORITY
            + "/contacts/' || r._id || '/photo' END)";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "contacts-standin.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT, account_name TEXT, starred INTEGER NOT NULL DEFAULT 0)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL,"
                        + " is_super_primary INTEGER NOT NULL DEFAULT 0, data1 TEXT, data2 TEXT, data3 TEXT, data15 BLOB)");
                // Each raw contact is its own contact, so _id, name_raw_contact_id and the lookup
                // key are all the raw contact's id, unlike Android, which joins raw contacts into
                // aggregate contacts with their own ids and opaque lookup keys.
                db.execSQL("CREATE VIEW contacts AS SELECT r._id AS _id, r._id AS name_raw_contact_id, " + NAME + " AS display_name, r._id AS lookup,"
                        + " r.starred AS starred, " + PHOTO_URI + " AS photo_uri, " + PHOTO_URI + " AS photo_thumb_uri,"
                        + " EXISTS (SELECT 1 FROM data d WHERE d.raw_contact_id = r._id AND d.mimetype = '"
                        + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number FROM raw_contacts r");
                // data4 repeats the number as stored, unlike Android, where data4 of a phone row
                // holds the normalized form.
                db.execSQL("CREATE VIEW phones AS SELECT d._id AS _id, r._id AS contact_id, r._id AS raw_contact_id, " + NAME + " AS display_name,"
                        + " d.data1 AS data1, d.data2 AS data2, d.data3 AS data3, d.data1 AS data4, " + PHOTO_URI + " AS photo_uri,"
                        + " " + PHOTO_URI + " AS photo_thumb_uri FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id WHERE d.mimetype = '"
                        + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'");
                db.execSQL("CREATE VIEW emails AS SELECT d._id AS _id, d.raw_contact_id AS contact_id, d.data1 AS data1, d.data2 AS data2"
                        + " FROM data d WHERE d.mimetype = '" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
            case PHONES:
                return db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
            case EMAILS:
                return db.query("emails", projection, selection, selectionArgs, null, null, sortOrder);
            case CONTACT_PHOTO:
                return db.query("data", projection, "raw_contact_id = ? AND mimetype = ?",
                        new String[]{uri.getPathSegments().get(1), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE}, null, null, null);
            case PHONE_LOOKUP:
                // A phone matches when its digits end with the looked-up number's digits, or the other way round.
                String digits = uri.getLastPathSegment().replaceAll("[^0-9]", "");
                // It answers the columns that the caller asks for, in that order (all of them when none are named).
                return db.rawQuery("SELECT " + (projection == null ? "*" : String.join(", ", projection)) + " FROM ("
                        + "SELECT contact_id AS _id, data1 AS number, display_name, photo_uri, photo_thumb_uri FROM phones"
                        + " WHERE ? <> '' AND (replace(replace(replace(replace(replace(data1, '+', ''), ' ', ''), '-', ''), '(', ''), ')', '') LIKE '%' || ?"
                        + " OR ? LIKE '%' || replace(replace(replace(replace(replace(data1, '+', ''), ' ', ''), '-', ''), '(', ''), ')', '')))",
                        new String[]{digits, digits, digits});
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                return ContentUris.withAppendedId(uri, db.insertOrThrow("raw_contacts", null, values));
            case DATA:
                ContentValues row = new ContentValues(values);
                row.remove(ContactsContract.Data.RAW_CONTACT_ID);
                row.put("raw_contact_id", values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
                return ContentUris.withAppendedId(uri, db.insertOrThrow("data", null, row));
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /** RawContacts take a selection over contact_id, which is the raw contact's own id here. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) != RAW_CONTACTS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String where = selection == null ? null : selection.replace(ContactsContract.Data.CONTACT_ID, "_id");
        return helper.getWritableDatabase().update("raw_contacts", values, where, selectionArgs);
    }

    /** A lookup URI deletes its contact and the contact's data. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) != LOOKUP) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] id = {uri.getLastPathSegment()};
        db.delete("data", "raw_contact_id = ?", id);
        return db.delete("raw_contacts", "_id = ?", id);
    }

    /** A contact's photo URI opens the stored photo. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor photo = query(uri, new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO}, null, null, null)) {
            if (MATCHER.match(uri) != CONTACT_PHOTO || !photo.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            Context context = getContext();
            File file = new File(context.getCacheDir(), "contact-photo-" + uri.getPathSegments().get(1));
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(photo.getBlob(0));
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, unlike Android's provider, which names a MIME type for each
        // contacts URI.
        return null;
    }
}
