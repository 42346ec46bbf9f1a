/*
 * Blocks swipe paging unless enabled: while isCanScroll is false both touch hooks return false, so
 * the pager neither intercepts nor handles touches and its children receive them.
 */
package com.jalsarex.music.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关闭手势滑动的 ViewPager: 默认不能滑动翻页, setScanScroll(true) 后才能。
 */
public class MyViewPager extends ViewPager {

	private boolean isCanScroll = false;

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 是否允许手势滑动 */
	public void setScanScroll(boolean isCanScroll) {
		this.isCanScroll = isCanScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Short-circuiting keeps the superclass from seeing the event while disabled;
		// setCurrentItem from code still changes pages.
		return isCanScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isCanScroll && super.onTouchEvent(ev);
	}
}
