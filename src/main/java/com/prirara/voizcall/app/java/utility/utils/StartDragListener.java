/*
 * Callback through which a RecyclerView row asks its owner to start dragging.
 */
package com.prirara.voizcall.app.java.utility.utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public interface StartDragListener {
    void requestDrag(@NonNull RecyclerView.ViewHolder itemView);
}
