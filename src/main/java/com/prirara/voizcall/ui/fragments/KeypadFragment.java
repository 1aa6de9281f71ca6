/*
 * Runs the dial-pad screen: Dialpad taps become synthetic key events typed into the digits field,
 * and each text change resizes the field, toggles the backspace and add-contact icons and filters
 * a contact list read from the phone's contacts provider. The call button opens a dialog that
 * chooses audio or video. That choice passes through microphone and camera permission checks, then
 * either hands the number back to the calling activity in conference mode or places the call
 * through MainActivity. The activity-result launchers for the country picker, permission screens
 * and new-contact flow are created in onCreateView, so those paths need the view to exist first.
 * The context field is set in onAttach and cleared in onDetach, and it gates most delayed
 * callbacks.
 */
package com.prirara.voizcall.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DialerKeyListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirara.voizcall.R;
import com.prirara.voizcall.app.java.utility.dialpad.DialerCallBar;
import com.prirara.voizcall.app.java.utility.dialpad.DialerLayout;
import com.prirara.voizcall.app.java.utility.dialpad.DialingFeedback;
import com.prirara.voizcall.app.java.utility.dialpad.Dialpad;
import com.prirara.voizcall.app.java.utility.dialpad.DigitsEditText;
import com.prirara.voizcall.app.java.utility.model.ContactItemModel;
import com.prirara.voizcall.app.java.utility.utils.BackPressImpl;
import com.prirara.voizcall.app.java.utility.utils.CheckNetwork;
import com.prirara.voizcall.app.java.utility.utils.Constants;
import com.prirara.voizcall.app.java.utility.utils.OnBackPressListener;
import com.prirara.voizcall.app.java.utility.utils.PrefManager;
import com.prirara.voizcall.app.kotlin.activity.MainActivity;
import com.prirara.voizcall.ui.activitites.ContactListActivity;
import com.prirara.voizcall.ui.activitites.CountryListActivity;
import com.prirara.voizcall.ui.adapters.ContactsAdapterRecycler;
import com.prirara.voizcall.ui.permission.CameraMicPermissionActivity;
import com.prirara.voizcall.ui.permission.ContactPermissionActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Dial pad screen with country selection, speed dial and contact search.
 */
public class KeypadFragment extends Fragment implements
        TextWatcher, Dialpad.OnDialKeyListener, View.OnLongClickListener, DialerCallBar.OnDialActionListener, OnBackPressListener, View.OnClickListener {

    /**
     * Log tag, used when a long-press button id is not found in the inflated layout.
     */
    private static final String THIS_FILE = "DialerFragment";
    /**
     * Bundle key under which onSaveInstanceState stores isDigit and onCreateView reads it back.
     */
    private static final String TEXT_MODE_KEY = "text_mode";

    /**
     * Filled by setLongData from the "SpeedData" preferences and read again by its delayed
     * callback one second later.
     */
    private String speedDialerNumber;

    /**
     * Static, so every instance shares it; setTextDialing stores the inverse of its argument here,
     * and onCreateView resets a null value to true.
     */
    public static Boolean isDigit = true;

    private DigitsEditText digits;
    private DialerLayout dialerLayout;
    private DialerCallBar callBar;
    private boolean mDualPane;

    private Dialpad dialPad;
    private TextView countryTxt;
    private ImageView imgCountry,ivAddToContact,ivBackSpace;
    private RelativeLayout rl_country;
    private TextView txtCountryCode;
    /**
     * Taken from the "conferenceCall" argument; the value "REQUEST_CONFERENCE_CALL" makes
     * callSelectionConfig return the number instead of calling. getString can leave this null when
     * the key is absent, which the later check allows for.
     */
    private String conferenceCall = "";

    private DialingFeedback dialFeedback;
    /**
     * Static handle, overwritten in onAttach by whichever fragment was attached last and created
     * lazily by getInstance otherwise.
     */
    public static KeypadFragment instance;
    private ActivityResultLauncher<Intent> contactListLauncher,countryListLauncher,contactPermissionLauncher,audioPermissionLauncher,audioAndCameraPermissionLauncher,addNewContactLauncher;
    /**
     * Set in onAttach and nulled in onDetach; callbacks that may fire after detach check it before
     * use.
     */
    private Context context;
    private ProgressBar prgs;
    /**
     * Full contact list that filter draws its subsets from; getAllContact appends to it, so
     * callers replace it with an empty list before reloading.
     */
    private ArrayList<ContactItemModel> contactItemModelArrayList;
    private ContactsAdapterRecycler adapterContacts;
    /**
     * Given to the adapter so that picking a contact fills the field; every non-digit is stripped,
     * e.g. "+1 555-0100" becomes "15550100", and the cursor is moved to the end.
     */
    private onContactNumberFetchToCall onContactNumberFetchInterface = new onContactNumberFetchToCall() {
        @Override
        public void onSetNumberToCall(String phoneNumber) {
            digits.setText(phoneNumber.replaceAll("[^0-9]", ""));
            digits.requestFocus();
            digits.setSelection(digits.length());
        }
    };

    /**
     * Returns the cached instance or creates one; because onAttach also writes instance, the
     * result is the last attached fragment when one exists.
     */
    public static synchronized KeypadFragment getInstance() {
        if (instance == null)
            instance = new KeypadFragment();
        return instance;
    }

    /**
     * Long-press targets wired by initButtons; button1 also gets the same listener in
     * onCreateView, so setting it again just replaces it with itself.
     */
    private final int[] buttonsToLongAttach = new int[]{
            R.id.button0, R.id.button1,
    };

    private View view;
    private PrefManager pref;
    private RecyclerView rvContactSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.aa_dialer_digit, container, false);
        IntentFilter fltr = new IntentFilter();
        fltr.addAction("com.prirara.voizcallcontact.refresh");
        // The receiver is registered only while attached; onDestroyView unregisters it under the
        // same null check so the two calls stay paired.
        if(context!=null)
            context.registerReceiver(contactRefreshReceiver,fltr);
        pref = new PrefManager(context);
        if (getArguments() != null) {
            // May be null if the arguments carry no such key; callSelectionConfig null-checks it
            // before comparing.
            conferenceCall = getArguments().getString("conferenceCall");
            Log.d("printLog", "conferenceCall: " + conferenceCall);
        }
        if (isDigit == null) {
            isDigit = true;
        }
        prgs = view.findViewById(R.id.progressbar);

        digits = view.findViewById(R.id.digitsText);
        dialPad = view.findViewById(R.id.dialPad);
        callBar = view.findViewById(R.id.dialerCallBar);
        rl_country = view.findViewById(R.id.rl_country);
        countryTxt = view.findViewById(R.id.countryTxt);
        imgCountry = view.findViewById(R.id.img_country);
        // Placeholder image until the country picker returns a flag bitmap through
        // countryListLauncher.
        imgCountry.setImageResource(R.drawable.ic_voizcall_profile_round);
        txtCountryCode = view.findViewById(R.id.txt_code);
        ivAddToContact = view.findViewById(R.id.ivAddToContact);
        ivBackSpace = view.findViewById(R.id.ivBackSpace);
        ivAddToContact.setOnClickListener(this);
        ivBackSpace.setOnClickListener(this);
        ivBackSpace.setOnLongClickListener(this);
        rl_country.setOnClickListener(this);
        LinearLayout button1 = view.findViewById(R.id.button1);
        LinearLayout button2 = view.findViewById(R.id.button2);
        LinearLayout button3 = view.findViewById(R.id.button3);
        LinearLayout button4 = view.findViewById(R.id.button4);
        LinearLayout button5 = view.findViewById(R.id.button5);
        LinearLayout button6 = view.findViewById(R.id.button6);
        LinearLayout button7 = view.findViewById(R.id.button7);
        LinearLayout button8 = view.findViewById(R.id.button8);
        LinearLayout button9 = view.findViewById(R.id.button9);
        button1.setOnLongClickListener(this);
        button2.setOnLongClickListener(this);
        button3.setOnLongClickListener(this);
        button4.setOnLongClickListener(this);
        button5.setOnLongClickListener(this);
        button6.setOnLongClickListener(this);
        button7.setOnLongClickListener(this);
        button8.setOnLongClickListener(this);
        button9.setOnLongClickListener(this);
        rvContactSearch = view.findViewById(R.id.rv_contact_search);
        rvContactSearch.setLayoutManager(new LinearLayoutManager(requireActivity()));
        dialerLayout = view.findViewById(R.id.top_digit_dialer);
        if (savedInstanceState != null) {
                // Restores the saved mode, falling back to the current static value when the key
                // is missing.
                isDigit = savedInstanceState.getBoolean(TEXT_MODE_KEY, isDigit);
        }
        dialerLayout.setForceNoList(mDualPane);
        dialPad.setOnDialKeyListener(this);
        callBar.setOnDialActionListener(this);

        // Wires the digits field before setTextDialing touches it; the inverse of isDigit is
        // passed because setTextDialing stores the inverse, e.g. isDigit true passes false and
        // stores true again, and force applies the mode even though it is unchanged.
        initButtons();
        setTextDialing(!isDigit, true);
        // Pending text is applied once and cleared so that a later view recreation does not apply
        // it again.
        if (initText != null) {
                digits.setText(initText);
                initText = null;
        }
        // Feedback object is created once per fragment and kept across view recreations; resume
        // runs on every onCreateView.
        if (dialFeedback == null) {
                dialFeedback = new DialingFeedback(getActivity(), false);
        }
        dialFeedback.resume();

        // Starts from an empty list because getAllContact appends rows and then builds the adapter
        // from this list.
        contactItemModelArrayList = new ArrayList<>();
        getAllContact(requireActivity());

        // Whatever the contact editor returns, a refresh broadcast is sent so
        // contactRefreshReceiver reloads the list and the new entry becomes searchable.
        addNewContactLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            Intent intent = new Intent();
            intent.setAction("com.prirara.voizcallcontact.refresh");
            context.sendBroadcast(intent);
        });

        // Country code text keeps a trailing space; call and add-contact paths prepend it to the
        // digits, and the call paths strip everything except '+' and digits, e.g. "+44 " +
        // "7700900123" becomes "+447700900123".
        countryListLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {

            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                Intent intent = result.getData();
                txtCountryCode.setText(String.format("%s ", intent.getStringExtra("code")));
                if (("" + intent.getStringExtra("code")).equalsIgnoreCase(""))
                    txtCountryCode.setText(String.format("%s ", intent.getStringExtra("code")));
                countryTxt.setText(String.format("%s", intent.getStringExtra("name")));
                Bitmap bitmap = intent.getParcelableExtra("flag");
                imgCountry.setImageBitmap(bitmap);
            }

        });

        // The permission screen answering RESULT_OK opens the contact list; any other result
        // leaves the dial pad as it is.
        contactPermissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                intentContactListActivity();
            }

        });

        // The contact list's result is ignored; numbers come back through
        // onContactNumberFetchInterface instead.
        contactListLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        });

        // After the microphone is granted this calls makeCallConfig directly, so on this path the
        // conference-mode branch of callSelectionConfig is not consulted.
        audioPermissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                makeCallConfig(false);
            }
        });

        // Same as the audio launcher but for video, reached after camera and microphone have both
        // been granted.
        audioAndCameraPermissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                makeCallConfig(true);
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Stores the context that every later callback checks, and makes this the static instance.
        this.context = context;
        instance = this;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // From here on, delayed callbacks that check context skip their work.
        this.context = null;
    }

    /** The receiver registered with the view goes with it. */
    @Override
    public void onDestroyView() {
        // Guard matches the registration in onCreateView, which happened only when context was
        // set.
        if (context != null)
            context.unregisterReceiver(contactRefreshReceiver);
        super.onDestroyView();
    }

    /**
     * On the refresh action, starts a new empty list and reloads contacts, which also builds and
     * sets a fresh adapter.
     */
    private BroadcastReceiver contactRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Objects.equals(action, "com.prirara.voizcallcontact.refresh")) {
                contactItemModelArrayList = new ArrayList<>();
                getAllContact(context);
            }
        }
    };

    /**
     * A missing button id is logged and skipped rather than failing.
     */
    private void attachButtonListener(int buttonId) {
        LinearLayout button = view.findViewById(buttonId);
        if (button == null) {
                Log.w(THIS_FILE, "Not found button " + buttonId);
                return;
        }
        button.setOnLongClickListener(this);
    }

    /**
     * Initialize the state of the buttons.
     * 拨号程式载入画面完成时，给各个按钮定义行为
     */
    private void initButtons() {

        // Long clickable buttons
        for (int buttonId : buttonsToLongAttach) {
                attachButtonListener(buttonId);
        }

        // EditText for normal numbers
         digits.setOnClickListener(this);
         digits.setKeyListener(DialerKeyListener.getInstance());
         digits.addTextChangedListener(this);
         digits.setCursorVisible(true);

         afterTextChanged(digits.getEditableText());
    }

    /**
     * 将按下的键送给号码输入框处理，也就是输入电话号码
     *
     * @param dialButtonKeycode
     */
    private void keyPressed(int dialButtonKeycode) {
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, dialButtonKeycode);

        digits.onKeyDown(dialButtonKeycode, event);
    }

    /**
     * 点击号码输入框、添加联系人、退格键和国家选择时的行为
     */
    @Override
    public void onClick(View view) {

         int id = view.getId();

         if (id == digits.getId()) {
                 digits.setCursorVisible(true);
        } else if (id == ivAddToContact.getId()) {
             // Needs at least one digit; the contact gets the country code text plus the digits,
             // e.g. "+44 " + "7700" gives "+44 7700", saved as a work number.
             if(!digits.getEditableText().toString().isEmpty())
             {
                 Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
                 intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                 intent.putExtra(ContactsContract.Intents.Insert.PHONE,  txtCountryCode.getText().toString() +digits.getEditableText().toString());
                 intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
                 addNewContactLauncher.launch(intent);
             }
             else
             {
                 Toast.makeText(context, "Enter Number First", Toast.LENGTH_SHORT).show();
             }
        } else if (id == ivBackSpace.getId()) {
                 deleteChar();
        } else if (id == rl_country.getId()) {
               Intent intent = new Intent(context, CountryListActivity.class);
                 // Stores the currently shown country name as the favourite before opening the
                 // picker.
                 pref.setFavCountry(countryTxt.getText().toString());
                 intent.putExtra("ScreenComingFrom","Keypad");
                 countryListLauncher.launch(intent);
        }

    }

    /**
     * 拨号键盘上各个按钮的长按效果！0 号键输入加号，1-9 号键为快速拨号
     *
     * @param view
     *            通过 ID 判断长按的是哪个键
     */
    @Override
    public boolean onLongClick(View view) {
         if (context != null) {
                deleteAll();
                int id = view.getId();
                if (id == R.id.button0) {
                        dialFeedback.hapticFeedback();
                        keyPressed(KeyEvent.KEYCODE_PLUS);
                        return true;
                } else if (id == R.id.button1) {
                    setLongData("Speed1");
                } else if (id == R.id.button2) {
                    setLongData("Speed2");
                } else if (id == R.id.button3) {
                    setLongData("Speed3");
                } else if (id == R.id.button4) {
                    setLongData("Speed4");
                } else if (id == R.id.button5) {
                    setLongData("Speed5");
                } else if (id == R.id.button6) {
                    setLongData("Speed6");
                } else if (id == R.id.button7) {
                    setLongData("Speed7");
                } else if (id == R.id.button8) {
                    setLongData("Speed8");
                } else if (id == R.id.button9) {
                    setLongData("Speed9");
                }
         }
        return true;
    }

    /**
     * Reads the slot from the "SpeedData" preferences, defaulting to "", and shows the spinner.
     * After one second, if still attached, it clears the field and either toasts that the slot is
     * unset or fills the stored number with the cursor hidden. The spinner is hidden either way.
     * Example: "Speed3" holding "5550100" puts 5550100 in the field.
     */
    public void setLongData(String key){
        SharedPreferences sharedPreferences = context.getSharedPreferences("SpeedData", Context.MODE_PRIVATE);
        speedDialerNumber = sharedPreferences.getString(key, "");
        prgs.setVisibility(View.VISIBLE);
        Handler ha = new Handler();
        ha.postDelayed(() -> {
            if (speedDialerNumber != null && context != null) {
                deleteAll();
                if (speedDialerNumber.equals("")) {
                    Toast.makeText(context, "You've Not Set SpeedDial", Toast.LENGTH_SHORT).show();
                } else {
                    digits.setText(speedDialerNumber);
                    digits.requestFocus();
                    digits.setSelection(digits.length());
                    digits.setCursorVisible(false);

                }
            }
            prgs.setVisibility(View.INVISIBLE);
        }, 1000);
    }

    /**
     * 字符串改变后
     */
    @Override
    public void afterTextChanged(Editable input) {
          callBar.setEnabled(true);
          digits.setCursorVisible(true);
        System.out.println("after text change");

    }

    /**
     * 设置号码输入框的模式
     *
     * @param isDigit
     *            取反后保存到 KeypadFragment.isDigit
     * @param force
     *            true 即使模式未改变也重新设置
     */
    public void setTextDialing(boolean isDigit,boolean force) {
        // 非强制且模式未改变时不做处理
        if (
                (!force && KeypadFragment.isDigit != null
                && KeypadFragment.isDigit == !isDigit)) {
                return;
        }

        KeypadFragment.isDigit = !isDigit;

        if (digits == null) {
                return;
        }
        digits.setCursorVisible(true);
        digits.setIsDigit(KeypadFragment.isDigit, true);

        dialPad.setVisibility(View.VISIBLE);
        dialerLayout.setCanShowList(true);

        if (getActivity() != null) {
                getActivity().invalidateOptionsMenu();
        }

    }

    /**
     * Plays the tone or vibration for the key first, then types the key into the field.
     */
    @Override
    public void onTrigger(int keyCode, int dialTone) {
        //参数从Dialpad 传来
        dialFeedback.giveFeedback(dialTone);
        keyPressed(keyCode);
    }

    private String initText = null;

    @Override
    public void onTextChanged(CharSequence input, int start, int before, int count) {
        afterTextChanged(digits.getEditableText());

        String phone = digits.getEditableText().toString();

        digits.setTextSize(TypedValue.COMPLEX_UNIT_PX, (digits.length() > 14) ? getResources().getDimension(R.dimen.dial_edittext_size_small) : getResources().getDimension(R.dimen.dial_edittext_size_biggest));
        ivBackSpace.setVisibility(phone.length() >= 1 ? View.VISIBLE : View.INVISIBLE);
        rvContactSearch.setVisibility(phone.length() >= 1 ? View.VISIBLE : View.INVISIBLE);
        if(phone.length() < 1)
        {
            digits.setCursorVisible(false);
        }

        if (adapterContacts != null) {
            filter(input.toString());
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                if (rvContactSearch.getAdapter() != null)
                    ivAddToContact.setVisibility(rvContactSearch.getAdapter().getItemCount() > 0 ? View.INVISIBLE : View.VISIBLE );
            }, 300);
        }
    }

    /**
     * Plain substring match on the stored phone string, so "555" matches "555-0100" but "5550"
     * does not because of the dash.
     */
    void filter(String text) {
        ArrayList<ContactItemModel> temp = new ArrayList<>();
        for (ContactItemModel d : contactItemModelArrayList) {
            if (d.getPhone().contains(text)) {
                temp.add(d);
            }
        }
        adapterContacts.updateList(temp);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Clears the field, then opens the permission screen if contacts cannot be read, or the
     * contact list directly if they can.
     */
    @Override
    public void openContactListLayout() {

        deleteAll();
        if (context != null) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(context, ContactPermissionActivity.class);
                contactPermissionLauncher.launch(intent);

            } else {
                intentContactListActivity();
            }
         }

    }

    private void intentContactListActivity() {
        Intent intent = new Intent(context, ContactListActivity.class);
        // Extras the contact list reads to know it was opened from the dial pad.
        intent.putExtra("show", false);
        intent.putExtra("screen_coming_from", "DialPad");
        contactListLauncher.launch(intent);
    }

    /**
     * 点下拨打按钮以后，在进行的动作
     */
    @Override
    public void placeCall() {
        String sCurrentPhoneNumber = txtCountryCode.getText().toString() + digits.getEditableText().toString();
        String sNUmber = sCurrentPhoneNumber.replaceAll("[^+0-9]", "");
        if (sNUmber.length() >= 1) {
            CustomDialogCallSelection();
        } else {
            Toast.makeText(context, "Enter number first....", Toast.LENGTH_SHORT).show();
        }



    }

    @Override
    public void placeVideoCall() {


    }

    /**
     * 删掉号码最后一位
     */
    @Override
    public void deleteChar() {
        keyPressed(KeyEvent.KEYCODE_DEL);
    }

    /**
     * 清空输入窗口
     */
    @Override
    public void deleteAll() {
         digits.getEditableText().clear();
    }

    /**
     * 保存现场：号码输入框的模式
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        outState.putBoolean(TEXT_MODE_KEY, isDigit);
        super.onSaveInstanceState(outState);
    }

    /**
     * 在电话号码前输入加号
     */
    @Override
    public void addPlus() {
        dialFeedback.hapticFeedback();
        keyPressed(KeyEvent.KEYCODE_PLUS);
    }

    /**
     * @return true 此 View 处理了 Back 键; false 没有处理
     */
    @Override
    public boolean onBackPressed() {
        BackPressImpl backPress = new BackPressImpl(this);
        return backPress.onBackPressed();
    }

    /**
     * Reads name, number, normalized number, contact id and photo for every phone row; a
     * SecurityException leaves the cursor null, so the list and adapter stay unchanged. The first
     * row for a normalized number is kept if its raw length is 7 to 14, e.g. "555-0100" (8) but
     * not "911". A later row with the same normalized number is kept only if its raw string has
     * not been seen, so "555-0100" and "(555) 0100" both appear. Rows are sorted by name on API 24
     * and above and left in provider order below that.
     */
    private void getAllContact(Context context) {

        List<String> list = new ArrayList<>();
        Cursor phones = null;
        final String phone = ContactsContract.CommonDataKinds.Phone.NUMBER;
        final String ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
        final String photoUri = ContactsContract.CommonDataKinds.Phone.PHOTO_URI;
        final String name = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;
        final String normalizedNumber = ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER;
        String[] projectionFields = new String[]{name, phone, normalizedNumber, ID, photoUri};
        try {

            phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projectionFields,
                    null,
                    null,
                    null);
        } catch (SecurityException d) {
            // contacts permission not granted
        }
        if (null != phones) {

            try {
                // Tracks normalized numbers already met; a null normalized value is stored once
                // too, so later null rows take the duplicate branch.
                Set<String> mSet = new HashSet<>();
                int indexNormalizedNumber = phones.getColumnIndexOrThrow(normalizedNumber);
                int indexName = phones.getColumnIndexOrThrow(name);
                int indexPhone = phones.getColumnIndexOrThrow(phone);
                int indexId = phones.getColumnIndexOrThrow(ID);
                int photoUriIndex = phones.getColumnIndexOrThrow(photoUri);
                while (phones.moveToNext()) {

                    String normalized = phones.getString(indexNormalizedNumber);
                    String fullName = phones.getString(indexName);
                    String phoneNumber = phones.getString(indexPhone);
                    String photo = phones.getString(photoUriIndex);
                    String id = String.valueOf(phones.getString(indexId));

                    boolean temp = mSet.add(normalized);
                    if (!temp) {
                        if (!list.contains(phoneNumber)) {
                            if (phoneNumber.length() >= 7 && phoneNumber.length() <= 14) {
                                setContactItemModel(fullName, fullName, id, photo, phoneNumber);
                            }
                        }
                    } else {
                        if (phoneNumber.length() >= 7 && phoneNumber.length() <= 14) {
                            setContactItemModel(fullName, fullName, id, photo, phoneNumber);
                            list.add(phoneNumber);
                        }
                    }
                }
            } finally {
                // Closed in finally, so a missing column from getColumnIndexOrThrow still releases
                // the cursor.
                phones.close();
            }



            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Collections.sort(contactItemModelArrayList, Comparator.comparing(ContactItemModel::getFullName));
            }

            // A new adapter is built on each load and bound to the recycler; filter and
            // animateLayout depend on it existing.
            adapterContacts = new ContactsAdapterRecycler(this, getActivity(), contactItemModelArrayList, onContactNumberFetchInterface);
            rvContactSearch.setAdapter(adapterContacts);

        }

    }

    /**
     * A null photo URI is stored as "" so the model never holds null there.
     */
    private void setContactItemModel(String name, String fullName, String id, String photo, String phoneNumber) {
        ContactItemModel model = new ContactItemModel(name, fullName);
        model.setId(id);
        model.setPhoto(Objects.requireNonNullElse(photo, ""));
        model.setPhone(phoneNumber);
        contactItemModelArrayList.add(model);
    }

    public interface onContactNumberFetchToCall {
        void onSetNumberToCall(String phoneNumber);
    }

    /**
     * Requires a loaded adapter, since it notifies adapterContacts before scheduling the
     * down-to-up layout animation.
     */
    public void animateLayout() {
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_down_to_up);
        rvContactSearch.setLayoutAnimation(controller);
        adapterContacts.notifyDataSetChanged();
        rvContactSearch.scheduleLayoutAnimation();
    }

    /**
     * The dialog cannot be dismissed by tapping outside and dims the screen at 0.80. The premium
     * overlay shows unless video is purchased, and the shine animation restarts itself in
     * onAnimationEnd, so it loops while the dialog is open. Audio goes to
     * callSelectionConfig(false). Video goes to callSelectionConfig(true) when purchased, and
     * otherwise only sends the tab refresh broadcast.
     */
    public void CustomDialogCallSelection() {
       Dialog mDialog = new Dialog(context);
        mDialog.setContentView(R.layout.custom_dialog_for_call_selection_type);
        mDialog.setCanceledOnTouchOutside(false);
        Objects.requireNonNull(mDialog.getWindow()).setDimAmount(0.80f);
        mDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        RelativeLayout rlAudioCall = mDialog.findViewById(R.id.rl_audio_call_selection);
        RelativeLayout rlVideoCall = mDialog.findViewById(R.id.rl_video_call_selection);
        RelativeLayout rlVideoCallPremiumAnimation = mDialog.findViewById(R.id.rl_video_call_premium_animation);
        View viewShineVideoCall = mDialog.findViewById(R.id.view_shine_video_call);
        rlVideoCallPremiumAnimation.setVisibility(Constants.isVideoPurchase?View.GONE:View.VISIBLE);

        Animation rightLeft = AnimationUtils.loadAnimation(context, R.anim.left_right);
        rightLeft.setDuration(1500);
        viewShineVideoCall.startAnimation(rightLeft);
        rightLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                viewShineVideoCall.startAnimation(rightLeft);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        rlAudioCall.setOnClickListener(v -> {
            mDialog.dismiss();
            callSelectionConfig(false);
        });
        rlVideoCall.setOnClickListener(v -> {
            mDialog.dismiss();
            if (Constants.isVideoPurchase){
                callSelectionConfig(true);
            }else {
                Intent intent = new Intent();
                intent.setAction("com.prirara.voizcalltab.refresh");
                if (context != null) {
                    context.sendBroadcast(intent);
                }
            }
        });

        mDialog.show();
    }

    /**
     * True only when RECORD_AUDIO is granted.
     */
    private boolean isPermissionGrantedForMicrophone() {
        int checkAudioPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
        return checkAudioPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True only when CAMERA and RECORD_AUDIO are both granted.
     */
    private boolean isPermissionGrantedForCameraAndMicrophone() {
        int checkCameraPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        int checkAudioPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
        return checkCameraPermission == PackageManager.PERMISSION_GRANTED && checkAudioPermission == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissionForMicrophone() {
        Intent intent = new Intent(context, CameraMicPermissionActivity.class);
        // A true flag asks the permission screen for the microphone alone.
        intent.putExtra("isSinglePermission", true);
        audioPermissionLauncher.launch(intent);
    }

    private void requestPermissionForCameraAndMicrophone() {
        Intent intent = new Intent(context, CameraMicPermissionActivity.class);
        // A false flag asks the permission screen for camera and microphone together.
        intent.putExtra("isSinglePermission", false);
        audioAndCameraPermissionLauncher.launch(intent);
    }


    private void callSelectionConfig(boolean isVideoCall) {
        // With both camera and mic granted, nothing is requested. Audio needs only the mic, and
        // with it goes on below like a granted call; video asks for both together.
        if (!isPermissionGrantedForCameraAndMicrophone() && (isVideoCall || !isPermissionGrantedForMicrophone())) {
            if (isVideoCall) {
                requestPermissionForCameraAndMicrophone();
            } else if (isPermissionGrantedForMicrophone()) {
                makeCallConfig(false);
            } else {
                requestPermissionForMicrophone();
            }
        } else {
            // In conference mode the number goes back to the calling activity as "Data" and that
            // activity finishes; no call is placed here.
            if (conferenceCall != null && conferenceCall.equals("REQUEST_CONFERENCE_CALL")) {
                String sCurrentPhoneNumber = txtCountryCode.getText().toString() + digits.getEditableText().toString();
                // Only '+' and digits survive, so "+44 7700 900" becomes "+447700900".
                String sNUmber = sCurrentPhoneNumber.replaceAll("[^+0-9]", "");
                if (sNUmber.length() >= 1) {
                    if (countryTxt.getText().toString().equals(getString(R.string.voizcall_on_net_calls))) {
                        Log.d("countryCodeflag", "onnet");
                    } else {
                        Log.d("countryCodeflag", "offnet");
                    }
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("Data", sNUmber);
                    if (getActivity() != null) {
                        getActivity().setResult(Activity.RESULT_OK, returnIntent);
                        getActivity().finish();
                    }
                } else {
                    Toast.makeText(context, "Enter number first....", Toast.LENGTH_SHORT).show();
                }
                // Cleared after a 300 ms delay whether or not a number was returned.
                clearEditText();
            } else {
                makeCallConfig(isVideoCall);
                clearEditText();
            }
        }
    }

    /**
     * Posted 300 ms later, so callers can still read the field first; makeCallConfig reads it
     * before scheduling this.
     */
    private void clearEditText() {
        new Handler().postDelayed(() -> {
            if (digits != null) {
                digits.setText("");
            }
        }, 300);
    }

    /**
     * The number is read before the clear is scheduled. It then needs a network connection and
     * must not equal the stored account number as an exact string, e.g. "+44 7700900123" strips to
     * match an account "+447700900123" and is refused. Otherwise the call is placed through
     * makeContactCall on a newly created MainActivity object, passing this context.
     */
    private void makeCallConfig(boolean isVideoCall) {
        String sCurrentPhoneNumber = txtCountryCode.getText().toString() + digits.getEditableText().toString();
        clearEditText();
        String sNUmber = sCurrentPhoneNumber.replaceAll("[^+0-9]", "");
        if (sNUmber.length() >= 1) {
            if (countryTxt.getText().toString().equals(getString(R.string.voizcall_on_net_calls))) {
                Log.d("countryCodeflag", "onnet");
            } else {
                Log.d("countryCodeflag", "offnet");
            }
            if (CheckNetwork.isInternetAvailable(context)) {
                MainActivity mainActivity = new MainActivity();
                if (context != null) {
                    String phone = new PrefManager(context).getKEYAccountNumber();
                    if (!sNUmber.equals(phone)) {
                        mainActivity.makeContactCall(context, sNUmber, isVideoCall);

                    } else {
                        Toast.makeText(context, "You can't call own number", Toast.LENGTH_SHORT).show();
                    }
                }
            } else
                Toast.makeText(context, getString(R.string.please_check_internet_connection), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "Enter number first....", Toast.LENGTH_SHORT).show();
        }
    }
}
