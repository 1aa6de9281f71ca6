/*
 * Shows the video codecs from a pjsua2 codec vector as a reorderable, checkable list, and turns
 * each check change into a video codec priority on the endpoint. onBindViewHolder reads each codec
 * ID and sets the check mark from the static set in Constants. It also wires a row click that
 * toggles the ID in that set and calls videoCodecSetPriority with 0 or 128. Touching the drag
 * handle passes the holder to the StartDragListener, and onRowMoved, called through the
 * ItemMoveCallback contract, reorders the vector itself. The static flag
 * isVideoCodecEnterFirstTime decides whether binding only reads the set or also adds to it.
 */
package com.prirara.voizcall.ui.adapters;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirara.voizcall.R;
import com.prirara.voizcall.app.MyApp;
import com.prirara.voizcall.app.java.utility.utils.Constants;
import com.prirara.voizcall.app.java.utility.utils.ItemMoveCallback;
import com.prirara.voizcall.app.java.utility.utils.StartDragListener;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.pjsip.pjsua2.CodecInfoVector2;

public class VideoCodecAdapter extends RecyclerView.Adapter<VideoCodecAdapter.MyViewHolder> implements ItemMoveCallback.ItemTouchHelperContract {

    /**
     * Backing list whose elements onRowMoved swaps in place, so its order is always the displayed
     * order.
     */
    private final CodecInfoVector2 codecInfoVector;
    /**
     * Receives the holder whose drag handle was touched.
     */
    private final StartDragListener mStartDragListener;

    public VideoCodecAdapter(CodecInfoVector2 codecInfoVector, StartDragListener mStartDragListener) {
        this.codecInfoVector = codecInfoVector;
        this.mStartDragListener = mStartDragListener;
    }

    @NotNull
    @Override
    public MyViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.media_codec_list, parent, false);
        return new MyViewHolder(itemView);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NotNull MyViewHolder holder, int position) {

        holder.txtMediaCodec.setText(codecInfoVector.get(position).getCodecId());
        // Long clicks on the row are turned off; drags start from the handle's touch listener
        // instead.
        holder.rowView.setLongClickable(false);
        String codecId = String.valueOf(codecInfoVector.get(position).getCodecId());
        // With the flag set, binding only reads the shared set: the row is checked when its ID is
        // in it. If the set is empty, the checkbox is not touched and keeps whatever state the
        // reused view had.
        if (Constants.isVideoCodecEnterFirstTime) {
            if (Constants.selectedVideoCodecID.size() > 0) {
                holder.cbMediaCodec.setChecked(Constants.selectedVideoCodecID.contains(codecId));
            }
        } else {
            // With the flag clear, this row's ID is added to the shared set before the check, so
            // each row bound in this mode comes up checked.
            Constants.selectedVideoCodecID.add(codecInfoVector.get(holder.getAdapterPosition()).getCodecId());
            if (Constants.selectedVideoCodecID.size() > 0) {
                holder.cbMediaCodec.setChecked(Constants.selectedVideoCodecID.contains(codecId));
            } else {
                Constants.isVideoCodecEnterFirstTime = false;
            }
        }


        // Both ACTION_DOWN and ACTION_UP on the handle request a drag. Returning false leaves the
        // event unconsumed.
        holder.imgDragDrop.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_DOWN) {
                mStartDragListener.requestDrag(holder);
            }
            return false;
        });

        // Disabled so the box cannot be toggled directly; the row container's click handler
        // changes it instead.
        holder.cbMediaCodec.setEnabled(false);
        holder.llMyCodec.setOnClickListener(v -> {

            // A checked row is unchecked: its ID leaves the set and its priority goes to 0. An
            // unchecked row is added back with priority 128. Both branches set the flag, so later
            // binds read the set rather than add to it. An exception from the endpoint is only
            // printed, and the checkbox change stays.
            if (holder.cbMediaCodec.isChecked()) {
                Constants.isVideoCodecEnterFirstTime = true;
                Constants.selectedVideoCodecID.remove(codecId);
                holder.cbMediaCodec.setChecked(false);
                try {
                    MyApp.ep.videoCodecSetPriority(codecId, (short) 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                holder.cbMediaCodec.setChecked(true);
                Constants.isVideoCodecEnterFirstTime = true;
                Constants.selectedVideoCodecID.add(codecId);
                try {
                    MyApp.ep.videoCodecSetPriority(codecId, (short) 128);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

    }

    @Override
    public int getItemCount() {
        return codecInfoVector.size();
    }

    @Override
    public void onRowMoved(int fromPosition, int toPosition) {
        // Moves one element by adjacent swaps so the items in between keep their order. Example:
        // from 1 to 3 on A,B,C,D swaps (1,2), giving A,C,B,D, then swaps (2,3), giving A,C,D,B.
        int i;
        if (fromPosition < toPosition) {
            for (i = fromPosition; i < toPosition; i++) {
                Collections.swap(codecInfoVector, i, i + 1);
            }
        } else {

            for (i = fromPosition; i > toPosition; i--) {
                Collections.swap(codecInfoVector, i, i - 1);
            }
        }
        // A single move notification matches the shift, so RecyclerView animates one row moving
        // rather than a rebind.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onRowSelected(MediaCodecAdapter.MyViewHolder itemViewHolder) {

    }

    @Override
    public void onRowClear(MediaCodecAdapter.MyViewHolder itemViewHolder) {

    }

    /**
     * Looks up the row's views once per holder so binding does no findViewById calls.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtMediaCodec;
        private final CheckBox cbMediaCodec;
        private final LinearLayout llMyCodec;
        private final ImageView imgDragDrop;
        private final View rowView;

        MyViewHolder(View view) {
            super(view);
            rowView = view;
            txtMediaCodec = view.findViewById(R.id.txt_media_codec);
            cbMediaCodec = view.findViewById(R.id.cb_media_codec);
            llMyCodec = view.findViewById(R.id.ll_my_codec);
            imgDragDrop = view.findViewById(R.id.img_drag_drop);
        }
    }
}
