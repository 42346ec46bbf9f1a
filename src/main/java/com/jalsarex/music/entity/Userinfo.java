/*
 * The author of a posted item, with an id, a name, an avatar, a remark name and a list of
 * UserTitle entries.
 */
package com.jalsarex.music.entity;

import java.util.List;

/**
 * 动态发布人
 */
public class Userinfo {
	private int userId;
	private String userName;//用户名
	private String userImg;//头像
	/**
	 * Kept apart from userName, so showing the remark in place of the name when one is set is left
	 * to the caller.
	 */
	private String udRemark;//备注名
	private List<UserTitle> title;//头衔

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

	public String getUserImg() {
		return userImg;
	}

	public void setUserImg(String userImg) {
		this.userImg = userImg;
	}

	public String getUdRemark() {
		return udRemark;
	}

	public void setUdRemark(String udRemark) {
		this.udRemark = udRemark;
	}

	public List<UserTitle> getTitle() {
		return title;
	}

	public void setTitle(List<UserTitle> title) {
		this.title = title;
	}

}
