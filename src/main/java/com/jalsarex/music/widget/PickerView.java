/*
 * Draws the items as a vertical wheel with rows a fifth of the view height, centred on
 * mCurrentSelected and shifted by mMoveLen. Drag deltas accumulate in mMoveLen and move the
 * selection one row each time the offset passes half a row. On release alignRunnable shrinks the
 * offset to zero in 10 ms steps, then reports the selected item's text. setSelected cancels any
 * pending alignment, so a selection set from code is not followed by a callback.
 */
package com.jalsarex.music.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器: 文字竖排, 中间一行是选中项, 上下拖动换选项, 松手后对齐到最近一项并回调 onSelect。
 * Five rows are visible; rows farther from the middle are drawn smaller and paler.
 */
public class PickerView<T> extends View {

	/** 选中监听 */
	public interface OnSelectListener {
		void onSelect(String text);
	}

	private List<T> mDataList = new ArrayList<T>();
	/* 选中项下标, 以及它离中线的偏移(px) */
	private int mCurrentSelected;
	/**
	 * Positive values shift the rows down, bringing earlier items toward the middle.
	 */
	private float mMoveLen = 0;
	/**
	 * Updated on every move, so each move adds only the distance since the previous event.
	 */
	private float mLastDownY;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * 20 sp for the middle row and 14 sp at the edges, scaled by the user's font setting.
	 */
	private final float mMaxTextSize;
	private final float mMinTextSize;

	private OnSelectListener mSelectListener;

	/* 松手后每10ms把偏移收小, 到0后回调 */
	private final Runnable alignRunnable = new Runnable() {
		@Override
		public void run() {
			// A quarter of the offset per tick, at least 2 px: 40 px goes 30, 22.5, 16.9 and so on
			// until it is 2 px or less and snaps to 0.
			float step = Math.max(Math.abs(mMoveLen) / 4, 2);
			if (Math.abs(mMoveLen) <= step) {
				mMoveLen = 0;
				invalidate();
				// The bounds check covers an empty list, where setData leaves index 0.
				if (mCurrentSelected >= 0 && mCurrentSelected < mDataList.size()) {
					onSelect(mDataList.get(mCurrentSelected));
				}
			} else {
				// Steps toward zero from either side.
				mMoveLen -= mMoveLen > 0 ? step : -step;
				invalidate();
				postDelayed(this, 10);
			}
		}
	};

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		mMaxTextSize = 20 * scaledDensity;
		mMinTextSize = 14 * scaledDensity;
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setColor(0xff333333);
	}

	public void setOnSelectListener(OnSelectListener listener) {
		mSelectListener = listener;
	}

	/** 选中项对齐后回调监听 */
	protected void onSelect(T item) {
		if (mSelectListener != null)
			mSelectListener.onSelect(textOf(item));
	}

	/** 选项显示的文字 */
	protected String textOf(T item) {
		// String.valueOf gives the text "null" for a null item.
		return String.valueOf(item);
	}

	/** 设置选项, 默认选中中间一项 */
	public void setData(List<T> datas) {
		mDataList = datas;
		// size / 2 picks the middle, e.g. index 2 for 5 items and 3 for 6.
		setSelected(datas.size() / 2);
	}

	/** 按下标选中一项, 不回调 */
	public void setSelected(int selected) {
		removeCallbacks(alignRunnable);
		mCurrentSelected = selected;
		mMoveLen = 0;
		invalidate();
	}

	private float itemHeight() {
		// Zero before layout, which onDraw and the move handling see as no rows.
		return getHeight() / 5f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = itemHeight();
		if (itemHeight == 0)
			return;
		float centerY = getHeight() / 2f;
		for (int i = 0; i < mDataList.size(); i++) {
			// With height 500 (rows of 100) and item 2 selected, item 0 is drawn at y 50 and item
			// 4 at 450 when mMoveLen is 0.
			float y = centerY + (i - mCurrentSelected) * itemHeight + mMoveLen;
			float distance = Math.abs(y - centerY);
			// Rows more than one row beyond the top or bottom are skipped; nearer ones are drawn
			// even if clipped.
			if (distance > centerY + itemHeight)
				continue;
			// 0 at the middle row, 1 at the top and bottom edges
			float scale = Math.min(distance / centerY, 1);
			// At the centre this gives 20 sp and alpha 255; at the edges 14 sp and alpha 80.
			mPaint.setTextSize(mMaxTextSize - (mMaxTextSize - mMinTextSize) * scale);
			mPaint.setAlpha((int) (255 - 175 * scale));
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			// The baseline is lowered by half the text height so the text is centred on y.
			canvas.drawText(textOf(mDataList.get(i)), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A press stops a running alignment so the finger takes over from the current offset.
			removeCallbacks(alignRunnable);
			mLastDownY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			mMoveLen += event.getY() - mLastDownY;
			mLastDownY = event.getY();
			float itemHeight = itemHeight();
			// Past half a row the neighbour becomes the selected one; the ends stop at the middle.
			while (mMoveLen > itemHeight / 2 && mCurrentSelected > 0) {
				mCurrentSelected--;
				mMoveLen -= itemHeight;
			}
			while (mMoveLen < -itemHeight / 2 && mCurrentSelected < mDataList.size() - 1) {
				mCurrentSelected++;
				mMoveLen += itemHeight;
			}
			if ((mCurrentSelected == 0 && mMoveLen > 0)
					|| (mCurrentSelected == mDataList.size() - 1 && mMoveLen < 0)) {
				// Checked after the loops, so a drag beyond the first or last item keeps the
				// offset at 0 instead of showing empty space.
				mMoveLen = 0;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Posted even when mMoveLen is already 0, so a plain tap still reports the current
			// item.
			post(alignRunnable);
			break;
		}
		// Always consumes the event so MOVE and UP keep arriving after DOWN.
		return true;
	}
}
