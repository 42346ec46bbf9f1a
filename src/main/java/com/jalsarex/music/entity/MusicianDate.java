/*
 * Holds one timeline entry for a user: an id, the user id, a day and event text, a remark and a
 * URL, all set and read through plain accessors.
 */
package com.jalsarex.music.entity;

/**
 * 声乐动态
 * @ClassName MusicianDate
 *
 */
public class MusicianDate {

	private int id;
	private int musicerUserid;//声乐id
	/**
	 * The day is kept as a String, so no date parsing or format check happens in this class; any
	 * ordering or parsing is left to callers.
	 */
	private String musicerDay;//时间
	private String musicerMark;//事件
	private String remark;
	private String musicerUrl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMusicerUserid() {
		return musicerUserid;
	}

	public void setMusicerUserid(int musicerUserid) {
		this.musicerUserid = musicerUserid;
	}

	public String getMusicerDay() {
		return musicerDay;
	}

	public void setMusicerDay(String musicerDay) {
		this.musicerDay = musicerDay;
	}

	public String getMusicerMark() {
		return musicerMark;
	}

	public void setMusicerMark(String musicerMark) {
		this.musicerMark = musicerMark;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getMusicerUrl() {
		return musicerUrl;
	}

	public void setMusicerUrl(String musicerUrl) {
		this.musicerUrl = musicerUrl;
	}

}
