/*
 * Adapts the generic PickerView to PickerItem options, so each row shows the item's text. When the
 * base class reports a selection through onSelect, the item is forwarded to the single listener
 * set with setOnSelectListener. If no listener is set, the selection is dropped.
 */
package com.jalsarex.music.widget.picker;

import android.content.Context;
import android.util.AttributeSet;

import com.jalsarex.music.widget.PickerView;

/**
 * 滚轮选择器(选项为 PickerItem, 显示其文字): 文字竖排, 中间一行是选中项, 上下拖动换选项,
 * 松手后对齐到最近一项并回调 onSelect。
 * Five rows are visible; rows farther from the middle are drawn smaller and paler.
 */
public class PickerScrollView extends PickerView<PickerItem> {

	/** 选中监听 */
	public interface OnSelectListener {
		void onSelect(PickerItem pickerItem);
	}

	/**
	 * Holds one listener at a time; setting another replaces it, and setting null stops the
	 * callbacks.
	 */
	private OnSelectListener mSelectListener;

	public PickerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSelectListener(OnSelectListener listener) {
		mSelectListener = listener;
	}

	@Override
	protected void onSelect(PickerItem item) {
		if (mSelectListener != null)
			mSelectListener.onSelect(item);
	}

	@Override
	protected String textOf(PickerItem item) {
		// The row text is the item's text, never its value; a null text comes back as null.
		return item.getText();
	}
}
