/*
 * Carries one notice: its id, HTML body, content id and content text, type, status, time, two user
 * ids with their names and images, two extension fields and an app label. Every field is reached
 * through a plain getter/setter pair with no logic, so the object only holds whatever a caller or
 * mapper puts into it.
 */
package com.jalsarex.music.entity;

public class Notice {
	private int noticeId;
	private String noticeHtml;
	/**
	 * Two user ids are kept, noticeUserid and userId, next to separate name fields noticeUsername
	 * and userName; the class does not link them, so keeping each id with its matching name is up
	 * to the caller.
	 */
	private int noticeUserid;
	private int userId;
	private String noticeImg;
	private String userName;
	private String userImg;
	private int noticeType;
	private int userType;
	/**
	 * The time is a String, so no parsing or time-zone handling happens here.
	 */
	private String noticeTime;
	/**
	 * The two extension fields differ in type: noticeExt1 is an int defaulting to 0, while
	 * noticeExt2 is a String defaulting to null.
	 */
	private int noticeExt1;
	private String noticeApp;
	private String noticeExt2;
	private String noticeUsername;
	/**
	 * noticeStatus and noticeType are bare ints with no defined codes here; the setters accept any
	 * value.
	 */
	private int noticeStatus;
	private String noticeMark;
	private int noticeContentid;
	private String noticeContent;


	public String getNoticeContent() {
		return noticeContent;
	}
	public void setNoticeContent(String noticeContent) {
		this.noticeContent = noticeContent;
	}
	public int getNoticeContentid() {
		return noticeContentid;
	}
	public void setNoticeContentid(int noticeContentid) {
		this.noticeContentid = noticeContentid;
	}
	public String getNoticeMark() {
		return noticeMark;
	}
	public void setNoticeMark(String noticeMark) {
		this.noticeMark = noticeMark;
	}
	public int getNoticeStatus() {
		return noticeStatus;
	}
	public void setNoticeStatus(int noticeStatus) {
		this.noticeStatus = noticeStatus;
	}
	public String getNoticeUsername() {
		return noticeUsername;
	}
	public void setNoticeUsername(String noticeUsername) {
		this.noticeUsername = noticeUsername;
	}
	public String getNoticeExt2() {
		return noticeExt2;
	}
	public void setNoticeExt2(String noticeExt2) {
		this.noticeExt2 = noticeExt2;
	}
	public String getNoticeApp() {
		return noticeApp;
	}
	public void setNoticeApp(String noticeApp) {
		this.noticeApp = noticeApp;
	}
	public int getNoticeExt1() {
		return noticeExt1;
	}
	public void setNoticeExt1(int noticeExt1) {
		this.noticeExt1 = noticeExt1;
	}
	public String getNoticeTime() {
		return noticeTime;
	}
	public void setNoticeTime(String noticeTime) {
		this.noticeTime = noticeTime;
	}
	public int getUserType() {
		return userType;
	}
	public void setUserType(int userType) {
		this.userType = userType;
	}
	public int getNoticeId() {
		return noticeId;
	}
	public void setNoticeId(int noticeId) {
		this.noticeId = noticeId;
	}
	public String getNoticeHtml() {
		return noticeHtml;
	}
	public void setNoticeHtml(String noticeHtml) {
		this.noticeHtml = noticeHtml;
	}
	public int getNoticeUserid() {
		return noticeUserid;
	}
	public void setNoticeUserid(int noticeUserid) {
		this.noticeUserid = noticeUserid;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getNoticeImg() {
		return noticeImg;
	}
	public void setNoticeImg(String noticeImg) {
		this.noticeImg = noticeImg;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserImg() {
		return userImg;
	}
	public void setUserImg(String userImg) {
		this.userImg = userImg;
	}
	public int getNoticeType() {
		return noticeType;
	}
	public void setNoticeType(int noticeType) {
		this.noticeType = noticeType;
	}
}
