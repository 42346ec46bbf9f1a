/*
 * A ListView with only the XML constructor. PullToRefreshLayout reads its edges through
 * canScrollVertically.
 */
package com.jalsarex.music.widget.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的列表, 放在 PullToRefreshLayout 里; 列表到顶(到底)时布局开始下拉(上拉)。
 */
public class PullableListView extends ListView {

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
