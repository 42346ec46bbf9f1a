/*
 * Holds what is needed to share one item. A type code says what kind of item it is, an id points
 * at that item, and the text fields carry its title, image, performer, time, place and activity
 * details. All fields are private with plain getters and setters, and nothing in the class links
 * which fields are filled to the type.
 */
package com.jalsarex.music.entity;

/**
 * 分享
 *
 */
public class ShareInfos {
	private int shareId;
	private String shareConteImg;// 演唱会图片
	private String shareConteTow;// 其他内容
	private String shareMusicer;// 演唱者
	private String shareTitle;//会场名称
	/**
	 * Times are held as strings, so ordering them needs parsing.
	 */
	private String shareTime;// 演唱时间
	private String shareAbl;// 演出地点
	private String shareConte;// 演唱会内容
	/**
	 * shareType is an int with no range check, so a value outside the listed codes is stored
	 * unchanged; it starts at 0.
	 */
	private int shareType;// 分享内容类型 0：演唱会 1 ： 直播 2 ： 话题 3 ： 音乐 4 ： 音乐人 5：活动 6： 优惠券
	private String shareConteUrl;
	private int shareConteId;// 分享内容id homepageid 活动 直播 话题 音乐 专辑 音乐人 优惠券
	/**
	 * Activity time and place are separate from shareTime and shareAbl, so an item may fill one
	 * pair and leave the other null.
	 */
	private String shareActiveTime;// 活动时间
	private String shareActiveAddr;// 活动地点

	public String getShareConteUrl() {
		return shareConteUrl;
	}

	public void setShareConteUrl(String shareConteUrl) {
		this.shareConteUrl = shareConteUrl;
	}

	public int getShareId() {
		return shareId;
	}

	public void setShareId(int shareId) {
		this.shareId = shareId;
	}

	public String getShareActiveAddr() {
		return shareActiveAddr;
	}

	public void setShareActiveAddr(String shareActiveAddr) {
		this.shareActiveAddr = shareActiveAddr;
	}

	public String getShareConteImg() {
		return shareConteImg;
	}

	public void setShareConteImg(String shareConteImg) {
		this.shareConteImg = shareConteImg;
	}

	public String getShareActiveTime() {
		return shareActiveTime;
	}

	public void setShareActiveTime(String shareActiveTime) {
		this.shareActiveTime = shareActiveTime;
	}

	public String getShareConteTow() {
		return shareConteTow;
	}

	public void setShareConteTow(String shareConteTow) {
		this.shareConteTow = shareConteTow;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public String getShareTime() {
		return shareTime;
	}

	public void setShareTime(String shareTime) {
		this.shareTime = shareTime;
	}

	public String getShareAbl() {
		return shareAbl;
	}

	public void setShareAbl(String shareAbl) {
		this.shareAbl = shareAbl;
	}

	public int getShareConteId() {
		return shareConteId;
	}

	public void setShareConteId(int shareConteId) {
		this.shareConteId = shareConteId;
	}

	public int getShareType() {
		return shareType;
	}

	public void setShareType(int shareType) {
		this.shareType = shareType;
	}

	public String getShareConte() {
		return shareConte;
	}

	public void setShareConte(String shareConte) {
		this.shareConte = shareConte;
	}

	public String getShareMusicer() {
		return shareMusicer;
	}

	public void setShareMusicer(String shareMusicer) {
		this.shareMusicer = shareMusicer;
	}

}
