/*
 * Mutable static fields that the call screens and services read and write, plus a lookup of
 * running services by class name. The fields live only as long as the process and return to their
 * initial values when it restarts.
 */
package com.prirara.voizcall.app.java.utility.utils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Flags shared by the call screens and the call services, and the app-wide settings they use.
 */
public class Constant {
    /** A call was answered from the ongoing-call notification. */
    public static boolean isNotificationForHangup = false;
    /** The current incoming call was answered. */
    public static boolean isAnswered = false;
    public static boolean isDataInserted = false;
    public static String callTypeForDatabase = "";
    /** The SIP server of the stored account: the same setting as its "serverIP". */
    public static String globalHostName;
    public static final String MIX_PANEL_PROJECT_TOKEN = "voizcall-analytics";

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, String serviceClassName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches the fully qualified class name as Class.getName returns it. Since Android 8 the
        // list holds only the caller's own services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClassName.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
