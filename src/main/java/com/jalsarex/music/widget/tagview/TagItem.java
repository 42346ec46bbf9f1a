/*
 * Plain holder filled by setters. A background of 0, the default, makes TagListView fall back to
 * its list-wide background.
 */
package com.jalsarex.music.widget.tagview;

/**
 * 一个标签: id、显示的标题和背景。
 */
public class TagItem {

	private int id;
	private String title;
	private int backgroundResId;

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getBackgroundResId() {
		return backgroundResId;
	}

	public void setBackgroundResId(int backgroundResId) {
		this.backgroundResId = backgroundResId;
	}
}
