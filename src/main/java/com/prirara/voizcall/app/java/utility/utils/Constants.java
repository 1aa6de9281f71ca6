/*
 * Static state shared by the screens for the life of the process. The two codec sets are unordered
 * HashSets of ID strings, changed in place by any code that holds them.
 */
package com.prirara.voizcall.app.java.utility.utils;

import java.util.HashSet;
import java.util.Set;

/**
 * Purchase flags, false until billing reports the product bought, and the codec selections of the
 * codec settings screens.
 */
public class Constants {
    public static boolean isVideoPurchase = false;
    public static boolean isRecordingPurchase = false;
    public static boolean isMediaCodecEnterFirstTime = false;
    public static boolean isVideoCodecEnterFirstTime = false;
    public static Set<String> selectedMediaCodecID = new HashSet<>();
    public static Set<String> selectedVideoCodecID = new HashSet<>();
}
