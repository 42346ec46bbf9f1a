/*
 * Describes one rehearsal room: its location, descriptive text, size, price range, rating summary,
 * bookability and images. Nothing enforces lowPrice <= highPrice, or that averageScore and
 * totalComments match any stored comments. Every value is whatever the caller last set.
 */
package com.jalsarex.music.entity;

import com.jalsarex.music.entity.Type.RehImageDao;

import java.util.List;

/**
 * 排练室
 */
public class RehearsalRoom {
	private int id;
	private String roomName;//名称
	private String province;//省
	private String city;//市
	private String area;//区
	private String address;//地址
	private String feature;//特色
	private String facilities;//设备
	private String rule;//规则
	private String introduce;//简介
	private int roomSize;//面积
	/**
	 * Prices are whole fen, so showing them in yuan needs a division by 100. For example, lowPrice
	 * 8000 and highPrice 15000 show as 80.00 to 150.00. Use 100.0 as the divisor, because integer
	 * division drops the cents: 8050 / 100 gives 80.
	 */
	private int lowPrice;//最低价(分)
	private int highPrice;//最高价(分)
	/**
	 * An int, so it holds only whole scores; a fractional average such as 4.6 cannot be stored
	 * here.
	 */
	private int averageScore;//平均评分
	private int totalComments;//评价数
	/**
	 * Defaults to false, so a room built without a call to setEnableBook reads as not bookable.
	 */
	private boolean enableBook;//是否可预约
	/**
	 * Each image, from the Type subpackage, carries two addresses for the same picture.
	 */
	private List<RehImageDao> imageDOS;//图片

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getFeature() {
		return feature;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}

	public String getFacilities() {
		return facilities;
	}

	public void setFacilities(String facilities) {
		this.facilities = facilities;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public int getRoomSize() {
		return roomSize;
	}

	public void setRoomSize(int roomSize) {
		this.roomSize = roomSize;
	}

	public int getLowPrice() {
		return lowPrice;
	}

	public void setLowPrice(int lowPrice) {
		this.lowPrice = lowPrice;
	}

	public int getHighPrice() {
		return highPrice;
	}

	public void setHighPrice(int highPrice) {
		this.highPrice = highPrice;
	}

	public int getAverageScore() {
		return averageScore;
	}

	public void setAverageScore(int averageScore) {
		this.averageScore = averageScore;
	}

	public int getTotalComments() {
		return totalComments;
	}

	public void setTotalComments(int totalComments) {
		this.totalComments = totalComments;
	}

	public boolean isEnableBook() {
		return enableBook;
	}

	public void setEnableBook(boolean enableBook) {
		this.enableBook = enableBook;
	}

	public List<RehImageDao> getImageDOS() {
		return imageDOS;
	}

	public void setImageDOS(List<RehImageDao> imageDOS) {
		this.imageDOS = imageDOS;
	}

}
