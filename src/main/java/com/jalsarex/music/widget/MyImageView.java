/*
 * ImageView subclass with no behaviour of its own; both constructors forward to ImageView so it
 * can be inflated from layouts, and the lint suppression permits extending ImageView directly.
 */
package com.jalsarex.music.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 列表与详情里的图片(头像、专辑、专题图), 图片由异步加载器填入。
 */
@SuppressLint("AppCompatCustomView")
public class MyImageView extends ImageView {

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
