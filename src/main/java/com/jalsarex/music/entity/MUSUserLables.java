/*
 * Wraps a single label name string, with a plain getter and setter.
 */
package com.jalsarex.music.entity;

public class MUSUserLables {
	/**
	 * 标签名
	 */
	String ulName;

	public String getUlName() {
		return ulName;
	}

	public void setUlName(String ulName) {
		this.ulName = ulName;
	}
}
