/*
 * Wraps a single style id for a user; the int reads 0 until it is set.
 */
package com.jalsarex.music.entity;

/**
 * 用户风格
 */
public class MusStyleDO {
	private int styleId;//风格id

	public int getStyleId() {
		return styleId;
	}

	public void setStyleId(int styleId) {
		this.styleId = styleId;
	}

}
