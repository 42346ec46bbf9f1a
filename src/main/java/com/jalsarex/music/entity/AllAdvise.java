/*
 * Data holder for a splash-screen ad: an image, an optional link, and a type code with an object
 * id that say where the ad leads.
 */
package com.jalsarex.music.entity;

/**
 * 启动页广告
 */
public class AllAdvise {
	/**
	 * Decides whether the ad can be opened at all; 0 means it has no link.
	 */
	private int userType;//0无链接 1可打开
	private int adviseType;//0链接 1歌曲 3专辑 4活动 5话题
	private String adviseImg;//广告图片
	private String adviseHtml;//广告链接
	/**
	 * Target id, read together with adviseType.
	 */
	private int adviseExt1;//跳转对象id

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public int getAdviseType() {
		return adviseType;
	}

	public void setAdviseType(int adviseType) {
		this.adviseType = adviseType;
	}

	public String getAdviseImg() {
		return adviseImg;
	}

	public void setAdviseImg(String adviseImg) {
		this.adviseImg = adviseImg;
	}

	public String getAdviseHtml() {
		return adviseHtml;
	}

	public void setAdviseHtml(String adviseHtml) {
		this.adviseHtml = adviseHtml;
	}

	public int getAdviseExt1() {
		return adviseExt1;
	}

	public void setAdviseExt1(int adviseExt1) {
		this.adviseExt1 = adviseExt1;
	}

}
