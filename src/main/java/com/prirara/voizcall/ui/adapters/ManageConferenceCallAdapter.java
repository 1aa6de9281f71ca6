/*
 * Shows each phone number of the current conference as a row with the contact's name, formatted
 * number and profile picture. Taps on a row's hang-up control are reported to the host through
 * OnManageConferenceCallInterface. The adapter holds the list of numbers by reference and reads it
 * at bind time, so rows follow whatever list the constructor or setData supplied last.
 */
package com.prirara.voizcall.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prirara.voizcall.R;
import com.prirara.voizcall.app.java.utility.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ManageConferenceCallAdapter extends RecyclerView.Adapter<ManageConferenceCallAdapter.MyViewHolder> {

    private final OnManageConferenceCallInterface onManageConferenceCallInterface;
    private final Context context;
    private ArrayList<String> recordDataArray;

    public ManageConferenceCallAdapter(FragmentActivity context, ArrayList<String> recordDataArray,
                                       OnManageConferenceCallInterface onManageConferenceCallInterface) {
        this.context = context;
        this.recordDataArray = recordDataArray;
        this.onManageConferenceCallInterface = onManageConferenceCallInterface;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_manage_conference_row, viewGroup, false);

        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ManageConferenceCallAdapter.MyViewHolder holder, int position) {

        String phoneNumber = recordDataArray.get(position);
        // Name, formatted number and picture are each looked up again from the raw number by Utils
        // helpers every time the row is bound.
        String contactName = Utils.setContactNameWithUnknown(context, phoneNumber);
        holder.txtConferenceName.setText(contactName);
        String mobileName = Utils.setUserPhoneNumberWithCountry(context, phoneNumber);
        holder.txtConferenceNumber.setText(mobileName);
        Utils.setUserProfileImage(phoneNumber, holder.imgConference,context);

        // The number is fixed when the row is bound, but the position is read when the control is
        // tapped. If the row has already been removed from the adapter, that position is
        // RecyclerView.NO_POSITION (-1).
        holder.ivCallHangup.setOnClickListener(v -> onManageConferenceCallInterface.onClickConferenceCallDelete(holder.getAdapterPosition(), phoneNumber));
    }


    @Override
    public int getItemCount() {
        return recordDataArray.size();
    }

    /**
     * Replaces the backing list without calling any notify method, so the caller has to refresh
     * the RecyclerView before the new numbers appear.
     */
    public void setData(ArrayList<String> numbers) {
        recordDataArray = numbers;
    }

    /**
     * Implemented by the host to drop a participant; it receives the tapped row's position and its
     * phone number.
     */
    public interface OnManageConferenceCallInterface {
        void onClickConferenceCallDelete(int position, String conferenceCallMobileNumber);
    }


    static class MyViewHolder extends RecyclerView.ViewHolder {

        private final TextView txtConferenceName;
        private final TextView txtConferenceNumber;
        private final RelativeLayout ivCallHangup;
        private final CircleImageView imgConference;

        MyViewHolder(View view) {
            super(view);
            txtConferenceName = view.findViewById(R.id.txt_conferece_name);
            txtConferenceNumber = view.findViewById(R.id.txt_conferece_number);
            imgConference = view.findViewById(R.id.img_conference);
            ivCallHangup = view.findViewById(R.id.img_hangup_call);
        }
    }
}
