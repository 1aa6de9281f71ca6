/*
 * Stores and reads strings in a private shared-preferences file named "demo", opened through the
 * context from CrashApplicationClass.instance.getInstance() on each call.
 */
package com.prirara.voizcall.app.java.utility.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UtilsPref {

    private static final String PREFS_NAME = "demo";

    private static SharedPreferences get()
    {
        return CrashApplicationClass.instance.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void writeSharedPreferencesString (String prefname, String prefvalue ) {
        get().edit().putString(prefname, prefvalue).apply();
    }

    public static String getAppPrefString(String prefname){
        // A missing key returns "", the same as a stored empty string; containsKey tells them
        // apart.
        return get().getString(prefname, "");
    }

    public static boolean containsKey( String name )
    {
        return get().contains(name);
    }
}
