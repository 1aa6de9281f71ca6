/*
 * Stores blocked numbers as one string set in a private preferences file. Every call reads a fresh
 * copy of the set, changes it and writes it back.
 */
package com.prirara.voizcall.app.java.utility.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The set of blocked numbers, kept in shared preferences.
 */
public class GlobalSharedPreference {
    private static final String PREFS_NAME = "com.prirara.voizcall_BlockList";
    private static final String KEY_BLOCKED_NUMBERS = "blockedNumbers";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static Set<String> blockedNumbers(Context context) {
        // Copied because the set returned by getStringSet must not be modified; edits made to it
        // may not be saved.
        return new HashSet<>(preferences(context).getStringSet(KEY_BLOCKED_NUMBERS, new HashSet<>()));
    }

    public boolean checkBlockListFriends(String number, Context context) {
        // Exact string match, so "+15551234567" and "15551234567" count as different numbers.
        return blockedNumbers(context).contains(number);
    }

    public void setBlockFriendsList(Context context, String number) {
        Set<String> numbers = blockedNumbers(context);
        numbers.add(number);
        // apply writes in the background. Adding a number that is already there, or removing one
        // that is absent, leaves the set unchanged but still rewrites it.
        preferences(context).edit().putStringSet(KEY_BLOCKED_NUMBERS, numbers).apply();
    }

    public void removeBlockFriend(Context context, String number) {
        Set<String> numbers = blockedNumbers(context);
        numbers.remove(number);
        preferences(context).edit().putStringSet(KEY_BLOCKED_NUMBERS, numbers).apply();
    }
}
