/*
 * Shows the conference parties passed in CONFERENCE_CALL_LIST and turns a hang-up into this
 * screen's result. The adapter calls onClickConferenceCallDelete. That method returns RESULT_OK
 * with the row's position and number, then closes, and the caller ends that party.
 */
package com.prirara.voizcall.ui.activitites;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirara.voizcall.R;
import com.prirara.voizcall.ui.adapters.ManageConferenceCallAdapter;

import java.util.ArrayList;

/**
 * The parties of a conference call. Hanging up one returns its position and number to the call
 * screen, which ends that party's call.
 */
public class ManageConferenceCallActivity extends AppCompatActivity implements ManageConferenceCallAdapter.OnManageConferenceCallInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_conference_call);
        ArrayList<String> numbers = getIntent().getStringArrayListExtra("CONFERENCE_CALL_LIST");
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A missing extra becomes an empty list, so the adapter never gets null.
        recyclerView.setAdapter(new ManageConferenceCallAdapter(this, numbers == null ? new ArrayList<>() : numbers, this));
    }

    @Override
    public void onClickConferenceCallDelete(int position, String conferenceCallMobileNumber) {
        // CALLER_POSITION is the adapter row, so tapping row 1 returns 1.
        setResult(RESULT_OK, new Intent().putExtra("CALLER_POSITION", position).putExtra("CALLER_NUMBER", conferenceCallMobileNumber));
        finish();
    }
}
