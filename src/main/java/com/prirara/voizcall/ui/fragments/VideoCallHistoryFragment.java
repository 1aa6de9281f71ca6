/*
 * Shows a list of video calls from the local call history database, with one row per number, or a
 * purchase prompt when video calls are not enabled. When Constants.isVideoPurchase is set,
 * onCreateView registers two refresh receivers and an activity-result launcher, then
 * setCallHistoryAdapter rebuilds the list and checkData switches between the list and the empty
 * state. The receivers, a RESULT_OK from the detail screen and the delete-all dialog all rebuild
 * the list through that same method. Row taps come back through the adapter interface and open an
 * action dialog; its call actions pass through requestPermissionForCameraAndMicrophone before
 * reaching MainActivity.makeContactCall. The context field is set in onAttach and cleared in
 * onDetach, and most paths check it before use.
 */
package com.prirara.voizcall.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;
import com.prirara.voizcall.R;
import com.prirara.voizcall.app.java.utility.database.DBManager;
import com.prirara.voizcall.app.java.utility.fontstyle.CustomMaterialTextLight;
import com.prirara.voizcall.app.java.utility.fontstyle.CustomMaterialTextMedium;
import com.prirara.voizcall.app.java.utility.model.CallsHistoryModel;
import com.prirara.voizcall.app.java.utility.utils.CheckNetwork;
import com.prirara.voizcall.app.java.utility.utils.Constants;
import com.prirara.voizcall.app.java.utility.utils.GlobalSharedPreference;
import com.prirara.voizcall.app.java.utility.utils.PrefManager;
import com.prirara.voizcall.app.java.utility.utils.Utils;
import com.prirara.voizcall.app.kotlin.activity.MainActivity;
import com.prirara.voizcall.ui.activitites.AddContactActivity;
import com.prirara.voizcall.ui.activitites.CallHistoryDetailActivity;
import com.prirara.voizcall.ui.adapters.VideoCallHistoryAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoCallHistoryFragment extends Fragment implements VideoCallHistoryAdapter.onCallHistoryInterface, View.OnClickListener {

    private DBManager dbManager;
    /**
     * Holds the rows bound to the adapter, so a row position from the adapter is also an index
     * into this list.
     */
    private List<CallsHistoryModel> callHistoryList;
    private VideoCallHistoryAdapter videoCallHistoryAdapter;
    private RelativeLayout txtNoCallHistory, btnDeleteAllCalls;
    private Context context;
    private RelativeLayout lnrMain;
    private final Paint paint = new Paint();
    /**
     * Set only in the purchased branch of onCreateView; the block action in the row dialog relies
     * on it.
     */
    private GlobalSharedPreference globalSharedPreference;
    /**
     * Reopens the list after the detail screen returns RESULT_OK, since that screen may have
     * removed entries.
     */
    private ActivityResultLauncher<Intent> deleteCallLogsLauncher;

    private RecyclerView callRlView;

    public VideoCallHistoryFragment() {
        // Required empty public constructor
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

    /**
     * Receivers are registered only when video calls are purchased. Unregistering one that was
     * never registered throws IllegalArgumentException, which the catch absorbs.
     */
    @Override
    public void onDestroyView() {
        try {
            if (context != null){
                context.unregisterReceiver(callRefreshReceiver);
                context.unregisterReceiver(contactRefreshReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_audio_call_history, container, false);
        callRlView = v.findViewById(R.id.rl_call_history);

        txtNoCallHistory = v.findViewById(R.id.txtNoCalls);
        btnDeleteAllCalls = v.findViewById(R.id.btn_delete_call_history);
        lnrMain = v.findViewById(R.id.lnrMain);

        RelativeLayout rlVideoCallPurchase = v.findViewById(R.id.rl_video_call_purchase);
        RelativeLayout rlVideoCallNotPurchase = v.findViewById(R.id.rl_video_call_not_purchase);
        MaterialTextView txtPurchaseTitle = v.findViewById(R.id.txt_purchase_title);
        MaterialTextView txtPurchaseSubTitle = v.findViewById(R.id.txt_purchase_sub_title);
        MaterialTextView txtPurchase = v.findViewById(R.id.txt_purchase);

        btnDeleteAllCalls.setOnClickListener(this);

        // Only the purchased branch loads data and wires receivers; the other branch shows the
        // purchase prompt and nothing else.
        if (Constants.isVideoPurchase){
            rlVideoCallPurchase.setVisibility(View.VISIBLE);
            rlVideoCallNotPurchase.setVisibility(View.GONE);

            globalSharedPreference = new GlobalSharedPreference();

            IntentFilter filter = new IntentFilter();
            filter.addAction("com.prirara.voizcallcall.refresh");
            if (context != null){
                context.registerReceiver(callRefreshReceiver, filter);
            }

            IntentFilter contactfilter = new IntentFilter();
            contactfilter.addAction("com.prirara.voizcallcontact.refresh");
            if (context != null){
                context.registerReceiver(contactRefreshReceiver, contactfilter);
            }

            // registerForActivityResult has to run before the fragment reaches STARTED, and
            // onCreateView satisfies that.
            deleteCallLogsLauncher = registerForActivityResult(new ActivityResultContracts
                            .StartActivityForResult(),
                    result -> {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            setCallHistoryAdapter();
                        }
                    });

            setCallHistoryAdapter();

        }else {
            rlVideoCallPurchase.setVisibility(View.GONE);
            rlVideoCallNotPurchase.setVisibility(View.VISIBLE);
            txtPurchaseTitle.setText(getString(R.string.purchase_video_call_plan));
            txtPurchaseSubTitle.setText(getString(R.string.to_enable_video_call_feature_you_need_to_purchase_a_video_call_plan_would_you_like_to_proceed_with_the_purchase_flow));

            // Sends the tab refresh broadcast rather than starting a purchase screen from here.
            txtPurchase.setOnClickListener(v1 -> {
                Intent intent = new Intent();
                intent.setAction("com.prirara.voizcalltab.refresh");
                if (context != null){
                    context.sendBroadcast(intent);
                }
            });

        }
        return v;
    }

    /**
     * Rebuilds the list from scratch with a new adapter each time, so it is used both for the
     * first load and for every refresh.
     */
    private void setCallHistoryAdapter() {

        dbManager = new DBManager(context);
        dbManager.open();
        callHistoryList = new ArrayList<>();
        List<String> allPhones = new ArrayList<>();

        Cursor cursor = dbManager.fetchCallHistoryData();
        if (cursor!=null && cursor.getCount() > 0) {
            // Reads the current row before moving, so the cursor from fetchCallHistoryData must
            // already be on its first row.
            do {
                String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                String callFormat = cursor.getString(cursor.getColumnIndexOrThrow("callFormat"));
                String callNumber = cursor.getString(cursor.getColumnIndexOrThrow("callNumber"));
                String callTimestamp = cursor.getString(cursor.getColumnIndexOrThrow("callTimestamp"));
                String callType = cursor.getString(cursor.getColumnIndexOrThrow("callType"));
                String callDuration = cursor.getString(cursor.getColumnIndexOrThrow("callDuration"));

                // Keeps only the first Video row seen for each number in cursor order. A number is
                // recorded only when its row is Video, so an audio row never hides a later video
                // row. For example, the rows (A, Audio), (A, Video), (A, Video), (B, Video) give
                // two entries: A's first Video row and B.
                if (!allPhones.contains(callNumber) && callFormat.equals("Video")) {

                    allPhones.add(callNumber);
                    CallsHistoryModel callsHistoryModel = new CallsHistoryModel(id, callFormat, callNumber, callTimestamp, callType, callDuration);
                    callHistoryList.add(callsHistoryModel);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        callRlView.setLayoutManager(linearLayoutManager);
        callRlView.setItemAnimator(new DefaultItemAnimator());

        videoCallHistoryAdapter = new VideoCallHistoryAdapter(context, callHistoryList, this);
        callRlView.setAdapter(videoCallHistoryAdapter);

        checkData();
    }

    /**
     * An empty list hides the list and the delete-all button and shows the no-calls view;
     * otherwise it does the reverse.
     */
    public void checkData() {
        if (callHistoryList.size() == 0) {
            txtNoCallHistory.setVisibility(View.VISIBLE);
            btnDeleteAllCalls.setVisibility(View.GONE);
            callRlView.setVisibility(View.GONE);
        } else {
            btnDeleteAllCalls.setVisibility(View.VISIBLE);
            txtNoCallHistory.setVisibility(View.GONE);
            callRlView.setVisibility(View.VISIBLE);
        }
    }

    private final BroadcastReceiver callRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-checks the purchase flag, so a broadcast that arrives after the flag is cleared
            // does not reload the list.
            if (Objects.equals(intent.getAction(), "com.prirara.voizcallcall.refresh") && Constants.isVideoPurchase) {
                setCallHistoryAdapter();
            }
        }
    };

    private final BroadcastReceiver contactRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Objects.equals(intent.getAction(), "com.prirara.voizcallcontact.refresh") && Constants.isVideoPurchase) {
                setCallHistoryAdapter();
            }
        }
    };

    /**
     * Passes only the number and a fixed Video type to the detail screen; the other arguments are
     * not forwarded.
     */
    @Override
    public void onClickGotoCallHistoryDetailActivity(String callID, int position, String callNumber, String callType, String callDuration, String callTimeStamp) {
        Intent intent = new Intent(context, CallHistoryDetailActivity.class);
        intent.putExtra("call_number", callNumber);
        intent.putExtra("callType", "Video");
        deleteCallLogsLauncher.launch(intent);
    }

    @Override
    public void onClickOpenDialog(String number, String id, int position) {
        CustomDialogClass(number, id, position);
    }

    /**
     * Builds the per-row action dialog. It hides the block option for numbers already in the block
     * list and offers add-to-contact only for unknown numbers.
     */
    public void CustomDialogClass(String number, String id, int position) {

        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.custom_dialog_for_call_history);
        dialog.setCanceledOnTouchOutside(false);
        Objects.requireNonNull(dialog.getWindow()).setDimAmount(0.8f);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView title = dialog.findViewById(R.id.tx_title);
        final CustomMaterialTextLight description = dialog.findViewById(R.id.txt_description);
        LinearLayout ll_call_from_history = dialog.findViewById(R.id.ll_call_from_history);
        LinearLayout ll_video_call_from_history = dialog.findViewById(R.id.ll_video_call_from_history);
        LinearLayout ll_delete = dialog.findViewById(R.id.ll_delete);
        LinearLayout ll_block_contact = dialog.findViewById(R.id.ll_block_contact);
        LinearLayout ll_add_to_contact = dialog.findViewById(R.id.ll_add_to_contact);

        dbManager = new DBManager(context);
        dbManager.open();
        Cursor cursor = dbManager.fetchBlockListData();
        // Scans the block list for an exact string match on callNumber and stops at the first hit.
        // If there is no match, the block option stays visible.
        if (cursor!=null && cursor.getCount() > 0) {
            while (true) {
                if (number.equals(cursor.getString(cursor.getColumnIndexOrThrow("callNumber")))) {
                    ll_block_contact.setVisibility(View.GONE);
                    break;
                }
                if (!cursor.moveToNext()) {
                    break;
                }
            }
            cursor.close();
        }

        if (context != null){
            Utils.setUserNamePhoneNumberUnknown(number, title, context);
            description.setText(Utils.setUserPhoneNumberWithCountry(context, number));
        }

        // Relies on Utils.setUserNamePhoneNumberUnknown writing the literal "Unknown" into the
        // title when no contact name is found.
        if (title.getText().toString().equals("Unknown")) {
            ll_add_to_contact.setVisibility(View.VISIBLE);
        } else {
            ll_add_to_contact.setVisibility(View.GONE);
        }

        ll_call_from_history.setOnClickListener(v -> {
            dialog.dismiss();
            if (context != null){
                // Passes false for a voice call; the video action below passes true.
                requestPermissionForCameraAndMicrophone(new MainActivity(), getNumericOutput(number), false);
            }
        });

        ll_video_call_from_history.setOnClickListener(v -> {
            dialog.dismiss();
            if (Constants.isVideoPurchase){
                requestPermissionForCameraAndMicrophone(new MainActivity(), getNumericOutput(number), true);
            }else {
                Intent intent = new Intent();
                intent.setAction("com.prirara.voizcalltab.refresh");
                if (context != null){
                    context.sendBroadcast(intent);
                }
            }
        });

        // Deletes the row by id, then removes the same position from the list and the adapter. The
        // position must still match the list index when the dialog was opened.
        ll_delete.setOnClickListener(v -> {
            dialog.dismiss();
            dbManager = new DBManager(context);
            dbManager.open();
            dbManager.delete(id);
            callHistoryList.remove(position);
            videoCallHistoryAdapter.notifyItemRemoved(position);
            checkData();
        });

        ll_block_contact.setOnClickListener(v -> {
            dialog.dismiss();
            String phoneNumber = getNumericOutput(number);
            // Checks the shared-preference block list first. Only a new number is written to both
            // the database and the preference list, which keeps the two in step.
            if (globalSharedPreference.checkBlockListFriends(phoneNumber, context)) {
                Utils.showSnackBar(context, lnrMain, "Already Blocked..", "", 3, null);
            } else {
                dbManager = new DBManager(context);
                dbManager.open();
                dbManager.insertBlockList(phoneNumber);
                globalSharedPreference.setBlockFriendsList(context, phoneNumber);
                Utils.showSnackBar(context, lnrMain, "Contact Blocked Successfully...", "", 2, null);
            }
        });

        ll_add_to_contact.setOnClickListener(v -> {
            dialog.dismiss();
            String phoneNumber = getNumericOutput(number);
            if (!Utils.contactExists(context, phoneNumber)) {
                Intent i = new Intent(context, AddContactActivity.class);
                i.putExtra("AddContact", phoneNumber);
                i.putExtra("Screen", "CallAdapterScreen");
                startActivity(i);
            } else {
                Toast.makeText(context, "Contact Already Saved", Toast.LENGTH_SHORT).show();
            }
        });

        dialog.show();
    }

    /**
     * Storage permissions are requested here but do not gate the call. The call goes ahead only
     * when camera and microphone are already granted, the network is up and the number differs
     * from the account number. After a grant the call is not retried here, so the action has to be
     * tapped again.
     */
    private void requestPermissionForCameraAndMicrophone(MainActivity mainActivity, String number, boolean value) {
        if (getActivity() != null) {
            if (checkWriteExternalStoragePermission()) {
                // Applies only up to API 29 (Q) and uses request code 112.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112);
            }

            if (checkReadExternalStoragePermission()) {
                // Applies only up to API 32 (S_V2) and uses request code 113.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 113);
            }

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                if (CheckNetwork.isInternetAvailable(context)) {
                    if (context != null) {
                        // Compares the digits-only number with the stored account number to block
                        // calls to the user's own number.
                        if (!number.equals(new PrefManager(context).getKEYAccountNumber())) {
                            mainActivity.makeContactCall(context, number, value);
                        } else {
                            Toast.makeText(context, "You can't call own number", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(context, getString(R.string.please_check_internet_connection), Toast.LENGTH_SHORT).show();
                }
            } else {
                // Requests camera and microphone together under request code 114.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 114);
            }
        }
    }

    private boolean checkWriteExternalStoragePermission() {
        return context != null && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkReadExternalStoragePermission() {
        return context != null && Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Strips every character that is not a digit, so "+1 (555) 010-2000" becomes "15550102000".
     * This digits-only form is the one used for calls, blocking and contact lookup.
     */
    private String getNumericOutput(String phoneNumber) {
        Pattern phnnum = Pattern.compile("[^0-9]");
        Matcher matcher = phnnum.matcher(phoneNumber);
        return matcher.replaceAll("");
    }

    @Override
    public void onClick(View view) {
        // The delete-all button is the only view wired to this listener.
        if (view.getId() == R.id.btn_delete_call_history) {
            CustomDialogForCallHistory();
        }
    }

    /**
     * Confirmation dialog for clearing the call history. "No" only dismisses it.
     */
    public void CustomDialogForCallHistory() {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.custom_dialog_for_call_history_record);
        dialog.setCanceledOnTouchOutside(false);
        Objects.requireNonNull(dialog.getWindow()).setDimAmount(0.8f);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LinearLayout ll_all_delete_yes = dialog.findViewById(R.id.ll_all_delete_yes);
        LinearLayout ll_all_delete_no = dialog.findViewById(R.id.ll_all_delete_no);
        final CustomMaterialTextMedium title = dialog.findViewById(R.id.txt_dialog_title);
        final CustomMaterialTextLight description = dialog.findViewById(R.id.txt_dailog_description);

        title.setText(getString(R.string.delete_all_call_logs));
        description.setText(getString(R.string.are_you_sure_you_want_to_delete_all_audio_calls_video_call_from_the_call_logs));

        ll_all_delete_yes.setOnClickListener(view -> {
            dialog.dismiss();
            dbManager = new DBManager(context);
            dbManager.open();
            // Clears the history in the database, then reloads the list so that checkData shows
            // the empty state.
            dbManager.deleteCallHistory();
            setCallHistoryAdapter();
        });

        ll_all_delete_no.setOnClickListener(view -> dialog.dismiss());

        dialog.show();
    }
}
