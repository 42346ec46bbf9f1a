/*
 * One recommended-musician card with its labels. It carries both id and musicianId as separate
 * fields that can differ, so code that needs the musician must read musicianId.
 */
package com.jalsarex.music.entity;

import java.util.List;

/**
 * 推荐音乐人
 */
public class RecommendMusician {
	private int id;
	private int musicianId;//音乐人id
	private String musicianName;//音乐人名
	/**
	 * Two picture fields, image and headImg, are kept side by side; nothing here falls back from
	 * one to the other when one is missing.
	 */
	private String image;//图片
	private String headImg;//头像
	private List<MusLabelDO> labelDOS;//标签

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMusicianId() {
		return musicianId;
	}

	public void setMusicianId(int musicianId) {
		this.musicianId = musicianId;
	}

	public String getMusicianName() {
		return musicianName;
	}

	public void setMusicianName(String musicianName) {
		this.musicianName = musicianName;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public List<MusLabelDO> getLabelDOS() {
		return labelDOS;
	}

	public void setLabelDOS(List<MusLabelDO> labelDOS) {
		this.labelDOS = labelDOS;
	}

}
