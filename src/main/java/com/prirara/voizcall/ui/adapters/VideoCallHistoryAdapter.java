/*
 * Shows at most 15 call-history entries, each with the caller's name, number, avatar, a direction
 * icon and a relative time. Row taps go to the host through onCallHistoryInterface. Contact
 * lookups through Utils happen only when both READ_CONTACTS and WRITE_CONTACTS are granted.
 * Otherwise the row shows the raw number, the name "Unknown" and the default user icon. The list
 * is held by reference, so rows reflect its contents whenever they are rebound.
 */
package com.prirara.voizcall.ui.adapters;

import android.Manifest;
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

import java.util.List;

public class VideoCallHistoryAdapter extends RecyclerView.Adapter<VideoCallHistoryAdapter.MyViewHolder> {

    private final Context context;
    private final List<CallsHistoryModel> callsHistoryModelList;
    private final onCallHistoryInterface onCallHistoryInterface;

    public VideoCallHistoryAdapter(Context context, List<CallsHistoryModel> callsHistoryModelList, onCallHistoryInterface onCallHistoryInterface) {
        this.context = context;
        this.callsHistoryModelList = callsHistoryModelList;
        this.onCallHistoryInterface = onCallHistoryInterface;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_call_history_row, viewGroup, false);

        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(VideoCallHistoryAdapter.MyViewHolder holder, int position) {

        CallsHistoryModel singleItem = callsHistoryModelList.get(position);
        String name;
        String number;

        // Both permissions are checked on every bind, so a grant or a revoke takes effect on the
        // next rebind. Missing either permission leads to the same fallback.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                name = Utils.setContactNameWithUnknown(context, singleItem.getCallNumber());
                number = Utils.setUserPhoneNumberWithCountry(context, singleItem.getCallNumber());
                Utils.setUserProfileImage(singleItem.getCallNumber(), holder.imgUser, context);
            } else {
                number = singleItem.getCallNumber();
                // In both fallback branches, Glide loads the bundled default icon into the avatar.
                Glide.with(context).load(R.drawable.ic_user_defaults).into(holder.imgUser);
                name = "Unknown";
            }
        } else {
            number = singleItem.getCallNumber();
            Glide.with(context).load(R.drawable.ic_user_defaults).into(holder.imgUser);
            name = "Unknown";
        }

        String callID = singleItem.getCallID();

        holder.txtCallName.setText(name);
        holder.txtCallNumber.setText(number);

        // Logs each bound call type under the callHistory tag.
        Log.d("callHistory", singleItem.getCallType());

        // The call type is matched against string resources, so stored types must equal those
        // exact strings. Incoming, outgoing and missed each get their own icon, and declined
        // reuses the missed icon.
        if (singleItem.getCallType().equals(context.getResources().getString(R.string.call_incoming))) {
            holder.imgCallType.setImageResource(R.drawable.ic_arrow_down_left);
        } else if (singleItem.getCallType().equals(context.getResources().getString(R.string.call_outgoing))) {
            holder.imgCallType.setImageResource(R.drawable.ic_arrow_up_right);
        } else if (singleItem.getCallType().equals(context.getResources().getString(R.string.call_missed))) {
            holder.imgCallType.setImageResource(R.drawable.ic_missed_call);
        } else if (singleItem.getCallType().equals(context.getResources().getString(R.string.call_decline))){
            holder.imgCallType.setImageResource(R.drawable.ic_missed_call);
        }

        // The timestamp is parsed as a long and turned into relative text by Utils.timeAgo. A
        // non-numeric value throws NumberFormatException during bind.
        String date = Utils.timeAgo(Long.parseLong(singleItem.getCallTimestamp()));
        holder.txtTimeStamp.setText(date);

        // Both listeners read the holder's current position when clicked.
        holder.llCallHistoryDetail.setOnClickListener(view -> onCallHistoryInterface.onClickGotoCallHistoryDetailActivity(callID, holder.getAdapterPosition(), singleItem.getCallNumber(),
                singleItem.getCallType(), singleItem.getCallDuration(), singleItem.getCallTimestamp()));
        holder.llCallDialog.setOnClickListener(view -> onCallHistoryInterface.onClickOpenDialog(singleItem.getCallNumber(), callID, holder.getAdapterPosition()));


    }


    @Override
    public int getItemCount() {
        // Caps the visible rows at 15: a list of 40 shows its first 15, and a list of 6 shows all
        // 6. Items past index 14 are never bound.
        return Math.min(callsHistoryModelList.size(), 15);
    }

    /**
     * The first method receives the call id, the position and every stored field of the tapped
     * row. The second receives only the number, the call id and the position.
     */
    public interface onCallHistoryInterface {
        void onClickGotoCallHistoryDetailActivity(String callID, int position, String callNumber,
                                                  String callType, String callDuration, String callTimeStamp);

        void onClickOpenDialog(String callNumber, String callID, int position);
    }


    static class MyViewHolder extends RecyclerView.ViewHolder {

        private final TextView txtCallNumber;
        private final TextView txtCallName;
        private final TextView txtTimeStamp;
        private final ImageView imgCallType;
        private final CircleImageView imgUser;
        private final LinearLayout llCallHistoryDetail;
        private final LinearLayout llCallDialog;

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
}
