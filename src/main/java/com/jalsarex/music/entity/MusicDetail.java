package com.jalsarex.music.entity;

/**
 * Pairs a song with an image and a like count.
 */
public class MusicDetail {

	MusicDo music;
	/**
	 * May stay null if never set.
	 */
	String udImg;
	int loveNum;
	public MusicDo getMusic() {
		return music;
	}
	public void setMusic(MusicDo music) {
		this.music = music;
	}
	public int getLoveNum() {
		return loveNum;
	}
	public void setLoveNum(int loveNum) {
		this.loveNum = loveNum;
	}
	public String getUdImg() {
		return udImg;
	}
	public void setUdImg(String udImg) {
		this.udImg = udImg;
	}
	
	
}
