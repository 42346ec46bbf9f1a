/*
 * Holds one listening card: an int type, a remark, and slots for an album, a topic subject, a
 * track and an activity, each with a plain getter and setter.
 */
package com.jalsarex.music.entity;

/**
 * 试听音乐卡片
 */
public class TasteCard {
	/**
	 * No code here links type to which slot is filled, and unset slots stay null, so readers must
	 * null-check the slot they use.
	 */
	private int type;
	private MusicerAlbum album;
	private TopicSubjects subjects;
	private String remark;
	private SubMusic musics;
	private ActiveList activitys;

	public SubMusic getMusics() {
		return musics;
	}

	public void setMusics(SubMusic musics) {
		this.musics = musics;
	}

	public ActiveList getActivitys() {
		return activitys;
	}

	public void setActivitys(ActiveList activitys) {
		this.activitys = activitys;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public TopicSubjects getSubjects() {
		return subjects;
	}

	public void setSubjects(TopicSubjects subjects) {
		this.subjects = subjects;
	}

	public MusicerAlbum getAlbum() {
		return album;
	}

	public void setAlbum(MusicerAlbum album) {
		this.album = album;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
