/*
 * Static helpers that reduce a number to its digits before formatting it, and that create the
 * loading dialog.
 */
package com.prirara.voizcall.app.java.utility.utils;

import android.content.Context;

/**
 * Helpers shared by the contact screens and the home screen.
 */
public class DataHelper {
    /** A contact's number cleansed to digits and shown with its country code. */
    public static String setUserPhoneNumberWithCountryCode(String number, Context context) {
        // Every non-digit is removed, so "+1 (555) 123-4567" becomes "15551234567". The number
        // must not be null.
        return Utils.setUserPhoneNumberWithCountry(context, number.replaceAll("[^0-9]", ""));
    }

    public static GlobalLottieAnimation getGlobalLottieAnimation(Context context) {
        // Returns a new dialog on each call; the caller shows it and dismisses it.
        return new GlobalLottieAnimation(context);
    }
}
