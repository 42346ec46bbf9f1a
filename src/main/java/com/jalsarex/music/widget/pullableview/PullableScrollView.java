/*
 * A ScrollView that reports its vertical scroll offset and every touch-down to one optional
 * ScrollCallbacks, set with setCallbacks. Both reports are skipped while no callbacks are set.
 */
package com.jalsarex.music.widget.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 可下拉刷新、上拉加载的滚动视图, 放在 PullToRefreshLayout 里; 滚动位置和按下事件报给 ScrollCallbacks。
 */
public class PullableScrollView extends ScrollView {

	/** 滚动回调 */
	public interface ScrollCallbacks {
		void onScrollChanged(int scrollY);

		void onDownMotionEvent();
	}

	private ScrollCallbacks mCallbacks;

	public PullableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCallbacks(ScrollCallbacks listener) {
		mCallbacks = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mCallbacks != null) {
			// t is the new vertical scroll offset in pixels; the horizontal values are not passed
			// on.
			mCallbacks.onScrollChanged(t);
		}
	}

	/** Every touch first passes here, even when a child takes it, so the down is always seen. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only the down is reported. The event still goes through the normal ScrollView
		// interception, so scrolling is unaffected.
		if (mCallbacks != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mCallbacks.onDownMotionEvent();
		}
		return super.onInterceptTouchEvent(ev);
	}
}
