/*
 * Plain mutable holder for one int and three strings with pass-through accessors; its fields have
 * package access, so code in the same package can also read and write them directly without the
 * getters and setters.
 */
package com.jalsarex.music.entity;

public class ActiveOut {
	int outId;
	String outName;
	String outUrl;
	String outMark;

	public String getOutName() {
		return outName;
	}

	public void setOutName(String outName) {
		this.outName = outName;
	}

	public String getOutUrl() {
		return outUrl;
	}

	public void setOutUrl(String outUrl) {
		this.outUrl = outUrl;
	}

	public int getOutId() {
		return outId;
	}

	public void setOutId(int outId) {
		this.outId = outId;
	}

	public String getOutMark() {
		return outMark;
	}

	public void setOutMark(String outMark) {
		this.outMark = outMark;
	}
}
