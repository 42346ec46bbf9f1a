/*
 * Tells whether a room rests on a given day; because a boolean defaults to false, an unset value
 * reads as open.
 */
package com.jalsarex.music.entity;

/**
 * 某天是否休息
 */
public class RoomIsClose {
	private boolean rest;//休息 不可预约

	public boolean isRest() {
		return rest;
	}

	public void setRest(boolean rest) {
		this.rest = rest;
	}

}
