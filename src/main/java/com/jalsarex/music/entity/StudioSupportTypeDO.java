/*
 * One support tier of a performance, with a title, a comma-separated content list, a price in fen
 * and capacity counts.
 */
package com.jalsarex.music.entity;

/**
 * 演出支持方式
 */
public class StudioSupportTypeDO {
	private int id;
	private String title;//标题
	/**
	 * Callers split this on commas to get the items; for example, "poster,ticket".split(",") gives
	 * two entries.
	 */
	private String content;//内容 逗号分隔
	private int price;//价格(分)
	private int personCount;//人数上限
	/**
	 * Remaining places are personCount - supportCount, for example 50 - 47 = 3; nothing here stops
	 * that result from going negative.
	 */
	private int supportCount;//已支持人数

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getPersonCount() {
		return personCount;
	}

	public void setPersonCount(int personCount) {
		this.personCount = personCount;
	}

	public int getSupportCount() {
		return supportCount;
	}

	public void setSupportCount(int supportCount) {
		this.supportCount = supportCount;
	}

}
