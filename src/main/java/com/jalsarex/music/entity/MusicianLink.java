/*
 * Holds one link record with a name, URL, source label and user id, read and written through plain
 * accessors.
 */
package com.jalsarex.music.entity;

/**
 * 声乐链接
 *
 */
public class MusicianLink {

	private int id;
	private String pingName;//链接名
	private String pingUrl;//链接地址
	private String pingMark;//链接来源
	/**
	 * Unlike the int user ids in the other entities, this user id is a String, so matching it
	 * against an int id needs a conversion by the caller.
	 */
	private String pingUserid;//用户ID

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getPingName() {
		return pingName;
	}
	public void setPingName(String pingName) {
		this.pingName = pingName;
	}
	public String getPingUrl() {
		return pingUrl;
	}
	public void setPingUrl(String pingUrl) {
		this.pingUrl = pingUrl;
	}
	public String getPingMark() {
		return pingMark;
	}
	public void setPingMark(String pingMark) {
		this.pingMark = pingMark;
	}
	public String getPingUserid() {
		return pingUserid;
	}
	public void setPingUserid(String pingUserid) {
		this.pingUserid = pingUserid;
	}

}
