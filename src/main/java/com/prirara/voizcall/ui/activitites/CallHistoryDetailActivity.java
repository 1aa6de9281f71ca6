/*
 * Shows the call history for one number, given in the call_number extra, filtered to the format
 * named by the callType extra. onCreate binds the views and opens the database. setData then fills
 * the header from the device contacts when contact permissions allow, and loads the list. onResume
 * loads the list again, so returning from another screen shows fresh rows. The call icon opens a
 * dialog for an audio or video call, and the clear icon deletes this number's history after
 * confirmation. The back arrow, the back press and a finished delete all leave through
 * setResultBackPressed, which finishes with RESULT_OK.
 */
package com.prirara.voizcall.ui.activitites;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prirara.voizcall.R;
import com.prirara.voizcall.app.java.utility.database.DBManager;
import com.prirara.voizcall.app.java.utility.fontstyle.CustomMaterialTextLight;
import com.prirara.voizcall.app.java.utility.fontstyle.CustomMaterialTextMedium;
import com.prirara.voizcall.app.java.utility.model.CallsDetailsHistoryModel;
import com.prirara.voizcall.app.java.utility.utils.CheckNetwork;
import com.prirara.voizcall.app.java.utility.utils.Constants;
import com.prirara.voizcall.app.java.utility.utils.PrefManager;
import com.prirara.voizcall.app.java.utility.utils.Utils;
import com.prirara.voizcall.app.kotlin.activity.MainActivity;
import com.prirara.voizcall.ui.adapters.CallHistoryDetailAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

public class CallHistoryDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView rvCallHistory;
    private TextView txtContactMain, txtContactNumberMain;
    private DBManager dbManager;
    private ImageView btnBack, imgAddContact, imgClearSingleHistory, imgAudioCall;
    private CircleImageView imgContactMain;
    /**
     * Stays null when the activity is started without extras; every lookup, delete and call uses
     * it.
     */
    private String callerNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_history_detail);
        init();
        setData();
    }

    public void init() {
        rvCallHistory = findViewById(R.id.rv_call_detail_history);
        txtContactMain = findViewById(R.id.txt_conatct_detail_main_name);
        txtContactNumberMain = findViewById(R.id.txt_conatct_detail_main_number);
        imgContactMain = findViewById(R.id.img_contact_main_image);
        btnBack = findViewById(R.id.img_back_arrow);
        imgAddContact = findViewById(R.id.img_add_contact);
        imgClearSingleHistory = findViewById(R.id.img_clear_single_history);
        imgAudioCall = findViewById(R.id.img_audio_call);
        btnBack.setOnClickListener(this);
        imgAddContact.setOnClickListener(this);
        imgClearSingleHistory.setOnClickListener(this);
        imgAudioCall.setOnClickListener(this);
        if (getIntent().getExtras() != null) {
            callerNumber = getIntent().getStringExtra("call_number");
        }
        dbManager = new DBManager(this);
        dbManager.open();
    }

    public void setData() {
        // Shown as the name unless the contact lookup below replaces it.
        String currentContactName = "Unknown";
        // Contact details are read only when both the read and write contact permissions are
        // granted. Otherwise the raw number and a default avatar are shown, and the add-contact
        // icon keeps its layout visibility.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            Utils.setUserProfileImage(callerNumber, imgContactMain, this);
            currentContactName = Utils.setContactNameWithUnknown(this, callerNumber);
            String formatNumber = Utils.setUserPhoneNumberWithCountry(this, callerNumber);
            txtContactNumberMain.setText(formatNumber);
            // The add-contact button appears only for numbers not already in the device contacts.
            if (!Utils.contactExists(this, callerNumber)) {
                imgAddContact.setVisibility(View.VISIBLE);
            } else {
                imgAddContact.setVisibility(View.GONE);
            }
        } else {
            txtContactNumberMain.setText(callerNumber);
            Glide.with(this).load(R.drawable.ic_user_defaults).into(imgContactMain);
        }
        txtContactMain.setText(currentContactName);

        setCallDetailCallHistory();
    }


    /**
     * Rebuilds the list from the database on each call: once from onCreate via setData and again
     * from each onResume, so the first start loads it twice. Each call creates and opens a new
     * DBManager and stores it in the field, which the delete dialog then uses.
     */
    private void setCallDetailCallHistory() {
        List<CallsDetailsHistoryModel> callsDetailsHistoryModels = new ArrayList<>();
        dbManager = new DBManager(this);
        dbManager.open();
        Cursor callDetailHistoryList = dbManager.fetchCallHistoryDetailAllNumber(callerNumber);
        // The do-while reads the current row before moving, so it relies on the cursor already
        // sitting on its first row when it is returned. A null or empty cursor skips the loop and
        // yields an empty list.
        if (callDetailHistoryList != null && callDetailHistoryList.getCount() > 0) {
            do {
                String id = callDetailHistoryList.getString(callDetailHistoryList.getColumnIndexOrThrow("_id"));
                String callFormat = callDetailHistoryList.getString(callDetailHistoryList.getColumnIndexOrThrow("callFormat"));
                String callNumber = callDetailHistoryList.getString(callDetailHistoryList.getColumnIndexOrThrow("callNumber"));
                String callTimestamp = callDetailHistoryList.getString(callDetailHistoryList.getColumnIndexOrThrow("callTimestamp"));
                String callType = callDetailHistoryList.getString(callDetailHistoryList.getColumnIndexOrThrow("callType"));
                String callDuration = callDetailHistoryList.getString(callDetailHistoryList.getColumnIndexOrThrow("callDuration"));
                // Rows are kept only when their callFormat equals the callType extra, for Video or
                // Audio. For example, an extra of Audio drops every Video row, and any other extra
                // value keeps no rows at all.
                if (getIntent().getStringExtra("callType").equals("Video")) {
                    if (callFormat.equals("Video")) {
                        callsDetailsHistoryModels.add(new CallsDetailsHistoryModel(id, callFormat, callNumber, callTimestamp, callType, callDuration));
                    }
                } else if (getIntent().getStringExtra("callType").equals("Audio")) {
                    if (callFormat.equals("Audio")) {
                        callsDetailsHistoryModels.add(new CallsDetailsHistoryModel(id, callFormat, callNumber, callTimestamp, callType, callDuration));
                    }
                }
            } while (callDetailHistoryList.moveToNext());
        }
        // Closed after reading, since every value has been copied into the models.
        if (callDetailHistoryList != null)
            callDetailHistoryList.close();

        LinearLayoutManager manager = new LinearLayoutManager(this);
        rvCallHistory.setLayoutManager(manager);
        rvCallHistory.setItemAnimator(new DefaultItemAnimator());
        // Reverses the fetched order, so the last row the query returned is shown at the top.
        Collections.reverse(callsDetailsHistoryModels);

        CallHistoryDetailAdapter callHistoryDetailAdapter = new CallHistoryDetailAdapter(this, callsDetailsHistoryModels);
        rvCallHistory.setAdapter(callHistoryDetailAdapter);
    }

    @Override
    public void onBackPressed() {
        // Sets RESULT_OK before the normal back handling, so the caller sees a result on a
        // hardware back press too.
        setResultBackPressed();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setCallDetailCallHistory();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by comparing ids with the stored fields rather than switching on
        // resource ids.
        if (v.getId() == imgAddContact.getId()) {
            // Opens the system insert-or-edit contact screen with this number prefilled as a
            // mobile number. The add icon's visibility is refreshed only by setData, which runs in
            // onCreate.
            Intent addContactIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
            addContactIntent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
            addContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, callerNumber);
            addContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            startActivity(addContactIntent);
        } else if (v.getId() == imgClearSingleHistory.getId()) {
            CustomGlobalDialog();
        } else if (v.getId() == imgAudioCall.getId()) {
            CustomDialogClass(callerNumber);
        } else if (v.getId() == btnBack.getId()) {
            setResultBackPressed();
        }
    }

    /**
     * Builds a call-type chooser for contactNumber. The premium overlay on the video option shows
     * only while video is not purchased. Its shine animation restarts itself each time it ends, so
     * it loops while the dialog view is shown.
     */
    public void CustomDialogClass(String contactNumber) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_dialog_for_call_selection_type);
        dialog.setCanceledOnTouchOutside(false);
        Objects.requireNonNull(dialog.getWindow()).setDimAmount(0.8f);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        RelativeLayout rlAudioCall = dialog.findViewById(R.id.rl_audio_call_selection);
        RelativeLayout rlVideoCall = dialog.findViewById(R.id.rl_video_call_selection);

        RelativeLayout rlVideoCallPremium = dialog.findViewById(R.id.rl_video_call_premium_animation);
        final View viewShineVideoCall = dialog.findViewById(R.id.view_shine_video_call);
        if (Constants.isVideoPurchase) {
            rlVideoCallPremium.setVisibility(View.GONE);
        } else {
            rlVideoCallPremium.setVisibility(View.VISIBLE);
        }
        final Animation anim = AnimationUtils.loadAnimation(this, R.anim.left_right);
        viewShineVideoCall.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                viewShineVideoCall.startAnimation(anim);
            }
        });
        rlAudioCall.setOnClickListener(v -> {
            dialog.dismiss();
            // Strips everything but digits, so +1 (234) 567-8900 becomes 12345678900. That is the
            // form compared against the stored account number.
            String number = Pattern.compile("[^0-9]").matcher(contactNumber).replaceAll("");
            if (CheckNetwork.isInternetAvailable(CallHistoryDetailActivity.this)) {
                // Calling one's own account number is refused with a toast.
                if (!number.equals(new PrefManager(CallHistoryDetailActivity.this).getKEYAccountNumber())) {
                    // makeContactCall is reached through a new MainActivity object, with this
                    // activity passed as the context.
                    MainActivity activity = new MainActivity();
                    activity.makeContactCall(CallHistoryDetailActivity.this, number, false);
                } else {
                    Toast.makeText(CallHistoryDetailActivity.this, "You can't call own number", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(CallHistoryDetailActivity.this, getString(R.string.please_check_internet_connection), Toast.LENGTH_SHORT).show();
            }

        });
        rlVideoCall.setOnClickListener(v -> {
            dialog.dismiss();
            // Video calls need the purchase flag. Without it, the dialog sends the refresh
            // broadcast and leaves this screen with RESULT_OK through onBackPressed.
            if (Constants.isVideoPurchase) {
                String number = Pattern.compile("[^0-9]").matcher(contactNumber).replaceAll("");
                if (CheckNetwork.isInternetAvailable(CallHistoryDetailActivity.this)) {
                    if (!number.equals(new PrefManager(CallHistoryDetailActivity.this).getKEYAccountNumber())) {
                        MainActivity activity = new MainActivity();
                        activity.makeContactCall(CallHistoryDetailActivity.this, number, true);

                    } else {
                        Toast.makeText(CallHistoryDetailActivity.this, "You can't call own number", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(CallHistoryDetailActivity.this, getString(R.string.please_check_internet_connection), Toast.LENGTH_SHORT).show();
                }
            } else {
                Intent intent = new Intent();
                intent.setAction("com.prirara.voizcalltab.refresh");
                sendBroadcast(intent);
                onBackPressed();
            }
        });
        dialog.show();
    }

    /**
     * Shared exit path for the back arrow, the back press and a finished delete; the intent
     * carries no extras, only RESULT_OK.
     */
    public void setResultBackPressed() {
        Intent intentBack = new Intent();
        setResult(Activity.RESULT_OK, intentBack);
        finish();
    }

    /**
     * Asks before clearing, and only the yes button deletes. It passes callerNumber alone to
     * deleteSingleCallHistory, with no call format, then closes the screen with RESULT_OK.
     */
    public void CustomGlobalDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_dialog_for_call_history_record);
        dialog.setCanceledOnTouchOutside(false);
        Objects.requireNonNull(dialog.getWindow()).setDimAmount(0.8f);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LinearLayout llAllDeleteYes = dialog.findViewById(R.id.ll_all_delete_yes);
        LinearLayout llAllDeleteNo = dialog.findViewById(R.id.ll_all_delete_no);
        CustomMaterialTextMedium txtDialogTitle = dialog.findViewById(R.id.txt_dialog_title);
        CustomMaterialTextLight txtDialogDescription = dialog.findViewById(R.id.txt_dailog_description);
        txtDialogTitle.setText(getString(R.string.clear_call_logs));
        txtDialogDescription.setText(getString(R.string.are_you_sure_want_to_clear_calls));
        llAllDeleteYes.setOnClickListener(v -> {
            dialog.dismiss();
            Log.d("callerNumber", callerNumber);
            dbManager.deleteSingleCallHistory(callerNumber);
            setResultBackPressed();
        });
        llAllDeleteNo.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

}
