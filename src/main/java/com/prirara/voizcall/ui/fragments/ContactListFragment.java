/*
 * Shows a contact picker paired with a dial pad. A search box filters the device contacts, while a
 * digits field, fed by dial-pad key events, filters an audio call history with one row per number.
 * A picked number goes back to the hosting activity as a "Data" extra with RESULT_OK, either from
 * the dial button or a history row, and the host then finishes; tapping a contact opens the
 * contact detail screen instead. The fragment is the TextWatcher for both fields, so
 * afterTextChanged uses the digits field's visibility to choose which list to filter. A refresh
 * broadcast, registered when the view is created and unregistered when it is destroyed, reloads
 * contacts. The context field is held only between onAttach and onDetach, and most methods check
 * it before doing any work.
 */
package com.prirara.voizcall.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DialerKeyListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirara.voizcall.R;
import com.prirara.voizcall.app.java.utility.database.DBManager;
import com.prirara.voizcall.app.java.utility.dialpad.DialerCallBar;
import com.prirara.voizcall.app.java.utility.dialpad.DialingFeedback;
import com.prirara.voizcall.app.java.utility.dialpad.Dialpad;
import com.prirara.voizcall.app.java.utility.dialpad.DigitsEditText;
import com.prirara.voizcall.app.java.utility.model.CallsHistoryModel;
import com.prirara.voizcall.app.java.utility.model.ContactItemModel;
import com.prirara.voizcall.app.java.utility.utils.BackPressImpl;
import com.prirara.voizcall.app.java.utility.utils.OnBackPressListener;
import com.prirara.voizcall.app.java.utility.widget.ContactItemInterface;
import com.prirara.voizcall.ui.activitites.AddContactActivity;
import com.prirara.voizcall.ui.activitites.ContactDetailActivity;
import com.prirara.voizcall.ui.adapters.AudioCallHistoryAdapter;
import com.prirara.voizcall.ui.adapters.ContactDataAdapter;
import com.prirara.voizcall.ui.permission.ContactPermissionActivity;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ContactListFragment extends Fragment implements TextWatcher, OnBackPressListener, DialerCallBar.OnDialActionListener, Dialpad.OnDialKeyListener, AudioCallHistoryAdapter.onCallHistoryInterface, View.OnLongClickListener {
    /**
     * Static, so every instance shares it. It holds the inverse of the text-mode flag passed to
     * setTextDialing and is restored from the "text_mode" saved-state key.
     */
    public static Boolean isDigit = true;
    /**
     * Set to the conference value in onCreateView, then overwritten from the host intent's
     * "screen_coming_from" extra in setAdapterData, callFromAdapter and SearchListTaskUpdated;
     * null when that extra is absent.
     */
    private String screenComingFrom;
    private ContactDataAdapter adapter;
    private AudioCallHistoryAdapter audioCallHistoryAdapter;
    private ImageView btnAdd;
    private ActivityResultLauncher<Intent> contactDetailsLauncher;
    private ActivityResultLauncher<Intent> contactPermissionLauncher;
    private Context context;
    private DBManager dbManager;
    private DialingFeedback dialFeedback;
    private Dialpad dialPad;
    private DigitsEditText digits;
    private EditText edtSearchBox;
    private ImageView imgKeypadForConferenceCall;
    private RecyclerView recyclerView, recyclerViewHistory;
    private RelativeLayout rlContactPermission;
    private RelativeLayout searchBarContainer;
    private String searchString;
    /**
     * Read from the "SpeedData" preferences by setLongData and consumed one second later by its
     * delayed task.
     */
    private String speedDialerNumber;
    private SpotsDialog spotsDialog;
    private TextView txtError;
    private List<CallsHistoryModel> callHistoryList = new ArrayList<>();
    /**
     * List mode handed to ContactDataAdapter and filter. It is read from the "type" argument, then
     * set to 4 in onCreateView; callFromAdapter branches on 4, and loadContact uses 3 to pick the
     * favorites empty message.
     */
    private int type = 1;
    /**
     * Source list for filtering. setContactListData replaces it as a whole, and filter builds new
     * lists without changing it.
     */
    private List<ContactItemInterface> contactList = new ArrayList<>();
    /**
     * Adapter row taps end in callFromAdapter with the tapped position and list; the context
     * argument is not used.
     */
    private final OnClickFromAdapterListener onClickFromAdapterListener = (context, i, list) -> callFromAdapter(i, list);
    /**
     * Reloads contacts only for the refresh action. It is registered in onCreateView and
     * unregistered in onDestroyView, so it lives exactly as long as the view.
     */
    private final BroadcastReceiver contactRefreshReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (Objects.equals(intent.getAction(), "com.prirara.voizcallcontact.refresh")) {
                loadContact();
            }
        }
    };

    /**
     * Text queued for the digits field before the view exists. onCreateView applies it once and
     * then clears it, so a later view recreation does not apply it again.
     */
    private String initText = null;

    /**
     * Callback through which ContactDataAdapter reports a tapped row together with the list that
     * row belongs to.
     */
    public interface OnClickFromAdapterListener {
        void onClickContactLoadRecord(Context context, int i, List<ContactItemInterface> list);
    }

    public void addPlus() {
    }

    public void deleteAll() {
    }

    public void openContactListLayout() {
    }

    public void placeCall() {
    }

    public void placeVideoCall() {
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    /** The receiver registered with the view goes with it. */
    @Override
    public void onDestroyView() {
        // Skipped when no context is held, matching the guard around registration in onCreateView.
        if (this.context != null) {
            this.context.unregisterReceiver(this.contactRefreshReceiver);
        }
        super.onDestroyView();
    }

    public void onStart() {
        super.onStart();
        // setText goes through the TextWatcher, so each start reruns afterTextChanged with an
        // empty query and restores the unfiltered list.
        this.edtSearchBox.setText("");
    }

    private void showDialog() {
        // Shows only when hidden, so callers need not track the dialog's state.
        if (!this.spotsDialog.isShowing()) {
            this.spotsDialog.show();
        }
    }

    private void hideDialog() {
        // Dismisses only when showing, so hideDialog can run on every exit path of setAdapterData.
        if (this.spotsDialog.isShowing()) {
            this.spotsDialog.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_list_fragment, container, false);
        // The receiver needs a context; if none is held, the refresh broadcast is simply not heard
        // for this view.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.prirara.voizcallcontact.refresh");
        if (this.context != null) {
            this.context.registerReceiver(this.contactRefreshReceiver, intentFilter);
        }
        if (getArguments() != null) {
            this.type = getArguments().getInt("type");
            Log.d("printLog", "requestConferenceCall: " + getArguments().getString("requestConferenceCall"));
        }
        // Asks for both Bluetooth permissions whenever either one is missing.
        if (!checkPermissionForBluetooth()) {
            requestPermissionForBluetooth();
        }
        this.contactList = new ArrayList<>();
        // Cannot be cancelled by back or by an outside touch; only hideDialog removes it.
        this.spotsDialog = new SpotsDialog(this.context, R.style.CustomSpotDialog);
        this.spotsDialog.setCancelable(false);
        this.spotsDialog.setCanceledOnTouchOutside(false);
        this.recyclerView = view.findViewById(R.id.recyclerView);
        this.recyclerViewHistory = view.findViewById(R.id.recyclerView_history);
        this.txtError = view.findViewById(R.id.txt_error);
        this.edtSearchBox = view.findViewById(R.id.input_search_query);
        this.searchBarContainer = view.findViewById(R.id.searchBarContainer);
        this.btnAdd = view.findViewById(R.id.btn_add_contact);
        this.imgKeypadForConferenceCall = view.findViewById(R.id.img_keypad_for_conference_call);
        this.rlContactPermission = view.findViewById(R.id.rl_contact_permission);
        TextView textView = view.findViewById(R.id.txt_allow_contact);
        final View rootView = view.findViewById(R.id.include_dialer);
        this.digits =  view.findViewById(R.id.digitsText);
        this.dialPad =  view.findViewById(R.id.dialPad);
        LinearLayout button1 = view.findViewById(R.id.button1);
        LinearLayout button2 =  view.findViewById(R.id.button2);
        LinearLayout button3 =  view.findViewById(R.id.button3);
        LinearLayout button4 =  view.findViewById(R.id.button4);
        LinearLayout button5 =  view.findViewById(R.id.button5);
        LinearLayout button6 =  view.findViewById(R.id.button6);
        LinearLayout button7 =  view.findViewById(R.id.button7);
        LinearLayout button8 =  view.findViewById(R.id.button8);
        LinearLayout button9 =  view.findViewById(R.id.button9);
        // All ten keys share one long-click handler, which tells them apart by view id.
        button1.setOnLongClickListener(this);
        button2.setOnLongClickListener(this);
        button3.setOnLongClickListener(this);
        button4.setOnLongClickListener(this);
        button5.setOnLongClickListener(this);
        button6.setOnLongClickListener(this);
        button7.setOnLongClickListener(this);
        button8.setOnLongClickListener(this);
        button9.setOnLongClickListener(this);
        view.findViewById(R.id.button0).setOnLongClickListener(this);

        // Hides the contact shortcut in the dial layout and shows backspace, which removes one
        // character at the cursor.
        view.findViewById(R.id.img_contact).setVisibility(View.GONE);
        final ImageView backSpaceButton =  view.findViewById(R.id.ivBackSpace);
        backSpaceButton.setVisibility(View.VISIBLE);
        // Keeps the previous mode when the bundle lacks "text_mode".
        if (savedInstanceState != null) {
            isDigit = savedInstanceState.getBoolean("text_mode", isDigit);
        }
       // Order matters: the key listener goes first, then initButtons attaches the watcher.
       // setTextDialing(!isDigit, true) leaves isDigit unchanged but forces the digits mode and
       // dial pad visibility to be applied again.
       this.dialPad.setOnDialKeyListener(this);
        initButtons();
        setTextDialing(!isDigit, true);
        if (this.initText != null) {
            this.digits.setText(this.initText);
            this.initText = null;
        }
        // Created once and kept across view recreations; resume is called on every new view.
        if (this.dialFeedback == null) {
            this.dialFeedback = new DialingFeedback(getActivity(), false);
        }
        this.dialFeedback.resume();
        this.edtSearchBox.addTextChangedListener(this);
        // With screenComingFrom set to the conference value just before, the else branch below is
        // the one that runs.
        this.screenComingFrom = "REQUEST_CONFERENCE_CALL";
        this.type = 4;
        if (screenComingFrom.equals("SpeedDial")) {
            this.imgKeypadForConferenceCall.setVisibility(View.GONE);
        } else {
            // Switches from contact search to dialing. It hides the contact list and search bar
            // and shows the dial include and digits field; history shows only if it has rows. With
            // digits visible, afterTextChanged filters history from now on.
            this.imgKeypadForConferenceCall.setOnClickListener(v -> {
                this.imgKeypadForConferenceCall.setVisibility(View.GONE);
                this.btnAdd.setVisibility(View.GONE);
                rootView.setVisibility(View.VISIBLE);
                this.recyclerView.setVisibility(View.GONE);
                if (this.callHistoryList.size() == 0) {
                    this.recyclerViewHistory.setVisibility(View.GONE);
                } else {
                    this.recyclerViewHistory.setVisibility(View.VISIBLE);
                }
                this.digits.setVisibility(View.VISIBLE);
                this.searchBarContainer.setVisibility(View.GONE);
            });
            backSpaceButton.setOnClickListener(v -> deleteChar());
            // Returns the typed digits to the caller as "Data" with RESULT_OK and closes the host
            // activity.
            view.findViewById(R.id.dialButton).setOnClickListener(v -> {
                Intent intent = new Intent();
                intent.putExtra("Data", this.digits.getEditableText().toString());
                if (getActivity() != null) {
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            });
        }
        // A false "show" extra on the host intent hides the add button; without the extra the
        // default of true keeps it.
        if (getActivity() != null && !getActivity().getIntent().getBooleanExtra("show", true)) {
            this.btnAdd.setVisibility(View.GONE);
        }
        // Both lists start hidden; loadContact and the search path decide what to show.
        this.recyclerView.setVisibility(View.GONE);
        this.recyclerViewHistory.setVisibility(View.GONE);
        textView.setOnClickListener(v -> {
            Intent intent = new Intent(context, ContactPermissionActivity.class);
            this.contactPermissionLauncher.launch(intent);
        });
        // Without READ_CONTACTS, the permission panel replaces the search bar and error text. With
        // it, loadContact builds the list.
        if (this.context != null) {
            if (!isGrantContactPermission()) {
                this.searchBarContainer.setVisibility(View.GONE);
                hideDialog();
                this.txtError.setVisibility(View.GONE);
                this.rlContactPermission.setVisibility(View.VISIBLE);
            } else {
                loadContact();
            }
        }
        this.btnAdd.setOnClickListener(v -> {
            Intent intent = new Intent(this.context, AddContactActivity.class);
            intent.putExtra("Screen", "ContactScreen");
            this.contactDetailsLauncher.launch(intent);
        });
        // Registered during onCreateView, before the fragment reaches STARTED as the Activity
        // Result API requires. The launchers are only used by click handlers that run later, and
        // their results are not acted on.
        this.contactPermissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        });
        this.contactDetailsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        });
        return view;
    }

    /**
     * Returning true consumes the long press, so a plain click does not follow. Key 0 inserts '+'
     * through KEYCODE_PLUS with haptic feedback, and keys 1 to 9 load speed-dial slots "Speed1" to
     * "Speed9".
     */
    public boolean onLongClick(View v) {
        if (this.context != null) {
            deleteAll();
            int id = v.getId();
            if (id == R.id.button0) {
                this.dialFeedback.hapticFeedback();
                keyPressed(KeyEvent.KEYCODE_PLUS);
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
     * Reads the slot with "" as default and acts one second later on the calling thread's looper.
     * An empty slot shows a toast; otherwise, for example, a saved "12345" fills the digits, moves
     * the cursor to the end and hides it. The context check covers a detach during the delay.
     */
    public void setLongData(String spinnerKey) {
        this.speedDialerNumber = this.context.getSharedPreferences("SpeedData", Context.MODE_PRIVATE).getString(spinnerKey, "");
        new Handler().postDelayed(() -> {
            if (this.speedDialerNumber != null && this.context != null) {
                deleteAll();
                if (this.speedDialerNumber.equals("")) {
                    Toast.makeText(this.context, "You've Not Set SpeedDial", Toast.LENGTH_SHORT).show();
                    return;
                }
                this.digits.setText(this.speedDialerNumber);

                this.digits.requestFocus();

                this.digits.setSelection(this.digits.length());
                this.digits.setCursorVisible(false);
            }
        }, 1000);
    }

    /**
     * Opens DBManager once and reuses it. The do-while reads the current row before advancing, so
     * it expects fetchCallHistoryData to return a cursor already on its first row.
     */
    private void setCallHistoryAdapter() {
        if (this.dbManager == null) {
            this.dbManager = new DBManager(this.context);
            this.dbManager.open();
        }
        this.callHistoryList = new ArrayList<>();
        ArrayList<String> addedNumbers = new ArrayList<>();
        Cursor cursor = this.dbManager.fetchCallHistoryData();
        if (cursor != null && cursor.getCount() > 0) {
            do {
                String callId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                String callFormat = cursor.getString(cursor.getColumnIndexOrThrow("callFormat"));
                String callNumber = cursor.getString(cursor.getColumnIndexOrThrow("callNumber"));
                String callTimestamp = cursor.getString(cursor.getColumnIndexOrThrow("callTimestamp"));
                String callType = cursor.getString(cursor.getColumnIndexOrThrow("callType"));
                String callDuration = cursor.getString(cursor.getColumnIndexOrThrow("callDuration"));
                // Keeps only the first row per number, and only when its format is "Audio". For
                // rows A Audio, A Audio, B Video, the result is a single A entry.
                if (!addedNumbers.contains(callNumber) && callFormat.equals("Audio")) {
                    addedNumbers.add(callNumber);
                    this.callHistoryList.add(new CallsHistoryModel(callId, callFormat, callNumber, callTimestamp, callType, callDuration));
                }
            } while (cursor.moveToNext());
            cursor.close();
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
        this.recyclerViewHistory.setLayoutManager(layoutManager);
        this.recyclerViewHistory.setItemAnimator(new DefaultItemAnimator());
        // Passes this fragment as the row callback, so history taps reach onClickOpenDialog and
        // onClickGotoCallHistoryDetailActivity.
        this.audioCallHistoryAdapter = new AudioCallHistoryAdapter(this.context, ContactListFragment.class.getName(), this.callHistoryList, this);
        this.recyclerViewHistory.setAdapter(this.audioCallHistoryAdapter);
    }

    private void initButtons() {
        // A tap shows the cursor again after setLongData has hidden it.
        this.digits.setOnClickListener(v -> this.digits.setCursorVisible(true));
        // DialerKeyListener limits the field to dialer characters, so keys injected by keyPressed
        // are filtered the same way as typed ones.
        this.digits.setKeyListener(DialerKeyListener.getInstance());
        this.digits.addTextChangedListener(this);
        this.digits.setCursorVisible(true);
        // Runs the current text through the same filter path once, before any edit happens.
        afterTextChanged(this.digits.getText());
    }

    /**
     * value true means text mode, and isDigit stores its inverse. Without force, nothing changes
     * unless the mode flips: with isDigit true, (false, false) is a no-op, while (true, false)
     * sets isDigit to false, applies it to the digits field and rebuilds the options menu.
     */
    public void setTextDialing(boolean value, boolean force) {
        if (force || isDigit == null || isDigit != (!value)) {
            isDigit = !value;
            if (this.digits != null) {
                this.digits.setCursorVisible(true);
                this.digits.setIsDigit(isDigit, true);
                this.dialPad.setVisibility(View.VISIBLE);
                if (getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                }
            }
        }
    }

    private boolean isGrantContactPermission() {
        return ContextCompat.checkSelfPermission(this.context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Shows the search bar and hides the permission panel, then pushes contactList through
     * setAdapterData before setting the empty-state views. Those depend on permission and on type
     * 3, the favorites message, versus the generic "no contact" message.
     */
    private void loadContact() {
        this.searchBarContainer.setVisibility(View.VISIBLE);
        this.rlContactPermission.setVisibility(View.GONE);
        setContactListData(this.contactList);
        if (this.context != null) {
            if (!isGrantContactPermission()) {
                this.txtError.setVisibility(View.GONE);
                this.btnAdd.setVisibility(View.GONE);
            } else {
                this.btnAdd.setVisibility(View.VISIBLE);
                if (this.type == 3) {
                    if (this.contactList.size() == 0) {
                        this.txtError.setText(getString(R.string.no_favorite_contact));
                    } else {
                        this.searchBarContainer.setVisibility(View.VISIBLE);
                        this.edtSearchBox.setVisibility(View.VISIBLE);
                    }
                } else if (this.contactList.size() == 0) {
                    this.txtError.setText(getString(R.string.no_contact_found));
                } else {
                    this.searchBarContainer.setVisibility(View.VISIBLE);
                    this.edtSearchBox.setVisibility(View.VISIBLE);
                }
                // The error text is visible only when permission is granted and the list is empty;
                // the history list is always hidden on this path.
                this.txtError.setVisibility(this.contactList.size() == 0 ? View.VISIBLE : View.GONE);
            }
            this.recyclerView.setVisibility(this.contactList.size() > 0 ? View.VISIBLE : View.GONE);
            this.recyclerViewHistory.setVisibility(View.GONE);
        }
    }

    /**
     * When the digits field is GONE, we are in search mode: the trimmed, upper-cased query filters
     * contacts, and an empty query shows them all again. Otherwise the typed digits filter the
     * call history.
     */
    public void afterTextChanged(Editable s) {
        // Both fields share this watcher, so the Editable argument is ignored and each branch
        // rereads its own field. An edit in the search box while digits are visible therefore
        // refilters history using the digits text.
        Log.d("onTextWatcher", "afterTextChanged");
        if (this.digits.getVisibility() == View.GONE) {
            this.searchString = this.edtSearchBox.getText().toString().trim().toUpperCase();
            SearchListTaskUpdated();
        } else {
            searchHistory();
        }
    }

    private void searchHistory() {
        // Non-empty digits filter the history. Empty digits rebuild the adapter over the full
        // deduplicated list, undoing any earlier filter.
        if (this.digits.getEditableText().toString().length() > 0) {
            filterHistory(this.digits.getEditableText().toString(), this.callHistoryList);
            return;
        }
        this.audioCallHistoryAdapter = new AudioCallHistoryAdapter(this.context, ContactListFragment.class.getName(), this.callHistoryList, this);
        this.recyclerViewHistory.setAdapter(this.audioCallHistoryAdapter);
        this.audioCallHistoryAdapter.notifyDataSetChanged();
    }

    /**
     * Strips every non-digit from each stored number and matches the typed text as a substring;
     * rows with a null number are skipped. For example, "+1 (234) 567" becomes "1234567", so "345"
     * matches. A query containing '+' matches nothing, because '+' is stripped from the numbers.
     */
    void filterHistory(String searchText, List<CallsHistoryModel> items) {
        ArrayList<CallsHistoryModel> filteredList = new ArrayList<>();
        for (CallsHistoryModel model : items) {
            if (model.getCallNumber() != null && model.getCallNumber().replaceAll("[^0-9]", "").contains(searchText.toUpperCase())) {
                filteredList.add(model);
            }
        }
        // Requires audioCallHistoryAdapter to exist, which setCallHistoryAdapter or the
        // empty-query path of searchHistory provides.
        this.audioCallHistoryAdapter.updateList(filteredList);
    }

    private void visibilityConfig() {
        this.imgKeypadForConferenceCall.setVisibility(View.VISIBLE);
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Log.d("onTextWatcher", "beforeTextChanged");
    }

    /**
     * Measures the digits field even when the search box changed. At 15 or more characters the
     * small text size is used, and at 14 or fewer the biggest.
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.d("onTextWatcher", "onTextChanged");
        if (this.digits.length() > 14) {
            this.digits.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dial_edittext_size_small));
        } else {
            this.digits.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dial_edittext_size_biggest));
        }
    }

    /**
     * With no contacts or no activity, it hides search and shows the favorites message. Otherwise
     * it builds the contact adapter when "screen_coming_from" is absent or one of the five listed
     * screens; any other value keeps the previously built adapter. The history adapter is then
     * built as well, and the dialog is hidden in every case.
     */
    public void setAdapterData() {
        if (this.context != null) {
            if (this.contactList.size() <= 0 || getActivity() == null) {
                searchBarContainer.setVisibility(View.GONE);
                txtError.setVisibility(View.VISIBLE);
                txtError.setText(getString(R.string.no_favorite_contact));
            } else {
                searchBarContainer.setVisibility(View.VISIBLE);
                this.screenComingFrom = getActivity().getIntent().getStringExtra("screen_coming_from");
                if (this.screenComingFrom != null) {
                    if (this.screenComingFrom.equals("DialPad") || this.screenComingFrom.equals("REQUEST_CONFERENCE_CALL") || this.screenComingFrom.equals("SpeedDial") || this.screenComingFrom.equals("REQUEST_TRANSFER_CALL") || this.screenComingFrom.equals("CallRatesScreen")) {
                        this.adapter = new ContactDataAdapter(this.context, this.type, this.contactList, this.onClickFromAdapterListener);
                    }
                } else {
                    this.adapter = new ContactDataAdapter(this.context, this.type, this.contactList, this.onClickFromAdapterListener);
                }
                LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
                this.recyclerView.setLayoutManager(layoutManager);
                this.recyclerView.setItemAnimator(new DefaultItemAnimator());
                this.recyclerView.setAdapter(this.adapter);
                this.adapter.notifyDataSetChanged();
                this.recyclerView.setVisibility(View.VISIBLE);
                // Shows the keypad icon one second later on the main thread.
                new Handler(Looper.getMainLooper()).postDelayed(() -> visibilityConfig(), 1000);
                if (this.recyclerView.getAdapter() != null && this.recyclerView.getAdapter().getItemCount() > 0) {
                    this.txtError.setVisibility(View.GONE);
                }
                // History loads only when contacts exist, so an empty contact list leaves
                // callHistoryList as it was.
                setCallHistoryAdapter();
            }
            if (this.contactList.size() < 1) {
                this.recyclerView.setVisibility(View.GONE);
            }
            hideDialog();
        }
    }

    /**
     * Stores the caller's list object itself, so later filtering reads that same list.
     */
    public void setContactListData(List<ContactItemInterface> list) {
        this.contactList = list;
        setAdapterData();
    }

    /**
     * In type 4, it opens ContactDetailActivity with the contact. FLAG_ACTIVITY_FORWARD_RESULT
     * hands this activity's reply target to the detail screen, and the host finishes unless the
     * caller was "DialPad". Other types launch the detail screen through contactDetailsLauncher
     * tagged "ContactList".
     */
    public void callFromAdapter(int position, List<ContactItemInterface> list) {
        Intent intent;
        try {
            if (this.type == 4) {
                if (!(this.context == null || getActivity() == null)) {
                    this.screenComingFrom = getActivity().getIntent().getStringExtra("screen_coming_from");
                    intent = new Intent(this.context, ContactDetailActivity.class);
                    // The cast requires a ContactItemModel at that position; a failed cast or a
                    // bad position lands in the catch below, and the tap does nothing.
                    intent.putExtra("Data", (ContactItemModel) list.get(position));
                    int c = -1;
                    // A missing "screen_coming_from" extra is handled like any other caller.
                    switch (this.screenComingFrom == null ? "" : this.screenComingFrom) {
                        case "REQUEST_CONFERENCE_CALL":
                            c = 3;
                            break;
                        case "DialPad":
                            c = 0;
                            break;
                        case "SpeedDial":
                            c = 2;
                            break;
                        case "REQUEST_TRANSFER_CALL":
                            c = 1;
                            break;
                        default:
                            break;
                    }
                    if (c == 0) {
                        intent.putExtra("forward_coming_from", "DialpadScreenForward");
                    } else if (c == 1) {
                        intent.putExtra("forward_coming_from", "REQUEST_TRANSFER_CALL");
                    } else if (c == 2) {
                        intent.putExtra("forward_coming_from", "SpeedDialScreenForward");
                    } else if (c == 3) {
                        intent.putExtra("forward_coming_from", "REQUEST_CONFERENCE_CALL");
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    startActivity(intent);
                    // The host stays open for "DialPad" and is finished for every other caller,
                    // including a missing extra.
                    if (!"DialPad".equals(this.screenComingFrom)) {
                        getActivity().finish();
                    }
                }
            } else {
                intent = new Intent(this.context, ContactDetailActivity.class);
                intent.putExtra("forward_coming_from", "ContactList");
                intent.putExtra("Data", (ContactItemModel) list.get(position));
                this.contactDetailsLauncher.launch(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean onBackPressed() {
        // A new BackPressImpl is made for each press, so nothing carries over between presses.
        return new BackPressImpl(this).onBackPressed();
    }

    /**
     * A blank query passes "", which every phone and index text contains, so the full list comes
     * back. An unrecognised "screen_coming_from" value skips filtering but still updates
     * visibility. With no matching rows, the list is hidden and the error text appears only when
     * contacts permission is granted.
     */
    private void SearchListTaskUpdated() {
        boolean isBlank = this.searchString.length() <= 0;
        if (this.context != null && getActivity() != null) {
            this.screenComingFrom = getActivity().getIntent().getStringExtra("screen_coming_from");
            if (this.screenComingFrom != null) {
                if (this.screenComingFrom.equals("DialPad") || this.screenComingFrom.equals("REQUEST_CONFERENCE_CALL") || this.screenComingFrom.equals("REQUEST_TRANSFER_CALL") || this.screenComingFrom.equals("SpeedDial") || this.screenComingFrom.equals("CallRatesScreen")) {
                    if (isBlank) {
                        filter(this.searchString, this.type, this.contactList);
                    } else {
                        filter(this.searchString, this.type, this.contactList);
                    }
                }
            } else if (isBlank) {
                filter(this.searchString, this.type, this.contactList);
            } else {
                filter(this.searchString, this.type, this.contactList);
            }
            if (this.recyclerView.getAdapter() != null) {
                if (this.recyclerView.getAdapter().getItemCount() > 0) {
                    this.txtError.setVisibility(View.GONE);
                    this.recyclerView.setVisibility(View.VISIBLE);
                } else {
                    if (!isGrantContactPermission()) {
                        this.txtError.setVisibility(View.GONE);
                    } else {
                        this.txtError.setVisibility(View.VISIBLE);
                    }
                    this.recyclerView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Matches either the digits-only phone or the upper-cased index text; the contains check stops
     * an item that matched both from being added twice. With query "55", phone "(555) 010"
     * matches; with query "AN", a name "Dana" matches through the index text. Every item must be a
     * ContactItemModel, or the cast throws.
     */
    void filter(String searchText, int selectedValue, List<ContactItemInterface> items) {
        ArrayList<ContactItemInterface> filteredList = new ArrayList<>();
        for (ContactItemInterface item : items) {
            ContactItemModel itemModel = (ContactItemModel) item;
            if (itemModel.getPhone() != null && itemModel.getPhone().replaceAll("[^0-9]", "").contains(searchText.toUpperCase())) {
                filteredList.add(item);
            }
            if (!filteredList.contains(item) && item.getItemForIndex().toUpperCase().contains(searchText.toUpperCase())) {
                filteredList.add(item);
            }
        }
        // Does nothing until setAdapterData has built an adapter; selectedValue is passed through
        // to the adapter as the list mode.
        if (this.adapter != null)
            this.adapter.updateList(filteredList, selectedValue);
    }

    private boolean checkPermissionForBluetooth() {
        // True only when a context is held and both BLUETOOTH and BLUETOOTH_ADMIN are granted.
        return this.context != null && ContextCompat.checkSelfPermission(this.context, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this.context, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissionForBluetooth() {
        String[] permissions = {Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN};
        if (getActivity() == null) {
            return;
        }
        // If either permission needs a rationale, it shows a toast instead of asking; otherwise it
        // requests both under code 102.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[0]) || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[1])) {
            Toast.makeText(this.context, R.string.permissions_needed, Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(getActivity(), permissions, 102);
        }
    }

    public void deleteChar() {
        keyPressed(KeyEvent.KEYCODE_DEL);
    }

    /**
     * Plays the tone first, then injects the key, so feedback comes before the digits field
     * changes.
     */
    public void onTrigger(int keyCode, int dialTone) {
        this.dialFeedback.giveFeedback(dialTone);
        keyPressed(keyCode);
    }

    /**
     * Sends an ACTION_DOWN event into the digits field, so its key listener inserts or deletes
     * at the cursor just like a hardware key.
     */
    private void keyPressed(int keyCode) {
        this.digits.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    /**
     * A history detail tap only logs the row's fields and opens nothing.
     */
    public void onClickGotoCallHistoryDetailActivity(String callId, int position, String callname, String number, String callType, String time) {
        Log.d("onClickGotoCallHistoryDetailActivity", callname);
        Log.d("onClickGotoCallHistoryDetailActivity", number);
        Log.d("onClickGotoCallHistoryDetailActivity", callType);
        Log.d("onClickGotoCallHistoryDetailActivity", time);
    }

    /**
     * A tapped history row is returned to the caller the same way as the dial button: the number
     * goes into "Data" with RESULT_OK, and the host finishes.
     */
    public void onClickOpenDialog(String recentCallNumber, String id, int position) {
        Log.d("onClickOpenDialog", recentCallNumber);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("Data", recentCallNumber);
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK, returnIntent);
            getActivity().finish();
        }
    }
}
