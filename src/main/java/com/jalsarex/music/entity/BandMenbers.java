/*
 * Data holder for one band membership: the band name, the member's role and the id of the main
 * page to open.
 */
package com.jalsarex.music.entity;

/**
 * 乐队成员
 */
public class BandMenbers {
	private String bandName;//乐队名称
	private String post;//职位
	/**
	 * Primitive int, so it is 0 until set.
	 */
	private int mainPageId;//主页id

	public String getBandName() {
		return bandName;
	}

	public void setBandName(String bandName) {
		this.bandName = bandName;
	}

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		this.post = post;
	}

	public int getMainPageId() {
		return mainPageId;
	}

	public void setMainPageId(int mainPageId) {
		this.mainPageId = mainPageId;
	}

}
