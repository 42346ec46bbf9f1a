package com.jalsarex.music.widget;

/**
 * 可拉动的 ScrollView 的监听接口(页面只用到这个接口)。
 */
public class PullScrollView {

	/** 拉动监听, 由页面实现 */
	public interface OnPullListener {
	}
}
