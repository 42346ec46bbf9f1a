/*
 * Pairs a text line with a long startby value; the accessors store and return both unchanged, and
 * startby is 0 until set.
 */
package com.jalsarex.music.entity;

public class LineInfo {
	private String content;
	private long startby;
	
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public long getStartby() {
		return startby;
	}
	public void setStartby(long startby) {
		this.startby = startby;
	}
	
	
}
