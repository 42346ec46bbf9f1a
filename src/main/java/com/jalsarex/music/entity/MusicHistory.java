/*
 * Flat record of one music history entry: ids for the entry, user, musician, album and music;
 * their names; several URL and image strings; times kept as strings; and a count. Every field is
 * private, with a getter and setter that pass values through unchanged. Nothing here validates
 * ids, parses times or updates boNum.
 */
package com.jalsarex.music.entity;

public class MusicHistory {

	/**
	 * The int id fields here (boId, boUserid, boMusicerid, boAlbid and boMusicid) default to 0
	 * when unset, so 0 can't be told apart from a missing id.
	 */
	private int boId;

	private String boName;

	private String boMark;
	/**
	 * 播放地址
	 */
	private String boUrl;

	private String boMusicername;

	private String boTwoimg;

	/**
	 * Kept as a string like the other time fields, so nothing here parses or orders entries by
	 * time.
	 */
	private String boTime;

	private String boTwourl;
	/**
	 * 播放用户名
	 */
	private String bpUsername;
	/**
	 * 最后播放时间
	 */
	private String boLasttime;
	/**
	 * 播放次数
	 */
	private int boNum;

	private int boUserid;

	/**
	 * Numeric id kept beside the boMusicername string above; the class never checks that the two
	 * match.
	 */
	private int boMusicerid;

	private String boAlbname;

	/**
	 * Numeric id kept beside boAlbname; the two are set separately.
	 */
	private int boAlbid;

	/**
	 * Same name and int type as the comNot field in CommentList; here it has no comment or logic
	 * of its own.
	 */
	private int comNot;

	private int boMusicid;

	private String boCreatetime;

	public int getBoAlbid() {
		return boAlbid;
	}

	public void setBoAlbid(int boAlbid) {
		this.boAlbid = boAlbid;
	}

	public String getBoMark() {
		return boMark;
	}

	public void setBoMark(String boMark) {
		this.boMark = boMark;
	}

	public String getBoUrl() {
		return boUrl;
	}

	public void setBoUrl(String boUrl) {
		this.boUrl = boUrl;
	}

	public String getBoMusicername() {
		return boMusicername;
	}

	public void setBoMusicername(String boMusicername) {
		this.boMusicername = boMusicername;
	}

	public String getBoTwoimg() {
		return boTwoimg;
	}

	public void setBoTwoimg(String boTwoimg) {
		this.boTwoimg = boTwoimg;
	}

	public String getBoTime() {
		return boTime;
	}

	public void setBoTime(String boTime) {
		this.boTime = boTime;
	}

	public int getBoId() {
		return boId;
	}

	public void setBoId(int boId) {
		this.boId = boId;
	}

	public String getBoTwourl() {
		return boTwourl;
	}

	public void setBoTwourl(String boTwourl) {
		this.boTwourl = boTwourl;
	}

	public String getBpUsername() {
		return bpUsername;
	}

	public void setBpUsername(String bpUsername) {
		this.bpUsername = bpUsername;
	}

	/**
	 * Returns the stored count as set; nothing in this class increments it.
	 */
	public int getBoNum() {
		return boNum;
	}

	public void setBoNum(int boNum) {
		this.boNum = boNum;
	}

	public int getBoUserid() {
		return boUserid;
	}

	public void setBoUserid(int boUserid) {
		this.boUserid = boUserid;
	}

	public int getBoMusicerid() {
		return boMusicerid;
	}

	public void setBoMusicerid(int boMusicerid) {
		this.boMusicerid = boMusicerid;
	}

	public String getBoAlbname() {
		return boAlbname;
	}

	public void setBoAlbname(String boAlbname) {
		this.boAlbname = boAlbname;
	}

	public String getBoName() {
		return boName;
	}

	public void setBoName(String boName) {
		this.boName = boName;
	}

	public int getComNot() {
		return comNot;
	}

	public void setComNot(int comNot) {
		this.comNot = comNot;
	}

	public String getBoLasttime() {
		return boLasttime;
	}

	public void setBoLasttime(String boLasttime) {
		this.boLasttime = boLasttime;
	}

	public int getBoMusicid() {
		return boMusicid;
	}

	public void setBoMusicid(int boMusicid) {
		this.boMusicid = boMusicid;
	}

	public String getBoCreatetime() {
		return boCreatetime;
	}

	public void setBoCreatetime(String boCreatetime) {
		this.boCreatetime = boCreatetime;
	}

}
