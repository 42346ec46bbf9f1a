/*
 * Passes each gesture to the row under the finger, and lets the list handle it only while that row
 * is not dragging sideways. On a press it finds the SwipeView row and closes any other row left
 * open. From then on, every event goes to that row first. The static openedView is shared with
 * SwipeView, which sets and clears it.
 */
package com.jalsarex.music.ui.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 行可左滑的ListView：把触摸转交给按下处的SwipeView，横向拖动时由该行处理，其余照常（点击、上下滚动）。
 * 同一时间只有一行保持滑开。
 */
public class SwipeListView extends ListView {

    /**
     * 当前滑开的行，没有时为null
     */
    public static SwipeView openedView;

    /**
     * Row found on the last press. It stays null when the press misses a row or lands on a row
     * that is not a SwipeView.
     */
    private SwipeView touchedView;
    private boolean swiping;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchedView = null;
            swiping = false;
            // pointToPosition gives an adapter position, so the first visible position is
            // subtracted to get the child index.
            int position = pointToPosition((int) event.getX(), (int) event.getY());
            if (position != INVALID_POSITION) {
                View child = getChildAt(position - getFirstVisiblePosition());
                if (child instanceof SwipeView) {
                    touchedView = (SwipeView) child;
                }
            }
            // Touching any other row closes the one left open.
            if (openedView != null && openedView != touchedView) {
                openedView.close();
            }
        }
        // The row sees every event of the gesture, including the press. Once it claims one, the
        // list gets no more events until the row returns false.
        if (touchedView != null && touchedView.onRequireTouchEvent(event)) {
            if (!swiping) {
                // The list drops its own press on the row, so the drag is not taken as a click.
                swiping = true;
                MotionEvent cancelEvent = MotionEvent.obtain(event);
                cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancelEvent);
                cancelEvent.recycle();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
