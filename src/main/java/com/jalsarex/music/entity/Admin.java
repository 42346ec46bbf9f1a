/*
 * Mutable record of member and user values whose getters and setters store and return each field
 * unchanged, with no validation.
 */
package com.jalsarex.music.entity;

public class Admin {
	/**
	 * menberId, userId and udId are three separate ints held independently; the class neither
	 * links nor checks them, and each reads 0 until it is set.
	 */
	private int menberId;
	private String menberName;
	private int userId;
	private int udId;
	private String userName;
	private int menberType;
	private String userImg;
	/**
	 * The creation time is a String, so no date format is enforced here, and an unset value is
	 * null.
	 */
	private String userCreateTime;
	private String userRemark;

	public String getUserRemark() {
		return userRemark;
	}

	public void setUserRemark(String userRemark) {
		this.userRemark = userRemark;
	}

	public int getUdId() {
		return udId;
	}

	public void setUdId(int udId) {
		this.udId = udId;
	}

	public String getMenberName() {
		return menberName;
	}

	public void setMenberName(String menberName) {
		this.menberName = menberName;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getMenberType() {
		return menberType;
	}

	public void setMenberType(int menberType) {
		this.menberType = menberType;
	}

	public int getMenberId() {
		return menberId;
	}

	public void setMenberId(int menberId) {
		this.menberId = menberId;
	}

	public String getUserImg() {
		return userImg;
	}

	public void setUserImg(String userImg) {
		this.userImg = userImg;
	}

	public String getUserCreateTime() {
		return userCreateTime;
	}

	public void setUserCreateTime(String userCreateTime) {
		this.userCreateTime = userCreateTime;
	}
}
