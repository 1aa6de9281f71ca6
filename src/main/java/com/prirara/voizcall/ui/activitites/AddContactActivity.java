/*
 * Shows a form for a new device contact and writes it to the contacts provider. onCreate reads the
 * "Screen" extra. For "CallAdapterScreen" it splits a known country-code prefix off the
 * "AddContact" number and fills both fields; otherwise it offers the full code list and caps the
 * number at 13 characters. A photo comes from the picker dialog through camera or gallery, then
 * the cropper callback, which stores it in mBitmap. The add button checks WRITE_CONTACTS,
 * validates the form and applies one ContentProviderOperation batch. On success it broadcasts a
 * refresh and finishes in a way chosen by the screen value.
 */
package com.prirara.voizcall.ui.activitites;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatSpinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prirara.voizcall.R;
import com.prirara.voizcall.app.java.utility.imageSelector.ImageCropper;
import com.prirara.voizcall.app.java.utility.utils.StaticFunction;
import com.prirara.voizcall.app.java.utility.utils.Utils;
import com.prirara.voizcall.ui.fragments.ImagePickerDialogFragment;
import com.prirara.voizcall.ui.fragments.MainFragment;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the listener for the image picker dialog's camera and gallery callbacks and for the
 * phone-type spinner, so both report back into this activity's fields.
 */
public class AddContactActivity extends BaseActivity implements ImagePickerDialogFragment.OnImagePickerListener, AdapterView.OnItemSelectedListener {

    /**
     * Request code for WRITE_CONTACTS; onRequestPermissionsResult matches it to retry showContacts
     * once the user grants.
     */
    private static final int PERMISSIONS_REQUEST_WRITE_CONTACTS = 111;
    @BindView(R.id.lnr_main)
    LinearLayout lnrMain;

    @BindView(R.id.edt_fname)
    EditText edt_fname;
    @BindView(R.id.edt_lname)
    EditText edt_lname;
    @BindView(R.id.edt_phone)
    EditText etMobile;
    @BindView(R.id.edt_email)
    EditText edtEmail;
    @BindView(R.id.edt_cmny)
    EditText edt_cmny;
    @BindView(R.id.edt_occu)
    EditText edt_occu;
    @BindView(R.id.img_user)
    CircleImageView imgUser;
    @BindView(R.id.spinner)
    AppCompatSpinner spinner;
    @BindView(R.id.spinnercode)
    AppCompatSpinner spinnercode;
    @BindView(R.id.btn_add)
    Button btnAdd;
    @BindView(R.id.btn_update)
    Button btnUpdate;
    @BindView(R.id.txtAutoCountry)
    AutoCompleteTextView autoTextCityName;

    /**
     * Digits only; addContact recomputes it from the country field each time before building the
     * number.
     */
    private String countryCode;
    /**
     * Phone type written with the number and also used as the email type; it starts as
     * TYPE_FAX_WORK and is replaced once onItemSelected reports a spinner position from 0 to 3.
     */
    private int type = ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK;

    /**
     * Cropped photo, set by the Picasso target in initImageCrop; when non-null addContact adds a
     * photo row, otherwise the contact gets none.
     */
    private Bitmap mBitmap;
    /**
     * Value of the "Screen" extra; onCreate uses it to decide whether to split the incoming
     * number, and addContact uses it to decide how to finish.
     */
    private String screen;

    /**
     * Request code for the camera permission, matched in onRequestPermissionsResult.
     */
    public static final int REQUEST_CAMERA = 23;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_contact);
        initToolbar();
        setTitle("Add New Contact");
        // Binding must follow setContentView and come before initPicker(lnrMain) and setSpinner,
        // which would otherwise see null fields.
        ButterKnife.bind(this);

        Intent in = getIntent();
        this.initPicker(lnrMain);
        setSpinner();
        this.initImageCrop();


        // The launching intent must carry this extra: a null value makes the equals call below
        // throw NullPointerException.
        screen = in.getStringExtra("Screen");

        if (screen.equals("CallAdapterScreen")) {
            // On this path the "AddContact" extra is also required, since its length and
            // substrings are read below.
            String Contact = in.getStringExtra("AddContact");
            // The two arrays are paired by index, so the name array must be at least as long as
            // the code array.
            String[] codeArray = getResources().getStringArray(R.array.countrylist_code);
            String[] countryNameArray = getResources().getStringArray(R.array.countrylist_name);

            // Match the number's first 1 to 3 characters against the known country codes
            boolean isSetCountryCode = false;
            String mCountryName;
            String mCountryCode;
            // Tries prefixes of length 1, 2, then 3, and keeps the first one equal to a listed
            // code, so a shorter code wins. If both "1" and "12" were listed, "1234" would split
            // into "1" and "234". No prefix is longer than the number. Each non-matching code
            // resets the adapter to the plain list, so that list stays when nothing matches.
            for (int i = 0; i < Math.min(3, Contact.length()); ++i) {
                // The break at a match only leaves the j loop; this check stops the outer loop
                // from then trying a longer prefix.
                if (isSetCountryCode) break;
                String subString = Contact.substring(0, i + 1);
                for (int j = 0; j < codeArray.length; j++) {
                    if (codeArray[j].equalsIgnoreCase(subString)) {
                        mCountryCode = codeArray[j];
                        mCountryName = countryNameArray[j];
                        // Drops the matched prefix from the number: if "9" is not listed and "91"
                        // is, "919876543210" becomes "9876543210".
                        Contact = Contact.substring(i + 1);
                        System.out.println("code : " + mCountryCode + " country: " + mCountryName);
                        String code = mCountryCode;
                        String countryName = mCountryName;
                        // Builds the suggestion list with the matched entry first, followed by
                        // every code-name pair in array order, so the matched country appears
                        // twice.
                        ArrayList<String> CountryCode = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.countrylist_code)));
                        ArrayList<String> CountryName = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.countrylist_name)));

                        int mCountrycode = CountryCode.size();
                        ArrayList<String> countryfullname = new ArrayList<>(mCountrycode);
                        countryfullname.add(code + " " + countryName);
                        for (int I = 0; I < mCountrycode; I++) {
                            countryfullname.add(CountryCode.get(I) + " " + CountryName.get(I));
                        }
                        // For this one name the field shows the code with "United States"; the
                        // suggestion list keeps the listed name.
                        if (countryName.equals("American samoa")) {
                            autoTextCityName.setText(code + " United States");
                        } else {
                            autoTextCityName.setText(code + " " + countryName);
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                                countryfullname);
                        autoTextCityName.setAdapter(adapter);
                        isSetCountryCode = true;
                        break;
                    } else {
                        ArrayList<String> CountryCode = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.countrylist_code)));
                        ArrayList<String> CountryName = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.countrylist_name)));

                        int mCountrycode = CountryCode.size();
                        ArrayList<String> countryfullname = new ArrayList<>(mCountrycode);
                        for (int I = 0; I < mCountrycode; I++) {
                            countryfullname.add(CountryCode.get(I) + " " + CountryName.get(I));
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                                countryfullname);
                        autoTextCityName.setAdapter(adapter);
                    }
                }
            }
            // Shows the number without the matched code; when nothing matched, the whole number is
            // shown unchanged.
            etMobile.setText(Contact);
        } else {
            // Typed numbers are capped at 13 characters; the prefilled path above sets no such
            // filter.
            etMobile.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
            // Same suggestion list as the unmatched case, one "code name" entry per pair, with no
            // preset text in the field.
            ArrayList<String> CountryCode = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.countrylist_code)));
            ArrayList<String> CountryName = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.countrylist_name)));

            int mCountrycode = CountryCode.size();
            ArrayList<String> countryfullname = new ArrayList<>(mCountrycode);
            for (int I = 0; I < mCountrycode; I++) {
                countryfullname.add(CountryCode.get(I) + " " + CountryName.get(I));
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                    countryfullname);
            autoTextCityName.setAdapter(adapter);
        }

    }

    @OnClick(R.id.btn_update)
    public void onUpdateClick() {

    }

    /**
     * Keeps the last ten characters of a longer string, e.g. "+919876543210" (13 characters) gives
     * "9876543210"; strings of ten or fewer come back unchanged, including the empty string. A
     * null argument throws.
     */
    public String getLastTen(String num) {
        String s;
        if (num.length() > 10) {
            s = num.substring(num.length() - 10);
        } else {
            s = num;
        }
        return s;
    }

    /**
     * Fills the phone-type spinner; onItemSelected maps by position to the order Mobile, Home,
     * Work, Other, so reordering this list changes the stored types.
     */
    private void setSpinner() {
        spinner.setOnItemSelectedListener(this);
        List<String> TypeName = new ArrayList<String>();
        TypeName.add("Mobile");
        TypeName.add("Home");
        TypeName.add("Work");
        TypeName.add("Other");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter(this, R.layout.aa_spinner_text, TypeName);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(dataAdapter);
    }

    /**
     * Fills spinnercode with the given labels and, on each selection, keeps only the digits of the
     * selected label as countryCode, so "44 United Kingdom" gives "44".
     */
    private void setSpinnercode(ArrayList<String> name) {
        spinnercode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String selcode = spinnercode.getItemAtPosition(spinnercode.getSelectedItemPosition()).toString();
                Pattern MY_PATTERN = Pattern.compile("[^0-9]");
                Matcher m = MY_PATTERN.matcher(selcode);
                countryCode = m.replaceAll("");
                Log.e("Country_code", countryCode);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.aa_spinner_text, name);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinnercode.setAdapter(dataAdapter);

    }

    /**
     * Serves only the phone-type spinner, since setSpinnercode gives spinnercode its own listener;
     * any position outside 0 to 3 keeps the previous type.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // On selecting a spinner item
        switch (position) {
            // Positions map to ContactsContract Phone types.
            case 0:
                type = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
                break;
            case 1:
                type = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
                break;

            case 2:
                type = ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
                break;
            case 3:
                type = ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing, required
    }

    /**
     * Registers the cropper callback: on success with a non-empty URI, Picasso loads the image,
     * which is stored in mBitmap for addContact and shown in imgUser. The placeholder and error
     * drawables only reach the Target's empty onPrepareLoad and onBitmapFailed, so imgUser keeps
     * its current image then.
     */
    private void initImageCrop() {
        mImageCropper.setCallback((result, inputFile, outputFile, uri) -> {
            if (result == ImageCropper.CropperResult.success) {
                if (uri != null && !Utils.isEmptyString(uri.toString())) {
                    Picasso.get()
                            .load(uri)
                            .placeholder(R.drawable.ic_voizcall_profile_round)
                            .error(R.drawable.ic_voizcall_profile_round)
                            .into(new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    mBitmap = bitmap;
                                    imgUser.setImageBitmap(mBitmap);
                                }

                                @Override
                                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {

                                }
                            });
                }
            } else if (result == ImageCropper.CropperResult.error_illegal_input_file) {
                // Both error results show the same input_file_error message; any other result is
                // ignored.
                Utils.showSnackBar(AddContactActivity.this, lnrMain, getString(R.string.input_file_error), "", 1, null);
            } else if (result == ImageCropper.CropperResult.error_illegal_out_file) {
                Utils.showSnackBar(AddContactActivity.this, lnrMain, getString(R.string.input_file_error), "", 1, null);
            }
        });
    }

    /**
     * Goes through the permission check in showContacts rather than calling addContact directly.
     */
    @OnClick(R.id.btn_add)
    public void onAddClick() {
        showContacts();
    }

    /**
     * Hides the keyboard and opens the picker dialog with this activity as listener, so the choice
     * comes back through onCameraClick or onGalleryClick.
     */
    @OnClick(R.id.img_user)
    public void onAddImageClick() {
        Utils.hideSoftKeyboard(this);
        ImagePickerDialogFragment imagePickerDialogFragment = ImagePickerDialogFragment.newInstance(true);
        imagePickerDialogFragment.setListener(this);
        imagePickerDialogFragment.show(getSupportFragmentManager(), imagePickerDialogFragment.getTag());
    }


    /**
     * Validates the form, then writes the contact as one batch: the raw contact first, then name,
     * phone, email and company rows, plus a photo row if one is set.
     */
    private void addContact() {
        // First name is required; last name may be empty.
        if (Utils.isEmptyString(edt_fname.getText().toString())) {
            Utils.showSnackBar(AddContactActivity.this, lnrMain, "Please add first name", "", 1, null);
            return;
        }
        // Email is optional: it is rejected only when non-empty and invalid, and an empty value is
        // still written as an email row.
        if (!StaticFunction.isValidEmail(edtEmail.getText().toString()) && !Utils.isEmptyString(edtEmail.getText().toString())) {
            Utils.showSnackBar(AddContactActivity.this, lnrMain, "Please enter valid email", "", 1, null);
            return;
        }

        // Every digit in the country field is kept, wherever it sits: "44 United Kingdom" gives
        // "44", and an empty field gives an empty code.
        String scode = autoTextCityName.getText().toString();
        Pattern MY_PATTERN = Pattern.compile("[^0-9]");
        Matcher m = MY_PATTERN.matcher(scode);
        countryCode = m.replaceAll("");
        Log.e("Country_code", countryCode);

        // Joins a plus sign, the code and the typed text, e.g. code "44" and "7911123456" give
        // "+447911123456"; with an empty code the result is "+" followed by the typed text.
        String phoneNumber = "+" + countryCode + etMobile.getText().toString();
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // This insert must stay at index 0 of ops, because each later row uses a back reference to
        // 0 to get the new raw contact's id. Null account type and name create the contact without
        // an account.
        ops.add(ContentProviderOperation.newInsert(
                ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        ops.add(ContentProviderOperation.newInsert(
                ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, edt_fname.getText().toString() + " " + edt_lname.getText().toString()) // Name of the person
                .build());
        ops.add(ContentProviderOperation.
                newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(
                        ContactsContract.Data.RAW_CONTACT_ID,
                        0)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                // Number of the person
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber)
                // Type of mobile number
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, type)
                .build());

        ops.add(ContentProviderOperation.
                newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(
                        ContactsContract.Data.RAW_CONTACT_ID,
                        0)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                // Email address of the person
                .withValue(ContactsContract.CommonDataKinds.Email.DATA, edtEmail.getText().toString())
                // Type of email address
                .withValue(ContactsContract.CommonDataKinds.Email.TYPE, type)
                .build());

        // The company row is added even when the field is empty; edt_occu is not written.
        ops.add(ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, edt_cmny.getText().toString())
                .build());

        ByteArrayOutputStream streamPng = new ByteArrayOutputStream();

        // Only a cropped photo adds a row; PNG is lossless, so the quality argument 75 does not
        // change the bytes.
        if (mBitmap != null) {
            mBitmap.compress(Bitmap.CompressFormat.PNG, 75, streamPng);
            // IS_SUPER_PRIMARY set to 1 marks this photo row as the contact's default photo.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.IS_SUPER_PRIMARY, 1)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, streamPng.toByteArray())
                    .build());
            try {
                streamPng.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Asking the Contact provider to create a new contact
        try {
            // Applies every operation in ops against the contacts authority; on RemoteException or
            // OperationApplicationException the method returns before the broadcast and the form
            // stays open.
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            Utils.showSnackBar(this, lnrMain, "Contact is successfully added", "", 2, null);
        } catch (RemoteException e) {
            e.printStackTrace();
            return;
        } catch (OperationApplicationException e) {
            e.printStackTrace();
            return;
        }
        // Tells receivers of this action to reload contacts, once the batch has succeeded.
        Intent intent = new Intent();
        intent.setAction("com.prirara.voizcallcontact.refresh");
        sendBroadcast(intent);
        // From CallAdapterScreen it asks the MainFragment instance to show contacts and leaves
        // through onBackPressed, which sets RESULT_CANCELED; otherwise the caller gets RESULT_OK
        // with "Action" set to "Add".
        if (screen.equals("CallAdapterScreen")) {
            MainFragment.getInstance().showContacts(this);
            onBackPressed();
        } else {
            Intent in = new Intent();
            in.putExtra("Action", "Add");
            setResult(RESULT_OK, in);
            finish();
        }
    }

    /**
     * Every back press ends the screen with RESULT_CANCELED and an empty intent, including the one
     * addContact makes after a save.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        resultCanceled();
    }

    private void resultCanceled() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public void onCameraClick() {
        checkCameraPermission();
    }

    /**
     * Without an inherited image selector the click does nothing; otherwise the image is requested
     * at an output size of 1000 by 1000.
     */
    @Override
    public void onGalleryClick() {
        if (mImageFileSelector == null) return;
        mImageFileSelector.setOutPutImageSize(1000, 1000);
        mImageFileSelector.selectImage(this);
    }

    /**
     * Only RESULT_OK results are forwarded, to the selector first and then the cropper; cancelled
     * results stop here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (mImageFileSelector != null) {
                mImageFileSelector.onActivityResult(requestCode, resultCode, data);
            }
            if (mImageCropper != null) {
                mImageCropper.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Saves the selector and cropper state along with the activity's, so both survive recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mImageFileSelector != null) {
            mImageFileSelector.onSaveInstanceState(outState);
        }
        if (mImageCropper != null) {
            mImageCropper.onSaveInstanceState(outState);
        }
    }

    /**
     * Restores what onSaveInstanceState stored; both helpers must already be set here, as neither
     * is checked for null.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mImageFileSelector.onRestoreInstanceState(savedInstanceState);
        mImageCropper.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Requests only CAMERA under REQUEST_CAMERA; the answer arrives in onRequestPermissionsResult,
     * which calls takePicture when it is granted.
     */
    @Override
    public void requestCameraPermission() {
        requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }

    /**
     * When WRITE_CONTACTS is missing it asks for it and returns; onRequestPermissionsResult calls
     * this method again after a grant, so addContact runs only with the permission held.
     */
    private void showContacts() {
        if (checkSelfPermission((Manifest.permission.WRITE_CONTACTS)) != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS},
                    PERMISSIONS_REQUEST_WRITE_CONTACTS);
            return;
        } else {
            addContact();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            // The camera grant counts only when exactly one result comes back and it is granted; a
            // denial or an empty result shows a message.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePicture();
            } else {
                Utils.showSnackBar(this, lnrMain, "You need to grant camera permission to use camera.", "", 1, null);
            }
        } else if (requestCode == PERMISSIONS_REQUEST_WRITE_CONTACTS) {
            // Only the first result is checked; an empty array, as when the request is
            // interrupted, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showContacts();
            } else {
                Utils.showSnackBar(this, lnrMain, "Until you grant the permission, You can't add contact", "", 1, null);
            }
        }
    }

    /**
     * The toolbar's left menu cancels the screen the same way as back.
     */
    @Override
    public void onLeftMenuClick() {
        super.onLeftMenuClick();
        resultCanceled();
    }
}
