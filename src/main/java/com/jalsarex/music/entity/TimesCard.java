/*
 * A multi-visit card tied to one rehearsal room through roomId, with its remaining and total uses
 * and a price in fen.
 */
package com.jalsarex.music.entity;

/**
 * 次卡
 */
public class TimesCard {
	private int id;
	private int roomId;//排练室id
	private String roomName;//排练室名
	/**
	 * Visits used are totalTimes - cardTimes; for example, 10 - 3 gives 7 used. Nothing keeps
	 * cardTimes within 0 to totalTimes.
	 */
	private int cardTimes;//剩余次数
	private int totalTimes;//总次数
	private int price;//价格(分)

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public int getCardTimes() {
		return cardTimes;
	}

	public void setCardTimes(int cardTimes) {
		this.cardTimes = cardTimes;
	}

	public int getTotalTimes() {
		return totalTimes;
	}

	public void setTotalTimes(int totalTimes) {
		this.totalTimes = totalTimes;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

}
