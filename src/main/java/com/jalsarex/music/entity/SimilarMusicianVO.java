/*
 * The smallest musician summary, with only an id, a name and an avatar; MusicianDetail uses it for
 * both its similar-style list and its same-area list.
 */
package com.jalsarex.music.entity;

/**
 * 相似音乐人
 */
public class SimilarMusicianVO {
	private int id;
	private String name;//名称
	private String headImage;//头像

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

}
