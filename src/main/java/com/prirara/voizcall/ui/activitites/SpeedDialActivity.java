/*
 * Lets the user assign contacts to speed-dial slots (nine by default) shown in a three-column
 * grid. The slot list is read from a JSON string in the app preferences, or filled with empty
 * slots when nothing is stored. Tapping a slot stores its position in index and opens the contact
 * picker, passing first through the permission screen when contact permissions are missing; the
 * picked contact then replaces that slot. Each assignment or removal writes the slot's number
 * under Speed1 to Speed9 in separate preferences right away, while the full JSON list is saved
 * only when leaving through back.
 */
package com.prirara.voizcall.ui.activitites;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.prirara.voizcall.R;
import com.prirara.voizcall.app.java.utility.model.SpeedDialModel;
import com.prirara.voizcall.app.java.utility.utils.Utils;
import com.prirara.voizcall.app.java.utility.utils.UtilsPref;
import com.prirara.voizcall.ui.adapters.SpeedDialAdapter;
import com.prirara.voizcall.ui.permission.ContactPermissionActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeedDialActivity extends BaseActivity {
    private SpeedDialAdapter speedDialAdapter;
    private RecyclerView mRecyclerView;
    private ActivityResultLauncher<Intent> contactPermissionLauncher;
    private ActivityResultLauncher<Intent> contactListLauncher;
    /**
     * The adapter is built on this same list, so replacing an element here and calling
     * notifyDataSetChanged updates the grid. With the default slots, positions 0 to 8 match slot
     * ids 1 to 9.
     */
    private final List<SpeedDialModel> contactList = new ArrayList<>();
    /**
     * Slot last tapped. The picker result is written into this slot, so it must be set before the
     * picker is launched; it is kept when the activity is recreated.
     */
    private int index = 0;
    /**
     * Its visible text doubles as the mode flag: Edit means normal mode, and Done means the
     * adapter is in delete mode with remove buttons.
     */
    private TextView txtEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speed_dial_screen);
        if (savedInstanceState != null)
            index = savedInstanceState.getInt("index");
        mRecyclerView = findViewById(R.id.rv_dial);
        ImageView imgLeft = findViewById(R.id.img_left_menu);
        imgLeft.setOnClickListener(v -> {
            // Going through onBackPressed means the header icon also saves the list as JSON before
            // leaving.
            onBackPressed();
        });
        TextView txtHeader = findViewById(R.id.txt_title);
        txtHeader.setText(getString(R.string.speed_dial));
        txtEdit = findViewById(R.id.edit_txt);
        txtEdit.setText(getString(R.string.edit));
        txtEdit.setOnClickListener(v -> {
            if (txtEdit.getText().toString().equalsIgnoreCase("Edit")) {
                txtEdit.setText(getString(R.string.done));
                speedDialAdapter.setDelete(true);
            } else {
                txtEdit.setText(getString(R.string.edit));
                speedDialAdapter.setDelete(false);
            }
            speedDialAdapter.notifyDataSetChanged();
        });
        initCompo();
        // Both launchers are registered in onCreate, because the Activity Result API requires
        // registration before the activity is started.
        contactPermissionLauncher =  registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // After the permission screen reports success, the picker opens straight away without
            // rechecking the permissions.
            if (result.getResultCode() == RESULT_OK) {
                intentContactList();
            }
        });
        contactListLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                Intent intent = result.getData();
                // The picker returns the number under Data and the name under Name, and the photo
                // field is left empty.
                String contactNumber = intent.getStringExtra("Data");
                String contactName = intent.getStringExtra("Name");
                SpeedDialModel speedDialModel = new SpeedDialModel(index + 1, contactName, contactNumber, "");
                // The result goes into the slot saved in index, so a tap must have set it first.
                // For example, tapping the third tile sets index 2, and the result becomes slot id
                // 3 at position 2.
                contactList.set(index, speedDialModel);
                speedDialAdapter.notifyDataSetChanged();
                Log.e("IDIndex", String.valueOf(index));
                preferenceConfiguration(index, contactNumber);
            }
        });

    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("index", index);
    }

    private void initCompo() {
        // Three columns lay the nine default slots out as a three-by-three grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                // Taps on positions past the end of the adapter's data are ignored.
                if (position < adapter.getData().size()) {
                    index = position;
                    // In Done mode, an empty slot is made unclickable instead of opening the
                    // picker, while a filled slot can still be reassigned. In Edit mode, any slot
                    // opens the picker.
                    if (txtEdit.getText().toString().equals("Done")) {
                        if (contactList.get(position).getName().equals("")) {
                            view.setClickable(false);
                        } else {
                            intentConfiguration();
                        }
                    } else {
                        intentConfiguration();
                    }
                }
            }

            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                super.onItemChildClick(adapter, view, position);
                if (view.getId() == R.id.img_remove) {
                    // Removal keeps the slot's id (position + 1) but empties its name, number and
                    // photo, and it also clears that slot's Speed key.
                    SpeedDialModel speedDialModel = new SpeedDialModel(position + 1, "", "", "");
                    contactList.set(position, speedDialModel);
                    speedDialAdapter.notifyDataSetChanged();
                    preferenceConfiguration(position, "");
                }
            }
        });
        // Each stored element is read with opt getters, so a missing field becomes 0 or an empty
        // string rather than an error. A malformed string is only logged, and any entries added
        // before the failure are kept.
        String speedDialData = UtilsPref.getAppPrefString("speed_dial");
        if (!Utils.isEmptyString(speedDialData)){
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(speedDialData);
                for (int i = 0; i < jsonArray.length(); i++) {
                    SpeedDialModel speedDialModel = new SpeedDialModel(jsonArray.getJSONObject(i).optInt("id"), jsonArray.getJSONObject(i).optString("name"),
                            jsonArray.getJSONObject(i).optString("number"), jsonArray.getJSONObject(i).optString("photo") );
                    contactList.add(speedDialModel);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // When nothing was stored or nothing could be parsed, nine empty slots with ids 1 to 9 are
        // created.
        if(contactList.size()==0){
            for (int i = 0; i<9; i++) {
                SpeedDialModel speedDialModel = new SpeedDialModel(i+1, "", "", "");
                contactList.add(speedDialModel);
            }
        }

        speedDialAdapter = new SpeedDialAdapter(this, contactList);
        mRecyclerView.setAdapter(speedDialAdapter);
    }

    /**
     * Maps position 0 to key Speed1, through position 8 to Speed9, in the SpeedData preferences;
     * any other position writes nothing. An empty body is stored as an empty string rather than
     * removed.
     */
    private void preferenceConfiguration(int position, String body) {
        SharedPreferences preferences = getSharedPreferences("SpeedData", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (position == 0) {
            editor.putString("Speed1", body);
            editor.apply();
        }
        if (position == 1) {
            editor.putString("Speed2", body);
            editor.apply();
        }
        if (position == 2) {
            editor.putString("Speed3", body);
            editor.apply();
        }
        if (position == 3) {
            editor.putString("Speed4", body);
            editor.apply();
        }
        if (position == 4) {
            editor.putString("Speed5", body);
            editor.apply();
        }
        if (position == 5) {
            editor.putString("Speed6", body);
            editor.apply();
        }
        if (position == 6) {
            editor.putString("Speed7", body);
            editor.apply();
        }
        if (position == 7) {
            editor.putString("Speed8", body);
            editor.apply();
        }
        if (position == 8) {
            editor.putString("Speed9", body);
            editor.apply();
        }

    }

    private void intentConfiguration() {

        // The permission screen opens when READ_CONTACTS or WRITE_CONTACTS is missing. With both
        // granted, the picker opens directly.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            intentContactPermission();
        } else {
            intentContactList();
        }
    }

    private void intentContactList() {
        Intent intent = new Intent(this, ContactListActivity.class);
        // These extras set the picker's show flag to false and tell it that it was opened from the
        // speed dial screen.
        intent.putExtra("show", false);
        intent.putExtra("screen_coming_from","SpeedDial");
        contactListLauncher.launch(intent);
    }


    private void intentContactPermission() {
        Intent intent = new Intent(this, ContactPermissionActivity.class);
        contactPermissionLauncher.launch(intent);
    }
    @Override
    public void onBackPressed() {
        // Rebuilds the whole list from the adapter's data as JSON objects with id, name, photo and
        // number, the same keys initCompo reads. It stores the result under speed_dial before the
        // normal back handling runs.
        JSONArray jArray = new JSONArray();
        for (int i = 0; i < speedDialAdapter.getData().size(); i++) {
            JSONObject jObj = new JSONObject();
            try {
                jObj.put("id", speedDialAdapter.getData().get(i).getId());
                jObj.put("name", speedDialAdapter.getData().get(i).getName());
                jObj.put("photo", speedDialAdapter.getData().get(i).getImage());
                jObj.put("number", speedDialAdapter.getData().get(i).getNumber());
                jArray.put(jObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        UtilsPref.writeSharedPreferencesString("speed_dial",jArray.toString());
        super.onBackPressed();
    }
}
