/*
 * Shows up to fifteen recent calls, one custom_call_history_row per CallsHistoryModel, with
 * contact name, number, a direction icon and a relative time. Contact names and profile images are
 * looked up only when both READ_CONTACTS and WRITE_CONTACTS are granted. Otherwise the row shows
 * "Unknown", the raw number and a default avatar. Taps on the detail area or the dialog area go to
 * the host's onCallHistoryInterface, along with the row's adapter position at tap time. updateList
 * swaps in a new list and redraws every row.
 */
package com.prirara.voizcall.ui.adapters;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prirara.voizcall.R;
import com.prirara.voizcall.app.java.utility.model.CallsHistoryModel;
import com.prirara.voizcall.app.java.utility.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class AudioCallHistoryAdapter extends RecyclerView.Adapter<AudioCallHistoryAdapter.MyViewHolder> {

    private final Context context;

    private List<CallsHistoryModel> callsHistoryModelList;
    /**
     * Name of the host screen; the value "ContactListFragment" hides each row's detail area.
     */
    private final String className;

    /**
     * Receives both kinds of row tap; the click lambdas call it directly, so it must not be null.
     */
    private final onCallHistoryInterface onCallHistoryInterface;

    static class MyViewHolder extends RecyclerView.ViewHolder {

        final TextView txtCallNumber;

        final ImageView imgCallType;

        final TextView txtCallName;
        final TextView txtTimeStamp;

        final CircleImageView imgUser;

        final LinearLayout llCallHistoryDetail;
        final LinearLayout llCallDialog;

        MyViewHolder(View view) {
            super(view);

            txtCallNumber = view.findViewById(R.id.txt_call_number);
            imgCallType = view.findViewById(R.id.img_call_Type);
            txtCallName = view.findViewById(R.id.txt_call_name);
            txtTimeStamp = view.findViewById(R.id.txt_call_timestamp);

            imgUser = view.findViewById(R.id.img_user);

            llCallHistoryDetail = view.findViewById(R.id.ll_call_history);
            llCallDialog = view.findViewById(R.id.ll_call_dialog);
        }
    }

    public AudioCallHistoryAdapter(Context context, String className, List<CallsHistoryModel> callsHistoryModelList, onCallHistoryInterface onCallHistoryInterface) {
        this.context = context;
        this.className = className;
        this.callsHistoryModelList = callsHistoryModelList;
        this.onCallHistoryInterface = onCallHistoryInterface;
    }

    /**
     * Replaces the list reference rather than copying it, and notifyDataSetChanged rebinds all
     * visible rows because no finer change is known.
     */
    public void updateList(ArrayList<CallsHistoryModel> callsHistoryModelList) {
        this.callsHistoryModelList = callsHistoryModelList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        @SuppressLint("InflateParams")
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_call_history_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @SuppressLint("Range")
    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {

        CallsHistoryModel callsHistoryModel = callsHistoryModelList.get(position);

        // Exact, case-sensitive match on the host name passed to the constructor.
        if (className.equals("ContactListFragment"))
            holder.llCallHistoryDetail.setVisibility(View.GONE);

        String userNumber;
        String callName;

        // Both permissions must be granted; with only one of them the else branch runs.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            callName = Utils.setContactNameWithUnknown(context, callsHistoryModel.getCallNumber());
            userNumber = Utils.setUserPhoneNumberWithCountry(context, callsHistoryModel.getCallNumber());

            Utils.setUserProfileImage(callsHistoryModel.getCallNumber(), holder.imgUser, context);

        } else {
            callName = "Unknown";
            userNumber = callsHistoryModel.getCallNumber();

            // set user profile image to default
            Glide.with(context).load(R.drawable.ic_user_defaults).into(holder.imgUser);
        }

        // Captured so the click lambdas send the ID of the call bound here.
        final String id = callsHistoryModel.getCallID();
        holder.txtCallName.setText(callName);
        holder.txtCallNumber.setText(userNumber);

        Log.d("callHistory", callsHistoryModel.getCallType());

        // Call types are compared with localized string resources, so stored types must match
        // those strings in the current locale. Missed and declined calls share one icon.
        if (callsHistoryModel.getCallType().equals(context.getResources().getString(R.string.call_incoming)))
            holder.imgCallType.setImageResource(R.drawable.ic_arrow_down_left);
        else if (callsHistoryModel.getCallType().equals(context.getResources().getString(R.string.call_outgoing)))
            holder.imgCallType.setImageResource(R.drawable.ic_arrow_up_right);
        else if (callsHistoryModel.getCallType().equals(context.getResources().getString(R.string.call_missed)))
            holder.imgCallType.setImageResource(R.drawable.ic_missed_call);
        else if (callsHistoryModel.getCallType().equals(context.getResources().getString(R.string.call_decline)))
            holder.imgCallType.setImageResource(R.drawable.ic_missed_call);


        // The stored timestamp is parsed as a decimal long before timeAgo turns it into relative
        // text; a value that isn't a plain number throws NumberFormatException here.
        String callTimeConvert = Utils.timeAgo(Long.parseLong(callsHistoryModel.getCallTimestamp()));
        holder.txtTimeStamp.setText(callTimeConvert);

        // The position is read when the row is clicked, so rows below a removed one stay right.
        holder.llCallHistoryDetail.setOnClickListener(v -> onCallHistoryInterface.onClickGotoCallHistoryDetailActivity(id, holder.getAdapterPosition(), callsHistoryModel.getCallNumber()
                , callsHistoryModel.getCallType(), callsHistoryModel.getCallDuration(), callsHistoryModel.getCallTimestamp()));

        // Passes the number, the call ID and the position at tap time to the host's dialog
        // callback.
        holder.llCallDialog.setOnClickListener(v -> onCallHistoryInterface.onClickOpenDialog(callsHistoryModel.getCallNumber(), id, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        // show only 15 items on screen
        int maxItems = 15;
        // Caps the count at 15: with 20 calls only the first 15 positions are bound, and with 4
        // calls all 4 are.
        maxItems = Math.min(callsHistoryModelList.size(), maxItems);
        return maxItems;
    }

    /**
     * Implemented by the host to handle taps. The position is the adapter position when the tap
     * happened and can be NO_POSITION (-1) during a change.
     */
    public interface onCallHistoryInterface {
        void onClickOpenDialog(String recentCallNumber, String id, int position);

        /**
         * Receives the call's ID, position, number, type, duration and raw timestamp string, all
         * taken from the model bound to the row.
         */
        void onClickGotoCallHistoryDetailActivity(String id, int position, String recentCallNumber, String recentCallType, String recentDuration, String recentDate);
    }
}
