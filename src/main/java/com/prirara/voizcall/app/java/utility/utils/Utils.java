/*
 * Static helpers for formatting call durations, timestamps and phone numbers, showing colored
 * snackbars, hiding the soft keyboard, and turning a phone number into a contact name, photo or
 * letter avatar. The contact helpers query the PhoneLookup table only when both READ_CONTACTS and
 * WRITE_CONTACTS are granted. Otherwise they fall back to "Unknown", a default drawable or an
 * initial. setUserProfileImage chains getContactPhoto, setContactNameWithUnknown and name_image,
 * and setUserNamePhoneNumberUnknown reuses the name lookup. The class keeps no fields, so calls
 * need no order.
 */
package com.prirara.voizcall.app.java.utility.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.amulyakhare.textdrawable.TextDrawable;
import com.google.android.material.snackbar.Snackbar;
import com.prirara.voizcall.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    /**
     * Integer division splits the duration into whole hours, minutes and seconds, and leftover
     * milliseconds are dropped. The hour part appears only when nonzero and is not padded.
     * Example: 3,725,000 ms gives 1 h, 2 min, 5 s and "1:02:05", while 65,000 ms gives "01:05".
     */
    public static String milliSecondsToTimer(long milliseconds) {
        String finalTimerString = "";
        String secondsString = "";

        // Convert total duration into time
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);

        if (hours > 0) {
            finalTimerString = hours + ":";
        }

        // Determining seconds String
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }

        finalTimerString = finalTimerString + (minutes < 10 ? "0" + minutes : "" + minutes) + ":" + secondsString;

        // return timer String
        return finalTimerString;
    }

    /**
     * Does nothing when no view has focus, because the window token comes from the focused view;
     * it passes 0 as flags, unlike hideKeypad.
     */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * True for null, for the empty string, and for text made only of whitespace such as "   ".
     */
    public static boolean isEmptyString(String text) {
        return (text == null || text.equals("") || text.trim().length() == 0);
    }

    /**
     * Shows a long snackbar whose background follows status: 1 red, 2 light green, 3 orange, and
     * any other value keeps the default. An action button with white text labelled actionText is
     * added only when a callback is given.
     */
    public static void showSnackBar(Context context, View parentView, String message, String actionText, int status, OnSnackBarActionClick onSnackBarActionClick) {
        Snackbar snackbar;
        if (onSnackBarActionClick != null) {
            snackbar = Snackbar.make(parentView, message, Snackbar.LENGTH_LONG)
                    .setAction(actionText, view -> onSnackBarActionClick.onActionClick());
            snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            snackbar = Snackbar.make(parentView, message, Snackbar.LENGTH_LONG);
        }
        TextView snackTextView = snackbar.getView().findViewById(R.id.snackbar_text);
        if (status == 1) {
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.red));
        } else if (status == 2) {
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.light_green_color));
        } else if (status == 3) {
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.orange));
        }
        snackTextView.setCompoundDrawablePadding(10);
        snackTextView.setPadding(10,2,10,2);
        snackTextView.setGravity(Gravity.CENTER_HORIZONTAL);

        snackbar.getView().setPadding(6,2,6,2);
        // Tapping the bar body dismisses it; this is separate from the action button.
        snackbar.getView().setOnClickListener(view -> snackbar.dismiss());
        snackbar.show();
    }

    /**
     * Strips every non-digit, then formats the number as "+ code (xxx) xxx rest" when a country
     * code is split off, or as "+ (xxx) xxx rest" otherwise.
     */
    public static String setUserPhoneNumberWithCountry(Context mContext, String phoneNumber) {
        final String[] countries = mContext.getResources().getStringArray(R.array.countrylist_code);
        String country_name = "";
        String spaced = phoneNumber.replaceAll("[\\D]", "");
        // Only numbers of eleven or more digits get a country code split off; shorter ones go
        // straight to the plain format.
        if (spaced.matches("[0-9]+") && spaced.length() > 3 && spaced.length() > 10) {
            // Try country codes of one, two and three digits
            for (int i = 1; i <= 3; i++) {
                String code = spaced.substring(0, i);
                boolean found = false;
                for (int j = 0, k = countries.length; j < k; j++) {
                    if (countries[j].equalsIgnoreCase(code)) {
                        found = true;
                        country_name = countries[j];
                        spaced = spaced.substring(i);
                        break;
                    }
                }
                if (found) {
                    break;
                }
            }
            // Groups the first three digits, the next three and the rest; with fewer than seven
            // digits the pattern fails and the digits stay unchanged. Example: "4155550100"
            // becomes "(415) 555 0100", giving "+ 1 (415) 555 0100". If no prefix matched,
            // country_name is empty and two spaces follow the plus.
            String number = spaced.replaceFirst("(\\d{3})(\\d{3})(\\d+)", "($1) $2 $3");
            spaced = "+ " + country_name + " " + number;
            return spaced;
        } else {
            return "+ " + spaced.replaceFirst("(\\d{3})(\\d{3})(\\d+)", "($1) $2 $3");
        }
    }

    /**
     * Returns the display name of the first PhoneLookup row, or "Unknown" when a permission is
     * missing or neither lookup finds a row.
     */
    public static String setContactNameWithUnknown(Context mContext, String phoneNumber) {
        String contactName = "Unknown";
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};

            // try-with-resources closes the cursor on every exit path, including when the nested
            // retry query runs.
            try (Cursor cursor = mContext.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        contactName = cursor.getString(0);
                    } else {
                        // Retry the lookup with a leading plus sign
                        Uri plusCodeUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, "+" + Uri.encode(phoneNumber));
                        try (Cursor plusCodeCursor = mContext.getContentResolver().query(plusCodeUri, projection, null, null, null)) {
                            if (plusCodeCursor != null) {
                                if (plusCodeCursor.moveToFirst()) {
                                    contactName = plusCodeCursor.getString(0);
                                }
                            }
                        }
                    }
                }
            }
        }
        return contactName;
    }

    /**
     * True as soon as the lookup returns at least one row; false without both permissions or with
     * no match.
     */
    public static boolean contactExists(Context context, String number) {
        /// number is the phone number
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            String[] mPhoneNumberProjection = {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME};
            try (Cursor cur = context.getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null)) {
                if (cur != null) {
                    if (cur.moveToFirst()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Shows the contact photo when there is one, otherwise a one-letter avatar. phoneNumber must
     * be non-empty on every path that takes its first character, or substring throws.
     */
    public static void setUserProfileImage(String phoneNumber, CircleImageView userImage, Context context) {
        String name, first_two_name = "";
        Bitmap photo;
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            photo = getContactPhoto(phoneNumber, context);
            name = setContactNameWithUnknown(context, phoneNumber);
            if (photo != null)
                userImage.setImageBitmap(photo);
            else {
                // The phone number's first character is used only when the looked-up name is
                // empty; with no matching contact the name is "Unknown", so the avatar shows "U".
                if (name.isEmpty()) {
                    String number = phoneNumber.substring(0, 1);
                    TextDrawable tempTextdrawable = name_image(context, number);
                    userImage.setImageDrawable(tempTextdrawable);
                } else {
                    // Both branches take the uppercased first character, so names with spaces
                    // still get one letter here, unlike split_word.
                    if (name.contains(" ")) {
                        first_two_name = name.toUpperCase().substring(0, 1);
                    } else {
                        first_two_name = name.toUpperCase().substring(0, 1);
                    }
                    TextDrawable tempTextdrawable = name_image(context, first_two_name);
                    userImage.setImageDrawable(tempTextdrawable);
                }
            }
        } else {
            // Without permissions the avatar is the number's first character, e.g. "+" for
            // "+14155550100".
            String number = phoneNumber.substring(0, 1);
            TextDrawable tempTextdrawable = name_image(context, number);
            userImage.setImageDrawable(tempTextdrawable);
        }
    }

    /**
     * Unlike setUserProfileImage, falls back to the fixed ic_voizcall_profile_round drawable
     * rather than a letter avatar.
     */
    public static void setCallProfileImage(String phoneNumber, CircleImageView userImage, Context context) {
        Bitmap photo;
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            photo = getContactPhoto(phoneNumber, context);
            if (photo != null)
                userImage.setImageBitmap(photo);
            else
                userImage.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_voizcall_profile_round, context.getTheme()));
        } else
            userImage.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_voizcall_profile_round, context.getTheme()));
    }

    /**
     * Two steps: PhoneLookup yields the first match's contact _ID, which becomes a Contacts URI
     * for openContactPhotoInputStream. Returns null without permissions, with no match, or when
     * the contact has no photo.
     */
    private static Bitmap getContactPhoto(String phoneNumber, Context context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            Uri contactUri = null;
            Uri photoUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            ContentResolver contentResolver = context.getContentResolver();
            Cursor contactCursor = contentResolver.query(photoUri, new String[]{ContactsContract.Contacts._ID}, null, null, null);
            if (contactCursor != null && contactCursor.moveToFirst()) {
                long contactId = contactCursor.getLong(contactCursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
            }
            // The lookup cursor is closed before the photo stream is opened, since only the ID is
            // needed.
            if (contactCursor != null)
                contactCursor.close();
            if (contactUri != null) {
                InputStream photoStream = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, contactUri);
                if (photoStream != null) {
                    return BitmapFactory.decodeStream(photoStream);
                }
            }
        }
        return null;
    }

    public static void hideKeypad(Activity activity) {
        // Manage Keypad hidden
        View view = activity.getCurrentFocus();
        if (view != null) {
            // HIDE_NOT_ALWAYS asks to hide the keyboard only if the user did not explicitly open
            // it, whereas hideSoftKeyboard passes 0.
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * setContactNameWithUnknown already returns "Unknown" on failure, so the isEmpty check only
     * catches an empty name string from the lookup.
     */
    public static void setUserNamePhoneNumberUnknown(String phoneNumber, TextView userName, Context context) {
        String name;
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            name = setContactNameWithUnknown(context, phoneNumber);
            if (name.isEmpty())
                userName.setText("Unknown");
            else
                userName.setText(name);
        } else
            userName.setText("Unknown");
    }

    /**
     * Builds a 150x150 rounded-rectangle avatar with 64px text. The colorPrimary value named
     * textColor is passed as the shape color of buildRoundRect, so it fills the background.
     */
    public static TextDrawable name_image(Context context, String string) {
        int textColor = context.getResources().getColor(R.color.colorPrimary, context.getTheme());
        return TextDrawable.builder()
                .beginConfig()
                .withBorder(0)
                .width(150)
                .height(150)
                .fontSize(64)
                .endConfig()
                .buildRoundRect(string, textColor, 150);
    }

    /**
     * epoch is whole seconds as a decimal string, and non-numeric text throws
     * NumberFormatException. Multiplying by 1000L keeps the product long, because int would
     * overflow for present-day timestamps near 1.7 billion seconds. Formatting uses the device's
     * default time zone.
     */
    public static String convertDateTime(String epoch) {
        int seconds = Integer.parseInt(epoch);
        Date date = new Date(seconds * 1000L);
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy hh:mm a", Locale.US);
        return sdf.format(date);
    }

    /**
     * input is epoch seconds and is compared with the current time in seconds. Each unit is
     * rounded, and the first unit within its limit is chosen. Example: a diff of 5400 s is 90
     * minutes, over 60, so hours = round(1.5) = 2 and the result is "2 hrs ago". A future time
     * gives a negative diff and "just now".
     */
    public static String timeAgo(long input) {
        long current = Calendar.getInstance().getTimeInMillis() / 1000;
        long diff = current - input;

        int inMinutes = Math.round((float) diff / 60);
        int inHour = Math.round((float) diff / 3600);
        int inDay = Math.round((float) diff / 86400);
        int inWeek = Math.round((float) diff / 604800);
        // A month is taken as 2,600,640 s (30.1 days) and a year as twelve such months, 31,207,680
        // s.
        int inMonth = Math.round((float) diff / 2600640);
        int inYear = Math.round((float) diff / 31207680);

        if (diff <= 60) {
            return "just now";
        } else if (inMinutes <= 60) {
            if (inMinutes == 1)
                return "1 minute ago";
            else
                return inMinutes + " minutes ago";
        } else if (inHour <= 24) {
            if (inHour == 1)
                return "an hour ago";
            else
                return inHour + " hrs ago";
        } else if (inDay <= 7) {
            if (inDay == 1)
                return "yesterday";
            else
                return inDay + " days ago";
        } else if (inWeek <= 4.3) {
            if (inWeek == 1)
                return "a week ago";
            else
                return inWeek + " weeks ago";
        } else if (inMonth <= 12) {
            if (inMonth == 1)
                return "a month ago";
            else
                return inMonth + " months ago";
        } else {
            if (inYear == 1)
                return "one year ago";
            else
                return inYear + " years ago";
        }
    }

    /**
     * Same shape and size as name_image but with a white fill and a fixed blue text color, so it
     * needs no Context.
     */
    public static TextDrawable nameImageWhiteBackground(String string) {
        int color = Color.parseColor("#ffffff");
        return TextDrawable.builder()
                .beginConfig()
                .withBorder(0)
                .width(150)
                .height(150)
                .fontSize(64)
                .textColor(Color.parseColor("#5577b9"))
                .endConfig()
                .buildRoundRect(string, color, 150);
    }

    // Builds initials from the first letter of the name and, if there is a last word, its first letter
    public static String split_word(String name) {
        String first_two_name = "";
        String last_letter = "";
        String pattern = "[^a-zA-Z0-9]";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(name);
        // Every non-alphanumeric character of name is stripped from a copy before the first letter
        // is taken. Each match is prefixed with a backslash so replaceAll removes it literally. If
        // nothing is left, as with "@#", the original's first character is used; an empty name
        // throws at substring.
        if (m.find()) {
            String get_str = name;
            do {
                get_str = get_str.replaceAll("\\" + m.group(), "");
            } while (m.find());
            if (get_str.length() != 0) {
                first_two_name = get_str.substring(0, 1);
            } else {
                first_two_name = name.substring(0, 1);
            }
        } else {
            first_two_name = name.substring(0, 1);
        }
        if (name.contains(" ")) {
            // last_word keeps its leading space. The first find() consumes that space without
            // removing it, and the loop strips only later symbols, so substring(1, 2) skips the
            // space. Example: "@john o'neil" gives "j", then " o'neil" becomes " oneil" and gives
            // "o", so the result is "jo" with case kept as typed. A trailing space, as in "john ",
            // adds nothing.
            String last_word = name.substring(name.lastIndexOf(" "));
            String pattern1 = "[^a-zA-Z0-9]";
            Pattern p1 = Pattern.compile(pattern1);
            Matcher m1 = p1.matcher(last_word);
            if (m1.find()) {
                while (m1.find()) {
                    last_word = last_word.replaceAll("\\" + m1.group(), "");
                }
                if (last_word.length() > 1) {
                    last_letter = last_word.substring(1, 2);
                }
            } else {
                if (last_word.length() > 1) {
                    last_letter = last_word.substring(1, 2);
                }
            }
            first_two_name = first_two_name.concat(last_letter);
        }
        return first_two_name;
    }
}
