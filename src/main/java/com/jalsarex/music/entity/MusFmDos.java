/*
 * Holds one radio entry keyed by a music style, with the album covers to show for it and a flag
 * for whether it is the one now playing. It is a plain holder with no logic.
 */
package com.jalsarex.music.entity;

import java.util.List;

/**
 * 电台
 */
public class MusFmDos {
	private int styleId;//风格id
	private String styleName;//风格名
	private List<String> albumImages;//专辑封面
	/**
	 * A boolean defaults to false, so an entry reads as not playing until setPlay(true) is called
	 * on it.
	 */
	private boolean play;//是否播放中

	public int getStyleId() {
		return styleId;
	}

	public void setStyleId(int styleId) {
		this.styleId = styleId;
	}

	public String getStyleName() {
		return styleName;
	}

	public void setStyleName(String styleName) {
		this.styleName = styleName;
	}

	public List<String> getAlbumImages() {
		return albumImages;
	}

	public void setAlbumImages(List<String> albumImages) {
		this.albumImages = albumImages;
	}

	public boolean isPlay() {
		return play;
	}

	public void setPlay(boolean play) {
		this.play = play;
	}

}
