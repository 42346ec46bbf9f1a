/*
 * Mutable holder for one usage entry: an order id, a long date value, a times count, a room name
 * and a count, each read and written through plain accessors.
 */
package com.jalsarex.music.entity;

public class CardUsage {
	private int orderId;
	/**
	 * Unlike the string times in the other entities, this date is a long. The class fixes no unit
	 * or epoch for it and stores whatever the caller passes.
	 */
	private long costDate;
	private int times;
	private String roomName;
	private int count;
	
	public int getOrderId() {
		return orderId;
	}
	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}
	public long getCostDate() {
		return costDate;
	}
	public void setCostDate(long costDate) {
		this.costDate = costDate;
	}
	public int getTimes() {
		return times;
	}
	public void setTimes(int times) {
		this.times = times;
	}
	public String getRoomName() {
		return roomName;
	}
	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	
	
}
