/*
 * Holds one album's id, name, number, owner id and name, image, remark, two phone-prefixed strings
 * and a time string. All fields are package-private, with plain getters and setters that store
 * values unchanged.
 */
package com.jalsarex.music.entity;

public class MusicerAlbum {

	int albId;

	String albName;

	/**
	 * Stored as given; nothing here counts anything to derive it.
	 */
	int albNum;

	/**
	 * albUserid and albUsername are set separately and never checked against each other.
	 */
	int albUserid;

	String albImg;

	String albMark;

	/**
	 * phoneUrl and phoneImg are separate strings beside albImg; setting one leaves the others
	 * unchanged.
	 */
	String phoneUrl;
	
	String phoneImg;
	/**
	 * 专辑时间
	 */
	String albTime;

	String albUsername;

	/**
	 * albTime stays a string, so its format is whatever the setter received.
	 */
	public String getAlbTime() {
		return albTime;
	}

	public void setAlbTime(String albTime) {
		this.albTime = albTime;
	}

	public String getAlbMark() {
		return albMark;
	}

	public void setAlbMark(String albMark) {
		this.albMark = albMark;
	}

	public String getAlbUsername() {
		return albUsername;
	}

	public void setAlbUsername(String albUsername) {
		this.albUsername = albUsername;
	}

	public String getPhoneImg() {
		return phoneImg;
	}

	public void setPhoneImg(String phoneImg) {
		this.phoneImg = phoneImg;
	}

	public int getAlbId() {
		return albId;
	}

	public void setAlbId(int albId) {
		this.albId = albId;
	}

	public String getPhoneUrl() {
		return phoneUrl;
	}

	public void setPhoneUrl(String phoneUrl) {
		this.phoneUrl = phoneUrl;
	}

	public String getAlbName() {
		return albName;
	}

	public void setAlbName(String albName) {
		this.albName = albName;
	}

	public int getAlbNum() {
		return albNum;
	}

	public void setAlbNum(int albNum) {
		this.albNum = albNum;
	}

	public int getAlbUserid() {
		return albUserid;
	}

	public void setAlbUserid(int albUserid) {
		this.albUserid = albUserid;
	}

	public String getAlbImg() {
		return albImg;
	}

	public void setAlbImg(String albImg) {
		this.albImg = albImg;
	}
}
