/*
 * Describes one album: its id, creation and update times, a deleted flag, the musician's id and
 * name, song and play counts, the album name and two image strings. The accessors store and return
 * values unchanged. The counts are ints that nothing here keeps in step with any song list. Times
 * stay strings with no format check.
 */
package com.jalsarex.music.entity;

/**
 * 专辑
 */
public class MusAlbumDo {

	/**
	 * 主键ID
	 */
	private int id;
	/**
	 * 创建时间
	 */
	private String createTime;

	/**
	 * Boolean that defaults to false. Its accessors are named isDeleted and setDeleted, so
	 * bean-style tools see the property as deleted, not isDeleted.
	 */
	private boolean isDeleted;

	/**
	 * 歌手ID
	 */
	private int musician;
	
	/**
	 * 歌手名称
	 */
	private String musicianName;
	/**
	 * 歌曲数量
	 */
	private int songCount;
	/**
	 * 专辑名称
	 */
	private String albumName;
	
	/**
	 * 专辑图片
	 */
	private String albumImg;
	/**
	 * 小图片
	 */
	private String albumImg25;
	/**
	 * 播放数
	 */
	private int playCount;

	/**
	 * 更新时间
	 */
	private String updateTime;

	public int getPlayCount() {
		return playCount;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public String getAlbumImg() {
		return albumImg;
	}

	public void setAlbumImg(String albumImg) {
		this.albumImg = albumImg;
	}

	public String getAlbumImg25() {
		return albumImg25;
	}

	public void setAlbumImg25(String albumImg25) {
		this.albumImg25 = albumImg25;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	/**
	 * musician is the numeric id and musicianName is kept separately; the two are never checked
	 * against each other.
	 */
	public int getMusician() {
		return musician;
	}

	public void setMusician(int musician) {
		this.musician = musician;
	}

	/**
	 * songCount is whatever the caller sets; this class holds no songs to count.
	 */
	public int getSongCount() {
		return songCount;
	}

	public void setSongCount(int songCount) {
		this.songCount = songCount;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getMusicianName() {
		return musicianName;
	}

	public void setMusicianName(String musicianName) {
		this.musicianName = musicianName;
	}

}
