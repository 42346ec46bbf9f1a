/*
 * Data holder for a punch-card offer: its price in fen and the number of uses it buys.
 */
package com.jalsarex.music.entity;

/**
 * 次卡价格
 */
public class CardPrice {
	private int id;
	/**
	 * For example, 1990 means 19.90 yuan.
	 */
	private int price;//价格(分)
	private int times;//次数

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}

}
