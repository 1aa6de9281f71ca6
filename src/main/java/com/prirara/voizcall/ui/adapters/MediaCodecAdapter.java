/*
 * Lists the media codecs held in a PJSUA2 CodecInfoVector2. The user enables or disables a codec
 * by tapping its row and reorders rows by dragging their handle. Selection state lives in the
 * shared static Constants.selectedMediaCodecID collection and the
 * Constants.isMediaCodecEnterFirstTime flag; binding reads both and a row click updates both. A
 * tap also sends the new priority straight to the PJSUA2 endpoint in MyApp.ep. Drag moves,
 * reported through ItemMoveCallback, reorder only the in-memory vector.
 */
package com.prirara.voizcall.ui.adapters;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prirara.voizcall.R;
import com.prirara.voizcall.app.MyApp;
import com.prirara.voizcall.app.java.utility.utils.Constants;
import com.prirara.voizcall.app.java.utility.utils.ItemMoveCallback;
import com.prirara.voizcall.app.java.utility.utils.StartDragListener;

import java.util.Collections;

import org.pjsip.pjsua2.CodecInfoVector2;

public class MediaCodecAdapter extends RecyclerView.Adapter<MediaCodecAdapter.MyViewHolder> implements ItemMoveCallback.ItemTouchHelperContract {
    private final StartDragListener mStartDragListener;
    private final CodecInfoVector2 codecInfoVector2;

    public MediaCodecAdapter(CodecInfoVector2 codecInfoVector2, StartDragListener startDragListener) {
        this.codecInfoVector2 = codecInfoVector2;
        mStartDragListener = startDragListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.media_codec_list, viewGroup, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.txtMediaCodec.setText(codecInfoVector2.get(position).getCodecId());
        holder.rowView.setLongClickable(false);

        String m_codecName = String.valueOf(codecInfoVector2.get(position).getCodecId());

        // While the flag is true, the checkbox mirrors whether this codec's id is in the shared
        // selection.
        if (Constants.isMediaCodecEnterFirstTime) {
            if (Constants.selectedMediaCodecID.size() > 0) {
                if (Constants.selectedMediaCodecID.contains(m_codecName)) {
                    holder.cbMediaCodec.setChecked(true);
                } else {
                    holder.cbMediaCodec.setChecked(false);
                }
            }
        } else {
            // While the flag is false, each bound codec's id is added to the selection before the
            // check. As a result, every row bound in that state shows as checked.
            Constants.selectedMediaCodecID.add(codecInfoVector2.get(holder.getAdapterPosition()).getCodecId());
            if (Constants.selectedMediaCodecID.size() > 0) {
                if (Constants.selectedMediaCodecID.contains(m_codecName)) {
                    holder.cbMediaCodec.setChecked(true);
                } else {
                    holder.cbMediaCodec.setChecked(false);
                }
            } else {
                Constants.isMediaCodecEnterFirstTime = false;
            }
        }

        // A press or a release on the handle asks the listener to start a drag. Returning false
        // leaves the event unconsumed, so the view's own touch handling still runs.
        holder.imgDragDrop.setOnTouchListener((v, event) -> {
            if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_DOWN)) {
                mStartDragListener.requestDrag(holder);
            }
            return false;
        });

        // The checkbox is display-only. Toggling happens through the row click below, which keeps
        // the selection, the checkbox and the endpoint priority in step.
        holder.cbMediaCodec.setEnabled(false);

        holder.llMyCodec.setOnClickListener(view -> {
            // Unchecking removes the codec from the selection and sets its priority to 0, which
            // PJSUA2 treats as disabled. Checking adds the codec back with priority 128. Both
            // branches set the flag, so later binds read the selection instead of adding to it.
            // Endpoint exceptions are only printed and do not revert the checkbox.
            if (holder.cbMediaCodec.isChecked()) {
                Constants.isMediaCodecEnterFirstTime = true;
                Constants.selectedMediaCodecID.remove(m_codecName);
                holder.cbMediaCodec.setChecked(false);
                try {
                    MyApp.ep.codecSetPriority(m_codecName, (short) 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                holder.cbMediaCodec.setChecked(true);
                Constants.isMediaCodecEnterFirstTime = true;
                Constants.selectedMediaCodecID.add(m_codecName);
                try {
                    MyApp.ep.codecSetPriority(m_codecName, (short) 128);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return codecInfoVector2.size();
    }

    /**
     * Moves the item by swapping neighbours one step at a time, so every item in between shifts by
     * one. Moving from 1 to 3 swaps (1,2) and then (2,3), which leaves the old items 2 and 3 at
     * positions 1 and 2.
     */
    @Override
    public void onRowMoved(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(codecInfoVector2, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(codecInfoVector2, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Called when a drag starts on this row; it makes the row's handle long-clickable.
     */
    @Override
    public void onRowSelected(MyViewHolder myViewHolder) {
        myViewHolder.imgDragDrop.setLongClickable(true);
    }

    @Override
    public void onRowClear(MyViewHolder myViewHolder) {
        // Nothing to do when the dragged row is released
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtMediaCodec;
        private final CheckBox cbMediaCodec;
        private final View rowView;
        private final LinearLayout llMyCodec;
        private ImageView imgDragDrop;

        MyViewHolder(View itemView) {
            super(itemView);
            rowView = itemView;
            txtMediaCodec = itemView.findViewById(R.id.txt_media_codec);
            cbMediaCodec = itemView.findViewById(R.id.cb_media_codec);
            llMyCodec = itemView.findViewById(R.id.ll_my_codec);
            imgDragDrop = itemView.findViewById(R.id.img_drag_drop);
        }
    }
}
