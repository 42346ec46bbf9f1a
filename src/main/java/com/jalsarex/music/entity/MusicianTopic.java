/*
 * Holds one topic record for a user: id, time, name, marker, URL, image and an int flag, with
 * getter/setter pairs that store values as given.
 */
package com.jalsarex.music.entity;

/**
 * 音乐人话题
 *
 */
public class MusicianTopic {

	private int id;
	/**
	 * Several members are spelled subjec rather than subject, and the accessor names follow that
	 * spelling, so bean introspection sees properties named subjecTime, subjecFlag and subjecImg.
	 */
	private String subjecTime;//时间
	private int subjectUserid;//音乐人id
	private String subjectName;//话题名字
	private String subjectMark;//话题象征
	private String subjectUrl;//话题地址
	/**
	 * No values are defined for this flag here; it defaults to 0 and is stored unchanged.
	 */
	private int subjecFlag;
	private String subjecImg;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	public String getSubjecTime() {
		return subjecTime;
	}
	public void setSubjecTime(String subjecTime) {
		this.subjecTime = subjecTime;
	}

	public String getSubjectName() {
		return subjectName;
	}
	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}
	public String getSubjectMark() {
		return subjectMark;
	}
	public void setSubjectMark(String subjectMark) {
		this.subjectMark = subjectMark;
	}
	public String getSubjectUrl() {
		return subjectUrl;
	}
	public void setSubjectUrl(String subjectUrl) {
		this.subjectUrl = subjectUrl;
	}
	public int getSubjecFlag() {
		return subjecFlag;
	}
	public void setSubjecFlag(int subjecFlag) {
		this.subjecFlag = subjecFlag;
	}
	public String getSubjecImg() {
		return subjecImg;
	}
	public void setSubjecImg(String subjecImg) {
		this.subjecImg = subjecImg;
	}
	public int getSubjectUserid() {
		return subjectUserid;
	}
	public void setSubjectUserid(int subjectUserid) {
		this.subjectUserid = subjectUserid;
	}

}
