/*
 * One like entry holding an id and name, as its comments describe, plus an integer likeType, each
 * with a plain getter and setter.
 */
package com.jalsarex.music.entity;

public class LikeInfos {

	/**
	 * 用户id
	 */
	int likeId;
	/**
	 * 用户名
	 */
	String likeName;
	/**
	 * Has no comment describing it and defaults to 0 when unset.
	 */
	int likeType;

	public int getLikeType() {
		return likeType;
	}

	public void setLikeType(int likeType) {
		this.likeType = likeType;
	}

	public String getLikeName() {
		return likeName;
	}

	public void setLikeName(String likeName) {
		this.likeName = likeName;
	}

	public int getLikeId() {
		return likeId;
	}

	public void setLikeId(int likeId) {
		this.likeId = likeId;
	}
}
