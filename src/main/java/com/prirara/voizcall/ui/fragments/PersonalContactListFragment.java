/*
 * Runs a contact list screen whose visible panels depend on the READ_CONTACTS grant, the list
 * contents and the search text. onCreateView registers the refresh receiver, asks for Bluetooth
 * permissions when they are missing and binds the views. It then either shows the permission panel
 * or calls loadContact, and onDestroyView unregisters the receiver. setContactListData stores a
 * list and setAdapterData builds a new PersonalContactAdapter from it, while typing in the search
 * box uses filter to push a subset into the current adapter. The paths share the SpotsDialog,
 * contactList and adapter fields, which they read and replace.
 */
package com.prirara.voizcall.ui.fragments;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prirara.voizcall.R;
import com.prirara.voizcall.app.java.utility.model.ContactItemModel;
import com.prirara.voizcall.app.java.utility.utils.BackPressImpl;
import com.prirara.voizcall.app.java.utility.utils.OnBackPressListener;
import com.prirara.voizcall.app.java.utility.widget.ContactItemInterface;
import com.prirara.voizcall.ui.activitites.AddContactActivity;
import com.prirara.voizcall.ui.activitites.ContactDetailActivity;
import com.prirara.voizcall.ui.adapters.PersonalContactAdapter;
import com.prirara.voizcall.ui.permission.ContactPermissionActivity;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Contact list screen. Without READ_CONTACTS it shows a permission panel; otherwise it shows a
 * searchable list. A broadcast with action "com.prirara.voizcallcontact.refresh" reruns loadContact.
 */
public class PersonalContactListFragment extends Fragment implements TextWatcher, OnBackPressListener {

    /**
     * Request code sent with the Bluetooth permission request in requestPermissionForBluetooth.
     */
    private static final int BLUETOOTH_PERMISSION_REQUEST_CODE = 102;

    private RecyclerView recyclerView;
    /**
     * Full unfiltered contacts. setContactListData replaces it, and filter, the swipe refresh and
     * setAdapterData read it.
     */
    private List<ContactItemInterface> contactList = new ArrayList<>();
    private EditText edtSearchBox;
    private TextView txtError;
    private Context context;
    private ImageView btnAdd;
    /**
     * Trimmed, upper-cased search text; empty means no filter is applied.
     */
    private String searchString = "";
    private SpotsDialog spotsDialog;
    private RelativeLayout rlContactPermission;
    private RelativeLayout searchBarContainer;
    private ActivityResultLauncher<Intent> actionLauncher;
    private ActivityResultLauncher<Intent> contactPermissionLauncher;
    private ProgressBar progressbar;
    private PersonalContactAdapter adapter;

    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onAttach(Context context) {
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
        // onCreateView also registers only when context is non-null, so registration and
        // unregistration stay paired.
        if (context != null)
            context.unregisterReceiver(contactRefreshReceiver);
        super.onDestroyView();
    }

    /**
     * spotsDialog is created in onCreateView, so show and hide work only after that. The isShowing
     * checks make repeated calls have no further effect.
     */
    private void showDialog() {
        if (!spotsDialog.isShowing()) {
            spotsDialog.show();
        }
    }

    private void hideDialog() {
        if (spotsDialog.isShowing()) {
            spotsDialog.dismiss();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.contact_list, container, false);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.prirara.voizcallcontact.refresh");

        if (context != null) {
            context.registerReceiver(contactRefreshReceiver, intentFilter);
        }
        if (!checkPermissionForBluetooth()) {
            requestPermissionForBluetooth();
        }

        // Each new view starts with an empty list, so loadContact shows the no-contact text until
        // setContactListData supplies entries.
        contactList = new ArrayList<>();

        spotsDialog = new SpotsDialog(context, R.style.CustomSpotDialog);
        spotsDialog.setCancelable(false);
        spotsDialog.setCanceledOnTouchOutside(false);

        recyclerView = root.findViewById(R.id.recyclerView);
        txtError = root.findViewById(R.id.txt_error);
        edtSearchBox = root.findViewById(R.id.input_search_query);
        searchBarContainer = root.findViewById(R.id.searchBarContainer);
        edtSearchBox.addTextChangedListener(this);
        btnAdd = root.findViewById(R.id.btn_add_contact);

        rlContactPermission = root.findViewById(R.id.rl_contact_permission);
        TextView txtAllowContact = root.findViewById(R.id.txt_allow_contact);
        swipeRefreshLayout = root.findViewById(R.id.swipe_refresh);
        progressbar = root.findViewById(R.id.progressbar);
        progressbar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        // The lambda reads contactPermissionLauncher at click time, so it works although the
        // launcher is assigned further down.
        txtAllowContact.setOnClickListener(v -> {
            Intent intent = new Intent(context, ContactPermissionActivity.class);
            contactPermissionLauncher.launch(intent);
        });

        btnAdd.setOnClickListener(v -> {
            Intent intent = new Intent(context, AddContactActivity.class);
            intent.putExtra("Screen", "ContactScreen");
            actionLauncher.launch(intent);
        });


        // Rebuilds the adapter from the stored list only when no search text is active, so a
        // refresh keeps the current filter. The dialog is shown and hidden within the same call.
        swipeRefreshLayout.setOnRefreshListener(() -> {

            swipeRefreshLayout.setRefreshing(true);
            showDialog();
            if (searchString.length() == 0)
                setContactListData(contactList);

            hideDialog();
            swipeRefreshLayout.setRefreshing(false);
        });
        if (context != null) {
            // Without READ_CONTACTS, the permission panel is the only panel left visible.
            if (!isGrantContactPermission()) {
                searchBarContainer.setVisibility(View.GONE);
                hideDialog();
                txtError.setVisibility(View.GONE);
                rlContactPermission.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setVisibility(View.GONE);
            } else {
                    loadContact();
            }
        }
        // Both launchers are assigned before onCreateView returns, so the click listeners above
        // find them set; their result callbacks are empty.
        contactPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {

            });
        actionLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
            });

        return root;

    }

    private boolean isGrantContactPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only switches panels and reads no contacts. It shows the search bar and list container, and
     * with permission granted it shows the no-contact message for an empty contactList or the
     * search box otherwise. The RecyclerView is hidden in both branches.
     */
    private void loadContact() {
        searchBarContainer.setVisibility(View.VISIBLE);
        rlContactPermission.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        if (context != null) {
            if (!isGrantContactPermission()) {
                txtError.setVisibility(View.GONE);
                btnAdd.setVisibility(View.GONE);
            } else {
                btnAdd.setVisibility(View.VISIBLE);
                if (contactList.size() == 0) {
                    txtError.setText(getString(R.string.no_contact_found));
                } else {
                    searchBarContainer.setVisibility(View.VISIBLE);
                    edtSearchBox.setVisibility(View.VISIBLE);
                }
                txtError.setVisibility(View.VISIBLE);
            }
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The stored query is upper-cased here, so filter compares in one case.
        searchString = edtSearchBox.getText().toString().trim().toUpperCase();
        SearchListTaskUpdated();
    }

    @Override
    public void beforeTextChanged(
        CharSequence s,
        int start,
        int count,
        int after) {
        Log.d("Textwatcher", "beforeTextChanged: CharSequence: " + s + " count: " + count);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.d("Textwatcher", "onTextChanged: CharSequence: " + s + " count: " + count);
    }

    /**
     * Returns early once the fragment is detached. A non-empty contactList gets a fresh adapter, a
     * layout animation, the optional progress bar and list visibility from visibilityConfig. An
     * empty one shows the permission panel or the no-contact message.
     */
    public void setAdapterData() {


        if (context == null) {
            return;
        }
        if (contactList.size() > 0) {
            searchBarContainer.setVisibility(View.VISIBLE);
            adapter = new PersonalContactAdapter(this, context, contactList);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);

            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            animateLayout();
            startProgressBar();
            visibilityConfig();
        } else {
            if (!isGrantContactPermission()) {
                rlContactPermission.setVisibility(View.VISIBLE);
                searchBarContainer.setVisibility(View.GONE);
                txtError.setVisibility(View.GONE);
            } else {
                rlContactPermission.setVisibility(View.GONE);
                searchBarContainer.setVisibility(View.VISIBLE);
                txtError.setVisibility(View.VISIBLE);
                txtError.setText(getString(R.string.no_contact_found));
            }
        }

        if (contactList.size() < 1) {
            recyclerView.setVisibility(View.GONE);
        }

        hideDialog();
    }

    private void startProgressBar() {
        // Large lists show a progress bar briefly while the layout animation runs
        if (contactList.size() > 200) {
            progressbar.setVisibility(View.VISIBLE);
            new Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        progressbar.setVisibility(View.GONE);
                    }
                },
                2000);
        }
    }

    /**
     * Stores the given list itself rather than a copy, then redraws through setAdapterData.
     */
    public void setContactListData(List<ContactItemInterface> contactList) {
        this.contactList = contactList;
        setAdapterData();
    }

    /**
     * Needs adapter to be set, which setAdapterData does just before calling this.
     * notifyDataSetChanged followed by scheduleLayoutAnimation makes the animation run on the next
     * layout pass.
     */
    public void animateLayout() {
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(
            context,
            R.anim.layout_animation_down_to_up);
        recyclerView.setLayoutAnimation(controller);
        adapter.notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();

    }

    /**
     * Casts the entry at position to ContactItemModel and sends it under "Data", with
     * "forward_coming_from" set to "ContactList". position must index into the dataList the
     * adapter passes in.
     */
    public void callFromAdapter(int position, List<ContactItemInterface> dataList) {

        if (context != null) {
            Intent intent = new Intent(context, ContactDetailActivity.class);
            intent.putExtra("forward_coming_from", "ContactList");
            ContactItemModel contactItem = (ContactItemModel) dataList.get(position);
            intent.putExtra("Data", contactItem);
            actionLauncher.launch(intent);
        }
    }

    @Override
    public boolean onBackPressed() {
        return new BackPressImpl(this).onBackPressed();
    }

    /**
     * Callback contract taking a Context and an int identifier; it is declared here and not
     * implemented by this class.
     */
    public interface OnClickFromAdapterListener {
        void onClickContactLoadRecord(Context context, int identifier);
    }

    /**
     * A non-empty query filters the full list into the adapter; clearing the query rebuilds the
     * adapter from contactList through setAdapterData.
     */
    private void SearchListTaskUpdated() {


        if (searchString.length() > 0) {
            filter(searchString, contactList);
            visibilityConfig();
        } else {
            setAdapterData();
        }
    }

    /**
     * Reads the item count the adapter reports, so after filter it reflects whatever updateList
     * left. Does nothing before any adapter is set.
     */
    private void visibilityConfig() {
        if (recyclerView.getAdapter() != null) {
            if (recyclerView.getAdapter().getItemCount() > 0) {
                txtError.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                txtError.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Keeps an entry when its phone digits, or its upper-cased getItemForIndex value, contain
     * text. Example: phone "+1 (555) 0100" becomes "15550100" and matches text "555". The
     * temp.contains check stops an entry matched both ways from being added twice. Every element
     * must be a ContactItemModel, or the cast throws ClassCastException.
     */
    void filter(String text, List<ContactItemInterface> dataItem) {

        ArrayList<ContactItemInterface> temp = new ArrayList<>();

        for (ContactItemInterface data : dataItem) {
            ContactItemModel contactItem = (ContactItemModel) data;

            // Phone numbers are matched on their digits only
            if (contactItem.getPhone() != null) {
                String enteredMobile = contactItem.getPhone().replaceAll("[^0-9]", "");
                if (enteredMobile.contains(text.toUpperCase())) {
                    temp.add(data);
                }
            }
            if (!temp.contains(data) && (data.getItemForIndex().toUpperCase()).contains(text.toUpperCase())) {
                temp.add(data);
            }

        }

        // adapter exists only after setAdapterData has seen a non-empty list; otherwise the
        // filtered list is dropped.
        if (adapter != null)
            adapter.updateList(context, temp);
    }

    /**
     * True only when context is set and both BLUETOOTH and BLUETOOTH_ADMIN are granted; a detached
     * fragment reports false.
     */
    private boolean checkPermissionForBluetooth() {

        boolean result = false;
        if (context != null) {
            int bluetooth = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH);
            int blutoothAdmin = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.BLUETOOTH_ADMIN);
            result = bluetooth == PackageManager.PERMISSION_GRANTED &&
                     blutoothAdmin == PackageManager.PERMISSION_GRANTED;
        }
        return result;
    }

    private void requestPermissionForBluetooth() {
        if (getActivity() != null) {
            // When the system says a rationale is due for either permission, this call shows only
            // a toast and makes no request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                getActivity(),
                Manifest.permission.BLUETOOTH) ||
                ActivityCompat.shouldShowRequestPermissionRationale(
                    getActivity(),
                    Manifest.permission.BLUETOOTH_ADMIN)) {
                Toast.makeText(context, R.string.permissions_needed_bluetooth, Toast.LENGTH_LONG).show();
            } else {
                ActivityCompat.requestPermissions(
                    getActivity(),
                    new String[]{
                        Manifest.permission.BLUETOOTH,
                        Manifest.permission.BLUETOOTH_ADMIN
                    },
                    BLUETOOTH_PERMISSION_REQUEST_CODE);

            }
        }

    }

    /**
     * Created with the fragment, so it exists before onCreateView registers it. On the matching
     * action it reruns loadContact.
     */
    private final BroadcastReceiver contactRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Objects.equals(intent.getAction(), "com.prirara.voizcallcontact.refresh")) {
                loadContact();
            }
        }
    };
}
