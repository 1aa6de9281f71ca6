/*
 * Shows past calls, one custom_call_history_call_detail_row per CallsDetailsHistoryModel, each
 * with a formatted time, a duration and a direction icon inside a swipe-to-reveal row. Swiping
 * exposes a delete area. Tapping it deletes the call from the DBManager store by call ID, removes
 * it from the list and animates the removal. When the last entry goes, the hosting
 * CallHistoryDetailActivity is told through setResultBackPressed.
 */
package com.prirara.voizcall.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.google.android.material.textview.MaterialTextView;
import com.prirara.voizcall.R;
import com.prirara.voizcall.app.java.utility.database.DBManager;
import com.prirara.voizcall.app.java.utility.model.CallsDetailsHistoryModel;
import com.prirara.voizcall.app.java.utility.utils.StaticFunction;
import com.prirara.voizcall.app.java.utility.utils.Utils;
import com.prirara.voizcall.ui.activitites.CallHistoryDetailActivity;

import java.util.List;

public class CallHistoryDetailAdapter extends RecyclerView.Adapter<CallHistoryDetailAdapter.MyViewHolder> {

    /**
     * Remembers the open or closed state of each swipe row by key across recycling; there is one
     * helper per adapter.
     */
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();
    /**
     * Must be a CallHistoryDetailActivity when the last row is deleted, because it is cast there.
     */
    private final Context context;
    /**
     * Edited in place by deletes, so the caller's list shrinks along with the adapter.
     */
    private final List<CallsDetailsHistoryModel> callsDetailsHistoryModelList;

    static class MyViewHolder extends RecyclerView.ViewHolder {

        private final MaterialTextView txtCallTime;
        private final MaterialTextView txtCallDuration;

        private final ImageView imgCallType;

        private final SwipeRevealLayout swipeRevealLayout;

        private final LinearLayout llDelete;

        MyViewHolder(View view) {
            super(view);

            txtCallTime = view.findViewById(R.id.txt_custom_call_time);
            txtCallDuration = view.findViewById(R.id.txt_custom_call_duration);

            imgCallType = view.findViewById(R.id.img__custom_call_type);

            swipeRevealLayout = view.findViewById(R.id.swipeRevealLayout);

            llDelete = view.findViewById(R.id.ll_delete);
        }
    }

    public CallHistoryDetailAdapter(Context context, List<CallsDetailsHistoryModel> callsDetailsHistoryModelList) {
        this.context = context;
        this.callsDetailsHistoryModelList = callsDetailsHistoryModelList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        @SuppressLint("InflateParams")

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_call_history_call_detail_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {

        CallsDetailsHistoryModel callsDetailsHistoryModel = callsDetailsHistoryModelList.get(position);

        // The timestamp is the swipe-state key, so two entries with the same timestamp share one
        // open or closed state.
        viewBinderHelper.bind(holder.swipeRevealLayout, callsDetailsHistoryModel.getCallTimestamp());
        // Opening one row then closes any other open row.
        viewBinderHelper.setOpenOnlyOne(true);

        String callTime, callDuration;

        String input_date = callsDetailsHistoryModel.getCallTimestamp();
        String format_date = "MM-dd-yyyy hh:mm a";
        String required_format = "dd MMM, yyyy hh:mm a";

        // The stored timestamp goes through Utils.convertDateTime and is then passed with the two
        // patterns to changeDateFormat; the result is shown as is.
        callTime = StaticFunction.changeDateFormat(format_date, required_format, Utils.convertDateTime(input_date));
        holder.txtCallTime.setText(callTime);

        callDuration = callsDetailsHistoryModel.getCallDuration();
        holder.txtCallDuration.setText(callDuration);

        // Incoming and outgoing times are black, while missed and declined are red. Types are
        // compared with localized string resources, so a type matching none of them changes
        // neither icon nor color.
        if (callsDetailsHistoryModel.getCallType().equals(context.getResources().getString(R.string.call_incoming))) {

            holder.imgCallType.setImageResource(R.drawable.ic_arrow_down_left);
            holder.txtCallTime.setTextColor(context.getResources().getColor(R.color.black, context.getTheme()));
        } else if (callsDetailsHistoryModel.getCallType().equals(context.getResources().getString(R.string.call_outgoing))) {

            holder.imgCallType.setImageResource(R.drawable.ic_arrow_up_right);
            holder.txtCallTime.setTextColor(context.getResources().getColor(R.color.black, context.getTheme()));
        } else if (callsDetailsHistoryModel.getCallType().equals(context.getResources().getString(R.string.call_missed)) || callsDetailsHistoryModel.getCallType().equals(context.getResources().getString(R.string.call_decline))) {

            holder.imgCallType.setImageResource(R.drawable.ic_missed_call);
            holder.txtCallTime.setTextColor(context.getResources().getColor(R.color.red, context.getTheme()));
        }

        holder.llDelete.setOnClickListener(view -> {

            final int position1 = holder.getAdapterPosition();
            // A second tap while the row is being removed has no position any more.
            if (position1 == RecyclerView.NO_POSITION) return;
            // The ID is read from the list at the current position, not the one bound earlier, so
            // it stays correct after rows above were removed.
            final String deleteID = callsDetailsHistoryModelList.get(position1).getCallID();
            DBManager dbManager = new DBManager(context);
            dbManager.open();
            // The database row goes first, then the list entry, then the animation, so the item
            // count matches the list when notifyItemRemoved runs.
            dbManager.delete(deleteID);
            callsDetailsHistoryModelList.remove(position1);
            notifyItemRemoved(position1);

            // With no entries left, control passes to setResultBackPressed on the activity;
            // context must be that activity or the cast throws ClassCastException.
            if (callsDetailsHistoryModelList.size() == 0)
                ((CallHistoryDetailActivity) context).setResultBackPressed();

        });

    }

    @Override
    public int getItemCount() {
        return callsDetailsHistoryModelList.size();
    }
}
