/*
 * Plain data holder for one carousel or ad slot: its image addresses, plus the type and id of the
 * object that a tap leads to.
 */
package com.jalsarex.music.entity;

/**
 * 轮播图/广告位信息
 */
public class ADInfo {
	private int id;
	private String url;//图片地址
	private String bannerUrl;//横幅图片
	private String banner25;//横幅缩略图
	/**
	 * Only the codes 0, 2, 3 and 6 are listed; the setter accepts any int.
	 */
	private int bannerType;//0专题 2音乐人 3专辑 6室内演出
	/**
	 * Read together with bannerType, which says what kind of object this id refers to.
	 */
	private int objectId;//跳转对象id

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}

	public String getBanner25() {
		return banner25;
	}

	public void setBanner25(String banner25) {
		this.banner25 = banner25;
	}

	public int getBannerType() {
		return bannerType;
	}

	public void setBannerType(int bannerType) {
		this.bannerType = bannerType;
	}

	public int getObjectId() {
		return objectId;
	}

	public void setObjectId(int objectId) {
		this.objectId = objectId;
	}

}
