/*
 * Lays out the first itemCount adapter views in one horizontal row and sends clicks to an
 * OnItemClickListener with the item's position. setAdapter and setItemCount both rebuild the row
 * from scratch. Click handlers are attached during a rebuild when a listener exists, and to the
 * current children when a listener is set.
 */
package com.jalsarex.music.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 横向滚动条目栏: 取适配器前 itemCount 个条目排成一行, 点击条目回调 OnItemClickListener。
 * setAdapter takes the adapter's own count; setItemCount sets the count shown afterwards.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	/** 条目点击监听 */
	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	private final LinearLayout container;
	private BaseAdapter adapter;
	private int itemCount;
	private OnItemClickListener onItemClickListener;

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		// getCount is called directly, so the adapter must not be null here; each call resets the
		// shown count to the adapter's full count.
		this.itemCount = adapter.getCount();
		fillItems();
	}

	/** 显示的条目数 */
	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
		// The count should not exceed the adapter's count, since fillItems asks the adapter for
		// every position below it.
		fillItems();
	}

	/**
	 * Items get their click handler only once a listener is set, so an adapter's own item
	 * listeners are kept on bars without one.
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.onItemClickListener = listener;
		// Children already in the row get handlers now; items built later get them in fillItems.
		for (int i = 0; i < container.getChildCount(); i++) {
			setItemClick(container.getChildAt(i), i);
		}
	}

	private void fillItems() {
		container.removeAllViews();
		if (adapter == null)
			return;
		for (int i = 0; i < itemCount; i++) {
			// No convertView is passed, so each rebuild creates new item views and earlier
			// handlers go with the old views.
			View item = adapter.getView(i, null, container);
			container.addView(item);
			if (onItemClickListener != null) {
				setItemClick(item, i);
			}
		}
	}

	private void setItemClick(View item, final int position) {
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the field at click time, so a newly set listener also serves items built
				// earlier.
				onItemClickListener.onItemClick(v, position);
			}
		});
	}
}
