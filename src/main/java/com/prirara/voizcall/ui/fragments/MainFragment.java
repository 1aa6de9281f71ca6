/*
 * Hosts the two contact tabs and loads contacts for them. onViewCreated and each refresh broadcast
 * call showContacts, which queues a load on a single background thread when READ_CONTACTS is
 * granted. The load combines favourites saved as JSON in preferences with the device contacts. It
 * then hands the contact list and the favourite list, on the main thread, to the fragments
 * registered at pager positions 0 and 1. The static instance field is set by every onCreate and by
 * getInstance, so it refers to the most recently created fragment. Back presses are passed to the
 * fragment on the current page.
 */
package com.prirara.voizcall.ui.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prirara.voizcall.R;
import com.prirara.voizcall.app.java.utility.fontstyle.CustomTabLayout;
import com.prirara.voizcall.app.java.utility.model.ContactItemModel;
import com.prirara.voizcall.app.java.utility.utils.OnBackPressListener;
import com.prirara.voizcall.app.java.utility.utils.PrefManager;
import com.prirara.voizcall.app.java.utility.utils.Utils;
import com.prirara.voizcall.app.java.utility.widget.ContactItemInterface;
import com.prirara.voizcall.ui.tabspager.TabPager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("Range")
public class MainFragment extends Fragment implements TabLayout.OnTabSelectedListener, OnBackPressListener {

    /**
     * Tab order fixes the page indexes: position 0 is the personal list and position 1 is the
     * favourite list, which matches the casts in ContactAsync.
     */
    private static final String[] tabText = new String[]{"Personal", "Favorite"};
    private TabPager adapter;
    private ViewPager2 viewPager;
    private static MainFragment instance = null;
    private Context context;
    private List<ContactItemInterface> FavContactList;
    private List<ContactItemInterface> contactList;
    /** Loads run one at a time, so two never fill the same lists. */
    private static final ExecutorService CONTACT_LOADER = Executors.newSingleThreadExecutor();
    private PrefManager prf;

    /**
     * Returns the fragment last set by onCreate, or creates one if none exists yet; this method
     * does not attach the fragment it creates.
     */
    public static synchronized MainFragment getInstance() {
        if (instance == null) {
            instance = new MainFragment();
        }
        return instance;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    /** The receiver registered with the view goes with it. */
    @Override
    public void onDestroyView() {
        // Unregisters from the same context the receiver was registered on in onCreateView.
        if (context != null)
            context.unregisterReceiver(contactRefreshReceiver);
        super.onDestroyView();
    }

    @SuppressLint({"InflateParams", "FragmentLiveDataObserve"})
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_contacts_main, container, false);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.prirara.voizcallcontact.refresh");
        if (context != null)
            context.registerReceiver(contactRefreshReceiver, filter);

        CustomTabLayout tabLayout = v.findViewById(R.id.tabLayout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        viewPager = v.findViewById(R.id.pager);
        adapter = new TabPager(getActivity(), tabText);
        // There are only two pages, so a limit of 2 keeps the other tab's page built next to the
        // one on screen.
        viewPager.setOffscreenPageLimit(2);

        viewPager.setAdapter(adapter);
        prf = new PrefManager(context);

        tabLayout.addOnTabSelectedListener(this);
        new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> tab.setText(tabText[position])
        ).attach();
        // A stored "NO" is changed to "Yes"; null or any other value is left as it is.
        final String callDirectDetail = prf.getContactDetailChat();
        if (callDirectDetail != null)
            if (callDirectDetail.equals("NO")) {
                prf.setContactDetailChat("Yes");
            }
        return v;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Uses the context set in onAttach, which has already run by this point.
        showContacts(context);
        // Writes "Contact" under "key_name" in the "MyPref" preferences file each time the view is
        // created.
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit();
        editor.putString("key_name", "Contact");
        editor.apply();
    }

    public void showContacts(Context context) {
        // Without READ_CONTACTS nothing loads, and the tab fragments keep whatever they already
        // hold.
        int permissionCheck = context.checkSelfPermission(Manifest.permission.READ_CONTACTS);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            ContactAsync();
        }
    }


    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public boolean onBackPressed() {

        // The cast assumes every registered page implements OnBackPressListener. When no page is
        // registered at the current position, the press is reported as not handled.
        OnBackPressListener currentFragment = (OnBackPressListener) adapter.getRegisteredFragment(viewPager.getCurrentItem());
        if (currentFragment != null) {
            return currentFragment.onBackPressed();
        }
        return false;
    }

    private final BroadcastReceiver contactRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (Objects.equals(intent.getAction(), "com.prirara.voizcallcontact.refresh")) {
                // Passes the context given to onReceive, not the fragment's field.
                showContacts(context);
            }
        }
    };

    public void getAllContacts() {
        // Decodes the saved favourites from JSON. A null or empty result skips this step, and only
        // entries whose isFav is "1" are kept.
        String data = prf.getFavContactList();
        Gson gson = new Gson();
        Type type = new TypeToken<List<ContactItemModel>>() {
        }.getType();
        List<ContactItemModel> list = gson.fromJson(data, type);
        if (list != null && list.size() > 0) {

            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getIsFav().equalsIgnoreCase("1")) {
                    FavContactList.add((ContactItemInterface) list.get(i));
                }
            }
        }
        ContentResolver cr = context.getContentResolver();
        // Contacts are sorted by display name in ascending order, and contactList keeps that
        // order.
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null,
                ContactsContract.Contacts.DISPLAY_NAME + " ASC");
        if (cur != null && cur.getCount() > 0) {
            while (cur.moveToNext()) {
                // HAS_PHONE_NUMBER is read as a string and parsed; contacts without a number are
                // skipped entirely.
                if (Integer.parseInt(cur.getString(cur.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    String id = cur
                            .getString(cur
                                    .getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    String name = cur
                            .getString(cur
                                    .getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                    String photo_thumb_uri = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
                    ContactItemModel contactItemModel = new ContactItemModel(name, name);
                    contactItemModel.setId(id);
                    contactItemModel.setIsFav("0");
                    // Only the first phone row for this contact ID is used. Its digits-only form,
                    // for example "15550100" from "+1 555-0100", is passed through Utils before it
                    // is stored.
                    Cursor pCur = cr.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                    + " = ?",
                            new String[]{id}, null);

                    if (pCur != null && pCur.moveToNext()) {
                        String phone = pCur.getString(
                                pCur.getColumnIndexOrThrow(
                                        ContactsContract.CommonDataKinds.Phone.NUMBER));
                        String phoneNo = Utils.setUserPhoneNumberWithCountry(context, phone.replaceAll("[^0-9]", ""));
                        contactItemModel.setPhone(phoneNo);
                    }
                    if (pCur != null)
                        pCur.close();
                    // Marks the device contact as a favourite when its ID matches a saved
                    // favourite. FavContactList keeps the saved models, not these freshly queried
                    // ones.
                    if (FavContactList != null && FavContactList.size() > 0) {
                        for (int j = 0; j < FavContactList.size(); j++) {
                            if (((ContactItemModel) FavContactList.get(j)).getId().equalsIgnoreCase(contactItemModel.getId()))
                                contactItemModel.setIsFav("1");
                        }
                    }
                    if (photo_thumb_uri != null) {
                        contactItemModel.setPhoto(photo_thumb_uri);
                    } else {
                        contactItemModel.setPhoto("");
                    }
                    // Contacts whose name Utils.isEmptyString reports as empty are not added, even
                    // if they have a phone number.
                    if (!Utils.isEmptyString(name))
                        contactList.add(contactItemModel);
                }
            }
        }
        if (cur != null)
            cur.close();
    }

    private void ContactAsync() {
        CONTACT_LOADER.execute(() -> {

            try {
                // Each load gets new lists, so it never appends to an earlier load's results. An
                // exception stops the filling early, and the lists gathered up to that point are
                // still posted.
                contactList = new ArrayList<>();
                FavContactList = new ArrayList<>();
                getAllContacts();
            } catch (Exception ignored) {

            }

            // UI updates run on the main thread and are skipped when the fragment is detached. They
            // get this load's lists, not the fields that a later load replaces.
            List<ContactItemInterface> contacts = contactList, favourites = FavContactList;
            if (getActivity() != null) getActivity().runOnUiThread(() -> {

                // A page that is not registered yet is skipped and receives data only on a later
                // load.
                PersonalContactListFragment personalContactListFragment = (PersonalContactListFragment) adapter.getRegisteredFragment(0);
                if (personalContactListFragment != null) {
                    personalContactListFragment.setContactListData(contacts);
                }
                FavouriteContactListFragment favoriteContactListFragment = (FavouriteContactListFragment) adapter.getRegisteredFragment(1);
                if (favoriteContactListFragment != null) {
                    favoriteContactListFragment.setContactListData(favourites);
                }
            });


        });
    }
}
