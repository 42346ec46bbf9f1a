/*
 * Lets the user close an activity by dragging its page in from a tracked screen edge.
 * attachToActivity moves the window's page into this layout. ViewDragHelper then handles the
 * touches, and DragCallback limits the page to the tracked edge's direction. On release, a fling
 * or a drag past 30 % sends the page off screen; otherwise it returns. Once the page is fully off
 * screen, the listeners are told and the activity finishes. scrollPercent and trackingEdge are
 * shared state between the callback's methods.
 */
package com.jalsarex.music.ui.swipeback;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧滑关闭 Activity 的布局：从被跟踪的边缘拖动页面，拖过阈值松手即关闭
 */
public class SwipeBackLayout extends FrameLayout {

    /** 左边缘 */
    public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;
    /** 右边缘 */
    public static final int EDGE_RIGHT = ViewDragHelper.EDGE_RIGHT;
    /** 上边缘 */
    public static final int EDGE_TOP = ViewDragHelper.EDGE_TOP;
    /** 下边缘 */
    public static final int EDGE_BOTTOM = ViewDragHelper.EDGE_BOTTOM;

    /** 拖过页面的这一比例松手即关闭 */
    private static final float SCROLL_THRESHOLD = 0.3f;

    private Activity activity;
    private View contentView;
    private ViewDragHelper dragHelper;
    /**
     * When false, both touch methods return false, so every event goes to the page untouched.
     */
    private boolean enabled = true;
    /**
     * The single edge that started the current drag. All clamping and release decisions read it.
     */
    private int trackingEdge;
    /**
     * How far the page has moved off screen, from 0 to 1.
     */
    private float scrollPercent;
    /**
     * Ensures that onFinished and finish run at most once, even if position changes keep arriving.
     */
    private boolean finishing;
    private List<SwipeListener> listeners = new ArrayList<SwipeListener>();

    public SwipeBackLayout(Context context) {
        super(context);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        // Only the left edge is tracked until setEdgeTrackingEnabled replaces the flags.
        dragHelper.setEdgeTrackingEnabled(EDGE_LEFT);
    }

    /** 设置跟踪的边缘（EDGE_LEFT/EDGE_RIGHT/EDGE_TOP/EDGE_BOTTOM 的组合） */
    public void setEdgeTrackingEnabled(int edgeFlags) {
        dragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    /** 开启或关闭侧滑手势 */
    public void setEnableGesture(boolean enable) {
        enabled = enable;
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    /** 把 Activity 的页面放进本布局 */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        // The window's first child is the whole page. Moving it under this layout lets the drag
        // helper shift it while this layout stays in the window. Calling this a second time would
        // move this layout itself.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        decor.removeView(decorChild);
        addView(decorChild);
        contentView = decorChild;
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!enabled || contentView == null) {
            return false;
        }
        try {
            return dragHelper.shouldInterceptTouchEvent(event);
        } catch (ArrayIndexOutOfBoundsException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled || contentView == null) {
            return false;
        }
        dragHelper.processTouchEvent(event);
        // Returning true keeps the following events of the gesture coming to this layout.
        return true;
    }

    @Override
    public void computeScroll() {
        // Advances the settle started in onViewReleased by one step. The redraw is requested again
        // until the page comes to rest.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View view, int pointerId) {
            // Edges are checked in this order, and the first one touched becomes the tracking
            // edge. Only the page itself is ever captured.
            for (int edge : new int[]{EDGE_LEFT, EDGE_RIGHT, EDGE_TOP, EDGE_BOTTOM}) {
                if (dragHelper.isEdgeTouched(edge, pointerId)) {
                    trackingEdge = edge;
                    return view == contentView;
                }
            }
            return false;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // Any non-zero range lets the helper treat horizontal moves as drags. The value is 1
            // or 0, and no real distance is used.
            return (trackingEdge & (EDGE_LEFT | EDGE_RIGHT)) != 0
                    || dragHelper.isEdgeTouched(EDGE_LEFT | EDGE_RIGHT) ? 1 : 0;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return (trackingEdge & (EDGE_TOP | EDGE_BOTTOM)) != 0
                    || dragHelper.isEdgeTouched(EDGE_TOP | EDGE_BOTTOM) ? 1 : 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (trackingEdge == EDGE_LEFT) {
                // From the left edge, the page moves only right, between 0 and its width. The
                // right edge mirrors this between -width and 0.
                return Math.min(child.getWidth(), Math.max(left, 0));
            } else if (trackingEdge == EDGE_RIGHT) {
                return Math.min(0, Math.max(left, -child.getWidth()));
            }
            return 0;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            if (trackingEdge == EDGE_TOP) {
                return Math.min(child.getHeight(), Math.max(top, 0));
            } else if (trackingEdge == EDGE_BOTTOM) {
                return Math.min(0, Math.max(top, -child.getHeight()));
            }
            return 0;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if ((trackingEdge & (EDGE_LEFT | EDGE_RIGHT)) != 0) {
                // For example, a 1080 px wide page at left 540 gives 0.5, and the sign is dropped
                // for the right edge.
                scrollPercent = Math.abs((float) left / contentView.getWidth());
            } else {
                scrollPercent = Math.abs((float) top / contentView.getHeight());
            }
            invalidate();
            for (SwipeListener listener : listeners) {
                listener.onScroll(dragHelper.getViewDragState(), scrollPercent);
            }
            // Reaching 1 means the page is fully off screen. overridePendingTransition(0, 0)
            // removes the closing animation, so the page does not slide a second time.
            if (scrollPercent >= 1 && !finishing && activity != null && !activity.isFinishing()) {
                finishing = true;
                for (SwipeListener listener : listeners) {
                    listener.onFinished();
                }
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int width = releasedChild.getWidth();
            int height = releasedChild.getHeight();
            int left = 0, top = 0;
            if (trackingEdge == EDGE_LEFT) {
                // Any rightward fling closes the page, even after a short drag, and any leftward
                // fling returns it. With no velocity, 0.4 > 0.3 closes and 0.2 returns.
                left = xvel > 0 || (xvel == 0 && scrollPercent > SCROLL_THRESHOLD) ? width : 0;
            } else if (trackingEdge == EDGE_RIGHT) {
                left = xvel < 0 || (xvel == 0 && scrollPercent > SCROLL_THRESHOLD) ? -width : 0;
            } else if (trackingEdge == EDGE_TOP) {
                top = yvel > 0 || (yvel == 0 && scrollPercent > SCROLL_THRESHOLD) ? height : 0;
            } else if (trackingEdge == EDGE_BOTTOM) {
                top = yvel < 0 || (yvel == 0 && scrollPercent > SCROLL_THRESHOLD) ? -height : 0;
            }
            // The settle is then driven by computeScroll. If it reaches the far side,
            // onViewPositionChanged finishes the activity.
            dragHelper.settleCapturedViewAt(left, top);
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            for (SwipeListener listener : listeners) {
                listener.onStateChanged(state);
            }
        }
    }

    /**
     * 侧滑监听
     */
    public interface SwipeListener {

        /** 滑动中，scrollPercent 为页面滑出的比例 */
        void onScroll(int state, float scrollPercent);

        /** 拖动状态变化 */
        void onStateChanged(int state);

        /** 页面已滑出，Activity 即将关闭 */
        void onFinished();
    }
}
