/*
 * Makes an ImageView square by measuring it with its width spec for both dimensions, so the height
 * follows whatever width the parent allows; the three constructors only pass through to ImageView.
 */
package com.jalsarex.music.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView{

	public SquareImageView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

	public SquareImageView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public SquareImageView(Context context){
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		/* 高度也使用宽度的测量规格,使视图保持正方形 */
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
