/*
 * Lists audio call history from the local database, one row per number, and offers per-row actions
 * through a dialog: call, video call, delete, block and add to contacts. setCallHistoryAdapter is
 * the one rebuild path. It reads all history rows, keeps the first audio row for each number,
 * installs a new adapter and switches the empty view. It runs when the view is created, when the
 * detail screen returns RESULT_OK, after delete-all, and on two app broadcasts. Receivers are
 * registered with the attached context in onCreateView and unregistered in onDestroyView. Before a
 * call is placed, permissions and the network are checked, and only then is
 * MainActivity.makeContactCall reached.
 */
package com.prirara.voizcall.ui.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.prirara.voizcall.ui.adapters.AudioCallHistoryAdapter;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AudioCallHistoryFragment extends Fragment implements AudioCallHistoryAdapter.onCallHistoryInterface, View.OnClickListener {

    /**
     * Rebuilt on every reload. Adapter positions index into it, so the delete action removes and
     * notifies the same position.
     */
    private List<CallsHistoryModel> callHistoryList;
    private RecyclerView callRlView;
    private AudioCallHistoryAdapter audioCallHistoryAdapter;
    /**
     * Shown in place of the list when callHistoryList is empty.
     */
    private RelativeLayout txtNoCallHistory;
    private RelativeLayout btnDeleteAllCalls;
    /**
     * Created and opened on the first reload. Opening the row dialog replaces it with a freshly
     * opened instance.
     */
    private DBManager dbManager;
    /**
     * Set in onAttach and cleared in onDetach, so most methods check it for null before use.
     */
    private Context context;
    private GlobalSharedPreference globalSharedPreference;
    /**
     * Opens the history detail screen; a RESULT_OK reply reloads the list.
     */
    private ActivityResultLauncher<Intent> deleteCallLogsLauncher;
    /**
     * Anchor view for the snackbars from the block action.
     */
    private RelativeLayout lnrMain;

    /**
     * here context is a part of the Fragment
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * setting our context to null so GC can collect
     */
    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    @Override
    public void onDestroyView() {
        // Both receivers are unregistered together. The catch absorbs the IllegalArgumentException
        // Android throws for a receiver that was never registered, as when context was null during
        // onCreateView.
        try {
            if (context != null) {
                context.unregisterReceiver(callRefreshReceiver);
                context.unregisterReceiver(contactRefreshReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroyView();
    }

    public AudioCallHistoryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_audio_call_history, container, false);
        callRlView = rootView.findViewById(R.id.rl_call_history);
        txtNoCallHistory = rootView.findViewById(R.id.txtNoCalls);
        btnDeleteAllCalls = rootView.findViewById(R.id.btn_delete_call_history);
        lnrMain = rootView.findViewById(R.id.lnrMain);


        // Registered while the view is created, before the fragment reaches STARTED, as the
        // Activity Result API requires. Each recreation of the view registers a new launcher.
        deleteCallLogsLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {

                        setCallHistoryAdapter();
                    }
                });


        btnDeleteAllCalls.setOnClickListener(this);

        globalSharedPreference = new GlobalSharedPreference();

        IntentFilter intentFilter = new IntentFilter();
        // Senders must use exactly this action string. Each receiver's only job is to rebuild the
        // list.
        intentFilter.addAction("com.prirara.voizcallcall.refresh");
        if (context != null) {
            context.registerReceiver(callRefreshReceiver, intentFilter);
        }

        IntentFilter intentFilterRefreshContact = new IntentFilter();
        intentFilterRefreshContact.addAction("com.prirara.voizcallcontact.refresh");
        if (context != null) {
            context.registerReceiver(contactRefreshReceiver, intentFilterRefreshContact);
        }

        // Initial load of the list.
        setCallHistoryAdapter();

        return rootView;
    }

    /**
     * Reloads everything from scratch on each call and sets a new layout manager and adapter
     * rather than diffing. Example: rows in cursor order 111 Audio, 111 Audio, 222 Video, 333
     * Audio give two entries, 111 then 333. For each number, the first audio row seen is the one
     * kept.
     */
    private void setCallHistoryAdapter() {
        // Reused on later reloads once created.
        if (dbManager == null) {
            dbManager = new DBManager(context);
            dbManager.open();
        }

        callHistoryList = new ArrayList<>();
        List<String> addedNumbers = new ArrayList<>();

        // one entry per number, audio calls only
        Cursor c = dbManager.fetchCallHistoryData();
        // The do-while reads before moving, so the cursor must already be on its first row when
        // returned.
        if (c != null && c.getCount() > 0) {
            do {
                @SuppressLint("Range") String _id = c.getString(c.getColumnIndexOrThrow("_id"));
                @SuppressLint("Range") String callFormat = c.getString(c.getColumnIndexOrThrow("callFormat"));
                @SuppressLint("Range") String callNumber = c.getString(c.getColumnIndexOrThrow("callNumber"));
                @SuppressLint("Range") String callTimestamp = c.getString(c.getColumnIndexOrThrow("callTimestamp"));
                @SuppressLint("Range") String callType = c.getString(c.getColumnIndexOrThrow("callType"));
                @SuppressLint("Range") String callDuration = c.getString(c.getColumnIndexOrThrow("callDuration"));

                // A number is marked as seen only when an audio row is kept. So a number whose
                // earlier rows are video still gets its first audio row.
                if (!addedNumbers.contains(callNumber) && callFormat.equals("Audio")) {
                    addedNumbers.add(callNumber);
                    // Create a new CallHistory object
                    CallsHistoryModel callHistory = new CallsHistoryModel(_id, callFormat, callNumber, callTimestamp, callType, callDuration);
                    callHistoryList.add(callHistory);
                }
            } while (c.moveToNext());
        }
        // The null check covers the case where no cursor was returned.
        if (c != null)
            c.close();

        LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(context);
        callRlView.setLayoutManager(recyclerViewLayoutManager);
        callRlView.setItemAnimator(new DefaultItemAnimator());

        // The fragment registers itself as the row callback, so row taps arrive at
        // onClickGotoCallHistoryDetailActivity and onClickOpenDialog.
        audioCallHistoryAdapter = new AudioCallHistoryAdapter(context, "", callHistoryList, AudioCallHistoryFragment.this);
        callRlView.setAdapter(audioCallHistoryAdapter);

        checkData();
    }


    @SuppressLint("NotifyDataSetChanged")
    public void checkData() {
        // Shows either the empty message or the list with its delete-all button, never both. Runs
        // after each reload and after a single-row delete.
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

    @Override
    public void onClickGotoCallHistoryDetailActivity(@NotNull String callID, int pos, @NotNull String phone, @NotNull String callType, @NotNull String callDuration, @NotNull String callTimestamp) {

        // Only the number and a fixed "Audio" type are passed on; callID, pos and the other row
        // fields are not sent.
        Intent intent = new Intent(context, CallHistoryDetailActivity.class);
        intent.putExtra("call_number", phone);
        intent.putExtra("callType", "Audio");
        deleteCallLogsLauncher.launch(intent);

    }

    @Override
    public void onClickOpenDialog(@NotNull String phone, String id, int pos) {
        CustomDialogClass(phone, id, pos);
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_delete_call_history) {
            CustomDialogForCallHistory();
        }
    }

    /**
     * Confirms before wiping history. Touching outside does not dismiss it; only the Yes and No
     * buttons close it.
     */
    public void CustomDialogForCallHistory() {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.custom_dialog_for_call_history_record);
        dialog.setCanceledOnTouchOutside(false);
        // requireNonNull throws at once if the dialog has no window. The transparent background
        // lets the layout's own shape show through.
        Objects.requireNonNull(dialog.getWindow()).setDimAmount(0.8f);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        LinearLayout llYes, llNo;
        llYes = dialog.findViewById(R.id.ll_all_delete_yes);
        llNo = dialog.findViewById(R.id.ll_all_delete_no);

        CustomMaterialTextMedium txtDialogTitle = dialog.findViewById(R.id.txt_dialog_title);
        CustomMaterialTextLight txtPopupDescription = dialog.findViewById(R.id.txt_dailog_description);

        txtDialogTitle.setText(getString(R.string.delete_all_call_logs));

        txtPopupDescription.setText(getString(R.string.are_you_sure_you_want_to_delete_all_audio_calls_video_call_from_the_call_logs));

        llYes.setOnClickListener(view -> {
            dialog.dismiss();
            // Uses the DBManager opened by an earlier reload or dialog, then rebuilds the list
            // from the database so the screen shows the deletion.
            dbManager.deleteCallHistory();
            setCallHistoryAdapter();
        });

        llNo.setOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }


    /**
     * Storage permission requests (codes 112 and 113) are fired without waiting for a result. The
     * call goes ahead only when camera and microphone are both already granted. Otherwise both are
     * requested with code 114 and the method returns, so the user must tap again after granting.
     * Example: camera granted and audio denied leads to request 114 and no call. Once both are
     * granted, the internet check and the own-number check come next.
     */
    private void requestPermissionForCameraAndMicrophone(MainActivity mainActivity, String phone, boolean isVideoCall) {

        if (context == null || getActivity() == null) return;
        // True only up to Android 10 (Q) when the permission is not yet granted. The read check
        // below stops at 12L (S_V2).
        if (checkWriteExternalStoragePermission()) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112);
        }

        if (checkReadExternalStoragePermission()) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 113);
        }

        int permission_camera = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        int permission_audio = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);

        if (permission_camera != PackageManager.PERMISSION_GRANTED || permission_audio != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 114);
        } else {
            if (CheckNetwork.isInternetAvailable(context)) {
                if (context != null) {
                    // A call to the account's own number, as stored in PrefManager, is refused
                    // with a toast.
                    if (!phone.equals(new PrefManager(context).getKEYAccountNumber())) {
                        mainActivity.makeContactCall(context, phone, isVideoCall);
                    } else {
                        Toast.makeText(context, "You can't call own number", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(context, getString(R.string.please_check_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Whether the write storage permission still has to be requested.
     */
    private boolean checkWriteExternalStoragePermission() {
        return context != null && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when read storage still has to be requested: context present, API level at most S_V2
     * and permission not granted.
     */
    private boolean checkReadExternalStoragePermission() {
        return context != null && Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds the action dialog for one number; callId and pos identify the row the delete action
     * removes. Nothing is shown while the fragment is detached.
     */
    public void CustomDialogClass(String mNumber, String callId, int pos) {
        if (context != null) {
            final Dialog dialog = new Dialog(context);
            dialog.setContentView(R.layout.custom_dialog_for_call_history);
            dialog.setCanceledOnTouchOutside(false);
            Objects.requireNonNull(dialog.getWindow()).setDimAmount(0.8f);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView txtTitle;
            CustomMaterialTextLight txtDescription;
            LinearLayout llCall;
            LinearLayout llDelete;
            LinearLayout llVideo;
            LinearLayout llBlockContact;
            LinearLayout llAddToContact;
            RelativeLayout rlVideoPremiumAnimation;
            View viewShineVideoCall;


            txtTitle = dialog.findViewById(R.id.tx_title);
            txtDescription = dialog.findViewById(R.id.txt_description);

            llCall = dialog.findViewById(R.id.ll_call_from_history);
            llVideo = dialog.findViewById(R.id.ll_video_call_from_history);
            llDelete = dialog.findViewById(R.id.ll_delete);
            llBlockContact = dialog.findViewById(R.id.ll_block_contact);
            llAddToContact = dialog.findViewById(R.id.ll_add_to_contact);
            rlVideoPremiumAnimation = dialog.findViewById(R.id.rl_video_call_premium_animation);
            viewShineVideoCall = dialog.findViewById(R.id.view_shine_video_call);


            // Replaces the dbManager field with a newly opened instance, which the delete and
            // block handlers then use.
            dbManager = new DBManager(context);
            dbManager.open();

            // hide the block option if the number is already blocked
            @SuppressLint("Recycle") Cursor c = dbManager.fetchBlockListData();
            // The loop reads before moving, so the cursor must start on its first row. It stops at
            // the first exact string match with mNumber as given, before the digit-only form below
            // is built.
            if (c != null && c.getCount() > 0) {
                do {
                    @SuppressLint("Range") String phoneNumber = c.getString(c.getColumnIndexOrThrow("callNumber"));
                    if (mNumber.equals(phoneNumber)) {
                        llBlockContact.setVisibility(View.GONE);
                        break;
                    }
                } while (c.moveToNext());
                c.close();
            }

            // The premium overlay on the video option shows only when video has not been
            // purchased.
            if (Constants.isVideoPurchase) {
                rlVideoPremiumAnimation.setVisibility(View.GONE);
            } else {
                rlVideoPremiumAnimation.setVisibility(View.VISIBLE);
            }

            // Starting the animation again from onAnimationEnd loops the shine, 1500 ms per pass,
            // for as long as the dialog's view runs it.
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.left_right);
            anim.setDuration(1500);
            viewShineVideoCall.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    viewShineVideoCall.startAnimation(anim);
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });

            Utils.setUserNamePhoneNumberUnknown(mNumber, txtTitle, context);

            if (context != null) {
                String phone = Utils.setUserPhoneNumberWithCountry(context, mNumber);
                txtDescription.setText(phone);
            }

            // The add-to-contacts option appears only when the title set by Utils reads exactly
            // "Unknown".
            if (txtTitle.getText().toString().equals("Unknown")) {
                llAddToContact.setVisibility(View.VISIBLE);
            } else {
                llAddToContact.setVisibility(View.GONE);
            }

            // Removes every non-digit, e.g. "+44 20-1234" becomes "44201234". This digit-only form
            // is what gets called, deleted by number, blocked and saved.
            Pattern pattern = Pattern.compile("[^0-9]");
            Matcher matcher = pattern.matcher(mNumber);
            String number = matcher.replaceAll("");
            Log.d("printLog", "onClick: " + number);

            MainActivity mainActivity = new MainActivity();


            llCall.setOnClickListener(v -> {
                dialog.dismiss();
                requestPermissionForCameraAndMicrophone(mainActivity, number, false);
            });

            // Without the video purchase no call is made; the tab-refresh broadcast is sent
            // instead.
            llVideo.setOnClickListener(v -> {
                dialog.dismiss();

                if (Constants.isVideoPurchase) {
                    requestPermissionForCameraAndMicrophone(mainActivity, number, true);
                } else {
                    Intent intent = new Intent();
                    intent.setAction("com.prirara.voizcalltab.refresh");
                    if (context != null) {
                        context.sendBroadcast(intent);
                    }
                }
            });

            llDelete.setOnClickListener(v -> {
                // Delete current call History
                dialog.dismiss();
                // Deletes by row id and by the digit-only number, then removes the same position
                // from the list and notifies the adapter. So pos must still match the row that was
                // shown when the dialog opened.
                dbManager.delete(callId);
                dbManager.deleteSingleCallHistory(String.valueOf(number));
                callHistoryList.remove(pos);
                audioCallHistoryAdapter.notifyItemRemoved(pos);
                checkData();
            });

            llBlockContact.setOnClickListener(v -> {
                //add number into the block List recorder
                dialog.dismiss();
                // Blocking needs both contact permissions. If either is missing, they are
                // requested and the user has to tap Block again.
                boolean isPermissionGranted = isPermissionGrantedForContact();
                if (isPermissionGranted) {

                    // The shared-preference list decides whether the number is already blocked. A
                    // new block is written to both the database and the preferences.
                    if (globalSharedPreference.checkBlockListFriends(number, context)) {
                        Utils.showSnackBar(context, lnrMain, "Already Blocked..", "", 3, null);
                    } else {
                        dbManager.insertBlockList(number);
                        globalSharedPreference.setBlockFriendsList(context, number);
                        Utils.showSnackBar(context, lnrMain, "Blocked", "", 2, null);
                    }
                } else {
                    requestPermissionContact();
                }
            });

            llAddToContact.setOnClickListener(v -> {
                dialog.dismiss();
                boolean isPermissionGranted = isPermissionGrantedForContact();
                if (isPermissionGranted) {
                    // Opens AddContactActivity only when no contact exists yet for the digit-only
                    // number.
                    if (!Utils.contactExists(context, number)) {
                        Intent intent = new Intent(context, AddContactActivity.class);
                        intent.putExtra("AddContact", number);
                        intent.putExtra("Screen", "CallAdapterScreen");
                        startActivity(intent);
                    } else {
                        Toast.makeText(context, "Contact Already Saved", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    requestPermissionContact();
                }
            });

            dialog.show();
        }
    }

    /**
     * Uses request code 114, the same code as the camera and microphone request.
     */
    private void requestPermissionContact() {
        if (context == null || getActivity() == null) return;

        String[] permission = {Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS};
        ActivityCompat.requestPermissions(getActivity(), permission, 114);

    }

    /**
     * Needs both read and write contact permissions. A detached fragment counts as not granted.
     */
    private boolean isPermissionGrantedForContact() {
        return context != null && (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED);
    }


    private final BroadcastReceiver callRefreshReceiver = new BroadcastReceiver() {
        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onReceive(Context context, @NotNull Intent intent) {
            // The action is checked again even though the filter holds only this action. A match
            // rebuilds the whole list.
            if (Objects.equals(intent.getAction(), "com.prirara.voizcallcall.refresh")) {
                setCallHistoryAdapter();
            }
        }
    };

    private final BroadcastReceiver contactRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, @NotNull Intent intent) {
            // Same handling for contact changes, so displayed names follow edits to contacts.
            if (Objects.equals(intent.getAction(), "com.prirara.voizcallcontact.refresh")) {
                setCallHistoryAdapter();
            }
        }
    };
}
