/*
 * Holds shared URL and refresh-key constants and static helpers for logging, email checks and
 * date-format conversion. Every member is static, so nothing is instantiated or shared between
 * calls.
 */
package com.prirara.voizcall.app.java.utility.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StaticFunction {

    public static final String BASE_URL = "https://panel.app-host.example/";
    /**
     * Relies on BASE_URL ending in "/" so that the appended path forms a valid URL.
     */
    public static final String INSERT_SIP = BASE_URL + "sip_accounts/insert_sip";
    /**
     * Ends in "id=" so that a package name, such as PACKAGE_NAME, can be appended.
     */
    public static final String PLAY_STORE_URL = "http://play.google.com/store/apps/details?id=";
    public static final String CONTACT_REFRESH = "contact.refresh";
    public static final String TAB_REFRESH = "tab.refresh";
    public static final String CALL_REFRESH = "call.refresh";
    public static final String RECORDING_PURCHASE_REFRESH = "recording.purchase.refresh";
    public static final String PACKAGE_NAME = "com.prirara.voizcall";

    public static void cLogD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void cLogE(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static boolean isValidEmail(String id)
    {
        boolean checkEmail=false;
        String emailPattern =
                "^[_A-Za-z0-9-+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern p = Pattern.compile(emailPattern);
        Matcher m = p.matcher(id);
        if(m.matches()){
            checkEmail=true;
        }
        return checkEmail;
    }

    public static String changeDateFormat(String inputFormat, String outputFormat, String inputDate) {
        Date d = null;

        String formattedDate = null;
        SimpleDateFormat parseFormat = new SimpleDateFormat(inputFormat, Locale.US);

        try {
            // Only the start of the input has to match, so trailing extra text is ignored. For
            // example, inputFormat "HH:mm", outputFormat "hh:mm a" and input "14:05" produce
            // "02:05 PM".
            d = parseFormat.parse(inputDate);

        } catch (ParseException e) {
            // A failed parse is only logged and leaves d null, so the method returns null and does
            // not throw.
            e.printStackTrace();
        }

        SimpleDateFormat f = new SimpleDateFormat(outputFormat, Locale.US);

        // An unparsable input yields null
        if (d != null) {
            formattedDate = f.format(d);
        }

        return formattedDate;

    }
}
