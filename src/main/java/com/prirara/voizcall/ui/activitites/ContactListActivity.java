/*
 * Shows the device's contacts that have a phone number in a ContactListFragment, and reloads them
 * when a refresh broadcast arrives. onCreate registers the receiver, starts a load on a worker
 * thread, then adds the fragment with a type of 4 and the caller's screen_coming_from extra. Each
 * load queries the contacts provider, builds one ContactItemModel per named contact and hands the
 * list to the fragment on the main thread. onDestroy unregisters the receiver.
 */
package com.prirara.voizcall.ui.activitites;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentTransaction;

import com.prirara.voizcall.R;
import com.prirara.voizcall.app.java.utility.model.ContactItemModel;
import com.prirara.voizcall.app.java.utility.utils.Utils;
import com.prirara.voizcall.app.java.utility.widget.ContactItemInterface;
import com.prirara.voizcall.ui.fragments.ContactListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Contact list screen showing the device contacts that have a phone number.
 */
public class ContactListActivity extends BaseActivity {
    private List<ContactItemInterface> contactList = new ArrayList<>();
    private ContactListFragment fragment;
    private String requestConferenceCall = "";
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contactlist_screen);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.prirara.voizcallcontact.refresh");
        // Registered here and unregistered in onDestroy, so the two calls must stay paired. A
        // refresh that arrives while the screen is alive reruns initCompo.
        registerReceiver(contactRefreshReceiver, intentFilter);

        initToolbar();
        progressBar = findViewById(R.id.progrss_bar_contact);
        setTitle("Contact List");
        // Needs progressBar, found on the line above. It also sets requestConferenceCall from the
        // intent before the bundle below reads it. getStringExtra gives null when the extra is
        // absent, so in that case the fragment receives null, not the empty initial value.
        initCompo();

        fragment = new ContactListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 4);
        bundle.putString("requestConferenceCall", requestConferenceCall);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.lnr_frg, fragment);
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(contactRefreshReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED, new Intent());//when back arrow button is tapped, this will send Canceled Result.
        finish();
    }

    /**
     * this will load the contact list in background
     */
    private void initCompo() {
        progressBar.setVisibility(View.VISIBLE);
        new Thread(() -> {
            // A new list for each load, so a refresh does not append duplicates to the previous
            // result, nor share its list with a load still running.
            List<ContactItemInterface> contactList = new ArrayList<>();
            getAllContacts(contactList);
            runOnUiThread(() -> {
                // Called from the worker thread, runOnUiThread posts this block, so it runs after
                // onCreate returns. On the first load, fragment is therefore already assigned.
                if (fragment != null)
                    fragment.setContactListData(contactList);
                progressBar.setVisibility(View.GONE);
            });
        }).start();

        if (getIntent() != null) {
            requestConferenceCall = getIntent().getStringExtra("screen_coming_from");
            Log.d("printLog", "screen_coming_from: " + requestConferenceCall);
        }
    }

    private void getAllContacts(List<ContactItemInterface> contactList) {
        ContentResolver cr = getContentResolver();
        // A null projection reads all columns, and the sort makes the resulting list follow
        // display-name order.
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");

        // With no cursor or no rows, contactList stays empty, and the fragment still receives that
        // empty list.
        if (cur == null || cur.getCount() <= 0) {
            if (cur != null) cur.close();
            return;
        }
        while (cur.moveToNext()) {
            if (Integer.parseInt(cur.getString(cur.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                String id = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                String name = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                String imageUri = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
                imageUri = imageUri != null ? imageUri : "";
                ContactItemModel contactItemModel = new ContactItemModel(name, name);
                contactItemModel.setId(id);
                contactItemModel.setIsFav("0");
                // Runs one phone query per contact, matched by its _ID. Only the first returned
                // number is kept, so a contact with both a mobile and a home number shows just
                // whichever row the provider returns first.
                Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                if (pCur != null && pCur.moveToNext()) {
                    String phone = pCur.getString(pCur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    contactItemModel.setPhone(phone);
                }
                if (pCur != null) pCur.close();
                contactItemModel.setPhoto(imageUri);
                // A contact whose name Utils.isEmptyString treats as empty is dropped, even though
                // its phone number was already read.
                if (!Utils.isEmptyString(name)) contactList.add(contactItemModel);
            }
        }
        cur.close();
    }

    @Override
    public void onLeftMenuClick() {
        super.onLeftMenuClick();
        finish(); //Finishing current Activity
    }

    /**
     * This will refresh contact list,  when broadCast Received
     */
    private final BroadcastReceiver contactRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Objects.equals(intent.getAction(), "com.prirara.voizcallcontact.refresh")) {
                // Each refresh starts another thread with its own list and shows the progress bar
                // again. Whichever load finishes last sets the fragment's data and hides the bar.
                initCompo();
            }
        }
    };
}
