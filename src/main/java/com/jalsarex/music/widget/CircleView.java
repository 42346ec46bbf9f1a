/*
 * Draws a filled circle centred in the view with a number centred inside it. The circle colour
 * comes from setBackgroundColor, which changes the circle paint instead of the view background.
 * Both setters only store state and invalidate, and onDraw recomputes the geometry from the
 * current size on every pass.
 */
package com.jalsarex.music.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 消息提示圆点: 一个实心圆, 中间是未读数。背景色即圆的颜色。
 */
public class CircleView extends View {

	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Empty until setNotifyText is called, so a fresh view draws only the circle.
	 */
	private String notifyText = "";

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		circlePaint.setColor(Color.RED);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** 圆的颜色; 不画矩形背景 */
	@Override
	public void setBackgroundColor(int color) {
		circlePaint.setColor(color);
		invalidate();
	}

	/** 圆中显示的数字 */
	public void setNotifyText(int num) {
		notifyText = String.valueOf(num);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Half the shorter side, so a 40x30 px view gets radius 15 and the circle touches its top
		// and bottom edges.
		float radius = Math.min(cx, cy);
		canvas.drawCircle(cx, cy, radius, circlePaint);
		// The text takes most of the circle; the baseline is moved down by half the text height.
		textPaint.setTextSize(radius);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Ascent is negative, so with ascent -15 and descent 4 the baseline lands 5.5 px below cy.
		canvas.drawText(notifyText, cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
	}
}
