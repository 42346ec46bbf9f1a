/*
 * One time slot of a room, with its price in fen and a status code that callers use to decide how
 * the slot is shown or chosen.
 */
package com.jalsarex.music.entity;

/**
 * 一个时段的预约情况
 */
public class RoomInventory {
	/**
	 * Both times are "HH:mm" strings, so slots on the same day compare correctly as text, with
	 * "09:00" sorting before "14:30". This holds only while the hour always has two digits.
	 */
	private String startTime;//开始 HH:mm
	private String endTime;//结束 HH:mm
	private int price;//价格(分)
	private int status;//0已选 1可选 2已预订 3不可选 4空

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
