/*
 * Data holder for one hot search entry: an id and the keyword text.
 */
package com.jalsarex.music.entity;

/**
 * 热门搜索
 */
public class HotSearchs {
	private int searchId;
	/**
	 * Returned exactly as stored, without trimming.
	 */
	private String searchKey;//搜索词

	public int getSearchId() {
		return searchId;
	}

	public void setSearchId(int searchId) {
		this.searchId = searchId;
	}

	public String getSearchKey() {
		return searchKey;
	}

	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

}
