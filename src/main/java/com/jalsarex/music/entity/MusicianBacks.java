/*
 * Holds one background-image record: its id, image path, owning user id, text and an int flag,
 * through getters and setters that store values unchanged.
 */
package com.jalsarex.music.entity;

/**
 * 声乐背景图
 *
 */
public class MusicianBacks {

	private int id;
	private String musicerImg;//图片地址
	private int musicerUserid;
	private String musicerMark;//信息
	/**
	 * The flag is a bare int with no defined values here; it defaults to 0 and the setter accepts
	 * any number.
	 */
	private int musicerFlag;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMusicerImg() {
		return musicerImg;
	}

	public void setMusicerImg(String musicerImg) {
		this.musicerImg = musicerImg;
	}

	public int getMusicerUserid() {
		return musicerUserid;
	}

	public void setMusicerUserid(int musicerUserid) {
		this.musicerUserid = musicerUserid;
	}

	public String getMusicerMark() {
		return musicerMark;
	}

	public void setMusicerMark(String musicerMark) {
		this.musicerMark = musicerMark;
	}

	public int getMusicerFlag() {
		return musicerFlag;
	}

	public void setMusicerFlag(int musicerFlag) {
		this.musicerFlag = musicerFlag;
	}

}
