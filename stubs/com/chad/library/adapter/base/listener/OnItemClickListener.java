/*
 * Stand-in for BaseRecyclerViewAdapterHelper's OnItemClickListener, which no registry here serves:
 * a RecyclerView touch listener that turns a tap on a registered child into onItemChildClick and
 * any other tap on a row into onSimpleItemClick. It never intercepts, so scrolling goes on.
 */
package com.chad.library.adapter.base.listener;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public abstract class OnItemClickListener implements RecyclerView.OnItemTouchListener {
    private GestureDetector gestureDetector;
    private RecyclerView recyclerView;

    /**
     * Only single taps are reported, unlike the library's SimpleClickListener, which also reports
     * long clicks on rows and on registered children.
     */
    public abstract void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position);

    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (gestureDetector == null || recyclerView != rv) {
            recyclerView = rv;
            gestureDetector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(@NonNull MotionEvent event) {
                    dispatchTap(event);
                    return true;
                }
            });
        }
        gestureDetector.onTouchEvent(e);
        return false;
    }

    private void dispatchTap(MotionEvent event) {
        View row = recyclerView.findChildViewUnder(event.getX(), event.getY());
        if (row == null || !(recyclerView.getAdapter() instanceof BaseQuickAdapter)) {
            return;
        }
        BaseQuickAdapter adapter = (BaseQuickAdapter) recyclerView.getAdapter();
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(row);
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (holder instanceof BaseViewHolder) {
            int[] at = new int[2];
            for (int id : ((BaseViewHolder) holder).getChildClickViewIds()) {
                View child = row.findViewById(id);
                if (child == null || !child.isShown()) {
                    continue;
                }
                child.getLocationOnScreen(at);
                if (new Rect(at[0], at[1], at[0] + child.getWidth(), at[1] + child.getHeight())
                        .contains((int) event.getRawX(), (int) event.getRawY())) {
                    onItemChildClick(adapter, child, position);
                    return;
                }
            }
        }
        onSimpleItemClick(adapter, row, position);
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
