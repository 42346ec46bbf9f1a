/*
 * Set once in the constructor: the text a picker row shows and the value that row stands for.
 */
package com.jalsarex.music.widget.picker;

/**
 * 滚轮选择器的一项: 显示的文字和对应的值。
 */
public class PickerItem {

	private String text;
	private String value;

	public PickerItem(String text, String value) {
		this.text = text;
		this.value = value;
	}

	public String getText() {
		return text;
	}

	public String getValue() {
		return value;
	}
}
