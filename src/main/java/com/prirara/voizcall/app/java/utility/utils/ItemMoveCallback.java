/*
 * Connects ItemTouchHelper to an adapter that implements the contract. Vertical drags report their
 * from and to positions, and the start and end of a drag hand the MediaCodecAdapter row holder to
 * the adapter. With long-press drag off, a drag begins only when code calls startDrag on the
 * helper.
 */
package com.prirara.voizcall.app.java.utility.utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prirara.voizcall.ui.adapters.MediaCodecAdapter;

/**
 * Rows move up and down by drag, started from their handle; there is no swipe.
 */
public class ItemMoveCallback extends ItemTouchHelper.Callback {
    private final ItemTouchHelperContract mAdapter;

    public ItemMoveCallback(ItemTouchHelperContract adapter) {
        this.mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Up and down as drag directions, and no swipe directions.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Returning true tells the helper the move happened, so the adapter must move its own data
        // and notify the change. Dragging row 2 above row 1 reports (2, 1).
        mAdapter.onRowMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only active states such as a drag start notify the adapter, and only for
        // MediaCodecAdapter rows; other holders go straight to super.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof MediaCodecAdapter.MyViewHolder) {
            mAdapter.onRowSelected((MediaCodecAdapter.MyViewHolder) viewHolder);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // The superclass resets the view first, then the adapter restores the row's look.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof MediaCodecAdapter.MyViewHolder) {
            mAdapter.onRowClear((MediaCodecAdapter.MyViewHolder) viewHolder);
        }
    }

    /**
     * Implemented by the adapter whose rows are dragged.
     */
    public interface ItemTouchHelperContract {
        void onRowMoved(int fromPosition, int toPosition);

        void onRowSelected(MediaCodecAdapter.MyViewHolder myViewHolder);

        void onRowClear(MediaCodecAdapter.MyViewHolder myViewHolder);
    }
}
