/*
 * Stand-in for the SwipeRevealLayout library's layout, which no registry here serves. Its first
 * child is the secondary view, laid at the end edge behind the row; its second child is the main
 * view, which a horizontal drag slides toward the start to reveal the secondary one. Vertical
 * moves are left to the parent, so lists keep scrolling.
 */
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

public class SwipeRevealLayout extends FrameLayout {
    interface OnOpenChangeListener {
        void onOpenChange(SwipeRevealLayout layout, boolean open);
    }

    private final ViewDragHelper dragHelper;
    private boolean open;
    private OnOpenChangeListener openChangeListener;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No custom XML attributes are read, so the drag always reveals from the right, unlike the
        // library, which takes its drag edge, mode and fling settings from attrs.
        dragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(@NonNull View child, int pointerId) {
                return child == mainView();
            }

            @Override
            public void onViewCaptured(@NonNull View capturedChild, int activePointerId) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public int getViewHorizontalDragRange(@NonNull View child) {
                return revealWidth();
            }

            @Override
            public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
                return Math.max(-revealWidth(), Math.min(0, left));
            }

            @Override
            public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
                return child.getTop();
            }

            @Override
            public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
                // Any leftward fling opens and any rightward one closes, unlike the library, which
                // lets velocity decide only past a minimum fling speed.
                boolean toOpen = xvel < 0 || (xvel == 0 && releasedChild.getLeft() < -revealWidth() / 2);
                dragHelper.settleCapturedViewAt(toOpen ? -revealWidth() : 0, releasedChild.getTop());
                invalidate();
                setOpen(toOpen);
            }
        });
    }

    private View mainView() {
        return getChildAt(getChildCount() - 1);
    }

    private int revealWidth() {
        return getChildCount() < 2 ? 0 : getChildAt(0).getWidth();
    }

    void setOnOpenChangeListener(OnOpenChangeListener listener) {
        this.openChangeListener = listener;
    }

    public boolean isOpened() {
        return open;
    }

    public void open(boolean animation) {
        moveTo(true, animation);
    }

    public void close(boolean animation) {
        moveTo(false, animation);
    }

    private void moveTo(boolean toOpen, boolean animation) {
        View main = mainView();
        if (main != null) {
            int left = toOpen ? -revealWidth() : 0;
            if (animation && dragHelper.smoothSlideViewTo(main, left, main.getTop())) {
                ViewCompat.postInvalidateOnAnimation(this);
            } else {
                dragHelper.abort();
                main.offsetLeftAndRight(left - main.getLeft());
            }
        }
        setOpen(toOpen);
    }

    private void setOpen(boolean toOpen) {
        if (open != toOpen) {
            open = toOpen;
            if (openChangeListener != null) {
                openChangeListener.onOpenChange(this, toOpen);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View main = mainView();
        if (open && main != null) {
            main.offsetLeftAndRight(-revealWidth());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
