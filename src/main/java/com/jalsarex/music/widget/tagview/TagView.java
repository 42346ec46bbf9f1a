/*
 * A single-line, centred TextView with fixed padding, used as one tag. Its click handling and
 * colours are set by TagListView.
 */
package com.jalsarex.music.widget.tagview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 标签列表中的一个标签。
 */
@SuppressLint("AppCompatCustomView")
public class TagView extends TextView {

	public TagView(Context context) {
		// Null attributes give the same padding and layout as inflation without attributes.
		this(context, null);
	}

	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 10dp by 4dp of padding converted to pixels and truncated, e.g. 20px and 8px at density
		// 2.
		int paddingH = (int) (10 * getResources().getDisplayMetrics().density);
		int paddingV = (int) (4 * getResources().getDisplayMetrics().density);
		setPadding(paddingH, paddingV, paddingH, paddingV);
		setGravity(Gravity.CENTER);
		setSingleLine(true);
	}
}
