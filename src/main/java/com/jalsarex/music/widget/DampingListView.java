/*
 * Lets the list be pulled past its ends by up to 100 dp under a finger and halves the finger's
 * effect once past the edge. The limit is converted to pixels in the constructor and passed in
 * place of the framework's maxOverScrollY in overScrollBy.
 */
package com.jalsarex.music.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 阻尼回弹列表: 到顶或到底后手指还能再拉出一段(最多 100dp), 松手弹回。
 */
public class DampingListView extends ListView {

	private int maxOverScrollY;

	public DampingListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public DampingListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		maxOverScrollY = (int) (100 * context.getResources().getDisplayMetrics().density);
		// Over-scroll mode is set to always so the list can be pulled beyond its range.
		setOverScrollMode(OVER_SCROLL_ALWAYS);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
			int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
			boolean isTouchEvent) {
		// Non-touch scrolls such as flings keep the framework's own limit; only finger drags get
		// the 100 dp range.
		if (!isTouchEvent) {
			return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
					maxOverScrollX, maxOverScrollY, isTouchEvent);
		}
		// 已经拉出边界时, 手指移动的距离减半, 产生阻尼感
		if (scrollY < 0 || scrollY > scrollRangeY) {
			// A 30 px move beyond the end becomes 15 px; integer division turns a 1 px move into
			// 0.
			deltaY /= 2;
		}
		// The field this.maxOverScrollY replaces the parameter of the same name.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, this.maxOverScrollY, isTouchEvent);
	}
}
