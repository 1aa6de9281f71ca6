/*
 * Shows the favourite contacts in a searchable list that the parent fills through
 * setContactListData, and switches between that list, a no-favourites message and a
 * contact-permission prompt. onCreateView builds the views, registers a refresh receiver on the
 * host activity, asks for Bluetooth permissions and sets the starting state. Typing in the search
 * box reaches filter through afterTextChanged, and filter hands the matching entries to the
 * adapter. Taps on items come back through onClickFromAdapter to callFromAdapter, which opens the
 * detail screen. setAdapterData, loadContact, the refresh gesture and the search all read the same
 * contactList, so each works on whichever list was last supplied.
 */
package com.prirara.voizcall.ui.fragments;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.prirara.voizcall.ui.adapters.FavouriteContactAdapter;
import com.prirara.voizcall.ui.permission.ContactPermissionActivity;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FavouriteContactListFragment extends Fragment implements TextWatcher, OnBackPressListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FavouriteContactAdapter adapter;
    /**
     * Starts empty and is replaced as a whole by setContactListData; the adapter is given this
     * same list reference.
     */
    private List<ContactItemInterface> contactList = new ArrayList<>();
    /**
     * Set in onAttach and cleared in onDetach, so it is null whenever the fragment is detached;
     * permission checks and intents use it.
     */
    private Context context;
    private SpotsDialog spotsDialog;
    private TextView txtError;
    private EditText edtSearchBox;
    private RelativeLayout searchBarContainer;
    /**
     * Trimmed, upper-cased search text; it stays null until afterTextChanged first runs, and
     * onStart triggers that run by clearing the box.
     */
    private String searchString;
    private ImageView btnAdd;

    private RelativeLayout rlContactPermission;
    /**
     * Both launchers have result callbacks that do nothing; they only start the permission screen
     * and the add or detail screens.
     */
    private ActivityResultLauncher<Intent> contactPermissionLauncher;
    private ActivityResultLauncher<Intent> actionLauncher;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    /** The receiver registered with the view goes with it. */
    @Override
    public void onDestroyView() {
        if (getActivity() != null)
            getActivity().unregisterReceiver(contactRefreshReceiver);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing the box fires afterTextChanged, which sets searchString to an empty string and
        // so runs no filter.
        edtSearchBox.setText("");
    }

    /**
     * These guards make show and dismiss safe to repeat, so the refresh gesture and setAdapterData
     * can call them in any order.
     */
    private void showDialog() {
        if (!spotsDialog.isShowing())
            spotsDialog.show();
    }

    private void hideDialog() {
        if (spotsDialog.isShowing())
            spotsDialog.dismiss();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.contact_list, container, false);

        // Refresh broadcasts rerun loadContact. The receiver is registered on the host activity
        // and unregistered with this view.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.prirara.voizcallcontact.refresh");
        if (getActivity() != null)
            getActivity().registerReceiver(contactRefreshReceiver, filter);

        // The Bluetooth check and request run on every view creation whenever either permission is
        // missing.
        if (!checkPermissionForBluetooth()) {
            requestPermissionForBluetooth();
        }

        // A fresh empty list makes loadContact below show the no-favourites text until the parent
        // supplies data.
        contactList = new ArrayList<>();
        spotsDialog = new SpotsDialog(getActivity(), R.style.CustomSpotDialog);
        // The user cannot dismiss the progress dialog; only hideDialog closes it.
        spotsDialog.setCancelable(false);
        spotsDialog.setCanceledOnTouchOutside(false);

        recyclerView = v.findViewById(R.id.recyclerView);
        txtError = v.findViewById(R.id.txt_error);

        edtSearchBox = v.findViewById(R.id.input_search_query);
        searchBarContainer = v.findViewById(R.id.searchBarContainer);
        edtSearchBox.addTextChangedListener(this);
        btnAdd = v.findViewById(R.id.btn_add_contact);
        recyclerView.setVisibility(View.GONE);

        rlContactPermission = v.findViewById(R.id.rl_contact_permission);


        TextView txtAllow = v.findViewById(R.id.txt_allow_contact);
        txtAllow.setOnClickListener(view -> {
            Intent intent = new Intent(context, ContactPermissionActivity.class);
            contactPermissionLauncher.launch(intent);
        });

        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh);
        // Pull-to-refresh redraws from the list already held and does not reload anything. While a
        // query is typed, the filtered view is left as it is. The dialog is shown and hidden
        // within the same call.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(true);
            showDialog();
            if (searchString.length() == 0) {
                setContactListData(contactList);
            }
            hideDialog();
            swipeRefreshLayout.setRefreshing(false);
        });

        btnAdd.setOnClickListener(view -> {

            Intent intent = new Intent(getActivity(), AddContactActivity.class);
            intent.putExtra("Screen","ContactScreen");
            actionLauncher.launch(intent);

        });


        // Without READ_CONTACTS only the permission prompt is shown. The search bar, error text
        // and list container stay hidden until a refresh broadcast runs loadContact.
        if (context != null) {
            if (!isGrantContactPermission()) {
                searchBarContainer.setVisibility(View.GONE);
                hideDialog();
                txtError.setVisibility(View.GONE);
                rlContactPermission.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setVisibility(View.GONE);
            }else {
                loadContact();
            }


        }

        // Both launchers are assigned before the view is returned, and the click listeners above
        // read them only on a tap, by which time the assignments have run.
        contactPermissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        });
        actionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        });
        return v;
    }

    /**
     * Checks against the attached context, so it may only be called while the fragment is
     * attached.
     */
    private boolean isGrantContactPermission() {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Sets the empty or hint state only. The RecyclerView stays shown while favourites are
     * loaded, and is otherwise made visible by setAdapterData or a search with matches.
     */
    private void loadContact() {
        rlContactPermission.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        if (context != null) {
            if (!isGrantContactPermission()) {
                txtError.setVisibility(View.GONE);
                btnAdd.setVisibility(View.GONE);
            } else {
                btnAdd.setVisibility(View.VISIBLE);
                if (contactList.size() == 0) {
                    txtError.setText(getString(R.string.no_favorite_contact));
                } else {
                    searchBarContainer.setVisibility(View.GONE);
                    edtSearchBox.setVisibility(View.VISIBLE);
                }
                txtError.setVisibility(contactList.size() == 0 ? View.VISIBLE : View.GONE);
            }
            recyclerView.setVisibility(contactList.size() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Every adapter tap passes through here; the context argument is ignored and only the position
     * is used.
     */
    private final OnClickFromAdapterListener onClickFromAdapter
            = (context, position) -> callFromAdapter(position);

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Example: typing " ab " gives "AB" and runs the search. A blank box gives "" and no
        // filtering runs.
        searchString = edtSearchBox.getText().toString().trim().toUpperCase();
        if (searchString.length() > 0) {
            SearchListTaskUpdated();
        }

    }

    public void setAdapterData() {

        // Returns early when detached, because getString and the adapter both need an activity.
        if (getActivity() == null) return;

        if (contactList.size() > 0) {
            searchBarContainer.setVisibility(View.GONE);
            // A new adapter is built on every call and bound to the list just supplied. Example:
            // three favourites give three rows, a visible list and hidden error text. Zero
            // favourites take the else branch and show the no-favourites text instead.
            adapter = new FavouriteContactAdapter(getActivity(), contactList, onClickFromAdapter);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            recyclerView.setVisibility(View.VISIBLE);
            if (recyclerView.getAdapter() != null) {

                if (recyclerView.getAdapter().getItemCount() > 0) {
                    txtError.setVisibility(View.GONE);
                }
            }
        } else {
            searchBarContainer.setVisibility(View.GONE);
            txtError.setVisibility(View.VISIBLE);
            txtError.setText(getString(R.string.no_favorite_contact));
        }

        if (contactList.size() < 1) {
            recyclerView.setVisibility(View.GONE);
        }
        hideDialog();
    }

    public void setContactListData(List<ContactItemInterface> contactList) {
        // Replaces the list reference that loadContact, the refresh gesture and the search all
        // read, then redraws.
        this.contactList = contactList;
        setAdapterData();
    }

    /**
     * position indexes the adapter's current, possibly filtered list, and entries are cast to
     * ContactItemModel so they can be passed as the "Data" extra.
     */
    public void callFromAdapter(int position) {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
            intent.putExtra("forward_coming_from", "ContactList");
            ContactItemModel modelobject = (ContactItemModel) adapter.getContactList().get(position);
            intent.putExtra("Data",  modelobject);
            actionLauncher.launch(intent);

        }

    }

    @Override
    public boolean onBackPressed() {
        // Back handling is handed to BackPressImpl, and its answer is returned unchanged.
        return new BackPressImpl(this).onBackPressed();
    }


    /**
     * Runs loadContact, which only sets visibility from the list already held; the list data
     * itself comes from the parent.
     */
    private final BroadcastReceiver contactRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (Objects.equals(intent.getAction(), "com.prirara.voizcallcontact.refresh")) {
                loadContact();
            }
        }
    };

    private void SearchListTaskUpdated() {
        // Filters the full contactList rather than the adapter's current rows, so each new query
        // starts again from every favourite.
        filter(searchString, contactList);
        if (recyclerView.getAdapter() != null) {
            if (recyclerView.getAdapter().getItemCount() > 0) {
                txtError.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                // Without contacts permission, an empty result shows no error text.
                if (!isGrantContactPermission()) {
                    txtError.setVisibility(View.GONE);
                } else {
                    txtError.setVisibility(View.VISIBLE);
                }
                recyclerView.setVisibility(View.GONE);
            }

        }
    }

    //This method is use for update the search result for favourite user
    void filter(String charText, List<ContactItemInterface> contactList) {
        // Example: the query "55" matches the phone "+1 (555) 010", because its digits-only form
        // "1555010" contains "55". A letter query such as "AB" can only match by name. The name
        // check runs only for items not already added, so no item appears twice.
        ArrayList<ContactItemInterface> tempNewArrayList = new ArrayList<>();
        for (ContactItemInterface item : contactList) {
            // Every item is cast to ContactItemModel, so the list must hold only that type.
            ContactItemModel ct = (ContactItemModel) item;
            if (ct.getPhone() != null)
                if (ct.getPhone().replaceAll("[^0-9]", "").contains(charText.toUpperCase())) {
                    tempNewArrayList.add(item);
                }

            if (!tempNewArrayList.contains(item) && item.getItemForIndex().toUpperCase().contains(charText.toUpperCase())) {
                tempNewArrayList.add(item);
            }
        }
        // notify data set changed in your RecyclerView adapter
        adapter.updateList(tempNewArrayList);
    }


    public interface OnClickFromAdapterListener {
        void onClickContactLoadRecord(Context context, int position);
    }


    /**
     * Returns true only when both BLUETOOTH and BLUETOOTH_ADMIN are granted.
     */
    private boolean checkPermissionForBluetooth() {
        int blueToothPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH);
        int blueToothAdminPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADMIN);
        return blueToothPermission == PackageManager.PERMISSION_GRANTED && blueToothAdminPermission == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissionForBluetooth() {
        // If the system says a rationale is due for either permission, only a Toast appears and no
        // request is made. Otherwise both permissions are requested together with request code
        // 102.
        if (getActivity() != null)
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.BLUETOOTH) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.BLUETOOTH_ADMIN)) {
                Toast.makeText(context, R.string.permissions_needed, Toast.LENGTH_LONG).show();
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN}, 102);
            }
    }

}
