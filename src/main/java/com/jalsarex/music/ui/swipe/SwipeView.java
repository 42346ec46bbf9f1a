/*
 * Lists a row that slides left to reveal a 100 dp action text past its right edge. SwipeListView
 * passes each touch event to onRequireTouchEvent. That method decides whether a drag has begun,
 * scrolls the row while the finger moves, and snaps it open or shut on release. Snapping is
 * animated by the Scroller through computeScroll. The open row is recorded in
 * SwipeListView.openedView, which SwipeListView uses to close it when another row is touched.
 */
package com.jalsarex.music.ui.swipe;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.ui.DensityUtil;

/**
 * 可左滑的列表行：内容占满整行，左滑露出右侧的操作文字（id为tv_left）。触摸由SwipeListView转交。
 */
public class SwipeView extends LinearLayout {

    private final FrameLayout contentLayout;
    private final int holderWidth;
    private final int touchSlop;
    private final Scroller scroller;
    private OnSlideListener slideListener;
    private int lastX;
    private int lastY;
    private boolean dragging;

    public SwipeView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // This is also the furthest the row can scroll left, so it is fully open at exactly this
        // scroll.
        holderWidth = DensityUtil.dpToPx(context, 100);

        contentLayout = new FrameLayout(context);
        addView(contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The row is as wide as the list, so the action lies just past its right edge until the
        // row is scrolled left.
        TextView holder = new TextView(context);
        holder.setId(R.id.tv_left);
        holder.setGravity(Gravity.CENTER);
        holder.setTextColor(Color.WHITE);
        holder.setBackgroundColor(Color.parseColor("#F94D4D"));
        addView(holder, new LayoutParams(holderWidth, LayoutParams.MATCH_PARENT));
    }

    /**
     * 设置行的内容
     */
    public void setContentItemView(View view) {
        contentLayout.addView(view);
    }

    public void setOnSlideListener(OnSlideListener slideListener) {
        this.slideListener = slideListener;
    }

    /**
     * 关闭已滑开的行
     */
    public void close() {
        // A row already at 0 skips the animation. openedView is cleared only if it still points at
        // this row.
        if (getScrollX() != 0) {
            smoothScrollTo(0);
        }
        if (SwipeListView.openedView == this) {
            SwipeListView.openedView = null;
        }
    }

    /**
     * Handles one touch event passed on by SwipeListView. Returns true while the row is being
     * dragged sideways, so the list leaves that event alone.
     */
    boolean onRequireTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Starts from the drag state, so during a drag even an event kind not listed below stays
        // claimed.
        boolean handled = dragging;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    // A press stops any running snap, so the new drag starts from where the row is
                    // now.
                    scroller.abortAnimation();
                }
                lastX = x;
                lastY = y;
                dragging = false;
                handled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaX = x - lastX;
                int deltaY = y - lastY;
                if (!dragging) {
                    // Only a mostly sideways move past the touch slop starts a drag; anything
                    // else stays with the list.
                    if (Math.abs(deltaX) <= touchSlop || Math.abs(deltaX) < Math.abs(deltaY) * 2) {
                        break;
                    }
                    dragging = true;
                    notifySlide(OnSlideListener.SLIDE_STATUS_START_SCROLL);
                }
                // Moving the finger left gives a negative deltaX, which scrolls the row further
                // open. With a 300 px holder, scroll 250 and deltaX -80 give 330, clamped to 300.
                int newScrollX = Math.max(0, Math.min(holderWidth, getScrollX() - deltaX));
                scrollTo(newScrollX, 0);
                // Updated only once dragging, so the first step moves the row by the whole
                // distance since the press.
                lastX = x;
                lastY = y;
                handled = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Past half the action width the row snaps open, otherwise it snaps shut.
                    if (getScrollX() > holderWidth / 2) {
                        smoothScrollTo(holderWidth);
                        // Registered so that SwipeListView can close this row when another one is
                        // pressed.
                        SwipeListView.openedView = this;
                        notifySlide(OnSlideListener.SLIDE_STATUS_ON);
                    } else {
                        smoothScrollTo(0);
                        if (SwipeListView.openedView == this) {
                            SwipeListView.openedView = null;
                        }
                        notifySlide(OnSlideListener.SLIDE_STATUS_OFF);
                    }
                }
                break;
        }
        return handled;
    }

    private void notifySlide(int status) {
        if (slideListener != null) {
            slideListener.onSlide(this, status);
        }
    }

    private void smoothScrollTo(int destX) {
        int scrollX = getScrollX();
        // Takes 3 ms per pixel, for example 150 px in 450 ms.
        scroller.startScroll(scrollX, 0, destX - scrollX, 0, Math.abs(destX - scrollX) * 3);
        // The redraw triggers computeScroll, which steps the animation frame by frame.
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Keeps applying the scroller's position and asking for redraws until the scroller reports
        // it has finished.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }
}
