/*
 * Carries one musician label as an id, a display name and the int systemLabel; MusicianDetail and
 * RecommendMusician each hold lists of these.
 */
package com.jalsarex.music.entity;

/**
 * 音乐人标签
 */
public class MusLabelDO {
	private int id;
	private String labelName;//标签名
	private int systemLabel;//系统标签

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLabelName() {
		return labelName;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	public int getSystemLabel() {
		return systemLabel;
	}

	public void setSystemLabel(int systemLabel) {
		this.systemLabel = systemLabel;
	}

}
