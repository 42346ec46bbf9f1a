/*
 * Describes one song with its album, its playback, lyric and share addresses, counters, and two
 * per-item flags. Every value is set and read back unchanged, and nothing is computed or checked,
 * so callers decide what a null address or a zero count means.
 */
package com.jalsarex.music.entity;

/**
 * 歌曲，由后台 JSON 按名称填充
 */
public class MusicDo {

	/**
	 * 歌曲ID
	 */
	private int id;

	/**
	 * 歌曲名称
	 */
	private String songName;

	/**
	 * 演唱者
	 */
	private String singer;

	/**
	 * 演唱者（音乐人）ID
	 */
	private int owner;

	/**
	 * 专辑名称
	 */
	private String albumName;

	/**
	 * 专辑ID
	 */
	private int albumId;

	/**
	 * 专辑封面
	 */
	private String albumImg;

	/**
	 * 播放地址
	 */
	private String songUrl;

	/**
	 * MP3 播放地址
	 */
	private String songUrlMp3;

	/**
	 * 歌词地址
	 */
	private String lyricUrl;

	/**
	 * 歌曲时长
	 */
	private String duration;

	/**
	 * 分享地址
	 */
	private String shareUrl;

	/**
	 * 播放次数
	 */
	private int playCount;

	/**
	 * 收藏数量
	 */
	private int fav_count;

	/**
	 * 分享数量
	 */
	private int share_count;

	/**
	 * 是否已收藏
	 */
	private boolean favorite;

	/**
	 * 列表中是否正在播放
	 */
	private boolean play;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSongName() {
		return songName;
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}

	public String getSinger() {
		return singer;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	/**
	 * The owner is the id of the performing musician, which links a song back to that musician; it
	 * reads 0 if never set.
	 */
	public int getOwner() {
		return owner;
	}

	public void setOwner(int owner) {
		this.owner = owner;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public int getAlbumId() {
		return albumId;
	}

	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}

	public String getAlbumImg() {
		return albumImg;
	}

	public void setAlbumImg(String albumImg) {
		this.albumImg = albumImg;
	}

	public String getSongUrl() {
		return songUrl;
	}

	public void setSongUrl(String songUrl) {
		this.songUrl = songUrl;
	}

	/**
	 * Kept beside songUrl as a second address; nothing here chooses between the two, so callers
	 * pick whichever they need.
	 */
	public String getSongUrlMp3() {
		return songUrlMp3;
	}

	public void setSongUrlMp3(String songUrlMp3) {
		this.songUrlMp3 = songUrlMp3;
	}

	public String getLyricUrl() {
		return lyricUrl;
	}

	public void setLyricUrl(String lyricUrl) {
		this.lyricUrl = lyricUrl;
	}

	/**
	 * Duration is a String, so any arithmetic or sorting by length needs the caller to parse it
	 * first.
	 */
	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public int getPlayCount() {
		return playCount;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	/**
	 * The underscore in fav_count carries into getFav_count and setFav_count, so name-based
	 * mapping sees the property fav_count; renaming the field or its accessors changes that name.
	 */
	public int getFav_count() {
		return fav_count;
	}

	public void setFav_count(int fav_count) {
		this.fav_count = fav_count;
	}

	public int getShare_count() {
		return share_count;
	}

	public void setShare_count(int share_count) {
		this.share_count = share_count;
	}

	public boolean isFavorite() {
		return favorite;
	}

	/**
	 * The favorite flag is per item and separate from the counters: setting it never changes
	 * fav_count, so callers must update the count themselves.
	 */
	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public boolean isPlay() {
		return play;
	}

	/**
	 * The setter touches only this object, so clearing the flag on the previously playing song is
	 * left to the caller.
	 */
	public void setPlay(boolean play) {
		this.play = play;
	}
}
