/*
 * Robolectric tests that drive the contact screens: each test installs the contacts provider with
 * three seeded contacts, usually logs in to reach the main screen, and then clicks rows, dialogs
 * and search boxes while checking view text, activity results and provider or database rows. The
 * private helpers share the main field. A test must set it through logIn before page, personalList
 * or openDetail use it. tearDown calls stopStack so what one test started does not carry into the
 * next.
 */
package com.prirara.voizcall;

import static com.prirara.voizcall.AppTestSupport.addContact;
import static com.prirara.voizcall.AppTestSupport.loaded;
import static com.prirara.voizcall.AppTestSupport.logIn;
import static com.prirara.voizcall.AppTestSupport.next;
import static com.prirara.voizcall.AppTestSupport.settle;
import static com.prirara.voizcall.AppTestSupport.tap;
import static com.prirara.voizcall.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.android.providers.contacts.ContactsProvider;
import com.prirara.voizcall.app.java.utility.database.DBManager;
import com.prirara.voizcall.app.kotlin.activity.MainActivity;
import com.prirara.voizcall.ui.activitites.AddContactActivity;
import com.prirara.voizcall.ui.activitites.CallActivity;
import com.prirara.voizcall.ui.activitites.ContactDetailActivity;
import com.prirara.voizcall.ui.activitites.ContactListActivity;
import com.prirara.voizcall.ui.fragments.FavouriteContactListFragment;
import com.prirara.voizcall.ui.fragments.PersonalContactListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


/**
 * Runs under Robolectric so Android framework classes, content providers and activity lifecycles
 * work inside a JVM test.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {
    /**
     * Main screen from the latest logIn; it stays null in tests that never log in, so the fragment
     * helpers must not be used there.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Registers ContactsProvider under ContactsContract.AUTHORITY so addContact and the app's
        // own queries share one store; it has to run before the addContact calls.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // Added out of order and with one lowercase name, so the list tests can check that sorting
        // ignores case (Alice, bob, Carl) and later tests can address them as positions 0 to 2.
        addContact("bob", "5550101");
        addContact("Alice", "5550100");
        addContact("Carl", "5550199");
    }

    @After
    public void tearDown() {
        AppTestSupport.stopStack();
    }

    /**
     * Grants contact, audio and camera permissions on the application; the missing-permission test
     * skips this call on purpose.
     */
    private static void grantContacts() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    /**
     * Looks up the fragment of the given type inside main, so main must already be set.
     */
    private <T extends Fragment> T page(Class<T> type) {
        return AppTestSupport.page(main, type);
    }

    /**
     * Hands the view with id recyclerView to AppTestSupport.laidOut; the tests read view holders
     * only from its result.
     */
    private static RecyclerView laidOut(View root) {
        return AppTestSupport.laidOut(root.findViewById(R.id.recyclerView));
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so the list must
     * be laid out and hold that position before this reads the nickname.
     */
    private static String rowName(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.nickNameView)).getText().toString();
    }

    /** The Personal tab's list once the contacts have loaded. */
    private RecyclerView personalList(int expected) {
        // expected is the row count handed to loaded: 3 for the seeded contacts, 4 once a contact
        // has been saved.
        return loaded(page(PersonalContactListFragment.class).getView(), expected);
    }

    /** Opens the detail screen of the contact at the position on the Personal tab. */
    private ContactDetailActivity openDetail(int position) {
        // Always waits for the three seeded contacts, so position 0 is Alice, 1 is bob and 2 is
        // Carl; it does not fit a list of any other size.
        personalList(3).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.infoRowContainer).performClick();
        // next picks up the ContactDetailActivity that the row click started from main.
        return next(main, ContactDetailActivity.class);
    }

    @Test
    public void personalTabListsContactsAToZAndSearchFilters() {
        grantContacts();
        main = logIn("1001", "secret");
        // Rows are sorted A to Z without regard to case, so Alice comes before bob, and the first
        // row also shows the A section header.
        RecyclerView list = personalList(3);
        assertEquals("Alice", rowName(list, 0));
        assertEquals("bob", rowName(list, 1));
        TextView header = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sectionTextView);
        assertEquals("A", header.getText().toString());

        View personal = page(PersonalContactListFragment.class).getView();
        EditText search = personal.findViewById(R.id.input_search_query);
        // "car" matches only Carl by name, leaving one row; each settle(100) lets the search's
        // posted work run before the list is read.
        search.setText("car");
        settle(100);
        assertEquals(1, list.getAdapter().getItemCount());
        // A digit query matches numbers: 0100 occurs in Alice's 5550100 but not in 5550101 or
        // 5550199.
        search.setText("0100");
        settle(100);
        assertEquals("Alice", rowName(laidOut(personal), 0));
        // A query that matches nothing shows the txt_error view.
        search.setText("zzz");
        settle(100);
        assertEquals(View.VISIBLE, personal.findViewById(R.id.txt_error).getVisibility());
    }

    @Test
    public void withoutThePermissionThePanelAsksForIt() {
        // No grantContacts here, so the Personal tab shows the permission panel instead of the
        // list.
        main = logIn("1001", "secret");
        View personal = page(PersonalContactListFragment.class).getView();
        assertEquals(View.VISIBLE, personal.findViewById(R.id.rl_contact_permission).getVisibility());
        // The allow link must start ContactPermissionActivity, which next picks up from main.
        personal.findViewById(R.id.txt_allow_contact).performClick();
        next(main, com.prirara.voizcall.ui.permission.ContactPermissionActivity.class);
    }

    @Test
    public void addContactSavesItOrRefusesBadInput() {
        grantContacts();
        // Screen set to ContactScreen opens an empty form; the CallAdapterScreen case below
        // prefills the phone.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddContactActivity.class).putExtra("Screen", "ContactScreen");
        AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class, intent).setup().get();
        // On an empty form the first check to fail is the first name, reported in a snackbar.
        tap(add.findViewById(R.id.btn_add));
        assertEquals("Please add first name", ((TextView) add.findViewById(R.id.snackbar_text)).getText().toString());
        ((EditText) add.findViewById(R.id.edt_fname)).setText("Dora");
        ((EditText) add.findViewById(R.id.edt_phone)).setText("5550123");
        ((EditText) add.findViewById(R.id.edt_email)).setText("not-an-email");
        // With name and phone filled in, a malformed email is the next check to fail.
        tap(add.findViewById(R.id.btn_add));
        assertEquals("Please enter valid email", ((TextView) add.findViewById(R.id.snackbar_text)).getText().toString());
        ((EditText) add.findViewById(R.id.edt_email)).setText("dora@example.org");
        ((EditText) add.findViewById(R.id.edt_cmny)).setText("Acme");
        // Valid input saves the contact and finishes with RESULT_OK.
        tap(add.findViewById(R.id.btn_add));
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The provider is queried by display name prefix, and endsWith lets the stored number
        // carry a prefix before 5550123.
        try (Cursor phones = add.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE ?", new String[]{"Dora%"}, null)) {
            assertTrue(phones.moveToFirst());
            assertTrue(phones.getString(phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER)).endsWith("5550123"));
        }
        // A fresh login must now list four contacts, which shows the saved one reaches the
        // Personal tab.
        main = logIn("1001", "secret");
        personalList(4);

        // A short number from the call log that starts with no country code fills the phone field.
        intent = new Intent(RuntimeEnvironment.getApplication(), AddContactActivity.class).putExtra("Screen", "CallAdapterScreen").putExtra("AddContact", "42");
        add = Robolectric.buildActivity(AddContactActivity.class, intent).setup().get();
        assertEquals("42", ((EditText) add.findViewById(R.id.edt_phone)).getText().toString());
    }

    @Test
    public void detailShowsNumbersCallsEditsAndDeletes() throws Exception {
        grantContacts();
        // The server is started before logIn; the call placed later waits until its state reads
        // Connected.
        AppTestSupport.startServer("11001", "secret", 2);
        main = logIn("1001", "secret");
        ContactDetailActivity detail = openDetail(0);
        assertEquals("Alice", ((TextView) detail.findViewById(R.id.txt_name)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_type_mobile).getVisibility());
        tap(detail.findViewById(R.id.img_icon_type_mobile));
        // The mobile icon opens a chooser dialog, and its audio option starts CallActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_audio_call_selection).performClick();
        CallActivity call = next(detail, CallActivity.class);
        // waitFor keeps checking until the call state text reads Connected, and only then is the
        // call hung up.
        waitFor("Connected", () -> "Connected".equals(((TextView) call.findViewById(R.id.txt_call_state)).getText().toString()));
        call.findViewById(R.id.img_hangup_in_call).performClick();

        // Position 1 is bob; edit hands off with an ACTION_VIEW intent instead of an in-app
        // screen.
        detail = openDetail(1);
        tap(detail.findViewById(R.id.img_edit_contact));
        Intent edit = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, edit.getAction());

        // Deleting bob and confirming leaves two of the three seeded contacts in the provider.
        detail = openDetail(1);
        tap(detail.findViewById(R.id.img_delete_contact));
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_all_delete_yes).performClick();
        try (Cursor contacts = detail.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)) {
            assertEquals(2, contacts.getCount());
        }
    }

    @Test
    public void favouriteAndBlockFromTheDetailScreen() {
        grantContacts();
        main = logIn("1001", "secret");
        ContactDetailActivity detail = openDetail(2);
        // Favouriting finishes the detail screen and makes Carl the only favourite.
        tap(detail.findViewById(R.id.img_fav));
        assertTrue(detail.isFinishing());
        assertEquals("Carl", rowName(loaded(page(FavouriteContactListFragment.class).getView(), 1), 0));
        // A search among the favourites opens the contact that was tapped.
        tap(openDetail(0).findViewById(R.id.img_fav));
        View favourites = page(FavouriteContactListFragment.class).getView();
        // Alice is favourited too, giving two rows; the filtered row must still open Carl and not
        // row 0 of the full list, which is Alice.
        loaded(favourites, 2);
        ((EditText) favourites.findViewById(R.id.input_search_query)).setText("carl");
        settle(100);
        laidOut(favourites).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.infoRowContainer).performClick();
        assertEquals("Carl", ((TextView) next(main, ContactDetailActivity.class).findViewById(R.id.txt_name)).getText().toString());

        detail = openDetail(2);
        // Blocking writes Carl's number to the DBManager block list; endsWith allows a prefix on
        // the stored number.
        tap(detail.findViewById(R.id.img_block_contact));
        Cursor blocked = new DBManager(detail).open().fetchBlockListData();
        assertEquals(1, blocked.getCount());
        assertTrue(blocked.getString(blocked.getColumnIndexOrThrow("callNumber")).endsWith("5550199"));
    }

    @Test
    public void pickerReturnsThePickedNumber() {
        grantContacts();
        // With REQUEST_TRANSFER_CALL the picker returns the chosen number as its activity result.
        ContactListActivity picker = Robolectric.buildActivity(ContactListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContactListActivity.class).putExtra("screen_coming_from", "REQUEST_TRANSFER_CALL")).setup().get();
        RecyclerView list = loaded(picker.getWindow().getDecorView(), 3);
        // A search cleared again shows every contact; holding 0 on the dial pad types a plus sign.
        EditText search = picker.findViewById(R.id.input_search_query);
        search.setText("car");
        settle(100);
        assertEquals(1, list.getAdapter().getItemCount());
        // Clearing the query brings back all three rows.
        search.setText("");
        settle(100);
        assertEquals(3, list.getAdapter().getItemCount());
        picker.findViewById(R.id.button0).performLongClick();
        assertEquals("+", ((TextView) picker.findViewById(R.id.digitsText)).getText().toString());
        // Row 0 is Alice; tapping the mobile icon in her detail sets a result whose Data extra is
        // her number, with a leading 1 stripped before the comparison.
        laidOut(list).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.infoRowContainer).performClick();
        ContactDetailActivity detail = next(picker, ContactDetailActivity.class);
        tap(detail.findViewById(R.id.img_icon_type_mobile));
        assertNotNull(shadowOf(detail).getResultIntent());
        assertEquals("5550100", shadowOf(detail).getResultIntent().getStringExtra("Data").replaceAll("^1", ""));

        // The call rates screen's picker lists the contacts too, and its detail screen has no source,
        // so a number tapped there does nothing.
        long receivers = AppTestSupport.pageReceivers();
        ActivityController<ContactListActivity> rates = Robolectric.buildActivity(ContactListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContactListActivity.class).putExtra("screen_coming_from", "CallRatesScreen")).setup();
        loaded(rates.get().getWindow().getDecorView(), 3).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.infoRowContainer).performClick();
        ContactDetailActivity plain = next(rates.get(), ContactDetailActivity.class);
        tap(plain.findViewById(R.id.img_icon_type_mobile));
        assertNull(shadowOf(plain).getResultIntent());
        // An unset speed-dial key held just before leaving, and the page's receiver, end with the screen.
        rates.get().findViewById(R.id.button2).performLongClick();
        rates.pause().stop().destroy();
        // settle(1100) gives delayed work from the long press time to run after destroy, before
        // the count is compared.
        settle(1100);
        assertEquals(receivers, AppTestSupport.pageReceivers());
    }

    /**
     * The xhdpi qualifier makes pixels differ from dp, so a text size applied in the wrong unit
     * would fail the comparison.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void typedDigitsKeepTheirSizeOnADenseScreen() {
        grantContacts();
        main = logIn("1001", "secret");
        ((ViewPager2) main.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        settle(100);
        // Page 2 of the main pager holds the dial pad; one digit typed there must show at the
        // biggest dial size.
        main.findViewById(R.id.button5).performClick();
        float biggest = main.getResources().getDimension(R.dimen.dial_edittext_size_biggest);
        assertEquals(biggest, ((TextView) main.findViewById(R.id.digitsText)).getTextSize(), 0.01);
        // The picker opened from DialPad must keep that size on its own dial pad after a letter is
        // typed into its search box.
        ContactListActivity picker = Robolectric.buildActivity(ContactListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContactListActivity.class).putExtra("screen_coming_from", "DialPad")).setup().get();
        loaded(picker.getWindow().getDecorView(), 3);
        ((EditText) picker.findViewById(R.id.input_search_query)).setText("a");
        assertEquals(biggest, ((TextView) picker.findViewById(R.id.digitsText)).getTextSize(), 0.01);
    }
}
