/*
 * Pairs a song id with a sort number. Both are ints that default to 0, and nothing here orders or
 * compares entries.
 */
package com.jalsarex.music.entity;

public class MusicSort {
	private int songId;
	private int sortNum;

	public int getSongId() {
		return songId;
	}

	public void setSongId(int songId) {
		this.songId = songId;
	}

	public int getSortNum() {
		return sortNum;
	}

	public void setSortNum(int sortNum) {
		this.sortNum = sortNum;
	}

}
