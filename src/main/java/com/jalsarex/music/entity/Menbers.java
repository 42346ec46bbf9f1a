/*
 * Holds one member's ids, names, type, two image strings, creation time, profile text and post
 * field. Each field has plain accessors, and menberType has two setter overloads.
 */
package com.jalsarex.music.entity;

public class Menbers {
	private int id;

	/**
	 * Boxed Integer, unlike the int id above, so it can be null and getMenberId may return null.
	 */
	private Integer menberId;

	private String menberName;

	private String nickname;

	private int menberType;
	/**
	 * 用户图像
	 */
	private String userImg;
	/**
	 * 用户创建时间
	 */
	private String userCreateTime;
	/**
	 * 用户描述
	 */
	private String userRemark;

	/**
	 * A second image string kept apart from userImg; neither setter touches the other.
	 */
	private String memberImage;

	private String post;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMenberId(Integer menberId) {
		this.menberId = menberId;
	}

	public String getUserRemark() {
		return userRemark;
	}

	public void setUserRemark(String userRemark) {
		this.userRemark = userRemark;
	}

	public String getMenberName() {
		return menberName;
	}

	public void setMenberName(String menberName) {
		this.menberName = menberName;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public Integer getMenberId() {
		return menberId;
	}

	public int getMenberType() {
		return menberType;
	}

	/**
	 * Unboxes the argument into the int field, so passing null throws NullPointerException. The
	 * int overload below writes the same field.
	 */
	public void setMenberType(Integer value) {
		this.menberType = value;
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

	/**
	 * An int argument selects this overload and an Integer argument selects the one above; both
	 * end in the same int field.
	 */
	public void setMenberType(int menberType) {
		this.menberType = menberType;
	}

	public String getMemberImage() {
		return memberImage;
	}

	public void setMemberImage(String memberImage) {
		this.memberImage = memberImage;
	}

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		this.post = post;
	}

}
