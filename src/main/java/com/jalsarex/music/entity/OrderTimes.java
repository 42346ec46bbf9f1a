/*
 * Groups one room's id and name with an array of time-id strings; the array is stored and returned
 * by reference, so edits made through the getter reach this object.
 */
package com.jalsarex.music.entity;

public class OrderTimes {
	private int roomId;
	private String roomName;
	private String[] timeIds;

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public String[] getTimeIds() {
		return timeIds;
	}

	public void setTimeIds(String[] timeIds) {
		this.timeIds = timeIds;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}
}
