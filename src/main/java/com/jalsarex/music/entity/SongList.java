package com.jalsarex.music.entity;

/**
 * 订单中音乐单中歌曲
 *
 */
public class SongList {

	/**
	 * Both fields are private with no accessors.
	 */
	private String songName;//歌曲名称
	private String songUrl;//歌曲url
	
}
