/*
 * Persists the app's settings, login flags, tokens, server details and stored sign-up and SIP
 * credentials in one private SharedPreferences file. Each getter reads one key and falls back to a
 * fixed default (null, "", false, true, 5060 or "UDP") when the key was never written. Most
 * setters write through the single editor created in the constructor; a few open a fresh editor
 * instead, and every write ends in apply(). The credential getters read several keys and return
 * them in a HashMap keyed by the same key constants used for storage.
 */
package com.prirara.voizcall.app.java.utility.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class PrefManager {
    /**
     * The concatenated name is the on-disk file name, so changing any part of it makes every
     * previously saved value unreachable.
     */
    public static final String PREF_NAME = "com.prirara.voizcall" +"_Preferences";
    public static final String KEY_DBNAME = "Name";
    public static final String KEY_HOST = "Host";
    public static final String KEY_PROTOCOL = "protocol";
    public static final String KEY_LOGIN_USER = "login_user";
    public static final String KEY_SERVER_USER_NUMBER = "serverUserNumber";
    public static final String KEY_ACCOUNT_NUMBER = "AccountNumber";
    public static final String KEY_FAV_CONTACT_LIST = "favContactList";
    public static final String KEY_CONTACT_SYNC = "contact_sync";
    public static final String KEY_ACCOUNT_ID = "accountid";
    public static final String KEY_UNAME = "UserName";
    public static final String KEY_COUNTRY_LIST = "CountryName";
    public static final String SIGNUP_FIRST_NAME = "s_first_name";
    public static final String SIGNUP_LAST_NAME = "s_last_name";
    public static final String SIGNUP_EMAIL = "s_email_id";
    public static final String SIGNUP_PASSWORD = "s_password";
    public static final String ACCOUNT_VERIFIED = "account_verified";
    public static final String ACCOUNT_VERIFIED_SECRET = "secret";
    public static final String KEY_CALL_STATE = "CallState";
    /**
     * Private keys can only be read and written through this class's methods.
     */
    private static final String KEY_DEVICEID = "deviceId";
    private static final String KEY_COUNTRYID = "countryId";
    private static final String KEY_MOBILE_NUMBER = "mobile_number";

    /**
     * Because this constant and KEY_SERVER_IP are private, callers of getPjsipCredential must look
     * up those two map entries by their literal strings, while KEY_SERVER_USER_NUMBER is public.
     */
    private static final String KEY_SERVER_USER_PASSWORD = "serverUserPassword";
    private static final String KEY_SERVER_IP = "serverIP";
    private static final String KEY_PORT = "port";

    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";
    private static final String KEY_IS_LOGGED_OUT = "isRecentLogout";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    private static final String KEY_CONTACT_DETAIL_CHAT = "ContactDetailChat";

    private static final String KEY_FIRST_TIME_RECORDING_SCREEN = "FirstTimeRecordingScreen";
    private static final String KEY_FIRST_TIME_ROSTER_SCREEN = "FirstTimeRoster";

    private static final String KEY_VIDEO_CALL_TOKEN = "video_token";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_LAST_NAME = "last_name";
    /**
     * Both fields are fixed at construction, and every value is read from or written to this one
     * named file.
     */
    private final SharedPreferences sharedPreferences;
    /**
     * One editor is reused by most setters; each put is followed by apply(), which makes the
     * change visible in memory at once and writes it to disk in the background.
     */
    private final SharedPreferences.Editor editor;

    public PrefManager(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public boolean isFirstTimeLaunch() {
        // Defaults to true, so a fresh install reports a first launch until
        // setFirstTimeLaunch(false) is stored.
        return sharedPreferences.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        editor.apply();
    }
    public String getFavContactList() {
        // Returns "" rather than null when nothing is saved, so callers that parse the stored JSON
        // must handle the empty case.
        return sharedPreferences.getString(KEY_FAV_CONTACT_LIST, "");
    }

    public void setFavContactList(String json) {
        editor.putString(KEY_FAV_CONTACT_LIST, json);
        editor.apply();
    }

    public String getSignupUserName() {
        return sharedPreferences.getString(KEY_UNAME, "");
    }

    public void setSignupUserName(String userName) {
        editor.putString(KEY_UNAME, userName);
        editor.apply();
    }

    public String getKEY_DeviceId() {
        // Returns null until either this class's device-id setter or setRegistrationCredential has
        // stored a value, since both write the same key.
        return sharedPreferences.getString(KEY_DEVICEID, null);
    }

    public void setKEY_DeviceId(String deviceId) {
        editor.putString(KEY_DEVICEID, deviceId);
        editor.apply();
    }

    /**
     * The value comes only from the stored preference, defaulting to 5060 when no port was saved.
     */
    public int getPortNumber(Context context) {
        return sharedPreferences.getInt(KEY_PORT, 5060);
    }

    public void setPortNumber(int portNumber) {
        editor.putInt(KEY_PORT, portNumber);
        editor.apply();
    }

    public boolean isLoggedIn() {
        return sharedPreferences.getBoolean(KEY_IS_LOGGED_IN, false);
    }

    public void setLoggedIn(boolean isLoggedIn) {
        editor.putBoolean(KEY_IS_LOGGED_IN, isLoggedIn);
        editor.apply();
    }

    public boolean isRecentLogout() {
        // Kept as a separate key from the logged-in flag; setLoggedIn does not change it, so the
        // two flags must be set independently.
        return sharedPreferences.getBoolean(KEY_IS_LOGGED_OUT, false);
    }

    public void setLogout(boolean isLoggedOut) {
        editor.putBoolean(KEY_IS_LOGGED_OUT, isLoggedOut);
        editor.apply();
    }

    /**
     * All three values go into one apply(), so they are written together.
     */
    public void setRegistrationCredential(String deviceId, String countryId, String mobile_number) {
        editor.putString(KEY_DEVICEID, deviceId);
        editor.putString(KEY_COUNTRYID, countryId);
        editor.putString(KEY_MOBILE_NUMBER, mobile_number);
        editor.apply();
    }

    /**
     * The map always has the four sign-up keys; any that was never stored maps to null.
     */
    public HashMap<String, String> getSignUpCredential() {
        HashMap<String, String> credential = new HashMap<>();
        credential.put(SIGNUP_FIRST_NAME, sharedPreferences.getString(SIGNUP_FIRST_NAME, null));
        credential.put(SIGNUP_LAST_NAME, sharedPreferences.getString(SIGNUP_LAST_NAME, null));
        credential.put(SIGNUP_EMAIL, sharedPreferences.getString(SIGNUP_EMAIL, null));
        credential.put(SIGNUP_PASSWORD, sharedPreferences.getString(SIGNUP_PASSWORD, null));
        return credential;
    }

    public boolean getVerifiedAccount() {
        return sharedPreferences.getBoolean(ACCOUNT_VERIFIED, false);
    }

    public void setAccountVerified(boolean isVerified) {
        // Uses a new editor from edit() instead of the shared one, but it writes to the same file.
        sharedPreferences.edit().putBoolean(ACCOUNT_VERIFIED, isVerified).apply();
    }

    public String getVerifiedSecret() {
        return sharedPreferences.getString(ACCOUNT_VERIFIED_SECRET, "");
    }

    public void setVerifiedSecret(String secret) {
        sharedPreferences.edit().putString(ACCOUNT_VERIFIED_SECRET, secret).apply();
    }
    public String getToken() {
        // Null means no token has been saved.
        return sharedPreferences.getString(KEY_TOKEN, null);
    }

    public void setToken(String token) {
        editor.putString(KEY_TOKEN, token);
        editor.apply();
    }

    public String getVideoCallToken() {
        return sharedPreferences.getString(KEY_VIDEO_CALL_TOKEN, null);
    }

    public void setVideoCallToken(String token) {
        editor.putString(KEY_VIDEO_CALL_TOKEN, token);
        editor.apply();
    }
    public boolean getFirstTimeRecordingScreen() {
        // Defaults to false, the opposite of isFirstTimeLaunch's default.
        return sharedPreferences.getBoolean(KEY_FIRST_TIME_RECORDING_SCREEN, false);
    }

    public void setFirstTimeRecordingScreen(boolean isFirstTime) {
        editor.putBoolean(KEY_FIRST_TIME_RECORDING_SCREEN, isFirstTime);
        editor.apply();
    }

    public String getKeyAccountId() {
        return sharedPreferences.getString(KEY_ACCOUNT_ID, null);
    }

    public void setKeyAccountId(String accountid) {
        editor.putString(KEY_ACCOUNT_ID, accountid);
        editor.apply();
    }

    public String getKeyHost() {
        return sharedPreferences.getString(KEY_HOST, null);
    }

    public void setKeyHost(String host) {
        editor.putString(KEY_HOST, host);
        editor.apply();
    }

    public String getKEYDBNAME() {
        return sharedPreferences.getString(KEY_DBNAME, null);
    }

    public void setKeyDB(String dbname) {
        editor.putString(KEY_DBNAME, dbname);
        editor.apply();
    }

    public String getProtocol() {
        // Falls back to "UDP" when no protocol was saved.
        return sharedPreferences.getString(KEY_PROTOCOL, "UDP");
    }

    public void setProtocol(String protocol) {
        editor.putString(KEY_PROTOCOL, protocol);
        editor.apply();
    }

    public String getKeyLoginUser() {
        return sharedPreferences.getString(KEY_LOGIN_USER, null);
    }

    public void setKeyLoginUser(String loginuser) {
        editor.putString(KEY_LOGIN_USER, loginuser);
        editor.apply();
    }

    public String getKEYAccountNumber() {
        return sharedPreferences.getString(KEY_ACCOUNT_NUMBER, null);
    }

    public void setKeyAccountNumber(String accountNumber) {
        editor.putString(KEY_ACCOUNT_NUMBER, accountNumber);
        editor.apply();
    }

    public String getContactDetailChat() {
        return sharedPreferences.getString(KEY_CONTACT_DETAIL_CHAT, null);
    }

    public void setContactDetailChat(String contactDetailChat) {
        editor.putString(KEY_CONTACT_DETAIL_CHAT, contactDetailChat);
        editor.apply();
    }

    /**
     * Server address, user number and password are stored in one apply() so a reader never sees
     * only part of a new set once it has been applied.
     */
    public void setPjsipCredential(String serverIP, String serverUserNumber, String serverUserPassword) {
        editor.putString(KEY_SERVER_IP, serverIP);
        editor.putString(KEY_SERVER_USER_NUMBER, serverUserNumber);
        editor.putString(KEY_SERVER_USER_PASSWORD, serverUserPassword);
        editor.apply();
    }

    /**
     * Returns a three-entry map, with null for any value never stored, e.g. {serverIP=null, ...}
     * before setPjsipCredential runs.
     */
    public HashMap<String, String> getPjsipCredential() {
        HashMap<String, String> credential = new HashMap<>();
        credential.put(KEY_SERVER_IP, sharedPreferences.getString(KEY_SERVER_IP, null));
        credential.put(KEY_SERVER_USER_NUMBER, sharedPreferences.getString(KEY_SERVER_USER_NUMBER, null));
        credential.put(KEY_SERVER_USER_PASSWORD, sharedPreferences.getString(KEY_SERVER_USER_PASSWORD, null));
        return credential;
    }

    public String getFavCountry() {
        // Stored under the key "CountryName" and returns "" when unset.
        return sharedPreferences.getString(KEY_COUNTRY_LIST, "");
    }

    public void setFavCountry(String country) {
        editor.putString(KEY_COUNTRY_LIST, country);
        editor.apply();
    }

}
