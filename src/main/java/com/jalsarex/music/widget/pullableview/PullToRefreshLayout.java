/*
 * Moves a head label, the content and a foot label together by one vertical offset. Touch moves
 * turn into pullDownY or pullUpY, onLayout places all three views from that offset, and the
 * springBack runnable eases the offset back after release. The state field decides the label texts
 * and whether a release starts a refresh or a load. Touch handling, layout and the posted
 * runnables all run on the UI thread and share these fields without locking.
 */
package com.jalsarex.music.widget.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的布局。
 * The layout's only child from XML is the content (a list or scroll view); the head above it and
 * the foot below it are built here. A pull starts once the content can scroll no further that
 * way. Releasing past the head's (foot's) height calls the listener, and the head (foot) stays
 * shown until refreshFinish (loadMoreFinish) is called.
 */
public class PullToRefreshLayout extends RelativeLayout {

	/** 下拉刷新、上拉加载的回调 */
	public interface OnRefreshListener {
		void onPullDownToRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onPullUpToLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	/* 结果: 成功 0, 失败 1 */
	private static final int SUCCEED = 0;

	/* 状态 */
	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;
	private static final int DONE = 5;

	/**
	 * INIT is the idle state. Pulling past the head or foot height gives RELEASE_TO_REFRESH or
	 * RELEASE_TO_LOAD, and release moves on to REFRESHING or LOADING. The finish calls set DONE,
	 * and springBack returns DONE to INIT once both distances are 0.
	 */
	private int state = INIT;

	private OnRefreshListener mListener;

	/* 下拉距离(>=0)与上拉距离(<=0) */
	private float pullDownY = 0;
	/**
	 * At most one of pullDownY and pullUpY is non-zero. onTouchEvent starts a pull up only while
	 * pullDownY is 0 and a pull down only while pullUpY is 0, so their sum is the offset onLayout
	 * uses.
	 */
	private float pullUpY = 0;
	private float lastY;

	/* 释放刷新、释放加载的距离, 即头部、底部的高度 */
	private float refreshDist = 200;
	/**
	 * The 200 defaults last only until the first onLayout replaces them with the measured head and
	 * foot heights.
	 */
	private float loadMoreDist = 200;

	private boolean smoothScrollingEnabled = true;
	private final int touchSlop;

	private View pullableView;
	private TextView headView;
	private TextView footView;

	/* 回弹: 每10ms向目标位置移动一步 */
	private final Runnable springBack = new Runnable() {
		@Override
		public void run() {
			boolean moving = false;
			if (pullDownY > 0) {
				// While refreshing, the head stays shown: a pull deeper than the head eases back
				// to refreshDist, and a shallower one stays where it is. Otherwise the target is
				// 0.
				float target = state == REFRESHING ? Math.min(pullDownY, refreshDist) : 0;
				pullDownY = approach(pullDownY, target);
				moving = pullDownY != target;
			} else if (pullUpY < 0) {
				float target = state == LOADING ? Math.max(pullUpY, -loadMoreDist) : 0;
				pullUpY = approach(pullUpY, target);
				moving = pullUpY != target;
			}
			// Reaching 0 after DONE, or after a release below the trigger, resets the labels
			// through INIT. A running refresh or load keeps its state.
			if (pullDownY == 0 && pullUpY == 0 && state != REFRESHING && state != LOADING) {
				changeState(INIT);
			}
			requestLayout();
			// The runnable reposts every 10 ms until the target is reached. Each pass requests
			// layout so onLayout moves the views.
			if (moving) {
				postDelayed(this, 10);
			}
		}
	};

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * false while a neighbouring view (e.g. a horizontal strip) is dragged: the layout then leaves
	 * the drag to the children and does not pull.
	 */
	public void setSmoothScrollingEnabled(boolean enabled) {
		smoothScrollingEnabled = enabled;
	}

	/** 结束刷新, 0 刷新成功, 1 刷新失败; 结果显示一秒后头部收回 */
	public void refreshFinish(int refreshResult) {
		// Ignored unless a refresh is running, so a late or repeated call changes nothing.
		if (state != REFRESHING)
			return;
		// Only 0 (SUCCEED) shows the success text; any other value shows the failure text.
		headView.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// DONE is neither REFRESHING nor LOADING, so springBack now eases the head to 0
				// and then resets to INIT.
				changeState(DONE);
				hide();
			}
		}, 1000);
	}

	/** 结束加载, 0 加载成功, 1 加载失败; 结果显示一秒后底部收回 */
	public void loadMoreFinish(int loadMoreResult) {
		if (state != LOADING)
			return;
		footView.setText(loadMoreResult == SUCCEED ? "加载成功" : "加载失败");
		postDelayed(new Runnable() {
			@Override
			public void run() {
				changeState(DONE);
				hide();
			}
		}, 1000);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The content must be the first XML child. The head and foot are added after it, so they
		// never become child 0.
		pullableView = getChildAt(0);
		// 20dp of vertical padding on each side, e.g. 40px at density 2. This padding is part of
		// the label height that becomes the trigger distance.
		int padding = (int) (20 * getResources().getDisplayMetrics().density);
		headView = new TextView(getContext());
		headView.setGravity(Gravity.CENTER);
		headView.setPadding(0, padding, 0, padding);
		footView = new TextView(getContext());
		footView.setGravity(Gravity.CENTER);
		footView.setPadding(0, padding, 0, padding);
		addView(headView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(footView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		changeState(INIT);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		refreshDist = headView.getMeasuredHeight();
		loadMoreDist = footView.getMeasuredHeight();
		int offset = (int) (pullDownY + pullUpY);
		int contentHeight = pullableView.getMeasuredHeight();
		// The head sits just above the content's top and the foot just below its bottom, so at
		// offset 0 both lie outside this layout's bounds. A pull of 120px puts the content at
		// y=120 and the head at 120 minus its height.
		headView.layout(0, offset - headView.getMeasuredHeight(), headView.getMeasuredWidth(), offset);
		pullableView.layout(0, offset, pullableView.getMeasuredWidth(), offset + contentHeight);
		footView.layout(0, offset + contentHeight, footView.getMeasuredWidth(),
				offset + contentHeight + footView.getMeasuredHeight());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Records the down position but never intercepts it, so children get the gesture until
			// a pull is recognised.
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!smoothScrollingEnabled)
				return false;
			float dy = ev.getY() - lastY;
			// Takes the gesture only after more than touchSlop of travel, and only if a pull is
			// already showing or the content cannot scroll further in the finger's direction.
			if (Math.abs(dy) > touchSlop
					&& (pullDownY > 0 || pullUpY < 0 || (dy > 0 && canPullDown()) || (dy < 0 && canPullUp()))) {
				// Resetting lastY here keeps the slop distance out of the first pull step.
				lastY = ev.getY();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			// Claiming the down keeps later moves coming here when no child took the gesture.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!smoothScrollingEnabled)
				break;
			// A new move stops any spring-back in progress, so the finger alone sets the offset.
			removeCallbacks(springBack);
			// 手指移动距离的一半, 产生阻尼感
			float dy = (ev.getY() - lastY) / 2;
			lastY = ev.getY();
			if (pullDownY > 0 || (dy > 0 && pullUpY == 0 && canPullDown())) {
				// Clamped to 0 through the layout height, e.g. a 60px finger move adds 30px.
				// Moving back up past 0 ends at 0 rather than becoming a pull up in the same
				// event.
				pullDownY = Math.max(0, Math.min(pullDownY + dy, getMeasuredHeight()));
				// Crossing refreshDist in either direction flips between INIT and
				// RELEASE_TO_REFRESH; REFRESHING is left unchanged.
				if (state == INIT && pullDownY >= refreshDist)
					changeState(RELEASE_TO_REFRESH);
				else if (state == RELEASE_TO_REFRESH && pullDownY < refreshDist)
					changeState(INIT);
			} else if (pullUpY < 0 || (dy < 0 && canPullUp())) {
				pullUpY = Math.min(0, Math.max(pullUpY + dy, -getMeasuredHeight()));
				if (state == INIT && -pullUpY >= loadMoreDist)
					changeState(RELEASE_TO_LOAD);
				else if (state == RELEASE_TO_LOAD && -pullUpY < loadMoreDist)
					changeState(INIT);
			}
			requestLayout();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The listener is called after the state is REFRESHING or LOADING, so a finish call
			// made inside the callback is accepted.
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				hide();
				if (mListener != null)
					mListener.onPullDownToRefresh(this);
			} else if (state == RELEASE_TO_LOAD) {
				changeState(LOADING);
				hide();
				if (mListener != null)
					mListener.onPullUpToLoadMore(this);
			} else {
				// Below the trigger, or during a running refresh or load, the release only eases
				// back.
				hide();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** 内容已在顶部, 且没有在加载 */
	private boolean canPullDown() {
		// canScrollVertically(-1) is false when the content is at its top. DONE and LOADING block
		// a new pull down.
		return (state == INIT || state == REFRESHING) && !pullableView.canScrollVertically(-1);
	}

	/** 内容已在底部, 且没有在刷新 */
	private boolean canPullUp() {
		return (state == INIT || state == LOADING) && !pullableView.canScrollVertically(1);
	}

	private void hide() {
		// Removing first keeps a single springBack chain, so the easing never runs twice as fast.
		removeCallbacks(springBack);
		post(springBack);
	}

	/* 每步走剩余距离的1/5, 至少2px */
	private static float approach(float value, float target) {
		// Each call moves a fifth of the gap, at least 2px, and lands exactly on the target once
		// the gap fits in one step. From 100 toward 0 the values are 80, 64, 51.2, … and then 2px
		// steps down to 0.
		float step = Math.max(Math.abs(target - value) / 5, 2);
		if (Math.abs(target - value) <= step)
			return target;
		return value + (target > value ? step : -step);
	}

	/**
	 * DONE has no case, so the success or failure text stays until the next INIT.
	 */
	private void changeState(int to) {
		state = to;
		switch (state) {
		case INIT:
			headView.setText("下拉刷新");
			footView.setText("上拉加载更多");
			break;
		case RELEASE_TO_REFRESH:
			headView.setText("释放立即刷新");
			break;
		case REFRESHING:
			headView.setText("正在刷新...");
			break;
		case RELEASE_TO_LOAD:
			footView.setText("释放立即加载");
			break;
		case LOADING:
			footView.setText("正在加载...");
			break;
		}
	}
}
