/*
 * A small musician record of id, avatar address and name; StudioLive embeds one of these to show
 * who is performing.
 */
package com.jalsarex.music.entity;

/**
 * 音乐人信息
 */
public class MusMusicianInfoDO {
	private int id;
	/**
	 * The avatar address is stored exactly as received, with no checking of its form.
	 */
	private String image;//头像
	private String musicianName;//音乐人名

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getMusicianName() {
		return musicianName;
	}

	public void setMusicianName(String musicianName) {
		this.musicianName = musicianName;
	}

}
