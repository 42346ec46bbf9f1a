/*
 * One in-studio performance: who performs (an embedded MusMusicianInfoDO plus bandId), where,
 * when, capacity, support count, status, banners and the ways to support it. Per-type counts live
 * in StudioSupportTypeDO. Nothing sums them, so this supportCount is independent of the per-type
 * totals.
 */
package com.jalsarex.music.entity;

import java.util.List;

/**
 * 室内演出
 */
public class StudioLive {
	private int id;
	private int bandId;//乐队id
	private MusMusicianInfoDO musicianInfoDO;//音乐人
	private String address;//地址
	private String area;//区域
	private String introduce;//介绍
	/**
	 * A long rather than a String, so start times compare directly as numbers.
	 */
	private long startTime;//开始时间
	/**
	 * Not checked against supportCount, so a record with supportCount 120 and maxPeople 100 is
	 * accepted as it is.
	 */
	private int maxPeople;//人数上限
	private int supportCount;//支持人数
	private int status;//3已结束
	/**
	 * An Integer rather than an int, so it can be null, which separates no support by this user
	 * from an id of 0. Check for null before unboxing it, because unboxing null throws
	 * NullPointerException.
	 */
	private Integer userSupportId;//当前用户的支持id
	private List<MusBannerDO> bannerDOList;//横幅
	private List<StudioSupportTypeDO> supportTypeDOS;//支持方式

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getBandId() {
		return bandId;
	}

	public void setBandId(int bandId) {
		this.bandId = bandId;
	}

	public MusMusicianInfoDO getMusicianInfoDO() {
		return musicianInfoDO;
	}

	public void setMusicianInfoDO(MusMusicianInfoDO musicianInfoDO) {
		this.musicianInfoDO = musicianInfoDO;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public int getMaxPeople() {
		return maxPeople;
	}

	public void setMaxPeople(int maxPeople) {
		this.maxPeople = maxPeople;
	}

	public int getSupportCount() {
		return supportCount;
	}

	public void setSupportCount(int supportCount) {
		this.supportCount = supportCount;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Integer getUserSupportId() {
		return userSupportId;
	}

	public void setUserSupportId(Integer userSupportId) {
		this.userSupportId = userSupportId;
	}

	public List<MusBannerDO> getBannerDOList() {
		return bannerDOList;
	}

	public void setBannerDOList(List<MusBannerDO> bannerDOList) {
		this.bannerDOList = bannerDOList;
	}

	public List<StudioSupportTypeDO> getSupportTypeDOS() {
		return supportTypeDOS;
	}

	public void setSupportTypeDOS(List<StudioSupportTypeDO> supportTypeDOS) {
		this.supportTypeDOS = supportTypeDOS;
	}

}
