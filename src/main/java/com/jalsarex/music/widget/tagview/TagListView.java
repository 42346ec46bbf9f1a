/*
 * Builds one TagView per TagItem and flows them left to right, wrapping to a new row when the next
 * tag would pass the right padding. onMeasure and onLayout run the same wrapping walk: one sums
 * sizes, the other places children. The two must stay in step, or tags land outside the measured
 * area.
 */
package com.jalsarex.music.widget.tagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 标签列表: 标签从左到右排, 一行放不下就换行。
 * The list-wide text colour and background apply to the tags already shown and to later ones.
 */
public class TagListView extends ViewGroup {

	/** 标签点击监听 */
	public interface OnTagClickListener {
		void onTagClick(TagView tagView, TagItem tagItem);
	}

	/**
	 * 8dp of gap between tags and between rows, converted to pixels once.
	 */
	private final int spacing;
	private int tagViewTextColorResId;
	private int tagViewBackgroundResId;
	private OnTagClickListener mOnTagClickListener;

	public TagListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		spacing = (int) (8 * getResources().getDisplayMetrics().density);
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		mOnTagClickListener = listener;
	}

	/** 换上新的标签 */
	public void setTags(List<TagItem> tags) {
		// Replaces all earlier tags, so an empty list leaves the view empty.
		removeAllViews();
		for (final TagItem tag : tags) {
			final TagView tagView = new TagView(getContext());
			tagView.setText(tag.getTitle());
			// A resource id of 0 means "not set", so the TextView default colour stays.
			if (tagViewTextColorResId != 0) {
				tagView.setTextColor(getResources().getColor(tagViewTextColorResId));
			}
			// A tag's own background wins over the list-wide one.
			if (tag.getBackgroundResId() != 0) {
				tagView.setBackgroundResource(tag.getBackgroundResId());
			} else if (tagViewBackgroundResId != 0) {
				tagView.setBackgroundResource(tagViewBackgroundResId);
			}
			tagView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnTagClickListener != null) {
						// The TagView and TagItem are captured per tag, so each click reports its
						// own pair.
						mOnTagClickListener.onTagClick(tagView, tag);
					}
				}
			});
			addView(tagView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	/** 所有标签的文字颜色 */
	public void setTagViewTextColorRes(int resId) {
		tagViewTextColorResId = resId;
		// Every child is cast to TagView, so only views added by setTags may be children.
		for (int i = 0; i < getChildCount(); i++) {
			((TagView) getChildAt(i)).setTextColor(getResources().getColor(resId));
		}
	}

	/** 所有标签的背景 */
	public void setTagViewBackgroundRes(int resId) {
		tagViewBackgroundResId = resId;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setBackgroundResource(resId);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// With no width limit, all tags stay on one row.
		int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? Integer.MAX_VALUE : width - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int lineHeight = 0;
		int height = 0;
		int widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			// The x > 0 check puts even an over-wide tag on a row, alone, instead of an empty row.
			// With maxWidth 100 and tags 40, 40, 30: x goes 48, then 96, and 96+30 > 100 wraps the
			// third tag.
			if (x > 0 && x + w > maxWidth) {
				height += lineHeight + spacing;
				x = 0;
				lineHeight = 0;
			}
			x += w + spacing;
			// x already includes the trailing spacing, so it is subtracted to get the row's true
			// width.
			widest = Math.max(widest, x - spacing);
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		// The last row is added after the loop; there is no spacing below it.
		height += lineHeight + getPaddingTop() + getPaddingBottom();
		widest += getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(widest, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Same wrap test as onMeasure, shifted by the left padding.
			if (x > getPaddingLeft() && x + w > maxRight) {
				y += lineHeight + spacing;
				x = getPaddingLeft();
				lineHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + spacing;
			lineHeight = Math.max(lineHeight, h);
		}
	}
}
