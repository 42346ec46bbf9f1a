/*
 * Plain mutable holder for an int id, three strings and an int count, with getters and setters
 * that pass values through unchanged.
 */
package com.jalsarex.music.entity;

public class AlbPojo {

	private int albId;
	private String albTimes;
	private String albName;
	private String albImg;
	/**
	 * musicNum is stored exactly as set, not counted from anything in this class, and it stays 0
	 * until its setter is called.
	 */
	private int musicNum;
	public int getAlbId() {
		return albId;
	}
	public void setAlbId(int albId) {
		this.albId = albId;
	}
	public String getAlbTimes() {
		return albTimes;
	}
	public void setAlbTimes(String albTimes) {
		this.albTimes = albTimes;
	}
	public String getAlbName() {
		return albName;
	}
	public void setAlbName(String albName) {
		this.albName = albName;
	}
	public String getAlbImg() {
		return albImg;
	}
	public void setAlbImg(String albImg) {
		this.albImg = albImg;
	}
	public int getMusicNum() {
		return musicNum;
	}
	public void setMusicNum(int musicNum) {
		this.musicNum = musicNum;
	}

}
