/*
 * Submitted member data in which every field, the ids included, is a String. An int id from
 * elsewhere must be converted before it is set, for example String.valueOf(12).
 */
package com.jalsarex.music.entity;

/**
 * 提交的成员信息
 */
public class SendMenberInfo {
	private String menberId;//成员id
	/**
	 * menberType is a String here but an int in UserTitle, so a value moving between the two needs
	 * converting.
	 */
	private String menberType;//成员类型
	private String userId;//用户id
	private String menberName;//成员名
	private String userRemark;//描述

	public String getMenberId() {
		return menberId;
	}

	public void setMenberId(String menberId) {
		this.menberId = menberId;
	}

	public String getMenberType() {
		return menberType;
	}

	public void setMenberType(String menberType) {
		this.menberType = menberType;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMenberName() {
		return menberName;
	}

	public void setMenberName(String menberName) {
		this.menberName = menberName;
	}

	public String getUserRemark() {
		return userRemark;
	}

	public void setUserRemark(String userRemark) {
		this.userRemark = userRemark;
	}

}
