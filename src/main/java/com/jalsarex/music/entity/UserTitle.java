/*
 * One title a user holds on a page: a page name, a member name, an int member type, a remark and a
 * background image. Userinfo holds a list of these, so one user can carry several titles at once.
 */
package com.jalsarex.music.entity;

/**
 * 用户头衔
 */
public class UserTitle {
	private String name;//主页名
	private String menberName;//成员名
	private int menberType;//2管理员 3商家
	private String userRemark;//描述
	private String backImg;//背景图

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMenberName() {
		return menberName;
	}

	public void setMenberName(String menberName) {
		this.menberName = menberName;
	}

	public int getMenberType() {
		return menberType;
	}

	public void setMenberType(int menberType) {
		this.menberType = menberType;
	}

	public String getUserRemark() {
		return userRemark;
	}

	public void setUserRemark(String userRemark) {
		this.userRemark = userRemark;
	}

	public String getBackImg() {
		return backImg;
	}

	public void setBackImg(String backImg) {
		this.backImg = backImg;
	}

}
