/*
 * Shows one device contact and lets the user call, favourite, block, edit or delete it; the
 * contact arrives as a serialized model under the "Data" intent extra. onCreate binds the views
 * and fills the header and favourite icon from the model. It then queries the contacts provider
 * for the contact's phone rows, showing one row per number type, and for its email rows. The
 * shared number field holds the number last loaded or tapped, and the call, result and block paths
 * all read it. What a number tap does depends on the forward_coming_from extra, while favourite
 * and delete change the provider, broadcast a contact refresh action, set a result naming the
 * action and finish.
 */
package com.prirara.voizcall.ui.activitites;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amulyakhare.textdrawable.TextDrawable;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prirara.voizcall.R;
import com.prirara.voizcall.app.java.utility.database.DBManager;
import com.prirara.voizcall.app.java.utility.fontstyle.CustomMaterialTextLight;
import com.prirara.voizcall.app.java.utility.fontstyle.CustomMaterialTextMedium;
import com.prirara.voizcall.app.java.utility.fontstyle.CustomTextViewMedium;
import com.prirara.voizcall.app.java.utility.model.ContactItemModel;
import com.prirara.voizcall.app.java.utility.utils.CheckNetwork;
import com.prirara.voizcall.app.java.utility.utils.Constants;
import com.prirara.voizcall.app.java.utility.utils.DataHelper;
import com.prirara.voizcall.app.java.utility.utils.GlobalSharedPreference;
import com.prirara.voizcall.app.java.utility.utils.PrefManager;
import com.prirara.voizcall.app.java.utility.utils.Utils;
import com.prirara.voizcall.app.kotlin.activity.MainActivity;
import com.prirara.voizcall.ui.permission.ContactPermissionActivity;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Screen state lives in the ButterKnife-bound views and in fields filled in onCreate; the bound
 * view fields stay null until ButterKnife.bind runs.
 */
public class ContactDetailActivity extends BaseActivity {


    private static final String TAG = "ContactDetailActivity";
    @BindView(R.id.txt_name)
    CustomTextViewMedium txt_name;
    @BindView(R.id.txt_email)
    TextView txt_email;
    @BindView(R.id.lnr_email)
    RelativeLayout lnr_email;
    @BindView(R.id.txt_number)
    CustomMaterialTextLight txt_number;
    @BindView(R.id.img_user)
    CircleImageView img_user;
    @BindView(R.id.img_fav)
    ImageView img_fav;
    @BindView(R.id.ll_favourite)
    LinearLayout llFavourite;
    @BindView(R.id.img_edit_contact)
    ImageView imgEditContact;
    @BindView(R.id.img_block_contact)
    ImageView imgBlockContact;
    @BindView(R.id.txt_phone_number_type_fax_home)
    TextView txt_phone_number_type_fax_home;
    @BindView(R.id.txt_phone_number_type_fax_work)
    TextView txt_phone_number_type_fax_work;
    @BindView(R.id.txt_phone_number_type_home)
    TextView txt_phone_number_type_home;
    @BindView(R.id.txt_phone_number_type_main)
    TextView txt_phone_number_type_main;
    @BindView(R.id.txt_phone_number_type_mobile)
    TextView txt_phone_number_type_mobile;
    @BindView(R.id.txt_phone_number_type_other)
    TextView txt_phone_number_type_other;
    @BindView(R.id.txt_phone_number_type_work)
    TextView txt_phone_number_type_work;
    @BindView(R.id.txt_phone_number_type_work_mobile)
    TextView txt_phone_number_type_work_mobile;
    @BindView(R.id.txt_phone_number_type_custom)
    TextView txt_phone_number_type_custom;
    @BindView(R.id.ll_type_custom)
    RelativeLayout ll_type_custom;

    @BindView(R.id.ll_type_fax_home)
    RelativeLayout ll_type_fax_home;

    @BindView(R.id.ll_type_fax_work)
    RelativeLayout ll_type_fax_work;

    @BindView(R.id.ll_type_home)
    RelativeLayout ll_type_home;

    @BindView(R.id.ll_type_main)
    RelativeLayout ll_type_main;

    @BindView(R.id.ll_type_mobile)
    RelativeLayout ll_type_mobile;

    @BindView(R.id.ll_type_other)
    RelativeLayout ll_type_other;

    @BindView(R.id.ll_type_work)
    RelativeLayout ll_type_work;

    @BindView(R.id.ll_type_work_mobile)
    RelativeLayout ll_type_work_mobile;

    @BindView(R.id.img_icon_type_fax_home)
    ImageView img_icon_type_fax_home;

    @BindView(R.id.img_icon_type_fax_work)
    ImageView img_icon_type_fax_work;

    @BindView(R.id.img_icon_type_home)
    ImageView img_icon_type_home;

    @BindView(R.id.img_icon_type_main)
    ImageView img_icon_type_main;

    @BindView(R.id.img_icon_type_mobile)
    ImageView img_icon_type_mobile;

    @BindView(R.id.img_icon_type_other)
    ImageView img_icon_type_other;

    @BindView(R.id.img_icon_type_work)
    ImageView img_icon_type_work;

    @BindView(R.id.img_icon_type_work_mobile)
    ImageView img_icon_type_work_mobile;

    @BindView(R.id.img_icon_type_custom)
    ImageView img_icon_type_custom;

    @BindView(R.id.rl_main)
    RelativeLayout lnrMain;

    private PrefManager pref;
    /**
     * Model read from the "Data" extra; favouriteConfig flips its isFav value between "0" and "1"
     * in place before saving it into the stored favourites list.
     */
    private ContactItemModel contactItemModel;
    /**
     * Opened in onCreate and replaced by a freshly opened instance in the single-number block
     * path; here it is used only to record blocked numbers.
     */
    private DBManager dbManager;
    @BindView(R.id.contact_detail_bottom)
    LinearLayout contactDetailBottom;
    GlobalSharedPreference globalSharedPreference;
    /**
     * Number currently acted on: getContact leaves it as the normalised number of the last phone
     * row, each type row tap replaces it with that row's digits, and the block paths overwrite it
     * with the digits they block.
     */
    String number;
    /**
     * Value of the forward_coming_from extra, or null when absent; setData reads it to hide the
     * bottom bar and onTypeButtonCall reads it to pick what a tap does.
     */
    String dataScreenComingFrom;
    /**
     * Contact id string taken from the model; deleteContactById needs it to parse as a long.
     */
    private String contact_ID;
    /**
     * Rebuilt from scratch on every block tap by loadPhoneNumbers.
     */
    private List<String> phoneNumbers;
    /**
     * Backs the number chooser of the block dialog, holding phoneNumbers in their list order.
     */
    ArrayAdapter<String> arrayAdapter;
    /**
     * Request code sent with the combined Bluetooth permission request.
     */
    private static final int BLUETOOTH_PERMISSION_REQUEST_CODE = 1;

    //method used to convert phone number to contacId
    private static long getContactID(ContentResolver contentResolver, String number) {
        // Looks the number up through PhoneLookup's filter URI and returns the _ID of the first
        // matching contact, or -1 when nothing matches. Any exception is printed and also ends in
        // -1, including the one a null cursor raises at moveToFirst. The finally block closes the
        // cursor on every path.
        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] projection = {ContactsContract.Contacts._ID};
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(contactUri, projection, null, null, null);

            if (!cursor.moveToFirst()) {
                return -1;
            }
            return cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }


    /**
     * Order matters here: views must be bound before setData and the provider queries write into
     * them, and contactItemModel must be read before its id is used. A launch without the "Data"
     * extra therefore fails at getId with a NullPointerException. The permission launcher is
     * registered in onCreate because AndroidX requires registration before the activity is
     * started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_detail);
        initToolbar();
        setTitle("Contact Detail");
        ButterKnife.bind(this);
        pref = new PrefManager(this);
        globalSharedPreference = new GlobalSharedPreference();
        contactItemModel = (ContactItemModel) getIntent().getSerializableExtra("Data");
        // Asks for Bluetooth permissions only when at least one of the two is not yet granted.
        if (!checkPermissionForBluetooth()) {
            requestPermissionForBluetooth();
        }
        contact_ID = contactItemModel.getId();
        dbManager = new DBManager(this);
        dbManager.open();
        // setData runs first so the header and favourite icon are filled before the per-type phone
        // rows and the email row.
        setData();

        getContact(contactItemModel.getId());

        getMailAddress(contactItemModel.getId());

        // A RESULT_OK from the permission screen runs the same toggle a favourite tap would run;
        // any other result leaves the favourite unchanged.
        contactPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        favouriteConfig();
                    }
                });
    }

    ActivityResultLauncher<Intent> contactPermissionLauncher;

    /**
     * Shows the email row only when the contact has a non-empty address. With several addresses
     * the single text view keeps the last one in cursor order, and a null cursor leaves the row as
     * the layout defines it.
     */
    public void getMailAddress(String contact_ID) {
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                new String[]{contact_ID}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String email = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.DATA));
                if (!email.equals("")) {
                    lnr_email.setVisibility(View.VISIBLE);
                    txt_email.setText(email);
                }
            }
            cursor.close();
        }

    }

    /**
     * Fills phoneNumbers with the contact's phone numbers, normalised with the country code, without
     * duplicates and in cursor order.
     */
    void loadPhoneNumbers(String contact_id) {
        // Starts a fresh list on each call so numbers from an earlier block tap don't pile up. The
        // query must return a cursor, since moveToFirst is called on it without a null check.
        phoneNumbers = new ArrayList<>();
        ContentResolver contentResolver = getContentResolver();
        Cursor phones = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contact_id}, null);

        phones.moveToFirst();
        while (!phones.isAfterLast()) {
            String phoneNumber = phones.getString(phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DATA));
            // Cleanse Number
            phoneNumber = DataHelper.setUserPhoneNumberWithCountryCode(phoneNumber, ContactDetailActivity.this);
            // The duplicate check runs after normalisation, so two rows that DataHelper maps to
            // the same string keep only the first.
            if (!phoneNumbers.contains(phoneNumber))
                phoneNumbers.add(phoneNumber);

            phones.moveToNext();
        }
        phones.close();
    }

    /**
     * Walks every phone row of the contact, reveals the row matching its type and fills it with
     * the country-code-normalised number. txt_number ends up with the number of the last row whose
     * type has a case, while the number field takes the last row of any type. With two mobile
     * numbers the mobile row shows the second one, because each case overwrites its single text
     * view.
     */
    public void getContact(String contact_ID) {
        int contactType;
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                new String[]{contact_ID}, null);
        while (cursor != null && cursor.moveToNext()) {
            // Email.TYPE and Phone.TYPE name the same data column, so this reads the phone row's
            // type.
            contactType = cursor.getInt(cursor.getColumnIndexOrThrow(
                    ContactsContract.CommonDataKinds.Email.TYPE));
            String phoneNo = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
            number = DataHelper.setUserPhoneNumberWithCountryCode(phoneNo, ContactDetailActivity.this);
            // Types without a case here, such as pager, still update number above but reveal no
            // row.
            switch (contactType) {
                case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
                    ll_type_custom.setVisibility(View.VISIBLE);
                    String pno_type_custom = DataHelper.setUserPhoneNumberWithCountryCode(phoneNo, ContactDetailActivity.this);
                    txt_phone_number_type_custom.setText(pno_type_custom);
                    txt_number.setText(pno_type_custom);
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                    Log.e(name + ": TYPE_HOME", " " + phoneNo);
                    ll_type_home.setVisibility(View.VISIBLE);
                    String pno_type_home = DataHelper.setUserPhoneNumberWithCountryCode(phoneNo, ContactDetailActivity.this);
                    txt_phone_number_type_home.setText(pno_type_home);
                    txt_number.setText(pno_type_home);
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                    ll_type_mobile.setVisibility(View.VISIBLE);
                    String pno_type_mobile = DataHelper.setUserPhoneNumberWithCountryCode(phoneNo, ContactDetailActivity.this);
                    txt_phone_number_type_mobile.setText(pno_type_mobile);
                    txt_number.setText(pno_type_mobile);
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                    Log.e(name + ": TYPE_WORK", " " + phoneNo);
                    ll_type_work.setVisibility(View.VISIBLE);
                    String pno_type_work = DataHelper.setUserPhoneNumberWithCountryCode(phoneNo, ContactDetailActivity.this);
                    txt_phone_number_type_work.setText(pno_type_work);
                    txt_number.setText(pno_type_work);
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                    ll_type_fax_work.setVisibility(View.VISIBLE);
                    String pno_type_fax_work = DataHelper.setUserPhoneNumberWithCountryCode(phoneNo, ContactDetailActivity.this);
                    txt_phone_number_type_fax_work.setText(pno_type_fax_work);
                    txt_number.setText(pno_type_fax_work);
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                    ll_type_fax_home.setVisibility(View.VISIBLE);
                    String pno_type_fax_home = DataHelper.setUserPhoneNumberWithCountryCode(phoneNo, ContactDetailActivity.this);
                    txt_phone_number_type_fax_home.setText(pno_type_fax_home);
                    txt_number.setText(pno_type_fax_home);
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                    Log.e(name + ": TYPE_OTHER", " " + phoneNo);
                    ll_type_other.setVisibility(View.VISIBLE);
                    String pno_type_other = DataHelper.setUserPhoneNumberWithCountryCode(phoneNo, ContactDetailActivity.this);
                    txt_phone_number_type_other.setText(pno_type_other);
                    txt_number.setText(pno_type_other);
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
                    ll_type_main.setVisibility(View.VISIBLE);
                    String pno_type_main = DataHelper.setUserPhoneNumberWithCountryCode(phoneNo, ContactDetailActivity.this);
                    txt_phone_number_type_main.setText(pno_type_main);
                    txt_number.setText(pno_type_main);
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
                    Log.e(name + ": TYPE_WORK_MOBILE", " " + phoneNo);
                    ll_type_work_mobile.setVisibility(View.VISIBLE);
                    String pno_type_work_mobile = DataHelper.setUserPhoneNumberWithCountryCode(phoneNo, ContactDetailActivity.this);
                    txt_phone_number_type_work_mobile.setText(pno_type_work_mobile);
                    txt_number.setText(pno_type_work_mobile);
                    break;
            }
        }
        if (cursor != null) cursor.close();
    }

    /**
     * True only when both BLUETOOTH and BLUETOOTH_ADMIN are granted.
     */
    private boolean checkPermissionForBluetooth() {
        int bluetooth = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH);
        int bluetoothAdmin = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN);
        return bluetooth == PackageManager.PERMISSION_GRANTED &&
                bluetoothAdmin == PackageManager.PERMISSION_GRANTED;
    }


    private void requestPermissionForBluetooth() {
        // When the system says a rationale should be shown for either permission, only a toast
        // appears and no request is made; otherwise both permissions are requested together.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.BLUETOOTH)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.BLUETOOTH_ADMIN)) {
            Toast.makeText(this, R.string.permissions_needed, Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(
                    this, new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN},
                    BLUETOOTH_PERMISSION_REQUEST_CODE
            );
        }
    }


    /**
     * With no photo, draws the upper-cased first character as a text image when it is a letter, or
     * a default round icon otherwise. This path needs a non-empty full name, since charAt(0)
     * throws on an empty string. With a photo URL, Picasso loads it over a primary-coloured
     * background.
     */
    private void setData() {
        txt_name.setText(contactItemModel.getFullName());
        if (Utils.isEmptyString(contactItemModel.getPhoto())) {
            char nameFirstAlpha = contactItemModel.getFullName().charAt(0);
            if (Character.isLetter(nameFirstAlpha)) {
                TextDrawable drawable = Utils.nameImageWhiteBackground(
                        Utils.split_word(String.valueOf(nameFirstAlpha))
                                .toUpperCase()
                );
                img_user.setImageDrawable(drawable);
            } else {
                img_user.setImageResource(R.drawable.ic_voizcall_profile_round);
            }
        } else {
            img_user.setBackgroundColor(getResources().getColor(R.color.colorPrimary,getTheme()));
            Picasso.get()
                    .load(contactItemModel.getPhoto())
                    .into(img_user);
        }
        // Any isFav other than "0" (case ignored) shows the checked icon; getIsFav must not return
        // null.
        if (contactItemModel.getIsFav().equalsIgnoreCase("0")) {
            img_fav.setImageResource(R.drawable.ic_favorite_unchecked);
        } else {
            img_fav.setImageResource(R.drawable.ic_favorite_checked);
        }
        dataScreenComingFrom = getIntent().getStringExtra("forward_coming_from");
        // The bottom action bar is hidden for dialpad, add-call and conference callers.
        // "InAddCallScreenForward" has no case in onTypeButtonCall, so number taps do nothing for
        // that caller.
        if (dataScreenComingFrom != null) {
            if (dataScreenComingFrom.equals("DialpadScreenForward") ||
                    dataScreenComingFrom.equals("InAddCallScreenForward") ||
                    dataScreenComingFrom.equals("REQUEST_CONFERENCE_CALL")) {

                contactDetailBottom.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Favouriting writes the STARRED flag through the contacts provider. Without WRITE_CONTACTS
     * the permission screen opens first, and the toggle then runs from the launcher callback on
     * RESULT_OK.
     */
    @OnClick(R.id.ll_favourite)
    public void onFavClick() {

        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {

            Intent intent = new Intent(this, ContactPermissionActivity.class);
            contactPermissionLauncher.launch(intent);

        } else {
            favouriteConfig();
        }
    }

    /**
     * Toggles the favourite in three places, each decided from the value before the flip: the
     * provider's starred flag, the icon, and the stored JSON favourites list. For example, with
     * isFav "0", addFav gets "1", the icon becomes checked, and the model becomes "1" before the
     * list is edited.
     */
    private void favouriteConfig() {
        addFav(contactItemModel.getIsFav().equalsIgnoreCase("1") ? "0" : "1");
        if (contactItemModel.getIsFav().equalsIgnoreCase("1")) {
            img_fav.setImageResource(R.drawable.ic_favorite_unchecked);
        } else {
            img_fav.setImageResource(R.drawable.ic_favorite_checked);
        }

        // The flip comes after the icon update, so from here on getIsFav reads the new state.
        contactItemModel.setIsFav(contactItemModel.getIsFav().equalsIgnoreCase("1") ? "0" : "1");

        // A missing or empty stored list falls to the else branch below and becomes a list holding
        // only this contact.
        List<ContactItemModel> contactList = new Gson().fromJson(pref.getFavContactList(), new TypeToken<List<ContactItemModel>>() {
        }.getType());

        if (contactList != null && contactList.size() > 0) {
            // On favouriting, only the first stored entry is compared with this contact's id. A
            // match sets that entry's isFav to "0"; otherwise the contact is appended.
            if (contactItemModel.getIsFav().equalsIgnoreCase("1")) {
                if (contactList.size() > 0) {
                    if (contactList.get(0).getId().equalsIgnoreCase(contactItemModel.getId())) {
                        contactList.get(0).setIsFav("0");
                    } else {
                        contactList.add(contactItemModel);
                    }
                }
            } else {
                // On unfavouriting, entries carrying this contact's id are removed as the index
                // loop reaches them.
                for (int i = 0; i < contactList.size(); i++) {
                    if (contactList.get(i).getId().equalsIgnoreCase(contactItemModel.getId())) {
                        contactList.remove(i);
                    }
                }
            }
        } else {
            contactList = new ArrayList<>();
            contactList.add(contactItemModel);
        }
        String json = new Gson().toJson(contactList);
        pref.setFavContactList(json);

        // Sends the contact refresh action. The "Fav" result tells the caller which action closed
        // the screen.
        Intent dataSend = new Intent();
        dataSend.setAction("com.prirara.voizcallcontact.refresh");
        sendBroadcast(dataSend);

        Intent returnIntent = new Intent();
        returnIntent.putExtra("Action", "Fav");
        setResult(RESULT_OK, returnIntent);
        finish();
    }


    /**
     * Deletion goes through a confirmation dialog, and nothing is removed until its yes button is
     * pressed.
     */
    @OnClick(R.id.img_delete_contact)
    public void onDeleteClick() {
        CustomDialogDeleteClass();
    }

    /**
     * Opens the system contact view for this id in a new task, then leaves this screen through
     * onBackPressed.
     */
    @OnClick(R.id.img_edit_contact)
    public void onEditContact() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactItemModel.getId())));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        onBackPressed();

    }

    /**
     * Each type row tap reads the number shown in its own row and keeps only digits before handing
     * off to onTypeButtonCall; for example, "+1 (555) 010-2000" becomes "15550102000".
     */
    @OnClick(R.id.ll_type_mobile)
    public void onTypeMobile() {
        number = txt_phone_number_type_mobile.getText().toString();
        number = number.replaceAll("[^0-9]", "");
        onTypeButtonCall();
    }

    @OnClick(R.id.ll_type_home)
    public void onTypeHome() {
        number = txt_phone_number_type_home.getText().toString();
        number = number.replaceAll("[^0-9]", "");
        onTypeButtonCall();
    }

    @OnClick(R.id.ll_type_work)
    public void onTypeWork() {
        number = txt_phone_number_type_work.getText().toString();
        number = number.replaceAll("[^0-9]", "");
        onTypeButtonCall();
    }

    @OnClick(R.id.ll_type_work_mobile)
    public void onTypeWorkMobile() {
        number = txt_phone_number_type_work_mobile.getText().toString();
        number = number.replaceAll("[^0-9]", "");
        onTypeButtonCall();
    }

    @OnClick(R.id.ll_type_other)
    public void onTypeOther() {
        number = txt_phone_number_type_other.getText().toString();
        number = number.replaceAll("[^0-9]", "");
        onTypeButtonCall();
    }

    @OnClick(R.id.ll_type_main)
    public void onTypeMain() {
        number = txt_phone_number_type_main.getText().toString();
        number = number.replaceAll("[^0-9]", "");
        onTypeButtonCall();
    }

    @OnClick(R.id.ll_type_custom)
    public void onTypeCustom() {
        number = txt_phone_number_type_custom.getText().toString();
        number = number.replaceAll("[^0-9]", "");
        onTypeButtonCall();
    }

    @OnClick(R.id.ll_type_fax_work)
    public void onTypeFaxWork() {
        number = txt_phone_number_type_fax_work.getText().toString();
        number = number.replaceAll("[^0-9]", "");
        onTypeButtonCall();
    }

    @OnClick(R.id.ll_type_fax_home)
    public void onTypeFaxHome() {
        number = txt_phone_number_type_fax_home.getText().toString();
        number = number.replaceAll("[^0-9]", "");
        onTypeButtonCall();
    }


    /**
     * Dialpad, transfer and conference callers get the digits back under "Data" and the screen
     * finishes. Speed-dial callers also get the shown name under "Name", and the contact list
     * opens the audio/video dialog for the number.
     */
    public void onTypeButtonCall() {

        Intent i = new Intent();
        // dataScreenComingFrom comes from the forward_coming_from extra; without it the tap does
        // nothing, as for any other source.
        switch (dataScreenComingFrom == null ? "" : dataScreenComingFrom) {
            case "DialpadScreenForward":
            case "REQUEST_TRANSFER_CALL":
            case "REQUEST_CONFERENCE_CALL":

                i.putExtra("Data", number);
                setResult(RESULT_OK, i);
                finish();
                break;
            case "SpeedDialScreenForward":
                i.putExtra("Data", number);
                i.putExtra("Name",txt_name.getText().toString());
                setResult(RESULT_OK, i);
                finish();
                break;
            case "ContactList":
                CustomDialogClass(number);
                break;
            default:
                break;
        }
    }


    /**
     * With more than one distinct number, the user picks which one to block from a list; otherwise
     * the current number field is blocked. Both paths first check the shared-preferences block
     * list. A new number is added to that list and to the database, and each outcome is reported
     * in a snackbar.
     */
    @OnClick(R.id.img_block_contact)
    public void onBlockClick() {
        loadPhoneNumbers(contact_ID);
        if (phoneNumbers.size() > 1) {
            arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item);
            for (String s : phoneNumbers) {
                arrayAdapter.add(s);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Choose Number To Block");
            builder.setNegativeButton("cancel", (dialogInterface, i) -> dialogInterface.dismiss());
            // The chosen item is stripped to digits; if getItem returns null, number keeps its
            // earlier value.
            builder.setAdapter(arrayAdapter, (dialogInterface, i) -> {
                String phoneNumber = arrayAdapter.getItem(i);
                if (phoneNumber != null) {
                    number = phoneNumber.replaceAll("[^0-9]", "");
                }


                if (globalSharedPreference.checkBlockListFriends(number, ContactDetailActivity.this)) {
                    Utils.showSnackBar(getApplicationContext(), lnrMain, "Already Blocked..", "", 3, null);
                } else {
                    if (number != null) {
                        globalSharedPreference.setBlockFriendsList(ContactDetailActivity.this, number);
                        dbManager.insertBlockList(number);
                        Utils.showSnackBar(ContactDetailActivity.this, lnrMain, "Contact Blocked Successfully...", "", 2, null);
                    } else {
                        Utils.showSnackBar(ContactDetailActivity.this, lnrMain, "Might be Something Wrong..", "", 1, null);
                    }
                }


            });
            builder.show();
        } else {
            // Opens a new DBManager here, replacing the one from onCreate for this and later
            // blocks.
            dbManager = new DBManager(ContactDetailActivity.this);
            dbManager.open();

            // Keep only digits
            if (number != null) {
                // In this path number is whatever getContact or the last tap left, reduced to
                // digits; setContactNameWithUnknown receives the same digits before the block-list
                // check.
                number = number.replaceAll("[^0-9]", "");
                Utils.setContactNameWithUnknown(this, number);
            }
            if (globalSharedPreference.checkBlockListFriends(number, ContactDetailActivity.this)) {
                Utils.showSnackBar(getApplicationContext(), lnrMain, "Already Blocked..", "", 3, null);
            } else {
                if (number != null) {
                    globalSharedPreference.setBlockFriendsList(ContactDetailActivity.this, number);
                    dbManager.insertBlockList(number);
                    Utils.showSnackBar(ContactDetailActivity.this, lnrMain, "Contact Blocked Successfully...", "", 2, null);
                } else {
                    Utils.showSnackBar(ContactDetailActivity.this, lnrMain, "Might be Something Wrong..", "", 1, null);
                }
            }
        }

    }

    /**
     * Writes the starred value ("1" or "0") to the raw contacts whose contact_id equals the id
     * PhoneLookup finds for the model's phone. When the lookup returns -1, the selection matches
     * no rows. Provider failures are logged and swallowed, so favouriteConfig goes on with its
     * local changes either way.
     */
    private void addFav(String starred) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        String where = ContactsContract.Data.CONTACT_ID + " = ? ";
        String[] params = new String[]{
                String.valueOf(getContactID(getContentResolver(), contactItemModel.getPhone()))
        };

        ops.add(ContentProviderOperation
                .newUpdate(ContactsContract.RawContacts.CONTENT_URI)
                .withSelection(where, params)
                .withValue(ContactsContract.RawContacts.STARRED, starred)
                .build());
        try {
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
            Log.d(TAG, "addFav: " + e.getMessage());
        }
    }


    /**
     * After the base class handling, the toolbar's left button also closes the screen.
     */
    @Override
    public void onLeftMenuClick() {
        super.onLeftMenuClick();
        finish();
    }


    /**
     * For each contact row matching the id, deletes the contact through its lookup URI, logging
     * and skipping rows that fail. It then broadcasts the refresh action, sets the "Delete" result
     * and finishes, even if nothing was deleted.
     */
    private void deleteContactById(long contactId) {
        String where = ContactsContract.Contacts._ID + "=" + contactId;
        Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, where, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                try {
                    String lookupKey = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.LOOKUP_KEY));
                    Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
                    getContentResolver().delete(uri, where, null);
                } catch (Exception e) {
                    Log.e(TAG, "deleteContactById: ", e);
                }
            }
            cursor.close();
        }
        Intent dataSend = new Intent();
        dataSend.setAction("com.prirara.voizcallcontact.refresh");
        sendBroadcast(dataSend);

        Intent returnIntent = new Intent();
        returnIntent.putExtra("Action", "Delete");
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Builds the confirmation from the call-history dialog layout with only its texts changed, and
     * tapping outside does not close it. Yes dismisses the dialog and then deletes by parsing
     * contact_ID, which throws NumberFormatException if the id is not numeric.
     */
    public void CustomDialogDeleteClass() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_dialog_for_call_history_record);

        dialog.setCanceledOnTouchOutside(false);
        Objects.requireNonNull(dialog.getWindow()).setDimAmount(0.8f);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final LinearLayout btnYes = dialog.findViewById(R.id.ll_all_delete_yes);
        LinearLayout btnNo = dialog.findViewById(R.id.ll_all_delete_no);
        final CustomMaterialTextMedium txt_dialog_title = dialog.findViewById(R.id.txt_dialog_title);
        final CustomMaterialTextLight txt_dailog_description = dialog.findViewById(R.id.txt_dailog_description);
        txt_dialog_title.setText(getString(R.string.delete_contact));
        txt_dailog_description.setText(getString(R.string.are_you_sure_you_want_to_delete_contact));


        btnYes.setOnClickListener(v -> {
            dialog.dismiss();
            deleteContactById(Long.parseLong(contact_ID));
        });
        btnNo.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }


    /**
     * Offers an audio or video call to the given number. Both actions strip the number to digits
     * and refuse when there is no internet or when the digits equal the stored account number.
     * Otherwise they call makeContactCall on a newly constructed MainActivity with this activity
     * as context, passing false for audio and true for video.
     */
    public void CustomDialogClass(String number) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_dialog_for_call_selection_type);
        dialog.setCanceledOnTouchOutside(false);
        Objects.requireNonNull(dialog.getWindow()).setDimAmount(0.8f);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        RelativeLayout rl_audio_call_selection = dialog.findViewById(R.id.rl_audio_call_selection);
        RelativeLayout rl_video_call_selection = dialog.findViewById(R.id.rl_video_call_selection);
        RelativeLayout rl_video_call_premium_animation = dialog.findViewById(R.id.rl_video_call_premium_animation);
        View view_shine_video_call = dialog.findViewById(R.id.view_shine_video_call);
        // The premium overlay on the video option shows only while the video purchase flag is
        // false.
        if (Constants.isVideoPurchase) {
            rl_video_call_premium_animation.setVisibility(View.GONE);
        } else {
            rl_video_call_premium_animation.setVisibility(View.VISIBLE);
        }

        Animation anim = AnimationUtils.loadAnimation(ContactDetailActivity.this, R.anim.left_right);
        view_shine_video_call.startAnimation(anim);
        // Restarting the same animation from onAnimationEnd makes the shine run in a loop while
        // the view is shown.
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view_shine_video_call.startAnimation(anim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        //if button is clicked, close the custom dialog
        rl_audio_call_selection.setOnClickListener(v -> {
            dialog.dismiss();
            // Same digit filter as the replaceAll calls used elsewhere, so "+1 555-0100" is
            // compared and dialled as "15550100".
            String callNumber = Pattern.compile("[^0-9]").matcher(number).replaceAll("");
            if (CheckNetwork.isInternetAvailable(ContactDetailActivity.this)) {
                if (!callNumber.equals(new PrefManager(ContactDetailActivity.this).getKEYAccountNumber())) {
                    MainActivity mainActivity = new MainActivity();
                    mainActivity.makeContactCall(ContactDetailActivity.this, callNumber, false);
                } else {
                    Toast.makeText(ContactDetailActivity.this, "You can't call own number", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(ContactDetailActivity.this, getString(R.string.please_check_internet_connection), Toast.LENGTH_SHORT).show();
            }
        });

        rl_video_call_selection.setOnClickListener(v -> {
            dialog.dismiss();
            if (Constants.isVideoPurchase) {
                String callNumber = Pattern.compile("[^0-9]").matcher(number).replaceAll("");
                if (CheckNetwork.isInternetAvailable(ContactDetailActivity.this)) {
                    if (!callNumber.equals(new PrefManager(ContactDetailActivity.this).getKEYAccountNumber())) {
                        MainActivity mainActivity = new MainActivity();
                        mainActivity.makeContactCall(ContactDetailActivity.this, callNumber, true);
                    } else {
                        Toast.makeText(ContactDetailActivity.this, "You can't call own number", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ContactDetailActivity.this, getString(R.string.please_check_internet_connection), Toast.LENGTH_SHORT).show();
                }

            } else {
                // Without the video purchase, the video option sends the tab refresh action and
                // leaves the screen instead of calling.
                Intent i = new Intent();
                i.setAction("com.prirara.voizcalltab.refresh");
                sendBroadcast(i);
                onBackPressed();
            }
        });

        dialog.show();

    }
}
