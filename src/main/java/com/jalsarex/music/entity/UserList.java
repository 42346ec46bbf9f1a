/*
 * Holds four values for one list entry: three ints defaulting to 0 and a String mark that starts
 * null, all set and read through plain accessors without checks.
 */
package com.jalsarex.music.entity;

public class UserList {
	int listId;
	int listType;
	String listMark;
	int listMusicId;

	public int getListMusicId() {
		return listMusicId;
	}

	public void setListMusicId(int listMusicId) {
		this.listMusicId = listMusicId;
	}

	public int getListId() {
		return listId;
	}

	public void setListId(int listId) {
		this.listId = listId;
	}

	public int getListType() {
		return listType;
	}

	public void setListType(int listType) {
		this.listType = listType;
	}

	public String getListMark() {
		return listMark;
	}

	public void setListMark(String listMark) {
		this.listMark = listMark;
	}
}
